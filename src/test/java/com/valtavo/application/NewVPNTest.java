/*
 * Checks the ad setup done by NewVPN.onCreate under Robolectric. It reads the state the ad SDK
 * classes keep in static or singleton fields. Each test starts from cleared fields, calls onCreate
 * on the running application again and checks which networks were set up and with which resource
 * ids. A new user gets every checked network configured. With any one premium flag set, the
 * checked networks stay unset.
 */
package com.valtavo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.AudienceNetworkAds;
import com.kingvpn.free.fast.vpn.R;
import com.mopub.common.MoPub;
import com.mopub.mobileads.AdColonyAdapterConfiguration;
import com.mopub.mobileads.FacebookAdapterConfiguration;

import external.libs.runtime.support.shared.common.AdColonyHelper;
import external.libs.runtime.support.shared.common.AdsInitializer;
import external.libs.runtime.support.shared.common.MIntegralFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewVPNTest {
    private NewVPN app;

    @Before
    public void forgetEarlierStarts() {
        // Robolectric already ran onCreate when it created the application, so these fields are
        // reset before each test calls it again.
        app = (NewVPN) RuntimeEnvironment.getApplication();
        AdsInitializer.getInstance().initialized = false;
        AudienceNetworkAds.initialized = false;
        AdColonyHelper.lastOptions = null;
        MIntegralFactory.getSdk().config = null;
        MoPub.configuration = null;
    }

    @Test
    public void aNewUserStartSetsUpEveryAdNetwork() {
        app.onCreate();
        // These four zone ids, in this order, are expected both in the direct AdColony setup and
        // in its mediation entry.
        List<String> zones = Arrays.asList(app.getString(R.string.adcolony_banner), app.getString(R.string.adcolony_interstital),
                app.getString(R.string.adcolony_native), app.getString(R.string.adcolony_reward));
        assertTrue(AdsInitializer.getInstance().initialized);
        assertTrue(AudienceNetworkAds.initialized);
        assertEquals(app.getString(R.string.adcolony_unit_id), AdColonyHelper.lastOptions.appId);
        assertEquals(zones, AdColonyHelper.lastOptions.zoneIds);
        assertEquals(app.getString(R.string.mtg_app_key), MIntegralFactory.getSdk().config.get("appKey"));

        assertEquals(app.getString(R.string.mopup_banner_unit_id), MoPub.configuration.adUnitId);
        Map<String, Map<String, String>> mediated = MoPub.configuration.mediatedNetworkConfigurations;
        // For FacebookAdapterConfiguration only the size of the map, five entries, is checked.
        assertEquals(5, mediated.get(FacebookAdapterConfiguration.class.getName()).size());
        Map<String, String> adColony = mediated.get(AdColonyAdapterConfiguration.class.getName());
        assertEquals(app.getString(R.string.adcolony_unit_id), adColony.get("appId"));
        // The mediation map stores the zone ids as one string in the list's toString form, e.g.
        // [a, b, c, d].
        assertEquals(zones.toString(), adColony.get("allZoneIds"));
    }

    @Test
    public void anyPremiumFlagStartsNoAdNetwork() {
        for (int flag = 0; flag < 3; flag++) {
            // Clearing the preferences first leaves exactly one premium flag set in each round.
            app.getSharedPreferences("vooc VPN", 0).edit().clear().commit();
            if (flag == 0) app.sharedPrefHelper.setPremiumMemberForOneMonth(true);
            if (flag == 1) app.sharedPrefHelper.setPremiumMemberForSixMonth(true);
            if (flag == 2) app.sharedPrefHelper.setPremiumMemberForOneYear(true);
            app.onCreate();
            // Nothing resets these fields between rounds, so they stay unset through all three
            // onCreate calls.
            assertFalse(AdsInitializer.getInstance().initialized);
            assertFalse(AudienceNetworkAds.initialized);
            assertNull(AdColonyHelper.lastOptions);
            assertNull(MoPub.configuration);
        }
    }
}
