/*
 * Persists signed-in user fields (phone, name, info, token, date, registration id, user id, login
 * and extra JSON) as strings in preferences reached through PrefsEditor on the application
 * context, opening a new editor on every call. Most setters turn null into "" before putAndCommit.
 * Each string getter reads with a "" default and maps null to "", so callers get a non-null
 * string. getExtraData parses the stored JSON through JsonUtils and falls back to a new
 * AuthExtraData.
 */
package cn.talrolor.lib.util.utils;

import android.util.Base64;

import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.storage.PrefsEditor;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.text2.ViewUtils;

import java.nio.charset.StandardCharsets;

public class AuthStore {

    /**
     * Preference key names; renaming one leaves values saved under the old name unreadable by
     * these getters.
     */
    private static final String USER_PHONE_KEY = "key_user_phone";
    private static final String USER_NAME_KEY = "key_user_name";
    private static final String USER_INFO_KEY = "key_user_info";
    private static final String AUTH_TOKEN_KEY = "auth_token";
    private static final String LOGIN_KEY = "key_login";
    private static final String DATE_KEY = "key_date";
    private static final String REG_ID_KEY = "key_regid";
    private static final String USER_ID_KEY = "key_userId";
    private static final String EXTRA_DATA_KEY = "key_extra_data";

    /**
     * Null is stored as "", so a cleared field reads back the same as one never set.
     */
    public static void setUserPhone(String phone) {
        if (phone == null) phone = "";
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(
            USER_PHONE_KEY, phone);
    }

    public static String getUserPhone() {
        String phone = PrefsEditor.create(AppContext.getApplication()).getString(
            USER_PHONE_KEY, "");
        return phone == null ? "" : phone;
    }

    public static void setUserName(String userName) {
        if (userName == null) userName = "";
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(
            USER_NAME_KEY, userName);
    }

    public static String getUserName() {
        String userName = PrefsEditor.create(AppContext.getApplication()).getString(
            USER_NAME_KEY, "");
        return userName == null ? "" : userName;
    }

    public static void setUserInfo(String userInfo) {
        if (userInfo == null) userInfo = "";
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(
            USER_INFO_KEY, userInfo);
    }

    public static String getUserInfo() {
        String userInfo = PrefsEditor.create(AppContext.getApplication()).getString(
            USER_INFO_KEY, "");
        return userInfo == null ? "" : userInfo;
    }


    public static void setDate(String date) {
        if (date == null) date = "";
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(
            DATE_KEY, date);
    }

    public static String getDate() {
        String date = PrefsEditor.create(AppContext.getApplication()).getString(
            DATE_KEY, "");
        return date == null ? "" : date;
    }

    public static void setAuthToken(String authToken) {
        if (authToken == null) authToken = "";
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(
            AUTH_TOKEN_KEY, authToken);
    }

    public static String getAuthToken() {
        String token = PrefsEditor.create(AppContext.getApplication()).getString(
            AUTH_TOKEN_KEY, "");
        return token == null ? "" : token;
    }

    /**
     * Same stored token as getAuthToken, under the name the QR code screen reads.
     */
    public static String getToken() {
        return getAuthToken();
    }

    /**
     * Relies on the getter's "" default: with no token saved, or after setAuthToken(null), the
     * value checked is "".
     */
    public static boolean hasAuthToken() {
        return !ViewUtils.isEmpty(getAuthToken());
    }

    public static void setRegId(String regid) {
        if (regid == null) regid = "";
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(
            REG_ID_KEY, regid);
    }

    public static String getRegId() {
        String regid = PrefsEditor.create(AppContext.getApplication()).getString(
            REG_ID_KEY, "");
        return regid == null ? "" : regid;
    }

    /**
     * Unlike most setters here, this one passes null to putAndCommit unchanged instead of turning
     * it into "".
     */
    public static void setUserId(String userId) {
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(
            USER_ID_KEY, userId);
    }

    public static String getUserId() {
        String userId = PrefsEditor.create(AppContext.getApplication()).getString(
            USER_ID_KEY, "");
        return userId == null ? "" : userId;
    }



    /**
     * The stored user id in Base64 (no line breaks), e.g. "1001" gives "MTAwMQ=="; "" when none.
     */
    public static String getBase64UserId() {
        return Base64.encodeToString(getUserId().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Stores the JSON text as given, null included; getExtraData parses it again on each read.
     */
    public static void setExtraData(String extraData) {
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(
            EXTRA_DATA_KEY, extraData);
    }

    public static AuthExtraData getExtraData() {
        PrefsEditor editor = PrefsEditor.create(AppContext.getApplication());
        // Null default here, unlike the string getters, so an absent key skips parsing.
        String json = editor.getString(EXTRA_DATA_KEY, null);
        AuthExtraData data = null;
        if (StringUtils.isNotEmpty(json)) {
            data = JsonUtils.parseObject(json, AuthExtraData.class);
        }
        // Absent, empty or unparseable JSON all yield a new AuthExtraData, since
        // JsonUtils.parseObject returns null on failure; callers never receive null.
        return data == null ? new AuthExtraData() : data;
    }

    public static void setLogin(String login) {
        if (login == null) login = "";
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(
            LOGIN_KEY, login);
    }

    public static String getLogin() {
        String login = PrefsEditor.create(AppContext.getApplication()).getString(
            LOGIN_KEY, "");
        return login == null ? "" : login;
    }
}
