/*
 * Handles a pick from the country list by recording it on the home fragment, saving it to
 * preferences and refreshing the country shown; the positive button keeps the interface's default
 * behaviour.
 */
package app.media.download;

import com.valtavo.interfaces.OnDialogButtonClickListener;
import com.valtavo.models.CountryListModel;
import com.valtavo.ui.fragments.HomeFragment;

/**
 * Keeps the country picked in the list as the home screen's choice and shows it.
 */
public final class CountrySelectionListener implements OnDialogButtonClickListener {
    public final HomeFragment fragment;

    public CountrySelectionListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountrySelect(CountryListModel.DataBean dataBean) {
        // DefaultImpls runs the interface's default handling first, and the fragment is updated
        // after it.
        DefaultImpls.onCountrySelect(this, dataBean);
        fragment.selectedCountry = dataBean;
        fragment.sharedPrefs.setSelectedCountryFromList(dataBean);
        fragment.updateCountryDisplay();
    }

    @Override
    public void onPositiveButtonClick() {
        DefaultImpls.onPositiveButtonClick(this);
    }
}
