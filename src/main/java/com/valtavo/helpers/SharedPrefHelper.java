/*
 * Persists user state in one private preferences file: three premium flags, a first-time flag, a
 * refer code, a raw country list string, the selected country and user details. The preferences
 * object is resolved lazily on first use through the delegate, so building the helper does no disk
 * work. Objects are stored as Gson JSON strings and read back by parsing. Every setter uses apply,
 * so the write goes to disk in the background while later reads in the same process see the new
 * value at once.
 */
package com.valtavo.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valtavo.models.Country;
import com.valtavo.models.CountryListModel;
import com.valtavo.models.UserDetailsModel;
import com.valtavo.objects.Constants;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SharedPrefHelper {
    /**
     * Holds the SharedPreferences until the first getValue, then returns that same cached object
     * on every later call.
     */
    public final Lazy<SharedPreferences> sharePrefDelegate;
    final class SharePrefProvider extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {
                @Override
                public final SharedPreferences invoke() {
                    // Mode 0 is the private mode, so the file named by Constants.SHARED_PREF is
                    // opened for this app only.
                    return context.getSharedPreferences(Constants.SHARED_PREF, 0);
                }

                /**
                 * The 0 given to Lambda is its arity, matching invoke, which takes no arguments.
                 */
                SharePrefProvider() {
                    super(0);
                }
    }
    public final Context context;
    private final SharedPreferences getSharePref() {
        return this.sharePrefDelegate.getValue();
    }

    public SharedPrefHelper(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // Only wraps the provider; the preferences file is not opened until a getter or setter
        // first calls getSharePref.
        this.sharePrefDelegate = LazyKt.lazy(new SharePrefProvider());
    }

    public final void setPremiumMemberForOneMonth(boolean value) {
        getSharePref().edit().putBoolean(Constants.PREMIUM_MEMBER_FOR_ONE_MONTH, value).apply();
    }

    /**
     * Each premium getter defaults to false, so a fresh install counts as not premium.
     */
    public final boolean getPremiumMemberForOneMonth() {
        return getSharePref().getBoolean(Constants.PREMIUM_MEMBER_FOR_ONE_MONTH, false);
    }

    public final void setPremiumMemberForSixMonth(boolean value) {
        getSharePref().edit().putBoolean(Constants.PREMIUM_MEMBER_FOR_SIX_MONTH, value).apply();
    }

    public final boolean getPremiumMemberForSixMonth() {
        return getSharePref().getBoolean(Constants.PREMIUM_MEMBER_FOR_SIX_MONTH, false);
    }

    public final void setPremiumMemberForOneYear(boolean value) {
        getSharePref().edit().putBoolean(Constants.PREMIUM_MEMBER_FOR_ONE_YEAR, value).apply();
    }

    public final boolean getPremiumMemberForOneYear() {
        return getSharePref().getBoolean(Constants.PREMIUM_MEMBER_FOR_ONE_YEAR, false);
    }

    public final void setFirstTime(boolean value) {
        getSharePref().edit().putBoolean(Constants.IS_FIRST_TIME, value).apply();
    }

    public final boolean isFirstTime() {
        // Defaults to true, unlike the premium flags, so a fresh install reports first time until
        // setFirstTime(false) is stored.
        return getSharePref().getBoolean(Constants.IS_FIRST_TIME, true);
    }

    public final Country getSelectedCountry() {
        // With nothing stored, the default "{}" parses to a Country whose fields keep their
        // default values, so the result is an object rather than null.
        Country fromJson = new Gson().fromJson(getSharePref().getString(Constants.SELECTED_COUNTRY, "{}"), Country.class);
        Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(sharePre…{}\"),Country::class.java)");
        return fromJson;
    }


    /**
     * Reads the same key as getSelectedCountry but parses it as a DataBean, so whichever setter
     * wrote last decides which fields come back filled.
     */
    public final CountryListModel.DataBean getSelectedCountryFromList() {
        CountryListModel.DataBean fromJson = new Gson().fromJson(getSharePref().getString(Constants.SELECTED_COUNTRY, "{}"), CountryListModel.DataBean.class);
        Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(sharePre…del.DataBean::class.java)");
        return fromJson;
    }


    public final void setSelectedCountry(Country country) {
        Intrinsics.checkNotNullParameter(country, "value");
        getSharePref().edit().putString(Constants.SELECTED_COUNTRY, new Gson().toJson(country)).apply();
    }


    public final void setSelectedCountryFromList(CountryListModel.DataBean dataBean) {
        Intrinsics.checkNotNullParameter(dataBean, "value");
        getSharePref().edit().putString(Constants.SELECTED_COUNTRY, new Gson().toJson(dataBean)).apply();
    }


    public final String getReferCode() {
        // Returns an empty string, not null, when no code has been saved.
        return getSharePref().getString(Constants.REFERCODE, "");
    }


    public final void setReferCode(String value) {
        getSharePref().edit().putString(Constants.REFERCODE, value).apply();
    }

    public final String getCountryList() {
        return getSharePref().getString(Constants.COUNTRY_LIST, "");
    }


    /**
     * Stores the text exactly as given, with no parsing or checks.
     */
    public final void setCountryList(String value) {
        getSharePref().edit().putString(Constants.COUNTRY_LIST, value).apply();
    }


    public final UserDetailsModel getUserDetails() {
        // An empty store yields a UserDetailsModel parsed from "{}" instead of null.
        UserDetailsModel fromJson = new Gson().fromJson(getSharePref().getString(Constants.USER_DETAILS, "{}"), UserDetailsModel.class);
        Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(sharePre…DetailsModel::class.java)");
        return fromJson;
    }


    public final void setUserDetails(UserDetailsModel userDetailsModel) {
        Intrinsics.checkNotNullParameter(userDetailsModel, "value");
        getSharePref().edit().putString(Constants.USER_DETAILS, new Gson().toJson(userDetailsModel)).apply();
    }
}
