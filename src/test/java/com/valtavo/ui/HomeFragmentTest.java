/*
 * Robolectric tests that drive MainActivity's home screen by clicking its views and advancing the
 * paused main looper, then read the labels, toasts, dialogs and started intents. They cover
 * connecting, cancelling, disconnecting, choosing a country, leaving home and coming back, consent
 * and offline errors, and each connection state broadcast. OpenVPNService's static fields serve as
 * the tunnel's state: start() posts WAIT, AUTH, GET_CONFIG and CONNECTED 500 ms apart, so a
 * three-second idle lets a connection finish.
 */
package com.valtavo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kingvpn.free.fast.vpn.R;
import com.valtavo.helpers.SharedPrefHelper;
import com.valtavo.objects.Constants;
import com.valtavo.ui.activities.ConnectionSuccessActivity;
import com.valtavo.ui.activities.MainActivity;
import com.valtavo.ui.fragments.HomeFragment;

import de.blinkt.openvpn.core.OpenVPNService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPrefHelper prefs;

    @Before
    public void launch() {
        // These fields are static, so a value left by an earlier test in the same JVM would carry
        // into this one unless it is reset before the activity is built.
        OpenVPNService.connectionStatus = "";
        OpenVPNService.isRunning = false;
        // A null prepare result means VpnService.prepare asks for no consent, so a click connects
        // at once; the consent test sets an intent here instead.
        ShadowVpnService.setPrepareResult(null);
        // setup() carries the activity through create, start and resume, so the home fragment is
        // attached before any test step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        prefs = new SharedPrefHelper(activity);
        // A zero idle runs only tasks already due, such as work posted during setup, without
        // moving the clock.
        idle(Duration.ZERO);
    }

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due in
     * that span, including delayed posts.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, so callers can read the views at
        // once.
        idle(Duration.ZERO);
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns from the queue, and gives null when the queue is
        // empty; tests use this to check that a result screen opened exactly once.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void connect() {
        click(R.id.btnConnectDisconnect);
        // Three seconds is well past 1500 ms, when the last of the four posted states (at 0, 500,
        // 1000 and 1500 ms) reaches the screen.
        idle(Duration.ofSeconds(3));
    }

    @Test
    public void connectNowGoesConnectingThenConnectedAndOpensTheResult() {
        assertEquals("Disconnected", text(R.id.lblVPNConnectionStatus));
        click(R.id.btnConnectDisconnect);
        assertEquals("Connecting", text(R.id.lblVPNConnectionStatus));
        assertEquals("Cancel", text(R.id.btnConnectDisconnect));
        assertTrue(OpenVPNService.isRunning);
        // remote holds "host:port" taken from the config's remote line, so only the host is
        // compared here.
        assertEquals("127.0.0.1", OpenVPNService.remote.split(":")[0]);

        idle(Duration.ofSeconds(3));
        assertEquals("Connected", text(R.id.lblVPNConnectionStatus));
        assertEquals("Disconnect", text(R.id.btnConnectDisconnect));
        String country = prefs.getSelectedCountryFromList().getCountryName();
        // With no pick made, the saved country must be one of these three; the country name is
        // also the failure message.
        assertTrue(country, List.of("Japan", "Korea", "Sweden").contains(country));
        assertEquals(country, text(R.id.lblCountryName));
        Intent result = nextStarted();
        assertEquals(ConnectionSuccessActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("connection", false));
    }

    /** Waits until Glide has put an image other than before into the view. */
    private static Drawable awaitImage(ImageView view, Drawable before) throws InterruptedException {
        // Glide loads off the main thread, so this polls in real time, up to 200 × 20 ms, about
        // four seconds, and idles after each sleep so a main-thread callback can set the image.
        for (int i = 0; i < 200 && (view.getDrawable() == null || view.getDrawable() == before); i++) {
            Thread.sleep(20);
            idle(Duration.ZERO);
        }
        assertNotNull(view.getDrawable());
        assertNotSame(before, view.getDrawable());
        return view.getDrawable();
    }

    @Test
    public void aChosenCountryIsShownKeptAndConnected() throws Exception {
        ImageView flag = activity.findViewById(R.id.imgCountryFlag);
        // The first flag image is kept so that the flag change after the pick can be told apart
        // from it.
        Drawable automatic = awaitImage(flag, null);
        click(R.id.cardViewBottom);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row index 3 is the fourth entry, which the next assertion expects to be "New york,US".
        shadowOf(dialog.getListView()).performItemClick(3);
        idle(Duration.ZERO);
        assertEquals("New york,US", text(R.id.lblCountryName));
        awaitImage(flag, automatic);

        // Pausing and resuming checks that onResume does not reset the pick to Automatic.
        controller.pause().resume();
        assertEquals("New york,US", text(R.id.lblCountryName));
        connect();
        assertEquals("New york,US", prefs.getSelectedCountryFromList().getCountryName());
        // The port comes from the chosen server's config, so it also proves the picked server, not
        // an automatic one, was used.
        assertEquals("127.0.0.1:1197", OpenVPNService.remote);
    }

    @Test
    public void disconnectAsksThenStopsTheTunnelAndOpensTheResult() {
        connect();
        // Drops the connected result, so the next intent read is the one from disconnecting.
        nextStarted();
        click(R.id.btnConnectDisconnect);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Disconnect?", shadowOf(dialog).getTitle().toString());
        // Only the positive button goes ahead with the disconnect.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);

        assertFalse(OpenVPNService.isRunning);
        assertEquals("Disconnected", text(R.id.lblVPNConnectionStatus));
        // After a disconnect the country label falls back to Automatic.
        assertEquals("Automatic", text(R.id.lblCountryName));
        Intent result = nextStarted();
        assertEquals(ConnectionSuccessActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.getBooleanExtra("connection", true));
    }

    @Test
    public void aPremiumUserGetsTheResultOfEachConnectAndDisconnectOnce() {
        prefs.setPremiumMemberForOneMonth(true);
        connect();
        assertTrue(nextStarted().getBooleanExtra("connection", false));
        // Recreating builds a new activity instance, so the field is reassigned; the helpers read
        // the views through it.
        controller.recreate();
        activity = controller.get();
        idle(Duration.ZERO);
        assertEquals("Connected", text(R.id.lblVPNConnectionStatus));
        // A screen rebuilt while connected must not open the result a second time.
        assertNull(nextStarted());
        click(R.id.btnConnectDisconnect);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(nextStarted().getBooleanExtra("connection", true));
    }

    private void awayAndBack() {
        // Leaves home for the gallery, waits three seconds so a connection started before finishes
        // meanwhile, then returns with back.
        shadowOf(activity).clickMenuItem(R.id.nav_gallery);
        idle(Duration.ofSeconds(3));
        activity.onBackPressed();
        idle(Duration.ZERO);
    }

    /** How many times the home screen's state receiver is registered now. */
    private int stateReceivers() throws Exception {
        // mReceivers is a private field of LocalBroadcastManager, read by reflection; it maps each
        // receiver to one record per registration, so the list size counts registrations, and a
        // missing entry counts as 0.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        List<?> records = ((Map<?, List<?>>) receivers.get(LocalBroadcastManager.getInstance(activity)))
                .get(home.connectionStateReceiver);
        return records == null ? 0 : records.size();
    }

    @Test
    public void returningHomeKeepsThePickAndShowsWhatHappenedMeanwhile() throws Exception {
        click(R.id.cardViewBottom);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
        idle(Duration.ZERO);
        awayAndBack();
        // Exactly one: coming back home must not add a second registration, or each state
        // broadcast would be handled twice.
        assertEquals(1, stateReceivers());
        assertEquals("New york,US", text(R.id.lblCountryName));
        assertEquals("New york,US", prefs.getSelectedCountryFromList().getCountryName());

        // Connecting starts here and the states arrive while the gallery is shown, so home must
        // pick up the state when it returns.
        click(R.id.btnConnectDisconnect);
        awayAndBack();
        assertEquals("Connected", text(R.id.lblVPNConnectionStatus));
        assertEquals("New york,US", text(R.id.lblCountryName));
        assertTrue(nextStarted().getBooleanExtra("connection", false));
        // The second read checks that only one result was opened.
        assertNull(nextStarted());
    }

    @Test
    public void cancelWhileConnectingStopsWithNoResult() {
        click(R.id.btnConnectDisconnect);
        // The second click comes while the state is still Connecting, so it cancels; stop() drops
        // the pending states and reports DISCONNECTED.
        click(R.id.btnConnectDisconnect);
        idle(Duration.ofSeconds(3));
        assertFalse(OpenVPNService.isRunning);
        assertEquals("Disconnected", text(R.id.lblVPNConnectionStatus));
        assertEquals("Connect Now", text(R.id.btnConnectDisconnect));
        assertNull(nextStarted());
    }

    @Test
    public void refusedConsentOfflineAndAnEmptyListEachShowTheirError() {
        // A non-null prepare result makes the fragment ask for consent with
        // startActivityForResult.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.SETUP_VPN"));
        click(R.id.btnConnectDisconnect);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Refusing consent must show a toast and leave no tunnel running.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        idle(Duration.ZERO);
        assertEquals("Permission deny", ShadowToast.getTextOfLatestToast());
        assertFalse(OpenVPNService.isRunning);
        click(R.id.btnConnectDisconnect);
        consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        idle(Duration.ZERO);
        assertEquals("Connecting", text(R.id.lblVPNConnectionStatus));
        // This click cancels the connection started after consent, so the next check starts from
        // Disconnected.
        click(R.id.btnConnectDisconnect);
        ShadowVpnService.setPrepareResult(null);

        // An empty data list gives the server error instead of a connection.
        prefs.setCountryList("{\"data\":[]}");
        click(R.id.btnConnectDisconnect);
        assertEquals("Could not connected to server", ShadowToast.getTextOfLatestToast());
        assertFalse(OpenVPNService.isRunning);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The country list is still empty, yet the offline message is expected, so the network
        // check has to come before the list check.
        shadowOf(manager).setActiveNetworkInfo(null);
        click(R.id.btnConnectDisconnect);
        assertEquals("Could not reach to the internet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStateGroupShowsItsStatus() {
        // Each row holds a state, the status label expected for it and the button text expected;
        // NO_NETWORK is expected to show as Connected.
        String[][] cases = {
                {Constants.VPN_STATE_RECONNECTING, "Connecting", "Cancel"},
                {Constants.VPN_STATE_GENERATE_CONFIG, "Connecting", "Cancel"},
                {Constants.VPN_STATE_CONNECTED, "Connected", "Disconnect"},
                {Constants.VPN_STATE_NO_NETWORK, "Connected", "Disconnect"},
                {Constants.VPN_STATE_DISCONNECTED, "Disconnected", "Connect Now"},
        };
        for (String[] c : cases) {
            Intent intent = new Intent(Constants.VPN_STATE_INTENT_ACTION).putExtra(Constants.VPN_STATE, c[0]);
            // Sends the broadcast directly, without OpenVPNService, to test only the fragment's
            // mapping.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            idle(Duration.ZERO);
            assertEquals(c[0], c[1], text(R.id.lblVPNConnectionStatus));
            assertEquals(c[0], c[2], ((Button) activity.findViewById(R.id.btnConnectDisconnect)).getText().toString());
        }
    }
}
