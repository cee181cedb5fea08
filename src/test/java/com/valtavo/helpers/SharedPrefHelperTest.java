/*
 * Checks that SharedPrefHelper keeps its values in the context's shared preferences rather than in
 * the helper object: values written through one helper are read back through a new helper on the
 * same context. It also checks what an empty store returns, and that null arguments and a null
 * context throw NullPointerException.
 */
package com.valtavo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.valtavo.models.Country;
import com.valtavo.models.CountryListModel;
import com.valtavo.models.UserDetailsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSurviveANewHelperOnTheSameContext() {
        SharedPrefHelper first = new SharedPrefHelper(context);
        // A fresh store has no premium flag set, first-time set to true and a selected country
        // without a name.
        assertFalse(first.getPremiumMemberForOneMonth() || first.getPremiumMemberForSixMonth() || first.getPremiumMemberForOneYear());
        assertTrue(first.isFirstTime());
        assertNull(first.getSelectedCountryFromList().getCountryName());
        assertEquals("", first.getReferCode());

        first.setPremiumMemberForSixMonth(true);
        first.setFirstTime(false);
        first.setReferCode("ABC");
        // The country list is stored as the given JSON text and comes back unchanged.
        first.setCountryList("{\"data\":[]}");
        first.setSelectedCountryFromList(new Gson().fromJson("{\"countryName\":\"Japan\",\"vpnText\":\"remote h 1\"}", CountryListModel.DataBean.class));
        first.setUserDetails(new UserDetailsModel());

        SharedPrefHelper second = new SharedPrefHelper(context);
        assertTrue(second.getPremiumMemberForSixMonth());
        // Setting the six-month flag leaves the other two unset, so each plan has its own flag.
        assertFalse(second.getPremiumMemberForOneMonth() || second.getPremiumMemberForOneYear());
        assertFalse(second.isFirstTime());
        assertEquals("ABC", second.getReferCode());
        assertEquals("{\"data\":[]}", second.getCountryList());
        assertEquals("Japan", second.getSelectedCountryFromList().getCountryName());
        assertEquals("remote h 1", second.getSelectedCountryFromList().getVpnText());
        // Only the presence of the stored user details is checked, not their fields.
        assertTrue(second.getUserDetails() != null);

        // Both forms of the selected country share one key: storing a Country replaces the pick.
        second.setSelectedCountry(new Country());
        // A new Country carries no name, so the selection read back as a list entry now has a null
        // name.
        assertNull(new SharedPrefHelper(context).getSelectedCountryFromList().getCountryName());
    }

    @Test
    public void nullValuesAreRefused() {
        SharedPrefHelper helper = new SharedPrefHelper(context);
        assertThrows(NullPointerException.class, () -> helper.setSelectedCountryFromList(null));
        assertThrows(NullPointerException.class, () -> helper.setSelectedCountry(null));
        assertThrows(NullPointerException.class, () -> helper.setUserDetails(null));
        // The constructor also rejects a null context.
        assertThrows(NullPointerException.class, () -> new SharedPrefHelper(null));
    }
}
