/*
 * Re-exports layout view ids from the app's generated R class as constants of this package.
 */
package app.media.download;

import com.kingvpn.free.fast.vpn.R;

/**
 * The view ids the screens look up, by the names the layouts give them.
 */
public final class ViewIds {
    /**
     * These hold the same ints as R.id, so findViewById gives the same view whichever of the two
     * is used.
     */
    public static final int lblVPNConnectionStatus = R.id.lblVPNConnectionStatus;
    public static final int viewConnectionStatusDot = R.id.viewConnectionStatusDot;
    public static final int imgConnectionStatus = R.id.imgConnectionStatus;
    public static final int btnConnectDisconnect = R.id.btnConnectDisconnect;
    public static final int progressBarConnecting = R.id.progressBarConnecting;
    public static final int lblCountryName = R.id.lblCountryName;
    public static final int imgCountryFlag = R.id.imgCountryFlag;
    public static final int cardViewBottom = R.id.cardViewBottom;
    public static final int tvConnection = R.id.tvConnection;
    public static final int imgConnection = R.id.imgConnection;
    public static final int lblConnectionSuccess = R.id.lblConnectionSuccess;
    public static final int imgBack = R.id.imgBack;
}
