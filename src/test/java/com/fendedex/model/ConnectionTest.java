/*
 * Robolectric tests of two-device connections: Bluetooth hosting and joining, Google real-time
 * rooms reached by invitation, quick match or inbox, and matches that fail early. Every test
 * reports through one ClientConnCallback that appends connection booleans and received text to
 * events, so the assertions can check their order. Activities started for a result are caught with
 * started() and answered by calling game.onActivityResult with the request code they carried.
 * Teardown disconnects before stopping the fixture, so a connection left open by one test does not
 * leak into the next.
 */
package com.fendedex.model;

import static com.fendedex.model.GameTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fendedex.sdk.r.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private final GameTestSupport support = new GameTestSupport();
    private final List<Object> events = new ArrayList<Object>();
    /**
     * Puts connection results (Boolean) and received messages (String, decoded with the platform
     * charset) in one list, in arrival order.
     */
    private final ClientConnCallback callback = new ClientConnCallback() {
        public void connectCallback(boolean connected) {
            events.add(connected);
        }

        public void readCallback(byte[] data) {
            events.add(new String(data));
        }
    };
    private GameTestSupport.GameActivity game;

    @Before
    public void setUp() throws Exception {
        support.start();
        game = support.game();
        // Grants the Bluetooth permissions up front, so the flows under test run straight to their
        // dialogs.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void tearDown() {
        AppUtils.disAppConnect();
        support.stop();
    }

    /**
     * Polls until the activity has started something for a result, then takes it off the queue, so
     * the next call sees the start after it.
     */
    private ShadowActivity.IntentForResult started(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void bluetoothOffAsksToEnableItAndARefusalFails() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppUtils.startBluethoothConnect(game, callback);
        ShadowActivity.IntentForResult enable = started(game);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        game.onActivityResult(enable.requestCode, Activity.RESULT_CANCELED, null);
        // Refusing to turn Bluetooth on must end in connectCallback(false).
        waitFor(() -> events.contains(false));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void hostWaitsForAPlayerThenBytesCrossBothWays() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppUtils.startBluethoothConnect(game, callback);
        ConfirmDialog menu = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // The positive button of the first dialog chooses hosting; the negative one chooses
        // joining.
        menu.findViewById(R.id.confirm_positive).performClick();
        ShadowActivity.IntentForResult discoverable = started(game);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());
        // For ACTION_REQUEST_DISCOVERABLE the result code carries the granted duration in seconds,
        // and only RESULT_CANCELED means a refusal, so 500 counts as accepted.
        game.onActivityResult(discoverable.requestCode, 500, null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        // serverSockets is a private field of the waiting dialog, read by reflection. The test
        // waits until it holds two listeners.
        Field sockets = waiting.getClass().getDeclaredField("serverSockets");
        sockets.setAccessible(true);
        waitFor(() -> ((List<BluetoothServerSocket>) sockets.get(waiting)).size() == 2);
        BluetoothServerSocket listener = ((List<BluetoothServerSocket>) sockets.get(waiting)).get(0);
        // Simulates a remote device connecting to the first listener and returns the socket the
        // host side accepted.
        BluetoothSocket socket = shadowOf(listener).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        waitFor(() -> events.contains(true) && AppUtils.isAppConnected());
        // Accepting an incoming connection makes this side the host.
        assertTrue(AppUtils.isConnectHost());
        // The waiting dialog must close once the connection is made.
        waitFor(() -> !waiting.isShowing());

        AppUtils.writeDataToConnect("move 3".getBytes());
        // The sink yields what the app wrote to the socket, so the first six bytes must be the
        // message exactly as given to writeDataToConnect.
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        byte[] buffer = new byte[6];
        assertEquals(6, sent.read(buffer));
        assertArrayEquals("move 3".getBytes(), buffer);
        // Bytes fed into the socket's input must reach readCallback as "move 4".
        shadowOf(socket).getInputStreamFeeder().write("move 4".getBytes());
        waitFor(() -> events.contains("move 4"));
        AppUtils.disAppConnect();
        assertFalse(AppUtils.isAppConnected());
    }

    @Test
    public void joiningListsFoundDevicesAndConnectsToTheTappedOne() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppUtils.startBluethoothConnect(game, callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_negative).performClick();
        Dialog devices = ShadowDialog.getLatestDialog();
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        // Waits for the list before sending ACTION_FOUND, so the broadcast arrives after the
        // dialog is ready to show devices.
        waitFor(() -> ((ViewGroup) devices.findViewById(R.id.flowLayout)) != null);
        game.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        ViewGroup list = devices.findViewById(R.id.flowLayout);
        waitFor(() -> list.getChildCount() == 1);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> events.contains(true) && AppUtils.isAppConnected());
        // The side that tapped a device joins, so it is not the host.
        assertFalse(AppUtils.isConnectHost());
        // The device list closes once the connection is made.
        assertFalse(devices.isShowing());
        game.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Runs the pending main-looper work, so any scan restarted by the discovery-finished
        // broadcast would already be running.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());   // the connection stopped the scan for good
    }

    @Test
    public void googleMatchWithAnInvitedFriendCarriesMessagesAndLeaving() throws Exception {
        AppUtils.startGoogleRtConnect(game, callback);
        // Waits for the Google match menu to offer its invite option.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fendedex_iselect) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.fendedex_iselect).performClick();
        ShadowActivity.IntentForResult picker = started(game);
        assertEquals(Games.ACTION_SELECT_OPPONENTS, picker.intent.getAction());

        // A second GoogleApiClient plays the invited friend; its player id goes into the picker's
        // result.
        GoogleApiClient friend = new GoogleApiClient.Builder(game).build();
        final List<String> friendGot = new ArrayList<String>();
        ArrayList<String> invited = new ArrayList<String>();
        invited.add(friend.getPlayerId());
        // Returning the friend's id in EXTRA_PLAYER_IDS must lead on to the waiting room.
        game.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, invited));
        ShadowActivity.IntentForResult waitingRoom = started(game);
        assertEquals(Games.ACTION_WAITING_ROOM, waitingRoom.intent.getAction());
        final Room[] room = new Room[1];
        // The friend joins by accepting the pending invitation. Its message listener collects
        // whatever this side sends.
        Games.RealTimeMultiplayer.join(friend, RoomConfig.builder(new RoomUpdateListener() {
            public void onRoomCreated(int statusCode, Room r) { }
            public void onJoinedRoom(int statusCode, Room r) { room[0] = r; }
            public void onLeftRoom(int statusCode, String roomId) { }
            public void onRoomConnected(int statusCode, Room r) { }
        }).setMessageReceivedListener((RealTimeMessage m) -> friendGot.add(new String(m.getMessageData())))
                .setInvitationIdToAccept(Games.Invitations.pendingFor(friend.getPlayerId()).getInvitationId()).build());
        waitFor(() -> room[0] != null);
        // Closing the waiting room with RESULT_OK completes the connection, and the inviting side
        // is the host.
        game.onActivityResult(waitingRoom.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> events.contains(true));
        assertTrue(AppUtils.isConnectHost());

        AppUtils.writeDataToConnect("hello".getBytes());
        waitFor(() -> friendGot.contains("hello"));
        // The friend sends "hi" to this side's participant id, found from the current player id of
        // the AppUtils client.
        Games.RealTimeMultiplayer.sendReliableMessage(friend, null, "hi".getBytes(), room[0].getRoomId(),
                room[0].getParticipantId(Games.Players.getCurrentPlayerId(AppUtils.getGoogleCalls().getClient())));
        waitFor(() -> events.contains("hi"));
        AppUtils.disAppConnect();
        // Leaving must report false after the earlier true: the last false must come after the
        // first true.
        waitFor(() -> events.lastIndexOf(false) > events.indexOf(true));
    }

    @Test
    public void quickMatchAndTheInboxReachTheWaitingRoom() throws Exception {
        AppUtils.startGoogleRtConnect(game, callback);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fendedex_sqg) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.fendedex_sqg).performClick();
        ShadowActivity.IntentForResult waitingRoom = started(game);
        assertEquals(Games.ACTION_WAITING_ROOM, waitingRoom.intent.getAction());
        game.onActivityResult(waitingRoom.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> events.contains(true));
        assertFalse(AppUtils.isConnectHost());   // the auto-matched player's id sorts first

        GoogleApiClient friend = new GoogleApiClient.Builder(game).build();
        ArrayList<String> invite = new ArrayList<String>();
        invite.add(Games.Players.getCurrentPlayerId(AppUtils.getGoogleCalls().getClient()));
        // The friend creates a room that invites this side's player, which makes the pending
        // invitation the inbox returns.
        Games.RealTimeMultiplayer.create(friend, RoomConfig.builder(new RoomUpdateListener() {
            public void onRoomCreated(int statusCode, Room r) { }
            public void onJoinedRoom(int statusCode, Room r) { }
            public void onLeftRoom(int statusCode, String roomId) { }
            public void onRoomConnected(int statusCode, Room r) { }
        }).addPlayersToInvite(invite).build());
        AppUtils.startGoogleRtConnect(game, callback);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fendedex_inbox) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.fendedex_inbox).performClick();
        ShadowActivity.IntentForResult inbox = started(game);
        assertEquals(Games.ACTION_INVITATIONS, inbox.intent.getAction());
        // Handing that invitation back as EXTRA_INVITATION must open the waiting room again.
        game.onActivityResult(inbox.requestCode, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION,
                Games.Invitations.pendingFor(invite.get(0))));
        assertEquals(Games.ACTION_WAITING_ROOM, started(game).intent.getAction());
    }

    /**
     * Starts a Google match, waits for the chosen option, taps it and returns the dialog shown
     * after the tap, which is the loading dialog.
     */
    private Dialog pick(int choice) throws Exception {
        AppUtils.startGoogleRtConnect(game, callback);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(choice) != null);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * True while the game window has FLAG_KEEP_SCREEN_ON set.
     */
    private boolean keepsScreenOn() {
        return (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void aMatchThatFailsOrIsCancelledEarlyClosesTheLoadingDialogAndLetsTheScreenSleep() throws Exception {
        Dialog loading = pick(R.id.fendedex_iselect);
        ArrayList<String> invited = new ArrayList<String>(List.of(new GoogleApiClient.Builder(game).build().getPlayerId()));
        game.onActivityResult(started(game).requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, invited));
        ShadowActivity.IntentForResult waitingRoom = started(game);
        // The screen is kept on while the waiting room is open.
        assertTrue(keepsScreenOn());
        game.onActivityResult(waitingRoom.requestCode, Activity.RESULT_CANCELED, null);   // before the friend came
        // Cancelling must close the loading dialog, clear the flag and report exactly one false.
        assertFalse(loading.isShowing() || keepsScreenOn());
        assertEquals(List.of(false), events);

        loading = pick(R.id.fendedex_inbox);
        // Reads the RoomUpdateListener of the running match from a private static field, so the
        // test can answer the room callbacks itself. The same object is called again after the
        // quick-match pick below.
        RoomUpdateListener match = (RoomUpdateListener) GameTestSupport.get(AppUtils.class, "activeConnectOp");
        game.onActivityResult(started(game).requestCode, Activity.RESULT_OK,
                new Intent().putExtra(Multiplayer.EXTRA_INVITATION, new Invitation("withdrawn", "gone", "player")));
        match.onJoinedRoom(GamesStatusCodes.STATUS_OK + 1, null);   // Google could not join it
        assertFalse(loading.isShowing() || keepsScreenOn());

        loading = pick(R.id.fendedex_sqg);
        match.onRoomCreated(GamesStatusCodes.STATUS_OK + 1, null);   // Google could not make the room
        assertFalse(loading.isShowing() || keepsScreenOn());
    }

    @Test
    public void withoutGoogleOrNearbyThereIsNoMatch() throws Exception {
        // Clearing googleCalls leaves the game without Google services, so the real-time start
        // must report false.
        GameTestSupport.set(AppUtils.class, "googleCalls", null);
        AppUtils.startGoogleRtConnect(game, callback);
        waitFor(() -> events.contains(false));
        AppUtils.startNearbyConnect(game, callback);
        // The Nearby start must add exactly one event of its own, making two in all.
        assertEquals(2, events.size());
    }
}
