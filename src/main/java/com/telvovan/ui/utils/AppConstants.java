/*
 * Static values shared across the app: mostly string keys, plus a server base URL, a list of
 * activities and a few mutable statics. Fields declared without final, from click_position onward,
 * can be reassigned by any code at runtime.
 */
package com.telvovan.ui.utils;

import android.app.Activity;

import java.util.ArrayList;

public class AppConstants {

    public static final String SESSION="session";

    /**
     * Holds strong references to Activity objects; the reference is final but the list's contents
     * are not.
     */
    public final static ArrayList<Activity> ACTIVITIES = new ArrayList<Activity>();

    /**
     * Starts at -1, which is not a valid zero-based position, and any class can overwrite it.
     */
    public static int click_position=-1;
    public static final String FIRST_LOGIN = "first_login";
    public static final String LOGIN_FROMSLIDER = "login_fromslider";
    public static final String MB_FROMSLIDER = "mb_fromslider";
    public static final String User_LOGIN_TYPE="User_type";
    public static final String User_LOGINED="User_logined";
    public static final String User_Name="User_name";
    public static final String User_Mobile="User_mobile";
    public static final String User_Email="User_email";
    /**
     * The stored key text is "last_login_type", so code reading this value must go through this
     * constant rather than a literal matching its name.
     */
    public static final String LAST_LOGIN_TIME="last_login_type";
    public static final String MB_FROM_MAIN_ACTIVITY="mb_from_main_activity";
    public static final String SETFAVORITE="setfavorite";
    public static final String SETRATING="setrating";


    public static final String PLEASE_GO_BACK = "please_go_back";
//user id or sql id
    public static final String USER_ID = "user_id";
    public static String GCMIDString = "GCMID";

    /**
     * Read once when the class initializes: the "telvovan.baseUrl" system property wins if set,
     * otherwise the built-in address is used; being non-final, it can still be replaced later.
     */
    public static String BASE_URL = System.getProperty("telvovan.baseUrl", "http://203.0.113.10/app/module/");

    /**
     * Non-final shared int; a change by one caller is seen by every later reader.
     */
    public static int LIMIT = 20;

    public static String LOGIN_TYPE = "login_type";
    public static String PROFILE_IMAGE = "profile_image";

    public static String SORT = "sort";
    public static String SORT_BY = "sort_by";
    public static String LOGIN_FAILED = "LOGIN FAILED";
    public static String REGISTRATION_FAILED = "REGISTRATION FAILED";

    public static String SEARCH_TEXT = "search_text";

    public static String DURATION = "duration";

    public static String NOTIFICATION = "notification";

    public static String BYDEFAULT_NOTIFICATION_ON = "bydefault_notification_on";

//Ad Work
public static String CLIENT_LOGO="client_logo";
    public static String RIVIVE_ZONE="rivive_zone";
    public static String AD_STATUS="ad_status";
    public static String RIVIVE_ADS="rivive_ads";


}
