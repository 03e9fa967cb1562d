/*
 * Collects Bluetooth devices found during discovery into a map keyed by address, as a single
 * broadcast receiver registered once on the application context. BluetoothDeviceDialog reads the
 * map to build its list, and other classes set the shared rescan flag to say whether discovery
 * should restart each time it finishes.
 */
package com.fendedex.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BluetoothDeviceScanner extends BroadcastReceiver{
    private final static Logger logger = LoggerFactory.getLogger(BluetoothDeviceScanner.class);
    private static BluetoothDeviceScanner instance;
	protected Map<String, BluetoothDevice> devices = new TreeMap<String, BluetoothDevice>();
	/** True while a scan is wanted; whoever cancels discovery clears it first. */
	protected static volatile boolean rescan;

	/**
	 * Synchronized on the class so concurrent callers create and register at most one receiver;
	 * later calls ignore the context.
	 */
	public static BluetoothDeviceScanner getInstance(Context applicationContext) {
		synchronized (BluetoothDeviceScanner.class) {
			if (instance == null) {
                logger.info("new instance for it");
                instance = new BluetoothDeviceScanner();
				IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
				applicationContext.getApplicationContext().registerReceiver(
						instance, filter);
			}
            logger.info("get instance: {} {}", instance, instance.devices);
			return instance;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
            logger.info("Bluetooth:{}", intent);
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Remember the found device by its address
                logger.info("Bluetooth device:{} {}", device.getName(),
						device.getAddress());
				// The same address found again replaces the earlier entry, so each device appears
				// once; entries are never removed.
				instance.devices.put(device.getAddress(), device);
                logger.info("Bluetooth device map size:{} {}", instance,
						devices.size());
			} else if (rescan && BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// 重新開始掃描
				try {
					// Restarts discovery each time a scan ends while one is wanted, so newly
					// nearby devices keep arriving.
					BluetoothAdapter.getDefaultAdapter().startDiscovery();
				} catch (Exception e) {
                    logger.warn("Exception", e);
				}
			}
		} catch (Exception e) {
            logger.warn("Exception", e);
		}
	}
}
