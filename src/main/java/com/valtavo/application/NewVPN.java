/*
 * Runs once when the application process starts. It builds a preferences helper and reads three
 * premium flags in order, and it starts the ad stack only when all three are false. When none is
 * set, it starts the shared ad initializer and the app open ad manager, then initialises Audience
 * Network and registers four AdColony zones. It then starts the Mintegral SDK with an id and key
 * from string resources, and finally configures MoPub mediation for the Facebook and AdColony
 * adapters. A single true flag makes onCreate return before any ad SDK is touched.
 */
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
    /**
     * Set at the start of onCreate, before any read. It is public, so other code can reach the
     * helper through the Application instance.
     */
    public SharedPrefHelper sharedPrefHelper;
    @Override
    public void onCreate() {
        // Lets the base Application run its own setup before this class uses the context for
        // resources and preferences.
        super.onCreate();
        this.sharedPrefHelper = new SharedPrefHelper(this);
        // The field was assigned just above, so this null check always passes and every
        // throwUninitializedPropertyAccessException path below is unreachable.
        if (this.sharedPrefHelper != null) {
            // The checks run in order: one month, six months, one year. The first true flag ends
            // onCreate through the matching return, so a six-month member, for example, skips
            // every ad call below.
            if (!this.sharedPrefHelper.getPremiumMemberForOneMonth()) {
                if (this.sharedPrefHelper != null) {
                    if (!this.sharedPrefHelper.getPremiumMemberForSixMonth()) {
                        if (this.sharedPrefHelper != null) {
                            if (!this.sharedPrefHelper.getPremiumMemberForOneYear()) {
                                // Runs before the per-network setup that follows, with both
                                // arguments after the context passed as null.
                                AdsInitializer.getInstance().init(this, null, null);
                                // The new instance is not stored in any field of this class.
                                new AppOpenManager(this);


//                                     Init Facebook Ads
                                AudienceNetworkAds.buildInitSettings(this)
                                        .withInitListener(new AdInitListener())
                                        .initialize();

//                                     Init Adcolony Ads
                                AdColonyOptions options = new AdColonyOptions();
                                // The same app id resource is read again below for the MoPub
                                // AdColony entry, so both setups use one value.
                                String appId = getResources().getString(R.string.adcolony_unit_id);
                                Intrinsics.checkNotNullExpressionValue(appId, "resources.getString(R.string.adcolony_unit_id)");
                                // Adds one zone per ad format, each call sharing the same options
                                // object and app id. These four zone resources are the same ones
                                // later joined into allZoneIds.
                                AdColonyHelper.addZone(this, options, appId, getString(R.string.adcolony_banner));
                                AdColonyHelper.addZone(this, options, appId, getString(R.string.adcolony_interstital));
                                AdColonyHelper.addZone(this, options, appId, getString(R.string.adcolony_native));
                                AdColonyHelper.addZone(this, options, appId, getString(R.string.adcolony_reward));

//                                     Init Mintegral Ads
                                MIntegralSdk mIntegralSdk = MIntegralFactory.getSdk();
                                // Throws at once if the factory returns null, before init would be
                                // called on it.
                                Intrinsics.checkNotNullExpressionValue(mIntegralSdk, "MIntegralSDKFactory.getMIntegralSDK()");
                                // Builds the config from the app id and key string resources and
                                // passes this Application as the context.
                                mIntegralSdk.init(mIntegralSdk.buildConfig(getResources().getString(R.string.mtg_app_id), getResources().getString(R.string.mtg_app_key)), this);

//                                     Init MoPub Ads
                                SdkConfiguration.Builder builder = new SdkConfiguration.Builder(getString(R.string.mopup_banner_unit_id));
                                builder.withLogLevel(MoPubLog.LogLevel.INFO);
                                // The map holds only strings, so each ad format is switched on
                                // with the text "true" rather than a boolean.
                                Map<String, String> facebookFormats = new HashMap<>();
                                facebookFormats.put("native_banner", "true");
                                facebookFormats.put("native", "true");
                                facebookFormats.put("banner", "true");
                                facebookFormats.put("interstitial", "true");
                                facebookFormats.put("reward_video", "true");
                                builder.withMediatedNetworkConfiguration(FacebookAdapterConfiguration.class.getName(), facebookFormats);
                                Map<String, String> adColonyConfig = new HashMap<>();
                                String adColonyAppId = getString(R.string.adcolony_unit_id);
                                Intrinsics.checkNotNullExpressionValue(adColonyAppId, "getString(R.string.adcolony_unit_id)");
                                adColonyConfig.put("appId", adColonyAppId);
                                // Arrays.toString joins the four zone ids in bracket form, so ids
                                // a and b would give "[a, b]", and that whole text is stored as a
                                // single map value.
                                String[] allZoneIds = {getString(R.string.adcolony_banner), getString(R.string.adcolony_interstital), getString(R.string.adcolony_native), getString(R.string.adcolony_reward)};
                                String allZoneIdsText = Arrays.toString(allZoneIds);
                                Intrinsics.checkNotNullExpressionValue(allZoneIdsText, "Arrays.toString(allZoneIds)");
                                adColonyConfig.put("allZoneIds", allZoneIdsText);
                                builder.withMediatedNetworkConfiguration(AdColonyAdapterConfiguration.class.getName(), adColonyConfig);
                                // Started last, after both adapter maps are attached; with a null
                                // listener, no callback runs when initialisation finishes.
                                MoPub.initializeSdk(this, builder.build(), null);
                            }
                            // Reached both after the ad setup and when the one-year flag is true.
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
