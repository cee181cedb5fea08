/*
 * Robolectric tests for the launcher screen and its drawer navigation, the connection result
 * screen, the remove-ads menu entry and RemoveAdsActivity's purchase handling. The checks read
 * state through SharedPrefHelper on the application context, so the flags and country a screen
 * saves are visible to them. Purchases are checked by calling the activity's update listener
 * directly with built Purchase objects, one plan at a time, on cleared preferences.
 */
package com.valtavo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.kingvpn.free.fast.vpn.R;
import com.valtavo.helpers.SharedPrefHelper;
import com.valtavo.models.CountryListModel;
import com.valtavo.objects.Constants;
import com.valtavo.ui.activities.ConnectionSuccessActivity;
import com.valtavo.ui.activities.MainActivity;
import com.valtavo.ui.activities.RemoveAdsActivity;
import com.valtavo.ui.fragments.GalleryFragment;
import com.valtavo.ui.fragments.HomeFragment;
import com.valtavo.ui.fragments.SlideshowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPrefHelper prefs = new SharedPrefHelper(context);

    private Fragment shown(MainActivity activity) {
        // Idling first lets pending fragment transactions commit, so the container holds the
        // fragment now shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void theLauncherShowsHomeAndReachesGalleryAndSlideshow() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher comes from the manifest, so the cast to MainActivity below also checks that
        // MainActivity is the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals("Connect Now", ((TextView) activity.findViewById(R.id.btnConnectDisconnect)).getText().toString());
        // Launching must store a country list with four entries.
        assertEquals(4, new Gson().fromJson(prefs.getCountryList(), CountryListModel.class).getData().size());

        shadowOf(activity).clickMenuItem(R.id.nav_gallery);
        assertTrue(shown(activity) instanceof GalleryFragment);
        shadowOf(activity).clickMenuItem(R.id.nav_slideshow);
        assertTrue(shown(activity) instanceof SlideshowFragment);
        activity.onBackPressed();
        // Two backs pop the slideshow and then the gallery, returning to home.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    private ConnectionSuccessActivity result(boolean connection) {
        Intent intent = new Intent(context, ConnectionSuccessActivity.class).putExtra("connection", connection);
        return Robolectric.buildActivity(ConnectionSuccessActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity, int id) {
        // Gives the resource id the drawable was created from, which lets tests compare it against
        // drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theResultScreenShowsEachOutcomeAndTheCountry() {
        // Only countryName is set; the other fields of the country keep their defaults.
        prefs.setSelectedCountryFromList(new Gson().fromJson("{\"countryName\":\"Korea\"}", CountryListModel.DataBean.class));
        ConnectionSuccessActivity connected = result(true);
        assertEquals("Connected", text(connected, R.id.tvConnection));
        assertEquals(R.drawable.connection_success_green, image(connected, R.id.imgConnection));
        assertEquals("Korea", text(connected, R.id.lblCountryName));
        // A user who is not premium gets one view in the ad area.
        assertEquals(1, ((ViewGroup) connected.findViewById(R.id.nativeBannerAds)).getChildCount());
        connected.findViewById(R.id.imgBack).performClick();
        // The back image finishes the result screen.
        assertTrue(connected.isFinishing());

        prefs.setSelectedCountryFromList(new Gson().fromJson("{\"countryName\":\"Automatic\"}", CountryListModel.DataBean.class));
        prefs.setPremiumMemberForSixMonth(true);
        ConnectionSuccessActivity disconnected = result(false);
        assertEquals("Disconnected", text(disconnected, R.id.tvConnection));
        assertEquals(R.drawable.connection_success_red, image(disconnected, R.id.imgConnection));
        // A saved country of Automatic is shown as "USA New" here.
        assertEquals("USA New", text(disconnected, R.id.lblCountryName));
        // With a premium flag set, nothing is added to the ad area.
        assertEquals(0, ((ViewGroup) disconnected.findViewById(R.id.nativeBannerAds)).getChildCount());
    }

    @Test
    public void removeAdsOpensTheSubscriptionScreenOnEveryPath() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(activity);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The path name is the failure message, so a failing run shows which path broke.
        Consumer<String> opens = path -> {
            shadowOf(activity).clickMenuItem(R.id.action_remove_ad);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(path, RemoveAdsActivity.class.getName(), started.getComponent().getClassName());
        };
        opens.accept("online, through the interstitial");
        // A null active network makes the device count as offline from here on.
        shadowOf(manager).setActiveNetworkInfo(null);
        opens.accept("offline");
        prefs.setPremiumMemberForOneYear(true);
        opens.accept("premium");
    }

    @Test
    public void buyingHereFailsAndLeavesTheFlags() {
        RemoveAdsActivity activity = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        // No purchase completes in this test environment, so the click must end in a toast that
        // begins "Purchase failed".
        activity.findViewById(R.id.btnSixMonth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
        // A failed purchase must leave all three premium flags false.
        assertFalse(prefs.getPremiumMemberForOneMonth() || prefs.getPremiumMemberForSixMonth() || prefs.getPremiumMemberForOneYear());
    }

    @Test
    public void aCompletedPurchaseSetsOnlyItsPlansFlag() throws Exception {
        String[] skus = {Constants.SKU_ONE_MONTH, Constants.SKU_SIX_MONTH, Constants.SKU_ONE_YEAR};
        for (int i = 0; i < skus.length; i++) {
            // Clearing the preferences each round keeps the flag from the previous plan from
            // passing as this one's.
            RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREF, 0).edit().clear().commit();
            RemoveAdsActivity activity = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
            Purchase purchase = new Purchase("{\"productId\":\"" + skus[i] + "\",\"purchaseToken\":\"token\",\"purchaseState\":0}", "");
            BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
            // Calls the listener directly with an OK result, skipping the billing flow.
            activity.purchasesUpdatedListener.onPurchasesUpdated(ok, Collections.singletonList(purchase));
            boolean[] flags = {prefs.getPremiumMemberForOneMonth(), prefs.getPremiumMemberForSixMonth(), prefs.getPremiumMemberForOneYear()};
            for (int j = 0; j < flags.length; j++) {
                // Only the diagonal is true: for example, i = 1 (six months) expects flags false,
                // true, false.
                assertEquals(skus[i] + " sets flag " + j, i == j, flags[j]);
            }
        }
    }
}
