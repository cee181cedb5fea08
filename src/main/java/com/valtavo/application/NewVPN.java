package com.valtavo.application;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.kingvpn.free.fast.vpn.R;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AdColonyAdapterConfiguration;
import com.mopub.mobileads.FacebookAdapterConfiguration;
import com.valtavo.ads.AppOpenManager;
import com.valtavo.helpers.SharedPrefHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import external.libs.runtime.support.shared.common.AdColonyHelper;
import external.libs.runtime.support.shared.common.AdColonyOptions;
import external.libs.runtime.support.shared.common.AdInitListener;
import external.libs.runtime.support.shared.common.AdsInitializer;
import external.libs.runtime.support.shared.common.MIntegralFactory;
import external.libs.runtime.support.shared.common.MIntegralSdk;

/**
 * Sets up the app open ad and initialises the ad networks unless the user is a premium member.
 */
public final class NewVPN extends Application {
    public SharedPrefHelper sharedPrefHelper;
    @Override
    public void onCreate() {
        super.onCreate();
        this.sharedPrefHelper = new SharedPrefHelper(this);
        SharedPrefHelper sharedPrefHelper = this.sharedPrefHelper;
        // The field was assigned just above, so this null check always passes and every
        // throwUninitialized path below is unreachable.
        if (sharedPrefHelper != null) {
            // Ads are set up only when none of the three premium flags is set; any one of them
            // being true returns early with no ad network initialised.
            if (!sharedPrefHelper.getPremiumMemberForOneMonth()) {
                SharedPrefHelper sharedPrefHelper2 = this.sharedPrefHelper;
                if (sharedPrefHelper2 != null) {
                    if (!sharedPrefHelper2.getPremiumMemberForSixMonth()) {
                        SharedPrefHelper sharedPrefHelper3 = this.sharedPrefHelper;
                        if (sharedPrefHelper3 != null) {
                            if (!sharedPrefHelper3.getPremiumMemberForOneYear()) {
                                // The shared ad initializer runs before the app open manager and
                                // the network SDKs, so keep it first when reordering these steps.
                                AdsInitializer.getInstance().init(this, null, null);
                                new AppOpenManager(this);


//                                     Init Facebook Ads
                                AudienceNetworkAds.buildInitSettings(this)
                                        .withInitListener(new AdInitListener())
                                        .initialize();

//                                     Init Adcolony Ads
                                AdColonyOptions options = new AdColonyOptions();
                                // The same AdColony app id is read again below for MoPub
                                // mediation; both reads must name the same resource or the two
                                // setups disagree.
                                String appId = getResources().getString(R.string.adcolony_unit_id);
                                Intrinsics.checkNotNullExpressionValue(appId, "resources.getString(R.string.adcolony_unit_id)");
                                // Each zone is registered under the one app id; the four zones
                                // here must match the four listed in allZoneIds further down.
                                AdColonyHelper.addZone(this, options, appId, getString(R.string.adcolony_banner));
                                AdColonyHelper.addZone(this, options, appId, getString(R.string.adcolony_interstital));
                                AdColonyHelper.addZone(this, options, appId, getString(R.string.adcolony_native));
                                AdColonyHelper.addZone(this, options, appId, getString(R.string.adcolony_reward));

//                                     Init Mintegral Ads
                                MIntegralSdk mIntegralSDKFactory = MIntegralFactory.getSdk();
                                Intrinsics.checkNotNullExpressionValue(mIntegralSDKFactory, "MIntegralSDKFactory.getMIntegralSDK()");
                                // Mintegral is configured from the app id and key resources, and
                                // init receives this Application as its context.
                                mIntegralSDKFactory.init(mIntegralSDKFactory.buildConfig(getResources().getString(R.string.mtg_app_id), getResources().getString(R.string.mtg_app_key)), this);

//                                     Init MoPub Ads
                                SdkConfiguration.Builder builder = new SdkConfiguration.Builder(getString(R.string.mopup_banner_unit_id));
                                builder.withLogLevel(MoPubLog.LogLevel.INFO);
                                // Every Facebook ad format is switched on for MoPub mediation by
                                // mapping its name to the string "true".
                                Map<String, String> m = new HashMap<>();
                                m.put("native_banner", "true");
                                m.put("native", "true");
                                m.put("banner", "true");
                                m.put("interstitial", "true");
                                m.put("reward_video", "true");
                                builder.withMediatedNetworkConfiguration(FacebookAdapterConfiguration.class.getName(), m);
                                Map<String, String> map = new HashMap<>();
                                String string = getString(R.string.adcolony_unit_id);
                                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.adcolony_unit_id)");
                                map.put("appId", string);
                                // Zone order here is banner, interstitial, native, reward, the
                                // same order as the addZone calls above.
                                String[] strArr2 = {getString(R.string.adcolony_banner), getString(R.string.adcolony_interstital), getString(R.string.adcolony_native), getString(R.string.adcolony_reward)};
                                // Arrays.toString gives a bracketed, comma separated text, e.g.
                                // three ids a, b, c become "[a, b, c]".
                                String arrays = Arrays.toString(strArr2);
                                Intrinsics.checkNotNullExpressionValue(arrays, "Arrays.toString(allZoneIds)");
                                map.put("allZoneIds", arrays);
                                builder.withMediatedNetworkConfiguration(AdColonyAdapterConfiguration.class.getName(), map);
                                // MoPub starts last, after every mediated network configuration
                                // has been added to the builder.
                                MoPub.initializeSdk(this, builder.build(), null);
                            }
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPrefHelper");
                        throw null;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("sharedPrefHelper");
                throw null;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sharedPrefHelper");
        throw null;
    }


}
