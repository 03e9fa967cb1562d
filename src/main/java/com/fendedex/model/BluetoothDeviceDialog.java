/*
 * Lists nearby Bluetooth devices as buttons and connects to the one tapped, acting as the client
 * side of BlueConnectOp. A background loop asks the UI thread every second to rebuild the buttons
 * from BluetoothDeviceScanner's device map until the dialog stops or a rebuild throws. A tap opens
 * an RFCOMM socket matching the host's UUID, connects on an executor thread and hands the socket
 * to the owner's startConnection, with a progress dialog shown meanwhile. The back icon and onStop
 * end the loop and scanning, and back also reports failure to the owner.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fendedex.sdk.r.R;

import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BluetoothDeviceDialog extends PermissionDialog implements View.OnClickListener{
    private final static Logger logger = LoggerFactory.getLogger(BluetoothDeviceDialog.class);
    private BlueConnectOp owner;

    public BluetoothDeviceDialog(Activity activity,BlueConnectOp owner) {
        super(activity);
        this.owner = owner;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        logger.info("displaymetrics width:{} heigth:{}", dm.widthPixels, dm.heightPixels);
        boolean tablet = AppUtils.isTablet();
        // Phones use 3 rows by 2 columns and tablets 2 rows by 3 columns.
        int lines = tablet ? 2 : 3;
        int cols = tablet ? 3 : 2;
        int col_width = dm.widthPixels * 90 / cols / 100;
        int row_height = dm.heightPixels * 90 / lines / 100;
        // The smaller of the two cell sizes is used for both sides, so cells stay square and the
        // grid fits 90% of the screen. Example: phone 1080x1920 gives col_width 486 and row_height
        // 576, so the dialog becomes 972 by 1458.
        if (col_width < row_height) {
            params.width = col_width * cols;
            params.height = col_width * lines;
        } else {
            params.width = row_height * cols;
            params.height = row_height * lines;
        }
        setContentView(
                LayoutInflater.from(activity).inflate(R.layout.fendedex_bluetooth, null),
                params);

        FlowLayout flowLayout = ViewFinder.findView(this, R.id.flowLayout);

        if (AppUtils.isTablet()) {
            flowLayout.setCellsize(2);
        } else {
            flowLayout.setCellsize(1);
        }
        findViewById(R.id.back_icon).setOnClickListener(this);
        // Set before the loop starts, since the loop's do-while stops as soon as it sees false.
        running =true;
        startRefreshLoop();
    }

    /**
     * Runs on an executor thread and only posts each rebuild to the UI thread, because views must
     * be changed there; it sleeps one second between posts. A rebuild that throws clears running,
     * ending the loop after the current sleep.
     */
    private void startRefreshLoop() {
        AppUtils.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                do {
                    BluetoothDeviceDialog.this.getOwnerActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                refreshDeviceList();
                            } catch (Exception e) {
                                running = false;
                                logger.warn("Exception", e);
                            }
                        }
                    });

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        logger.warn("Exception", e);
                    }
                } while (running);
            }
        });
    }

    /**
     * Each button's tag holds its BluetoothDevice, set in refreshDeviceList.
     */
    private View.OnClickListener deviceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BluetoothDevice device = (BluetoothDevice) v.getTag();
            try {
                BluetoothSocket socket = null;
                // The client must use the same UUID the host listens on: insecure from API 10 on,
                // secure before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    socket = device.createInsecureRfcommSocketToServiceRecord(BlueConnectOp.insecureUuid);
                } else {
                    socket = device.createRfcommSocketToServiceRecord(BlueConnectOp.secureUuid);
                }
                final ProgressDialog dialog = new ProgressDialog(BluetoothDeviceDialog.this.getOwnerActivity());
                dialog.setMessage(v.getContext().getString(R.string.loading_status));
                dialog.show();
                final BluetoothSocket connectSocket = socket;
                // Told the outcome of the session, or false when connect() itself fails.
                final ArgCallback<Boolean> connectResult = new ArgCallback<Boolean>() {

                    @Override
                    public void callback(final Boolean connected) {
                        // Runs on the executor thread on failure, or later when the session result
                        // comes through notifyResult; only the UI work is posted back to the
                        // activity.
                        dialog.cancel();
                        BluetoothDeviceDialog.this.getOwnerActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (connected) {
                                    BluetoothDeviceDialog.this.cancel();
                                } else {
                                    Toast.makeText(BluetoothDeviceDialog.this.getOwnerActivity(),
                                            R.string.client_connet_fail,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }

                };
                AppUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Discovery is stopped before connecting, and rescan is cleared first
                            // so the scanner does not restart it.
                            BluetoothDeviceScanner.rescan = false;
                            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                            // Connect the device through the socket. This will block
                            // until it succeeds or throws an exception
                            connectSocket.connect();
                            // isClient is false here, so the client side passes false to
                            // startConnection while the host passes true; connectResult then waits
                            // for the session outcome.
                            owner.startConnection(connectSocket, false, connectResult);
                        } catch (IOException connectException) {
                            logger.warn("Exception", connectException);
                            try {
                                // A socket whose connect failed is closed here because
                                // startConnection never receives it.
                                connectSocket.close();
                            } catch (IOException e) {
                                logger.warn("Exception", e);
                            }
                            connectResult.callback(false);
                        }

                    }
                });

            } catch (Exception e) {
                logger.warn("Exception", e);
            }
        }
    };
    /**
     * Shared between the UI thread and the refresh loop thread, which reads it each pass.
     */
    private boolean running = false;

    /**
     * Rebuilds every button from scratch on each pass. It iterates over a copy of the scanner's
     * map values, so the list is ordered by address, the map's key.
     */
    private void refreshDeviceList() {
        synchronized (this) {
            logger.info("bluetooth update refreshView()");
            FlowLayout flowLayout = ViewFinder.findView(this, R.id.flowLayout);
            flowLayout.removeAllViews();
            BluetoothDeviceScanner scanner = BluetoothDeviceScanner.getInstance(getContext());
            if (scanner != null) {
                logger.info("bluetooth update refreshView() :{}",
                        scanner.devices);
                for (BluetoothDevice device : new ArrayList<BluetoothDevice>(scanner.devices.values())) {
                    LinearLayout parent = (LinearLayout) LayoutInflater
                            .from(getOwnerActivity())
                            .inflate(R.layout.fendedex_bluetooth_btn, null);
                    Button btn = (Button) parent.getChildAt(0);
                    String deviceName = device.getName();
                    // Devices whose name is empty by StringUtils.isNotEmpty are shown by their
                    // address instead.
                    if (!StringUtils.isNotEmpty(deviceName)) {
                        deviceName = device.getAddress();
                    }
                    btn.setText(deviceName);
                    btn.setTag(device);
                    btn.setOnClickListener(deviceClickListener);
                    flowLayout.addView(parent);
                }
            }
        }
    }

    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception ex) {
            logger.warn("Exception", ex);
        }
    }

    /**
     * Back closes the dialog and reports failure to the owner, which also clears its stored
     * callbacks.
     */
    @Override
    public void onClick(View v) {
        if (R.id.back_icon == v.getId()) {
            cancel();
            owner.notifyResult(false, true);
        }
    }

    @Override
    protected void onStop() {
        // Ends the refresh loop, and clears rescan before cancelling discovery so the scanner does
        // not start a new scan when the finished broadcast arrives.
        running = false;
        BluetoothDeviceScanner.rescan = false;
        super.onStop();
        logger.debug("BluetoothSearch onStop");
        BluetoothAdapter adapter = BluetoothAdapter
                .getDefaultAdapter();
        adapter.cancelDiscovery();
    }
}
