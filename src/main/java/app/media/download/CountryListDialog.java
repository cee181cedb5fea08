/*
 * Shows the country list saved in shared preferences as a picker: the stored JSON is parsed with
 * Gson, each entry's name becomes a row, and the entry for the chosen row is passed to the
 * listener.
 */
package app.media.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.valtavo.helpers.SharedPrefHelper;
import com.valtavo.interfaces.OnDialogButtonClickListener;
import com.valtavo.models.CountryListModel;

import java.util.List;

/**
 * Lists the stored countries; a pick goes to the listener.
 */
public final class CountryListDialog extends DialogFragment {
    public OnDialogButtonClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs a stored list with a data array; Gson returns null for a null string, and a null
        // model or list fails on the next line.
        CountryListModel model = new Gson().fromJson(new SharedPrefHelper(requireContext()).getCountryList(), CountryListModel.class);
        List<CountryListModel.DataBean> countries = model.getData();
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getCountryName();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("Select a country")
                .setItems(names, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCountrySelect(countries.get(which));
                    }
                })
                .create();
    }
}
