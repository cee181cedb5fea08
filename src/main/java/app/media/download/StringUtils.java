package app.media.download;

import android.app.Activity;

import de.blinkt.openvpn.core.OpenVPNService;

public final class StringUtils {
    /**
     * Hands the OpenVPN config to the VPN service; a null or empty config throws, as does a config
     * the service cannot use.
     */
    public static void startVpn(Activity activity, byte[] config, String countryName, String user, String password) {
        // An empty config fails here, naming the country, before the service is called.
        if (config == null || config.length == 0) {
            throw new IllegalArgumentException("No VPN config for " + countryName);
        }
        OpenVPNService.start(activity, config);
    }
}
