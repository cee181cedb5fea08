/*
 * Callback contract for a dialog: one method reports the chosen country entry and the other
 * reports the positive button. DefaultImpls gives empty bodies, and the country version only
 * rejects a null entry.
 */
package com.valtavo.interfaces;

import com.valtavo.models.CountryListModel;

import kotlin.jvm.internal.Intrinsics;

public interface OnDialogButtonClickListener {
    final class DefaultImpls {
        public static void onPositiveButtonClick(OnDialogButtonClickListener onDialogButtonClickListener) {
        }

        public static void onCountrySelect(OnDialogButtonClickListener onDialogButtonClickListener,CountryListModel.DataBean dataBean) {
            Intrinsics.checkNotNullParameter(dataBean, "country");
        }
    }

    void onCountrySelect(CountryListModel.DataBean dataBean);

    void onPositiveButtonClick();
}
