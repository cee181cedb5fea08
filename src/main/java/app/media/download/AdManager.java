package app.media.download;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Holds no state; destroy only forwards to the VPN service's static stop.
 */
public final class AdManager {
    /**
     * Tears the running tunnel down.
     */
    public void destroy() {
        OpenVPNService.stop();
    }
}
