/*
 * Holds constants shared across the app: paired request and response codes for an Android set and
 * an iOS set, font asset file names, and the strings that make up the server request address.
 */
package com.evtador.dlagentdroid;

public class AppConstants {
    /**
     * Each response code is its request code plus one; for example, details save goes from request
     * 50129 to response 50130.
     */
    public static final int ANDROID_DLAGENT_DETAILS_SAVE_REQUEST = 50129;
    public static final int ANDROID_DLAGENT_DETAILS_SAVE_RESPONSE = 50130;
    public static final int ANDROID_DLAGENT_HOME_DETAILS_REQUEST = 50125;
    public static final int ANDROID_DLAGENT_HOME_DETAILS_RESPONSE = 50126;
    public static final int ANDROID_DLAGENT_LOGIN_REQUEST = 50123;
    public static final int ANDROID_DLAGENT_LOGIN_RESPONSE = 50124;
    public static final int ANDROID_DLAGENT_USER_AVAIL_REQUEST = 50127;
    public static final int ANDROID_DLAGENT_USER_AVAIL_RESPONSE = 50128;
    public static final int ANDROID_USER_FORGOT_PASSWORD_REQUEST = 50027;
    public static final int ANDROID_USER_FORGOT_PASSWORD_RESPONSE = 50028;
    /**
     * The iOS codes match the Android ones shifted by 10000, so Android login 50123 corresponds to
     * iOS login 60123.
     */
    public static final int IOS_DLAGENT_DETAILS_SAVE_REQUEST = 60129;
    public static final int IOS_DLAGENT_DETAILS_SAVE_RESPONSE = 60130;
    public static final int IOS_DLAGENT_HOME_DETAILS_REQUEST = 60125;
    public static final int IOS_DLAGENT_HOME_DETAILS_RESPONSE = 60126;
    public static final int IOS_DLAGENT_LOGIN_REQUEST = 60123;
    public static final int IOS_DLAGENT_LOGIN_RESPONSE = 60124;
    public static final int IOS_DLAGENT_USER_AVAIL_REQUEST = 60127;
    public static final int IOS_DLAGENT_USER_AVAIL_RESPONSE = 60128;
    public static final int IOS_USER_FORGOT_PASSWORD_REQUEST = 60027;
    public static final int IOS_USER_FORGOT_PASSWORD_RESPONSE = 60028;

    /**
     * Font asset file names, kept as the only place they are spelled out.
     */
    public static final String LATO_REGULAR_FONT = "Lato-Regular.otf";

    public static final String LATO_BOLD_FONT = "Lato-Bold.otf";

    public static final String LATO_MEDIUM_FONT = "Lato-Medium.otf";
    /**
     * These five fields are not final, so any code can reassign them at run time; IOSTEST starts
     * as false.
     */
    public static String SERVER_URL = "https://www.app-server.example/admin/";
    public static String REQUESTHANDLERURL = "requesthandler_android.jsp";
    public static String IOSREQUESTHANDLERURL = "requesthandler_ios.jsp";
    public static boolean IOSTEST = false;
    public static String REQUESTID = "requestid";
}
