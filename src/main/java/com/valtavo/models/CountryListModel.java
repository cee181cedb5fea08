/*
 * Gson fills these classes from the stored list JSON by field name, so the private fields must
 * keep the JSON key names.
 */
package com.valtavo.models;

import java.util.List;

/**
 * The country list as stored in SharedPrefHelper: {"data": [{"countryName", "countryFlag", "vpnText"}]}.
 */
public class CountryListModel {
    /**
     * Null when the stored JSON has no data key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String countryName;
        private String countryFlag;
        private String vpnText;

        public String getCountryName() {
            return countryName;
        }

        public String getCountryFlag() {
            return countryFlag;
        }

        public String getVpnText() {
            return vpnText;
        }
    }
}
