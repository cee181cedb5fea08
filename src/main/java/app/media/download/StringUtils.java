package app.media.download;

import android.app.Activity;

import de.blinkt.openvpn.core.OpenVPNService;

import external.libs.runtime.support.shared.common.Checks;
import external.libs.runtime.support.shared.common.Function0;
import external.libs.runtime.support.shared.common.Lazy;

public final class StringUtils {
    /**
     * A value that calls the provider once, on the first getValue, and keeps what it returned.
     */
    public static <T> Lazy<T> lazy(Function0<T> provider) {
        Checks.checkParameter(provider, "initializer");
        return new Lazy<T>() {
            private boolean done;
            private T value;

            @Override
            public synchronized T getValue() {
                if (!done) {
                    value = provider.invoke();
                    done = true;
                }
                return value;
            }
        };
    }

    /**
     * Hands the OpenVPN config to the VPN service; a null or empty config throws, as does a config
     * the service cannot use.
     */
    public static void startVpn(Activity activity, byte[] config, String countryName, String user, String password) {
        if (config == null || config.length == 0) {
            throw new IllegalArgumentException("No VPN config for " + countryName);
        }
        OpenVPNService.start(activity, config);
    }
}
