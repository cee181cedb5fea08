// Stand-in for the OpenVPN engine's service: a device-level tunnel is not built here. It reads the
// client config it is given, refuses one with no usable "remote" line, and reports the states a
// real tunnel goes through (WAIT, AUTH, GET_CONFIG, then CONNECTED; DISCONNECTED on stop) as local
// broadcasts on the main thread, keeping connectionStatus (the last state) and isRunning
// (a tunnel runs) in step.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valtavo.objects.Constants;

import java.nio.charset.StandardCharsets;

public class OpenVPNService {
    /** Delay between two reported states while a tunnel comes up. */
    public static final long STEP_MILLIS = 500;

    public static String connectionStatus = "";
    public static boolean isRunning;
    /** The host and port of the running tunnel's server. */
    public static String remote;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Context appContext;

    public static void start(Context context, byte[] config) {
        String found = null;
        for (String line : new String(config, StandardCharsets.UTF_8).split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 2 && parts[0].equals("remote")) {
                found = parts[1] + (parts.length > 2 ? ":" + parts[2] : "");
                break;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("The config names no remote server");
        }
        appContext = context.getApplicationContext();
        remote = found;
        isRunning = true;
        String[] steps = {Constants.VPN_STATE_WAIT, Constants.VPN_STATE_AUTH, Constants.VPN_STATE_GET_CONFIG,
                Constants.VPN_STATE_CONNECTED};
        for (int i = 0; i < steps.length; i++) {
            String state = steps[i];
            // States come on a fixed 500 ms timer, so CONNECTED is due 1500 ms after start. A real
            // OpenVPN tunnel reaches them as the server answers.
            HANDLER.postDelayed(() -> report(state), i * STEP_MILLIS);
        }
    }

    public static void stop() {
        HANDLER.removeCallbacksAndMessages(null);
        isRunning = false;
        remote = null;
        if (appContext != null) {
            HANDLER.post(() -> report(Constants.VPN_STATE_DISCONNECTED));
        }
    }

    private static void report(String state) {
        connectionStatus = state;
        Intent intent = new Intent(Constants.VPN_STATE_INTENT_ACTION);
        intent.putExtra(Constants.VPN_STATE, state);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
}
