/*
 * Holds the fixed strings shared across the app: preference keys, the preferences file name,
 * subscription product ids, VPN state and info names, and a set of short content keys. Every field
 * is static and final, so nothing here changes at runtime.
 */
package com.valtavo.objects;

public final class Constants {
    public static final String COUNTRY_LIST = "country_list";

    /**
     * Single instance of this static holder; it carries no state of its own.
     */
    public static final Constants INSTANCE = new Constants();

    /**
     * SharedPrefHelper reads these three keys one after another to decide premium status, and each
     * defaults to false when missing.
     */
    public static final String PREMIUM_MEMBER_FOR_ONE_MONTH = "premium_member_for_one_month";
    public static final String PREMIUM_MEMBER_FOR_ONE_YEAR = "premium_member_for_one_year";
    public static final String PREMIUM_MEMBER_FOR_SIX_MONTH = "premium_member_for_six_month";

    public static final String REFERCODE = "refer_code";

    public static final String IS_FIRST_TIME = "is_first_time";
    /**
     * Both selected-country setters write under this one key, so the later write replaces the
     * earlier one whatever its type.
     */
    public static final String SELECTED_COUNTRY = "selected_country";
    public static final String PRIVACY_POLICY = "https://vpnapp.example/privacy_policy.html";

    public static final String LOADING_MESSAGE = "loading_message";
    /**
     * Name of the preferences file that SharedPrefHelper opens; renaming it would leave values
     * saved earlier unread in the old file.
     */
    public static final String SHARED_PREF = "vooc VPN";

    /**
     * Product id strings for the one-month, one-year and six-month plans.
     */
    public static final String SKU_ONE_MONTH = "onemonth";
    public static final String SKU_ONE_YEAR = "oneyear";


    public static final String SKU_SIX_MONTH = "sixmonth";

    public static final String USER_DETAILS = "user_details";
    public static final String VAN_INFO_LAST_PACKET_RECEIVE = "lastPacketReceive";
    public static final String VPN_INFO_BYTE_IN = "byteIn";
    public static final String VPN_INFO_BYTE_OUT = "byteOut";
    public static final String VPN_INFO_DURATION = "duration";
    public static final String VPN_NAME_AUTOMATIC = "Automatic";
    public static final String VPN_NAME_JAPAN = "Japan";
    public static final String VPN_NAME_KOREA = "Korea";
    public static final String VPN_NAME_NEWYORK = "New york,US";
    public static final String VPN_NAME_SWEDEN = "Sweden";
    /**
     * Request code for the VPN permission request; an int like this only needs to stay distinct
     * from the app's other request codes.
     */
    public static final int VPN_PERMISSION_REQUEST = 1001;

    public static final String VPN_STATE = "state";


    /**
     * States are compared as text, so each VPN_STATE_* value must stay distinct from the others.
     */
    public static final String VPN_STATE_AUTH = "AUTH";
    public static final String VPN_STATE_CONNECTED = "CONNECTED";
    public static final String VPN_STATE_DISCONNECTED = "DISCONNECTED";
    public static final String VPN_STATE_GENERATE_CONFIG = "VPN_GENERATE_CONFIG";


    public static final String VPN_STATE_GET_CONFIG = "GET_CONFIG";

    public static final String VPN_STATE_INTENT_ACTION = "connectionState";


    public static final String VPN_STATE_NO_NETWORK = "NONETWORK";


    public static final String VPN_STATE_RECONNECTING = "RECONNECTING";


    public static final String VPN_STATE_WAIT = "WAIT";
    public static final String AD = "ad";
    public static final String INSTALL = "install";
    public static final String LINK_TO_SHOW = "link_to_show";
    public static final String OPEN = "open";
    public static final String PAGE = "page";
    public static final String SUBTITLE = "subtitle";
    public static final String TITLE = "title";

}
