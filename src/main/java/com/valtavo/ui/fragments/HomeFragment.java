/*
 * Shows the VPN connection state on the home screen and turns taps into connect, cancel or
 * disconnect actions. Status strings arrive as local broadcasts, or from
 * OpenVPNService.connectionStatus when the view is created, and updateConnectionStatus redraws the
 * label, dot, icon and button to match. It also stores a tag of 1, 2 or 3 on the icon and button,
 * and onClick feeds that tag to onActionSelected. The chosen country lives in selectedCountry and
 * is persisted through SharedPrefHelper. The isShowAd flag ties a start or disconnect to a single
 * opening of ConnectionSuccessActivity, behind an interstitial for users who are not premium.
 * Views are looked up through mViewCache, which onDestroyView clears.
 */
package com.valtavo.ui.fragments;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.kingvpn.free.fast.vpn.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valtavo.extensions.FragmentKt;
import com.valtavo.extensions.ViewKt;
import com.valtavo.helpers.SharedPrefHelper;
import com.valtavo.models.CountryListModel;
import com.valtavo.objects.Constants;
import com.valtavo.ui.activities.ConnectionSuccessActivity;
import com.valtavo.ui.activities.RemoveAdsActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;

import app.media.download.AdManager;
import app.media.download.ConfirmDialog;
import app.media.download.CountryListDialog;
import app.media.download.CountrySelectionListener;
import app.media.download.InterstitialHelper;
import app.media.download.StringUtils;
import app.media.download.ViewIds;

public final class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Created once per fragment instance; disconnectVpn calls destroy on it each time it runs.
     */
    public AdManager adManager = new AdManager();

    public HomeFragment() {
        super(R.layout.fragment_home);
    }

    /**
     * A null value, or an entry whose country name is null, counts as "Automatic":
     * updateCountryDisplay shows that, and startVpnConnection then picks a random server.
     */
    public CountryListModel.DataBean selectedCountry;
    public OpenVPNService vpnService = new OpenVPNService();

    /**
     * Assigned in onViewCreated and re-created by loadPreferences on every resume;
     * openConnectionSuccess and the options menu read it, so they need the view to have been
     * created first.
     */
    public SharedPrefHelper sharedPrefs;
    /**
     * Set to true by startVpnConnection and disconnectVpn, and cleared by openConnectionSuccess,
     * which does nothing while it is false.
     */
    public boolean isShowAd = false;

    @SuppressLint("SetTextI18n")
    public final void updateConnectionStatus(String status) {

        // Returns once the fragment is detached; requireContext() below would throw then.
        if (!isAdded()) {
            return;
        }

        // Statuses not listed here hit default, which leaves the whole UI as it was.
        switch (status) {
            case Constants.VPN_STATE_CONNECTED:

                ((TextView) findCachedView(ViewIds.lblVPNConnectionStatus)).setText("Connected");
                findCachedView(ViewIds.viewConnectionStatusDot).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.connectedDot)));

                // Tag 1 makes a tap on the icon or the button ask to disconnect, through
                // onActionSelected.
                findCachedView(ViewIds.imgConnectionStatus).setTag(1);

                ViewKt.beVisible(findCachedView(ViewIds.imgConnectionStatus));
                ((ImageView) findCachedView(ViewIds.imgConnectionStatus)).setImageResource(R.drawable.ic_connected_check);

                findCachedView(ViewIds.btnConnectDisconnect).setTag(1);
                ((Button) findCachedView(ViewIds.btnConnectDisconnect)).setText("Disconnect");
                findCachedView(ViewIds.btnConnectDisconnect).setBackgroundResource(R.drawable.bg_full_rounded_corner);
                ((Button) findCachedView(ViewIds.btnConnectDisconnect)).setTextColor(ContextCompat.getColor(requireContext(), R.color.appColor));

                ViewKt.beGone(findCachedView(ViewIds.progressBarConnecting));

                // On connect the current pick is persisted, or an empty entry when none is held,
                // so the stored country matches the server in use.
                sharedPrefs.setSelectedCountryFromList(selectedCountry == null ? new CountryListModel.DataBean() : selectedCountry);
                updateCountryDisplay();

                // Opens the result screen only if isShowAd was armed, for example by a start made
                // from this fragment, so a replayed CONNECTED status on view creation shows
                // nothing new.
                openConnectionSuccess(true);

                break;
            // The empty string is the status this branch writes back below, so a view created
            // after a disconnect lands here too.
            case "":
            case Constants.VPN_STATE_DISCONNECTED:
                ((TextView) findCachedView(ViewIds.lblVPNConnectionStatus)).setText("Disconnected");
                findCachedView(ViewIds.viewConnectionStatusDot).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.disconnectedDot)));

                findCachedView(ViewIds.imgConnectionStatus).setTag(2);

                ViewKt.beVisible(findCachedView(ViewIds.imgConnectionStatus));
                ((ImageView) findCachedView(ViewIds.imgConnectionStatus)).setImageResource(R.drawable.ic_disconnected_arrow);

                findCachedView(ViewIds.btnConnectDisconnect).setTag(2);
                ((Button) findCachedView(ViewIds.btnConnectDisconnect)).setText("Connect Now");
                findCachedView(ViewIds.btnConnectDisconnect).setBackgroundResource(R.drawable.bg_full_rounded);
                ((Button) findCachedView(ViewIds.btnConnectDisconnect)).setTextColor(Color.WHITE);

                ViewKt.beGone(findCachedView(ViewIds.progressBarConnecting));
                // Resetting the shared status means the next onViewCreated replays "" rather than
                // the last disconnected state, which keeps the stored country.
                OpenVPNService.connectionStatus = "";

                // A disconnect resets the stored country to an empty entry, so the display falls
                // back to "Automatic"; the initial empty status keeps the user's pick.
                if (!status.isEmpty()) {
                    sharedPrefs.setSelectedCountryFromList(new CountryListModel.DataBean());
                    selectedCountry = sharedPrefs.getSelectedCountryFromList();
                }
                updateCountryDisplay();
                break;
            case Constants.VPN_STATE_GENERATE_CONFIG:
            case Constants.VPN_STATE_GET_CONFIG:
            case Constants.VPN_STATE_WAIT:
            case Constants.VPN_STATE_AUTH:
            case Constants.VPN_STATE_RECONNECTING:

                // Tag 3 makes the button act as Cancel; the icon is hidden, so its older tag
                // cannot be tapped.
                findCachedView(ViewIds.btnConnectDisconnect).setTag(3);
                ((Button) findCachedView(ViewIds.btnConnectDisconnect)).setText("Cancel");
                ((TextView) findCachedView(ViewIds.lblVPNConnectionStatus)).setText("Connecting");

                ViewKt.beGone(findCachedView(ViewIds.imgConnectionStatus));

                ViewKt.beVisible(findCachedView(ViewIds.progressBarConnecting));

                break;
            default:
                break;
        }
    }

    /**
     * This annotation belongs to onResume, which follows.
     */
    @SuppressLint("SetTextI18n")

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored country on each resume, replacing the in-memory pick; the display
        // itself is not redrawn here.
        loadPreferences();
    }


    /**
     * Destroys the ad manager and arms isShowAd. With connectionSuccess true it opens the result
     * screen at once with "connection" false; any exception is printed and swallowed.
     */
    public final void disconnectVpn(boolean connectionSuccess) {
        try {
            adManager.destroy();
            isShowAd = true;
            if (connectionSuccess) {
                openConnectionSuccess(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startVpnConnection() {

        try {

            // Reads isRunning from the OpenVPNService instance this fragment created in its field.
            if (vpnService.isRunning)
                disconnectVpn(false);

            // With no usable pick, parses the stored country list JSON and takes one of its first
            // three entries: nextInt(0, 3) yields 0, 1 or 2.
            if (selectedCountry == null || selectedCountry.getCountryName() == null) {
                Gson gson = new Gson();
                CountryListModel model = gson.fromJson(
                        sharedPrefs.getCountryList(),
                        CountryListModel.class);

                int randomIndex = ThreadLocalRandom.current().nextInt(0, 3);

                selectedCountry = model.getData().get(randomIndex);
            }

            // The country's config text is passed as UTF-8 bytes, or null when absent, together
            // with the country name and two empty strings.
            StringUtils.startVpn(getActivity(),
                    selectedCountry != null && selectedCountry.getVpnText() != null ? selectedCountry.getVpnText().getBytes(StandardCharsets.UTF_8) : null,
                    selectedCountry != null ? selectedCountry.getCountryName() : null, "", "");
            // Armed only after startVpn returns, so the next CONNECTED status opens the success
            // screen once.
            isShowAd = true;

        } catch (Exception e) {
            e.printStackTrace();
            FragmentKt.showToast(this, "Could not connected to server");
        }
    }

    /**
     * isConnected is sent as the "connection" extra, true after a connect and false after a
     * disconnect.
     */
    public final void openConnectionSuccess(boolean isConnected) {

        // The flag is cleared first so one connect or disconnect opens the result screen at most
        // once and shows at most one interstitial.
        if (!isShowAd) {
            return;
        }
        isShowAd = false;

        // Premium members go straight to the success screen with no ad.
        if (sharedPrefs.getPremiumMemberForOneMonth()) {
            startActivity(new Intent(requireContext(), ConnectionSuccessActivity.class).putExtra("connection", isConnected));
            return;
        }

        // The six-month tier takes the same ad-free path as the one-month tier.
        if (sharedPrefs.getPremiumMemberForSixMonth()) {
            startActivity(new Intent(requireContext(), ConnectionSuccessActivity.class).putExtra("connection", isConnected));
            return;
        }

        // The one-year tier takes the same ad-free path as well.
        if (sharedPrefs.getPremiumMemberForOneYear()) {
            startActivity(new Intent(requireContext(), ConnectionSuccessActivity.class).putExtra("connection", isConnected));
            return;
        }

        // Users who are not premium get the same intent, but it is handed to InterstitialHelper
        // with the activity and child fragment manager instead of being started directly.
        Intent intent = new Intent(requireContext(), ConnectionSuccessActivity.class);
        intent.putExtra("connection", isConnected);
        InterstitialHelper.Companion.getInstance().showAndStart(getActivity(), intent, getChildFragmentManager());
    }

    /**
     * Ignores null intents and intents without a VPN_STATE extra; updateConnectionStatus itself
     * returns early once the fragment is detached.
     */
    public final BroadcastReceiver connectionStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String status = intent.getStringExtra(Constants.VPN_STATE);
                if (status != null) {
                    updateConnectionStatus(status);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that onViewCreated registered, so broadcasts stop reaching a
        // view that no longer exists.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(connectionStateReceiver);

        // Dropping cached views is needed because they belong to the destroyed hierarchy; a new
        // view would otherwise be handed old, detached views.
        if (mViewCache != null) {
            mViewCache.clear();
        }
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by identity against the cached views; tags are stored as
        // integers, so toString gives "1", "2" or "3" for onActionSelected to parse.
        if (view == findCachedView(ViewIds.imgConnectionStatus)) {
            onActionSelected(findCachedView(ViewIds.imgConnectionStatus).getTag().toString());
        } else if (view == findCachedView(ViewIds.btnConnectDisconnect)) {
            onActionSelected(findCachedView(ViewIds.btnConnectDisconnect).getTag().toString());
        } else if (view == findCachedView(ViewIds.cardViewBottom)) {
            CountryListDialog countryListDialog = new CountryListDialog();

            // The dialog reports the chosen country through a listener built around this fragment.
            countryListDialog.listener = new CountrySelectionListener(this);

            countryListDialog.show(getChildFragmentManager(), CountryListDialog.class.getSimpleName());
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateCountryDisplay() {
        // An entry that is present but has no country name is treated the same as no entry.
        if (selectedCountry != null && selectedCountry.getCountryName() != null) {
            ((TextView) findCachedView(ViewIds.lblCountryName)).setText(selectedCountry.getCountryName());
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The flag is loaded as a bitmap into the rounded image view; Glide runs only
                // while an activity is attached.
                Glide.with(activity).asBitmap().load(selectedCountry.getCountryFlag())
                        .into((RoundedImageView) findCachedView(ViewIds.imgCountryFlag));
            }
        } else {
            ((TextView) findCachedView(ViewIds.lblCountryName)).setText("Automatic");
            FragmentActivity activity = getActivity();
            if (activity != null)
                Glide.with(activity).load(R.drawable.ic_automatic).into((RoundedImageView) findCachedView(ViewIds.imgCountryFlag));
        }
    }

    /**
     * Builds a new helper on every call and replaces selectedCountry with the stored value.
     */
    public final void loadPreferences() {
        sharedPrefs = new SharedPrefHelper(requireContext());
        selectedCountry = sharedPrefs.getSelectedCountryFromList();
    }

    /**
     * Maps a view id to its view; it is created lazily and cleared in onDestroyView.
     */
    public HashMap<Integer, View> mViewCache;

    // Looks up views by id once and keeps them until the view is destroyed.
    public View findCachedView(int resourceId) {
        if (mViewCache == null) {
            mViewCache = new HashMap<>();
        }

        View view = mViewCache.get(resourceId);

        // On a miss, searches the fragment's root view. Before a view exists it returns null
        // without caching anything, and a null from findViewById is stored but still counts as a
        // miss on the next call.
        if (view == null) {
            view = getView();

            if (view == null) return null;

            view = view.findViewById(resourceId);

            mViewCache.put(resourceId, view);
        }

        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        sharedPrefs = new SharedPrefHelper(requireContext());

        setHasOptionsMenu(true);

        loadPreferences();


        // Registered for the life of the view; onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(requireContext()).
                registerReceiver(connectionStateReceiver, new IntentFilter(Constants.VPN_STATE_INTENT_ACTION));


        // Replays the last known status so the screen matches the service before any broadcast
        // arrives; this also sets the tags that the click listeners below depend on.
        updateConnectionStatus(OpenVPNService.connectionStatus);

        findCachedView(ViewIds.imgConnectionStatus).setOnClickListener(this);
        findCachedView(ViewIds.btnConnectDisconnect).setOnClickListener(this);
        findCachedView(ViewIds.cardViewBottom).setOnClickListener(this);
        updateCountryDisplay();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // This is the result of the system consent screen launched from onActionSelected; the
        // connection starts only when the user accepted.
        if (requestCode == Constants.VPN_PERMISSION_REQUEST) {
            if (resultCode == RESULT_OK) {
                startVpnConnection();
            } else {
                FragmentKt.showToast(this, "Permission deny");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.home_toolbar_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Every path returns false. All three premium tiers open RemoveAdsActivity directly, while
        // other users go through the interstitial helper when online.
        if (item.getItemId() == R.id.action_remove_ad) {

            if (sharedPrefs.getPremiumMemberForOneMonth()) {
                startActivity(new Intent(requireContext(), RemoveAdsActivity.class));
                return false;
            }

            if (sharedPrefs.getPremiumMemberForSixMonth()) {
                startActivity(new Intent(requireContext(), RemoveAdsActivity.class));
                return false;
            }

            if (sharedPrefs.getPremiumMemberForOneYear()) {
                startActivity(new Intent(requireContext(), RemoveAdsActivity.class));
                return false;
            }

            // Offline users who are not premium also open the screen directly, skipping the
            // interstitial helper.
            if (FragmentKt.hasInternetConnection(this)) {
                Intent intent = new Intent(requireContext(), RemoveAdsActivity.class);
                InterstitialHelper.Companion.getInstance().showAndStart(getActivity(), intent, getChildFragmentManager());
            } else {
                startActivity(new Intent(requireContext(), RemoveAdsActivity.class));
            }
            return false;
        }
        return false;
    }

    // Tag values: 1 = connected, 2 = disconnected, 3 = connecting.
    @SuppressLint("SetTextI18n")
    public final void onActionSelected(String tag) {
        // Integer.parseInt throws on a tag that is not a number; a number other than 1, 2 or 3
        // matches no case and does nothing.
        switch (Integer.parseInt(tag)) {
            case 1:

                ConfirmDialog dialog = new ConfirmDialog();
                Bundle bundle = new Bundle();
                bundle.putString(Constants.TITLE, "Confirm Disconnect?");
                bundle.putString(Constants.SUBTITLE, "Are you sure want to disconnect ?");
                dialog.setArguments(bundle);

                // Confirming calls disconnectVpn(true), which arms isShowAd just before opening
                // the result screen, so the screen always opens for a confirmed disconnect.
                dialog.onConfirmListener = () -> disconnectVpn(true);

                dialog.show(getChildFragmentManager(), ConfirmDialog.class.getSimpleName());


                break;

            case 2:
                if (FragmentKt.hasInternetConnection(this)) {

                    // VpnService.prepare returns an intent while the user's consent is still
                    // needed and null once it has been granted.
                    Intent intent = VpnService.prepare(requireContext());
                    if (intent != null) {
                        startActivityForResult(intent, Constants.VPN_PERMISSION_REQUEST);
                    } else {
                        startVpnConnection();
                    }
                } else {
                    FragmentKt.showToast(this, "Could not reach to the internet.");
                }
                break;

            case 3:
                // Cancelling while connecting calls disconnectVpn(false): it arms isShowAd but
                // opens no screen.
                disconnectVpn(false);
                break;
        }
    }
}
