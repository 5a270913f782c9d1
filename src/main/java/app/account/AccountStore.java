/*
 * Persists account data as strings and ints in one private SharedPreferences file named
 * "account_store". Per-account values use keys of the form field/accountId, so several accounts'
 * tokens and users sit side by side. Session values such as the current account id, the login
 * states and the session key use fixed keys. Every write goes through apply, so the getters see it
 * at once and it reaches disk later. Each read and write looks the preferences up again through
 * the app-wide context, which must be set before the first call.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import app.api.UserInfo;
import core.base.tool.util.AppContextHolder;
import core.base.tool.util.JsonUtil;

/**
 * What AccountManager keeps across starts, in SharedPreferences: the login states, the current
 * account, and tokens and users keyed by account id.
 */
public class AccountStore {

    /**
     * Looked up on every call rather than held; Android caches one instance per file name, so
     * repeated lookups return the same store.
     */
    private SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("account_store", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // Answers null when the key has never been written or has been cleared.
        return prefs().getString(key, null);
    }

    private void put(String key, String value) {
        // Android treats a null value as removal, so put(key, null) clears the key instead of
        // storing null.
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Returns null rather than 0 when the key is absent, so callers can tell an unset state from a
     * stored 0.
     */
    private Integer getInt(String key) {
        return prefs().contains(key) ? prefs().getInt(key, 0) : null;
    }

    public void saveToken(String accountId, String tokenType, String accessToken, String refreshToken) {
        // All three tokens go in one edit, so they are committed together; with accountId "a1" the
        // keys are tokenType/a1, accessToken/a1 and refreshToken/a1.
        prefs().edit().putString("tokenType/" + accountId, tokenType).putString("accessToken/" + accountId, accessToken)
                .putString("refreshToken/" + accountId, refreshToken).apply();
    }

    public String getTokenType(String accountId) {
        return get("tokenType/" + accountId);
    }

    public String getAccessToken(String accountId) {
        return get("accessToken/" + accountId);
    }

    public String getRefreshToken(String accountId) {
        return get("refreshToken/" + accountId);
    }

    public void saveUser(String accountId, UserInfo user) {
        put("user/" + accountId, JsonUtil.toJson(user));
    }

    public UserInfo getUser(String accountId) {
        String json = get("user/" + accountId);
        return json == null ? null : JsonUtil.fromJson(json, UserInfo.class);
    }

    /**
     * Drops the account's tokens and user.
     */
    public void removeAccount(String accountId) {
        // Leaves currentAccountId and the login states untouched, so a caller switching away from
        // the removed account must clear those itself.
        prefs().edit().remove("tokenType/" + accountId).remove("accessToken/" + accountId)
                .remove("refreshToken/" + accountId).remove("user/" + accountId).apply();
    }

    public String getCurrentAccountId() {
        return get("currentAccountId");
    }

    public void setCurrentAccountId(String accountId) {
        put("currentAccountId", accountId);
    }

    public Integer getLoginState() {
        return getInt("loginState");
    }

    public void setLoginState(int state) {
        prefs().edit().putInt("loginState", state).apply();
    }

    public Integer getDefaultLoginState() {
        return getInt("defaultLoginState");
    }

    public void setDefaultLoginState(int state) {
        prefs().edit().putInt("defaultLoginState", state).apply();
    }

    public String getSessionId() {
        return get("sessionId");
    }

    public void setSessionId(String sessionId) {
        put("sessionId", sessionId);
    }

    public String getAccountId() {
        return get("accountId");
    }

    public void setAccountId(String accountId) {
        put("accountId", accountId);
    }

    /**
     * The account name saved by setAccountName.
     */
    public String getAccountName() {
        return get("accountName");
    }

    public void setAccountName(String accountName) {
        put("accountName", accountName);
    }

    public String getSessionKey() {
        return get("sessionKey");
    }

    public void setSessionKey(String sessionKey) {
        put("sessionKey", sessionKey);
    }

    public void setDeviceId(String deviceId) {
        put("deviceId", deviceId);
    }

    public String getDeviceListJson(String defaultValue) {
        return prefs().getString("deviceListJson", defaultValue);
    }

    public String getNodeConfigJson(String defaultValue) {
        return prefs().getString("nodeConfigJson", defaultValue);
    }

    public void setNodeConfigJson(String json) {
        put("nodeConfigJson", json);
    }
}
