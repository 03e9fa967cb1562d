/*
 * Runs the Bluetooth side of a connection setup: connect makes sure an adapter exists and is on,
 * then a menu lets the user either host (become discoverable and listen) or join (pick a found
 * device in BluetoothDeviceDialog). Activity results for the enable and discoverable requests come
 * back through onActivityResult, which starts listening on an executor thread while a wait dialog
 * shows. Both paths end in startConnection, which wraps the socket in a BluetoothConnection.
 * Outcomes flow through notifyResult, which feeds connectCallback and a one-shot resultCallback,
 * and a false result wipes all three stored references via clearCallbacks.
 */
package com.fendedex.model;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fendedex.sdk.r.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BlueConnectOp extends ActivityLifecycleCallback implements ConnectionHandler {
    private final static Logger logger = LoggerFactory.getLogger(BlueConnectOp.class);
    private RoomSessionApi connection;
    private ClientConnCallback connectCallback;
    private ArgCallback<Boolean> resultCallback;

    /**
     * Blocks in accept on one server socket and always reports back through the callback, with
     * socket left null when accept throws, so the listener can count finished attempts.
     */
    private static class AcceptTask implements Runnable {
        private BluetoothSocket socket;
        private BluetoothServerSocket serverSocket;
        private ArgCallback<AcceptTask> callback;

        public AcceptTask(BluetoothServerSocket serverSocket,
                          ArgCallback<AcceptTask> callback) {
            this.serverSocket = serverSocket;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (serverSocket == null) {
                callback.callback(null);
                return;
            }
            BluetoothSocket socket = null;
            try {
                logger.info("bluetooth::{}", serverSocket);
                // Blocks until a peer connects, or until the server socket is closed, which makes
                // accept throw and leaves socket null.
                socket = serverSocket.accept();
            } catch (IOException e) {
                logger.warn("Exception", e);
            }
            this.socket = socket;
            logger.info("bluetooth accept:{}", this.socket);
            callback.callback(this);
        }

    }

    /**
     * Progress dialog shown while hosting; it collects every server socket that was opened so
     * cancelling the wait also stops the blocked accept calls.
     */
    private class ServerWaitDialog extends ConfirmDialog {
        private List<BluetoothServerSocket> serverSockets = new ArrayList<BluetoothServerSocket>();

        public ServerWaitDialog(Context context) {
            super(context);
            this.setContentView(new ProgressBar(context));
            this.setTitle(R.string.client_waiting_connect);
            TextView rightTextView = ViewFinder.findView(this, R.id.right_text);
            rightTextView.setText(android.R.string.cancel);
            rightTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The failure is reported before the dialog closes its sockets, so the accept
                    // callbacks that follow the close find the stored callbacks already being
                    // cleared.
                    notifyResult(false, true);
                    cancel();
                }
            });
        }

        @Override
        public void cancel() {

            logger.info("bluetooth colse do");
            for (BluetoothServerSocket ss : this.serverSockets) {
                logger.info("colse blue server scoket:{}",ss);
                try {
                    ss.close();
                } catch (IOException e) {
                    logger.warn("Exception", e);
                }
            }
            super.cancel();
            logger.info("bluetooth colse done");
        }
    }

    /**
     * Listener and client must agree on these: the host listens on both, and BluetoothDeviceDialog
     * connects with the insecure one on API 10 and later and the secure one before that.
     */
    protected static final UUID secureUuid = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    protected static final UUID insecureUuid = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");

    private static BroadcastReceiver stateReceiver;

    /**
     * Runs on an executor thread, started from onActivityResult. Opens up to two listening
     * sockets, then starts one AcceptTask per opened socket, and all tasks share one callback that
     * decides the outcome.
     */
    private void listenForConnections(final Activity activity, final ServerWaitDialog waitDialog) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothServerSocket insecureServerSocket = null;
        // Create a new listening server socket
        try {
            // Insecure RFCOMM listening needs API 10 (GINGERBREAD_MR1), so older devices listen
            // only on the secure UUID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                insecureServerSocket = adapter
                        .listenUsingInsecureRfcommWithServiceRecord(
                                "FENDEDEX_INSECURE", insecureUuid);
                waitDialog.serverSockets.add(insecureServerSocket);
            }
        } catch (IOException e) {
            logger.warn("Exception", e);
        }

        BluetoothServerSocket secureServerSocket = null;

            try {
                secureServerSocket = adapter
                        .listenUsingRfcommWithServiceRecord("FENDEDEX_SECURE",
                                secureUuid);
                waitDialog.serverSockets.add(secureServerSocket);
            } catch (IOException e) {
                logger.warn("Exception", e);
            }

        // rescan is cleared before cancelling discovery so BluetoothDeviceScanner does not restart
        // it when the discovery-finished broadcast arrives.
        BluetoothDeviceScanner.rescan = false;
        adapter.cancelDiscovery();

        // With no listener open nothing could ever accept, so the wait is ended at once on the UI
        // thread, where dialogs must be touched.
        if (insecureServerSocket == null && secureServerSocket == null) {
            // Neither server socket could be opened
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    notifyResult(false, true);
                    waitDialog.cancel();
                }
            });
            return;
        }
        final BluetoothServerSocket finalInsecureServerSocket = insecureServerSocket;
        final BluetoothServerSocket finalSecureServerSocket = secureServerSocket;
        // Called from up to two executor threads; the synchronized block and the connected flag
        // make sure only the first successful accept starts a session.
        ArgCallback<AcceptTask> acceptCallback = new ArgCallback<AcceptTask>() {
            private int acceptedCount = 0;
            private boolean connected;

            @Override
            public void callback(AcceptTask acceptTask) {
                synchronized (this) {
                    logger.info("bluetooth callback!");
                    // Once a session has started, closing the server sockets makes the other
                    // accept fail and call back here with a null socket; this early return ignores
                    // that call.
                    if (connected) {
                        return;
                    }
                    acceptedCount++;
                    // Failure is reported only after every opened listener gave an empty accept
                    // result, so one failing does not end the wait while the other may still accept.
                    if (acceptTask.socket == null) {
                        // 测试insecureServerSocket/secureServerSocket都无时则失败
                        int opened = finalInsecureServerSocket != null && finalSecureServerSocket != null ? 2 : 1;
                        // Example: both sockets open gives opened = 2, so the first null result
                        // only counts and the second ends the wait; with one socket open, a single
                        // null result fails.
                        if (acceptedCount >= opened) {
                            closeServerSocket(finalInsecureServerSocket);
                            closeServerSocket(finalSecureServerSocket);
                            notifyResult(false, true);
                            waitDialog.cancel();
                        }
                        return;
                    }
                    // Both listeners are closed as soon as one peer is accepted, so no second peer
                    // can join.
                    this.connected = true;
                    closeServerSocket(finalInsecureServerSocket);
                    closeServerSocket(finalSecureServerSocket);
                    // The host side passes true for isClient; the result callback runs later, off
                    // the UI thread, so it hops back to the activity before touching the dialog.
                    startConnection(acceptTask.socket,true,new ArgCallback<Boolean>() {

                        @Override
                        public void callback(final Boolean result) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (result) {
                                        waitDialog.cancel();
                                        Toast.makeText(activity,
                                                R.string.CODE_SUCCESS,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        waitDialog.cancel();
                                        Toast.makeText(activity,
                                                R.string.client_waiting_timeout,
                                                Toast.LENGTH_LONG).show();
                                    }

                                }
                            });

                        }
                    });
                }
            }
        };

        if (insecureServerSocket != null) {
            AppUtils.getExecutor().execute(
                    new AcceptTask(insecureServerSocket, acceptCallback));
        }
        if (secureServerSocket != null) {
            AppUtils.getExecutor().execute(
                    new AcceptTask(secureServerSocket, acceptCallback));
        }
    }

    private void closeServerSocket(BluetoothServerSocket serverSocket) {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                logger.warn("Exception", e);
            }
        }
    }

    /**
     * Runs on the executor: a pending connectCallback is told false once, then every stored
     * reference is dropped so later notifications find nothing to call.
     */
    protected void clearCallbacks() {
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (connectCallback != null) {
                    connectCallback.connectCallback(false);
                }
                connectCallback = null;
                resultCallback = null;
                connection = null;
            }
        });
    }

    /**
     * Request code 202 comes from the enable request in connect and 201 from the discoverable
     * request in showBluetoothMenu.
     */
    @Override
    public void onActivityResult(final Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        logger.info("bluethooth result req:{},result:{} data:{}", requestCode,
                resultCode, data);
        // 202 is the request code used with ACTION_REQUEST_ENABLE in connect. RESULT_CANCELED
        // means the user refused to turn Bluetooth on.
        if (requestCode == 202) {
            logger.info("bluethooth open dialog");
            if (Activity.RESULT_OK == resultCode) {
                showBluetoothMenu(activity);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(activity, R.string.bluetooth_not_dis_able,
                        Toast.LENGTH_LONG).show();
                notifyResult(false, true);
            }
        } else if (requestCode == 201) {
            logger.info("bluethooth open discovery");
            // For the discoverable request the result code is the granted visibility time in
            // seconds, and zero when refused, so any positive value means the device can be found.
            if (resultCode > 0) {
                // The dialog is made and shown on the UI thread while listening runs on the
                // executor, because accept blocks.
                final ServerWaitDialog wd = new ServerWaitDialog(activity);
                AppUtils.getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        BlueConnectOp.this.listenForConnections(activity, wd);
                    }
                });
                wd.show();
            } else {
                logger.warn("not open discovery able...");
                Toast.makeText(activity, R.string.bluetooth_not_dis_able,
                        Toast.LENGTH_LONG).show();
                notifyResult(false, true);
            }

        }

    }

    /**
     * Entry point for a connection attempt; callback receives the boolean outcome and read data
     * through dispatchRead.
     */
    @Override
    public void connect(final Activity activity, final ClientConnCallback callback,
                        Object... attrs) {
        this.connectCallback = callback;
        // Created and registered once per process and shared by all instances, since the field is
        // static.
        if (stateReceiver == null) {
            // The receiver only logs state changes; it is kept static so at most one is registered
            // with the application context.
            stateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    logger.info("intent:{}", intent);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.getApplicationContext().registerReceiver(stateReceiver,
                    filter);
        }
        if (!AppUtils.isAcrRegistered(200)) {
            AppUtils.registerAcr(200, this);
        }

        BluetoothAdapter defaultAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (defaultAdapter == null) {
            notifyResult(false, true);
            Toast.makeText(activity, R.string.CODE_FAIL,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // When Bluetooth is off, the menu is shown only after the user enables it, through the 202
        // result in onActivityResult.
        if (!defaultAdapter.isEnabled()) {
            String actionStateChanged = BluetoothAdapter.ACTION_REQUEST_ENABLE;
            activity.startActivityForResult(new Intent(actionStateChanged),
                    202);
        } else {
            showBluetoothMenu(activity);
        }
    }

    /**
     * Any existing session leaves its room first, so at most one connection is held. The new
     * connection gets this object as its handler, and resultCallback is kept for notifyResult to
     * call once.
     */
    protected void startConnection(BluetoothSocket socket,boolean isClient,
                                   ArgCallback<Boolean> resultCallback) {
        if (connection != null) {
            connection.leaveRoom();
        }
        BluetoothConnection newConnection = new BluetoothConnection(socket,this,isClient);
        connection = newConnection;
        this.resultCallback = resultCallback;
        newConnection.start();
    }

    /**
     * Work is moved to the executor so callers on the UI thread never run the callbacks inline.
     * Example: notifyResult(false, true) calls and clears resultCallback, then clearCallbacks
     * tells connectCallback false.
     */
    protected void notifyResult(final boolean result,final boolean invokeResultCallback) {
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A false result reaches connectCallback through clearCallbacks below.
                if (connectCallback != null && result) {
                    connectCallback.connectCallback(result);
                }
                if (resultCallback != null && invokeResultCallback) {
                    resultCallback.callback(result);
                    // Cleared after use so a session result is delivered to it at most once.
                    resultCallback = null;
                }
                if (!result) {
                    clearCallbacks();
                }
            }
        });
    }

    /**
     * Incoming bytes go straight to connectCallback; after clearCallbacks they are dropped.
     */
    protected void dispatchRead(byte[] bytes) {
        if (connectCallback != null) {
            connectCallback.readCallback(bytes);
        }
    }

    @Override
    public RoomSessionApi getConnection() {
        return connection;
    }

    /**
     * Offers host or join; discovery starts as soon as the menu is shown, with rescan set so the
     * scanner keeps restarting it, letting devices be found before the user picks join.
     */
    protected void showBluetoothMenu(final Activity activity) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);

        TextView rightBtn = ViewFinder.findView(dialog, R.id.right_text);
        rightBtn.setText(android.R.string.cancel);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                notifyResult(false, true);
            }
        });
        dialog.setTitle(R.string.bluetooth_connection);
        dialog.setMessage(R.string.bluetooth_option);
        dialog.setPositiveButton(R.string.client_create_host,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Hosting stops scanning first: rescan is cleared before discovery is
                        // cancelled so the scanner does not restart it.
                        BluetoothDeviceScanner.rescan = false;
                        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                        Intent discoverableIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                        // 重置可被發現的秒數
                        discoverableIntent.putExtra(
                                BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 500);
                        // 送出BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE
                        activity.startActivityForResult(discoverableIntent,
                                201);
                    }
                });

        dialog.setNegativeButton(R.string.client_connect_host,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new BluetoothDeviceDialog(activity, BlueConnectOp.this).show();
                    }
                });
        dialog.show();
        BluetoothDeviceScanner.rescan = true;
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }
}
