/*
 * Shows the result screen after a connection attempt. An intent flag picks connected or
 * disconnected text and a green or red image. A native ad is added only when no premium flag is
 * set, and the label then shows the selected country's name. Views are fetched through
 * findCachedView, which keeps each looked-up view in a lazily built map, and the SharedPrefHelper
 * created at the start of onCreate is read for both the ad decision and the country.
 */
package com.valtavo.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kingvpn.free.fast.vpn.R;
import com.valtavo.helpers.SharedPrefHelper;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import app.media.download.BackClickListener;
import app.media.download.core.common.support.BaseActivity;
import app.media.download.NativeAdLoader;
import app.media.download.ViewIds;

public final class ConnectionSuccessActivity extends BaseActivity {
    /**
     * Built on first use by findCachedView and maps each view id to the view found for it.
     */
    public HashMap<Integer, View> viewCache;
    public SharedPrefHelper sharedPrefHelper;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_connection_success);
        sharedPrefHelper = new SharedPrefHelper(this);
        Intent intent = getIntent();
        // A missing "connection" extra defaults to true, so the screen then reads "Connected".
        boolean result = intent.getBooleanExtra("connection", true);
        if (result) {
            TextView tvConnection = (TextView) findCachedView(ViewIds.tvConnection);
            Intrinsics.checkNotNullExpressionValue(tvConnection, "tvConnection");
            tvConnection.setText("Connected");
            ((ImageView) findCachedView(ViewIds.imgConnection)).setImageResource(R.drawable.connection_success_green);
        } else {
            TextView tvConnection = (TextView) findCachedView(ViewIds.tvConnection);
            Intrinsics.checkNotNullExpressionValue(tvConnection, "tvConnection");
            tvConnection.setText("Disconnected");
            ((ImageView) findCachedView(ViewIds.imgConnection)).setImageResource(R.drawable.connection_success_red);
            // In the disconnected case both text labels are blanked.
            TextView lblCountryName = (TextView) findCachedView(ViewIds.lblCountryName);
            Intrinsics.checkNotNullExpressionValue(lblCountryName, "lblCountryName");
            lblCountryName.setText("");
            TextView lblConnectionSuccess = (TextView) findCachedView(ViewIds.lblConnectionSuccess);
            Intrinsics.checkNotNullExpressionValue(lblConnectionSuccess, "lblConnectionSuccess");
            lblConnectionSuccess.setText("");
        }
        // This is the ad container, and the Kotlin check throws a NullPointerException at once if
        // the layout has no view with this id.
        FrameLayout frameLayout = findViewById(R.id.nativeBannerAds);
        Intrinsics.checkNotNullExpressionValue(frameLayout, "findViewById(R.id.nativeBannerAds)");
        if (sharedPrefHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPrefHelper");
            throw null;
        }
        // The ad block runs only when the one-month, six-month and one-year premium flags are all
        // false, and any single true flag skips it.
        if (!sharedPrefHelper.getPremiumMemberForOneMonth()) {
            if (sharedPrefHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPrefHelper");
                throw null;
            }
            if (!sharedPrefHelper.getPremiumMemberForSixMonth()) {
                if (sharedPrefHelper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPrefHelper");
                    throw null;
                }
                if (!sharedPrefHelper.getPremiumMemberForOneYear()) {
                    // Any exception while inflating or loading the ad is printed and swallowed, so
                    // the country label and back button below are still set up.
                    try {
                        View nativeAdView = this.getLayoutInflater().inflate(R.layout.layout_native_ads, null);
                        Intrinsics.checkNotNullExpressionValue(nativeAdView, "layoutInflater.inflate(R\u2026.layout_native_ads, null)");
                        frameLayout.addView(nativeAdView);
                        // The loader gets the ad view and the main ad container from the layout
                        // just inflated, which is already attached to frameLayout.
                        new NativeAdLoader(this).check(nativeAdView.findViewById(R.id.native_banner_ad_view), nativeAdView.findViewById(R.id.adMainView));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        String countryName = sharedPrefHelper.getSelectedCountryFromList().getCountryName();
        // For example, a stored name of "Automatic" is shown as "USA New", while any other name is
        // shown as stored.
        if (Intrinsics.areEqual(countryName, "Automatic")) {
            countryName = "USA New";
        }
        TextView lblCountryName = (TextView) this.findCachedView(ViewIds.lblCountryName);
        Intrinsics.checkNotNullExpressionValue(lblCountryName, "lblCountryName");
        lblCountryName.setText(countryName);
        ((ImageView) this.findCachedView(ViewIds.imgBack)).setOnClickListener(new BackClickListener(this));
    }

    // Looks a view up once by id and keeps it for later calls.
    public View findCachedView(int id) {
        // The map is created lazily, so the first lookup of any id allocates it.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null result is stored too, but get then returns null again, so an id with no matching
        // view is looked up afresh on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
