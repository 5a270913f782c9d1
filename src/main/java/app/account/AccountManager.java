/*
 * Keeps the login state and tokens in an AccountStore, and is the single entry point to the remote
 * endpoints behind ApiService and two further clients. Each login flow parses the server JSON and
 * pushes the new tokens into ApiService. It then fetches the user with refreshUserInfo and only
 * after that writes the login state, account id and tokens to the store. init must run before any
 * request: it configures both clients from AppConfig and reloads saved tokens, either the current
 * account's or the ".Default" ones, depending on the login state. Most other methods forward a
 * call and relay its outcome to the caller's callback, while a few parse raw JSON into models
 * first. Login and user-info listeners sit in ordered sets and are notified on forced logout and
 * on profile changes.
 */
package app.account;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import app.api.Album;
import app.api.ApiError;
import app.api.AsrConfig;
import app.api.AuthSession;
import app.api.ChatItem;
import app.api.DialogLine;
import app.api.DialogResult;
import app.api.Genre;
import app.api.ItemDetail;
import app.api.KeyValue;
import app.api.MessageTemplate;
import app.api.Page;
import app.api.RemoteConfig;
import app.api.SpeechRequest;
import app.api.Subscription;
import app.api.Upload;
import app.api.UserEntry;
import app.api.UserFeatures;
import app.api.UserInfo;
import app.api.VoiceList;
import app.api.data.FileUpload;
import app.api.data.model.Banner;
import app.api.data.model.CharacterInfo;
import app.api.data.model.ChatHistory;
import app.api.data.model.DeviceList;
import app.api.data.model.Guide;
import app.api.data.model.GuideConfig;
import app.api.data.model.MessageText;
import app.api.data.model.NodeConfig;
import app.api.data.model.Notice;
import app.api.data.model.PageConfig;
import app.api.data.model.Prompt;
import app.api.data.model.Role;
import app.api.data.model.Scene;
import app.api.data.model.Speech;
import app.api.data.model.UserDetail;
import app.api.data.model.Voice;
import app.config.AppConfig;
import core.base.tool.util.DeviceInfo;
import core.base.tool.util.DeviceSerial;
import core.base.tool.util.FileUtils;
import core.base.tool.util.Log2;
import core.base.tool.util.JsonUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance: the constructor is private and the single instance is built
 * when the class loads.
 */
public class AccountManager {

    // Login states kept in AccountStore
    public static final int STATE_NONE = -1;

    /**
     * Written to the login state after a successful password, WeChat or token-refresh flow, and to
     * the separate default state after loginAsDefault. isGuestState tests the first slot and
     * isAnonymous tests the second.
     */
    public static final int STATE_GUEST = 0;

    /**
     * Set only by loginWithWechat and refreshToken, when the server answers retcode 30037.
     * isLoggedIn checks for this value.
     */
    public static final int STATE_USER = 1;

    /**
     * Fills the third ApiError argument when a login response carries a non-zero retcode, and when
     * fetchDialogs fails to parse.
     */
    private static final String SERVICE_TAG = "QiWuService";

    /**
     * Created eagerly, so the session listener and both clients are wired before any caller can
     * reach getInstance.
     */
    private static AccountManager INSTANCE = new AccountManager();

    /**
     * Public field that getStore also returns. It holds both login-state slots, the current
     * account id, tokens per account id, cached users and the cached node config.
     */
    public AccountStore store = new AccountStore();

    /**
     * Carries the current tokens and user id on its requests. The login flows update it before
     * writing the store, and init reloads it from the store.
     */
    private ApiService service = new ApiService();

    /**
     * Used only by fetchStreams for streamed chat.
     */
    private ChatClient chatClient;


    /**
     * Configured in init from its own AppConfig entries. It serves fetchTags, fetchModelConfig,
     * fetchFile and postForm.
     */
    private JiaoYouClient jiaoYouClient;

    /**
     * LinkedHashSet keeps registration order for notification and ignores a listener that is added
     * twice.
     */
    private final Set<LoginListener> loginListeners;
    private final Set<UserInfoListener> userInfoListeners;

    /**
     * Registers the session callback first, so ApiService can report token changes and forced
     * logouts from its very first request.
     */
    private AccountManager() {
        service.setSessionListener(new ApiService.SessionListener() {
            @Override
            public void onTokenInvalid() {
            }

            @Override
            public void onTokenUpdated(String tokenType, String accessToken, String refreshToken) {
                // Refreshed tokens are saved under whichever account id is current, which is
                // ".Default" after loginAsDefault and the user id after a user login.
                AccountManager.this.getStore().saveToken(AccountManager.this.getStore().getCurrentAccountId(), tokenType, accessToken, refreshToken);
            }

            @Override
            public void onLogout() {
                // Same local cleanup as logoutRemote, but triggered by the service itself. It also
                // notifies the login listeners, which logoutRemote does not.
                String accountId = getCurrentAccountId();
                clearAccountData(accountId);
                AccountManager.this.getStore().setLoginState(STATE_NONE);
                AccountManager.this.getStore().setDefaultLoginState(STATE_NONE);
                AccountManager.this.getService().setUserId(null);
                AccountManager.this.getService().setTokens(null, null, null);
                AccountManager.this.notifyLoginListeners();
            }
        });
        chatClient = new ChatClient();
        jiaoYouClient = new JiaoYouClient();

        loginListeners = new LinkedHashSet<>();
        userInfoListeners = new LinkedHashSet<>();
    }

    public ChatClient getChatClient() {
        return chatClient;
    }

    public JiaoYouClient getJiaoYouClient() {
        return jiaoYouClient;
    }

    /**
     * Obtains a device-bound session by sending the device id, getDeviceSerial and the app
     * version. On retcode 0 it stores the tokens under the fixed id ".Default" and sets the
     * default login state to STATE_GUEST. It returns whatever handle ApiService returns for the
     * request.
     */
    @SuppressLint("MissingPermission")
    public String loginAsDefault(final ApiCallback<Void> apiCallback) {
        return this.getService().loginAsDefault(DeviceInfo.getDeviceId(), null, getDeviceSerial(), null, null, FileUtils.getVersionName(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // optInt yields 0 when retcode is missing, so a response without that field is
                // treated as success.
                int retcode = data.optInt("retcode");
                if (retcode == 0) {
                    String tokenType = data.optString("tokenType");
                    String accessToken = data.optString("accessToken");
                    String refreshToken = data.optString("refreshToken");
                    AccountManager.this.getStore().setDefaultLoginState(STATE_GUEST);
                    // ".Default" is the id init falls back to when the login state is not
                    // STATE_GUEST on the next start.
                    AccountManager.this.getStore().setCurrentAccountId(".Default");
                    AccountManager.this.getStore().saveToken(".Default", tokenType, accessToken, refreshToken);
                    // After this line, later requests on the service carry the new session tokens.
                    AccountManager.this.getService().setTokens(tokenType, accessToken, refreshToken);
                    Log2.debug("信息更换 "+tokenType);
                    apiCallback.onSuccess(null);
                } else {
                    // A failed default login resets only the default slot; the main login state is
                    // left as it was.
                    AccountManager.this.getStore().setDefaultLoginState(STATE_NONE);
                    String message = data.optString("message");
                    // A non-zero retcode becomes an ApiError carrying the server message and the
                    // retcode as text in the fourth argument.
                    apiCallback.onError(new ApiError(message, null, SERVICE_TAG, String.valueOf(retcode)));
                }
            }

            @Override
            public void onError(ApiError apiError) {
                AccountManager.this.getStore().setDefaultLoginState(STATE_NONE);
                apiCallback.onError(apiError);
            }
        });
    }

    /**
     * Sends the fixed source value "APP" and relays both outcomes unchanged.
     */
    public String requestOtp(String accountName, final ApiCallback<String> apiCallback) {
        return getService().requestOtp(accountName, "APP", new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError apiError) {
                apiCallback.onError(apiError);
            }
        });
    }

    /**
     * Same pattern as requestOtp, against the requestCode endpoint, also with "APP".
     */
    public String requestCode(String accountName, final ApiCallback<String> apiCallback) {
        return getService().requestCode(accountName, "APP", new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError apiError) {
                apiCallback.onError(apiError);
            }
        });
    }

    /**
     * Unlike requestOtp and requestCode, this passes an empty string as the second argument and
     * reports success with null.
     */
    public String sendCode(String accountName, final ApiCallback<Void> apiCallback) {
        return this.getService().sendCode(accountName, "", new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                apiCallback.onSuccess(null);
            }

            @Override
            public void onError(ApiError apiError) {

                // Only this error code gets its message replaced with a fixed localized text;
                // every other error passes through as received.
                if ("20002".equals(apiError.getCode())) {
                    apiError.setMessage("验证码重试过多，请稍后");
                }

                apiCallback.onError(apiError);
            }
        });

    }

    /**
     * Resolution order: a stored session id wins. Otherwise the OS serial is read (getSerial from
     * API 26, the SERIAL field below that). A generated serial replaces it when reading throws or
     * yields "unknown", and a backup serial replaces the placeholder value when one exists. Once
     * updateSessionId has stored an id, no hardware is read at all.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceSerial() {
        if (!TextUtils.isEmpty(getStore().getSessionId()))
            return getStore().getSessionId();
        String serial;
        try {
            // On API 26 and later Build.getSerial needs the phone-state permission and throws
            // SecurityException without it; the catch turns that into a generated serial.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            serial = DeviceSerial.generate();
        }
        // Lowercasing and trimming first means variants such as " UNKNOWN " also fall back to a
        // generated serial.
        if (Build.UNKNOWN.equals(serial.toLowerCase().trim())) {
            serial = DeviceSerial.generate();
        }
        // placeholder serial reported by some devices
        if (serial.equals("0123456789ABCDEF") && !TextUtils.isEmpty(DeviceInfo.getBackupSerial()))
            serial = DeviceInfo.getBackupSerial();
        return serial;
    }

    /**
     * Two-step login. On retcode 0 the new tokens go to the service first so that refreshUserInfo
     * is authorised. Only when the user fetch succeeds are the login state, current account id and
     * tokens written, keyed by the returned user id. A failure at either step sets the login state
     * to STATE_NONE.
     */
    public String loginWithPassword(String accountName, String password, final ApiCallback<Void> apiCallback) {
        return this.getService().loginWithPassword(accountName, password, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                int retcode = data.optInt("retcode");
                if (retcode == 0) {
                    String tokenType = data.optString("tokenType");
                    String accessToken = data.optString("accessToken");
                    String refreshToken = data.optString("refreshToken");

                    // Must come before refreshUserInfo; otherwise the user request would go out
                    // with the previous tokens.
                    AccountManager.this.getService().setTokens(tokenType, accessToken, refreshToken);
                    refreshUserInfo(new ApiCallback<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo result) {
                            getService().setUserId(result.getId());
                            AccountManager.this.getStore().setLoginState(STATE_GUEST);
                            AccountManager.this.getStore().setCurrentAccountId(result.getId());
                            // Tokens saved under the user id are the ones init reloads on the next
                            // start while the login state is STATE_GUEST.
                            AccountManager.this.getStore().saveToken(result.getId(), tokenType, accessToken, refreshToken);
                            apiCallback.onSuccess(null);
                        }

                        @Override
                        public void onError(ApiError error) {
                            AccountManager.this.getStore().setLoginState(STATE_NONE);
                            apiCallback.onError(error);
                        }
                    });
                } else {
                    AccountManager.this.getStore().setLoginState(STATE_NONE);
                    String message = data.optString("message");
                    apiCallback.onError(new ApiError(message, null, SERVICE_TAG, String.valueOf(retcode)));
                }
            }

            @Override
            public void onError(ApiError apiError) {
                AccountManager.this.getStore().setLoginState(STATE_NONE);
                apiCallback.onError(apiError);
            }
        });
    }

    /**
     * Reads the default slot, not the login state. It is therefore true after loginAsDefault
     * succeeded even before any user login, and a null slot counts as false.
     */
    public boolean isAnonymous() {
        Integer state = getStore().getDefaultLoginState();
        return state != null && state.equals(STATE_GUEST);
    }

    /**
     * Saves the returned user, copies its device id and notifies user-info listeners. It changes
     * neither the tokens nor either login state.
     */
    public String loginWithCode(String accountName, String code, final ApiCallback<UserInfo> apiCallback) {
        return getService().loginWithCode(accountName, code, new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                AccountManager.this.getStore().saveUser(result.getId(), result);
                AccountManager.this.saveUserProfile(result);
                AccountManager.this.notifyUserInfoListeners(result);
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });
    }


    public String getAccountName() {
        return getStore().getAccountName();
    }

    /**
     * Relays the outcome as received; no local state changes.
     */
    public String bindAccount(String accountName, String password, final ApiCallback<Void> apiCallback) {
        return getService().bindAccount(accountName, password, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });
    }

    /**
     * Never returns null: a missing id becomes an empty string, which switchAccount treats as
     * having no previous account.
     */
    public String getAccountId() {
        return getStore().getAccountId() == null ? "" : getStore().getAccountId();
    }

    /**
     * Requires an anonymous default session. When isAnonymous is false, it runs loginAsDefault and
     * then calls itself again; the retry expects the first branch, because loginAsDefault has just
     * set the default state to STATE_GUEST. The first branch sends the account id and session id,
     * then follows the same tokens-then-user pattern as loginWithPassword.
     */
    public String loginWithWechat(final ApiCallback<Void> apiCallback) {
        if (isAnonymous()) {
            return this.getService().loginWithWechat(getAccountId(), getSessionId(), new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    int retcode = data.optInt("retcode");
                    if (retcode == 0) {
                        String tokenType = data.optString("tokenType");
                        String accessToken = data.optString("accessToken");
                        String refreshToken = data.optString("refreshToken");
                        AccountManager.this.getService().setTokens(tokenType, accessToken, refreshToken);
                        Log2.debug("微克登录");
                        refreshUserInfo(new ApiCallback<UserInfo>() {
                            @Override
                            public void onSuccess(UserInfo result) {
                                getService().setUserId(result.getId());
                                AccountManager.this.getStore().setLoginState(STATE_GUEST);
                                AccountManager.this.getStore().setCurrentAccountId(result.getId());
                                AccountManager.this.getStore().saveToken(result.getId(), tokenType, accessToken, refreshToken);
                                apiCallback.onSuccess(null);
                            }

                            @Override
                            public void onError(ApiError error) {
                                AccountManager.this.getStore().setLoginState(STATE_NONE);
                                apiCallback.onError(error);
                            }
                        });
                    } else if (retcode == 30037) {
                        AccountManager.this.getStore().setLoginState(STATE_USER);
                        String message = data.optString("message");
                        apiCallback.onError(new ApiError(message, null, SERVICE_TAG, String.valueOf(retcode)));
                    } else {
                        AccountManager.this.getStore().setLoginState(STATE_NONE);
                        String message = data.optString("message");
                        apiCallback.onError(new ApiError(message, null, SERVICE_TAG, String.valueOf(retcode)));
                    }
                }

                @Override
                public void onError(ApiError apiError) {
                    AccountManager.this.getStore().setLoginState(STATE_NONE);
                    apiCallback.onError(apiError);
                }
            });
        } else {
            // An error from loginAsDefault ends the chain and goes straight to the caller; the
            // WeChat request is never sent.
            return loginAsDefault(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    loginWithWechat(apiCallback);
                }

                @Override
                public void onError(ApiError apiError) {
                    apiCallback.onError(apiError);
                }
            });
        }
    }

    public boolean hasPermission(String permission) {
        return getService().hasPermission(permission);
    }


    /**
     * On success it does the same bookkeeping as loginWithCode: save the user, copy its device id
     * and notify user-info listeners.
     */
    public String updateNickname(String nickname, final ApiCallback<UserInfo> apiCallback) {
        return getService().updateNickname(nickname, new ApiCallback<UserInfo>() {

            @Override
            public void onSuccess(UserInfo result) {
                Log2.debug("获取用户信息  "  + JsonUtil.toJson( result));
                AccountManager.this.getStore().saveUser(result.getId(), result);
                AccountManager.this.saveUserProfile(result);
                AccountManager.this.notifyUserInfoListeners(result);
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });
    }

    /**
     * Saves the fetched user and its device id but, unlike updateNickname, does not notify
     * user-info listeners. The login flows rely on this call to learn the user id before they save
     * any tokens.
     */
    public String refreshUserInfo(final ApiCallback<UserInfo> apiCallback) {
        return getService().getCurrentUserInfo(new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {

                AccountManager.this.getStore().saveUser(result.getId(), result);
                AccountManager.this.saveUserProfile(result);
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });
    }

    /**
     * An empty device id is skipped, so a user without one leaves the stored device id unchanged.
     */
    public void saveUserProfile(UserInfo user) {
        if (!TextUtils.isEmpty(user.getDeviceId())) {
            getStore().setDeviceId(user.getDeviceId());
        }
    }

    /**
     * Returns null unless the login state is STATE_GUEST. Otherwise it looks up the user saved
     * under the current account id, which the password, WeChat and refresh flows set.
     */
    public UserInfo getCurrentAccount() {
        if (!isGuestState()) {
            return null;
        }
        return getStore().getUser(getStore().getCurrentAccountId());
    }


    /**
     * Handles the response exactly like the first branch of loginWithWechat. On retcode 0 it sets
     * the tokens, fetches the user, then saves state, id and tokens. Retcode 30037 sets STATE_USER
     * while reporting an error, and anything else resets to STATE_NONE.
     */
    public String refreshToken(final ApiCallback<Void> callback) {
        return getService().refreshToken(new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                int retcode = data.optInt("retcode");
                if (retcode == 0) {
                    final String tokenType = data.optString("tokenType");
                    final String accessToken = data.optString("accessToken");
                    final String refreshToken = data.optString("refreshToken");
                    AccountManager.this.getService().setTokens(tokenType, accessToken, refreshToken);
                    refreshUserInfo(new ApiCallback<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo result) {
                            getService().setUserId(result.getId());
                            AccountManager.this.getStore().setLoginState(STATE_GUEST);
                            AccountManager.this.getStore().setCurrentAccountId(result.getId());
                            AccountManager.this.getStore().saveToken(result.getId(), tokenType, accessToken, refreshToken);
                            callback.onSuccess(null);
                        }

                        @Override
                        public void onError(ApiError error) {
                            AccountManager.this.getStore().setLoginState(STATE_NONE);
                            callback.onError(error);
                        }
                    });
                } else if (retcode == 30037) {
                    AccountManager.this.getStore().setLoginState(STATE_USER);
                    String message = data.optString("message");
                    callback.onError(new ApiError(message, null, SERVICE_TAG, String.valueOf(retcode)));
                } else {
                    AccountManager.this.getStore().setLoginState(STATE_NONE);
                    String message = data.optString("message");
                    callback.onError(new ApiError(message, null, SERVICE_TAG, String.valueOf(retcode)));
                }
            }

            @Override
            public void onError(ApiError apiError) {
                AccountManager.this.getStore().setLoginState(STATE_NONE);
                callback.onError(apiError);
            }
        });
    }

    /**
     * Uses raw ApiCallback types, so the result is unchecked and reaches the caller as a plain
     * Object.
     */
    public String syncSettings(final ApiCallback callback) {
        return getService().syncSettings(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onError(apiError);
            }
        });
    }

    /**
     * Hands the caller's callback straight to the service with no wrapping.
     */
    public String fetchSettings(final ApiCallback<AuthSession> callback) {
        return getService().getAuthSession(callback);
    }

    /**
     * True only for STATE_USER; a session in STATE_GUEST counts as not logged in here.
     */
    public boolean isLoggedIn() {
        return currentState() == STATE_USER;
    }

    /**
     * Null becomes an empty string, so loginWithWechat and updateSessionId never work with null.
     */
    public String getSessionId() {
        return getStore().getSessionId() == null ? "" : getStore().getSessionId();
    }


    public void saveAccountName(String accountName) {
        getStore().setAccountName(accountName);
    }

    public String getCurrentAccountId() {
        return getStore().getCurrentAccountId();
    }

    /**
     * Maps a missing stored state to STATE_NONE, so isLoggedIn and isGuestState both return false
     * before any login.
     */
    private int currentState() {
        Integer accountState = getStore().getLoginState();

        return accountState == null ? STATE_NONE : accountState;
    }

    public void saveSessionKey(String sessionKey) {
        getStore().setSessionKey(sessionKey);
    }

    public String getSessionKey() {
        return getStore().getSessionKey();
    }

    public void addLoginListener(LoginListener listener) {
        loginListeners.add(listener);
    }

    public void removeLoginListener(LoginListener listener) {
        loginListeners.remove(listener);
    }

    public void addUserInfoListener(UserInfoListener listener) {
        userInfoListeners.add(listener);
    }

    public void removeUserInfoListener(UserInfoListener listener) {
        userInfoListeners.remove(listener);
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public boolean isGuestState() {
        return currentState() == STATE_GUEST;
    }

    public AccountStore getStore() {
        return store;
    }

    /**
     * Only a real change clears data. When a previous account id exists and differs from the new
     * one, the current account's data, login state and service credentials are dropped, and the
     * default state is reset even if no current account was set. The new id is stored in every
     * case, including the first call when the old id is empty.
     */
    public void switchAccount(String accountId) {
        if (!TextUtils.isEmpty(getAccountId()) && !getAccountId().equals(accountId)) {
            //真正切换账号
            if (!TextUtils.isEmpty(getCurrentAccountId())) {
                clearAccountData(getCurrentAccountId());
                store.setLoginState(STATE_NONE);
                service.setUserId(null);
                service.setTokens(null, null, null);
            }
            store.setDefaultLoginState(STATE_NONE);
        }
        store.setAccountId(accountId);
    }

    /**
     * Same change detection as switchAccount, keyed on the session id. Here the default state is
     * reset only inside the inner check, when a current account id exists. Because getDeviceSerial
     * returns the stored session id first, a new value also changes the serial the next
     * loginAsDefault sends.
     */
    public void updateSessionId(String sessionId) {
        if (!TextUtils.isEmpty(getSessionId()) && !getSessionId().equals(sessionId)) {
            Log2.debug("用户信息发送变更");
            //真正切换账号
            if (!TextUtils.isEmpty(getCurrentAccountId())) {
                clearAccountData(getCurrentAccountId());
                store.setLoginState(STATE_NONE);
                store.setDefaultLoginState(STATE_NONE);
                service.setUserId(null);
                service.setTokens(null, null, null);
            }

        }
        store.setSessionId(sessionId);
    }

    /**
     * All per-account cleanup goes through this method, so the logout paths and both switch
     * methods remove the same stored data.
     */
    private void clearAccountData(String accountId) {
        getStore().removeAccount(accountId);
    }

    public void notifyLoginListeners() {
        // Iterates over a copy, so a listener may remove itself inside onLogout without a
        // ConcurrentModificationException on the set.
        for (LoginListener item : new ArrayList<LoginListener>(loginListeners)) {
            item.onLogout();
        }
    }

    public void notifyUserInfoListeners(UserInfo result) {
        // Copies the set for the same reason as notifyLoginListeners; each listener receives the
        // same UserInfo instance.
        for (UserInfoListener item : new ArrayList<UserInfoListener>(userInfoListeners)) {
            item.onUserInfoChanged(result);
        }
    }

    /**
     * Uses the installed app version as the version name sent with the channel settings.
     */
    public void init() {
        init(FileUtils.getVersionName());
    }

    /**
     * Sets channel credentials, cipher keys and the server address on the service and on
     * jiaoYouClient, all read from AppConfig. It then restores tokens. With login state
     * STATE_GUEST it loads the current account's tokens and user id; otherwise it loads the
     * ".Default" tokens saved by loginAsDefault and sets no user id.
     */
    public void init(String versionName) {
        Log2.info("Qiwu service init");
        getService().setChannel(AppConfig.getInstance().getString("/QiWu/Service/ChannelId"), AppConfig.getInstance().getString("/QiWu/Service/Secret"), versionName);
        getService().setCipherKeys(AppConfig.getInstance().getString("/QiWu/Service/DecryptKey"), AppConfig.getInstance().getString("/QiWu/Service/DecryptIv"),
                AppConfig.getInstance().getString("/QiWu/Service/EncryptKey"), AppConfig.getInstance().getString("/QiWu/Service/EncryptIv"));
        getService().setServer(AppConfig.getInstance().getString("/QiWu/Service/Schema"), AppConfig.getInstance().getString("/QiWu/Service/Host"), AppConfig.getInstance().getString("/QiWu/Service/Port"));

        getJiaoYouClient().setChannel(AppConfig.getInstance().getString("/JiaoYou/Service/ChannelId"), AppConfig.getInstance().getString("/JiaoYou/Service/Secret"), versionName);
        getJiaoYouClient().setCipherKeys(AppConfig.getInstance().getString("/JiaoYou/Service/DecryptKey"), AppConfig.getInstance().getString("/JiaoYou/Service/DecryptIv"),
                AppConfig.getInstance().getString("/JiaoYou/Service/EncryptKey"), AppConfig.getInstance().getString("/JiaoYou/Service/EncryptIv"));
        getJiaoYouClient().setServer(AppConfig.getInstance().getString("/JiaoYou/Service/Schema"), AppConfig.getInstance().getString("/JiaoYou/Service/Host"), AppConfig.getInstance().getString("/JiaoYou/Service/Port"));
        // The login flows save tokens under the user id together with STATE_GUEST, so this check
        // decides which stored token set matches the last session.
        if (isGuestState()) {
            String accountId = store.getCurrentAccountId();
            getService().setTokens(store.getTokenType(accountId), store.getAccessToken(accountId), store.getRefreshToken(accountId));
            getService().setUserId(accountId);
        } else {
            getService().setTokens(store.getTokenType(".Default"), store.getAccessToken(".Default"), store.getRefreshToken(".Default"));
        }
    }

    /**
     * Passes the caller's callback straight through; the second argument is sent as the request
     * body.
     */
    public String savePreference(ApiService.ContentType contentType, ApiService.RequestBody sex, final ApiCallback<Void> callback) {
        return getService().savePreference(contentType, sex, callback);
    }

    /**
     * Relays the Role result and any error without change.
     */
    public String fetchVoiceModel(String accountName, ApiCallback<Role> apiCallback) {
        return getService().getVoiceModel(accountName, new ApiCallback<Role>() {
            @Override
            public void onSuccess(Role role) {
                apiCallback.onSuccess(role);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });

    }

    /**
     * No wrapping: the caller's callback goes directly to the service.
     */
    public String getWorkDetail(String workName, ApiCallback<Subscription> apiCallback) {
        return getService().getWorkDetail(workName, apiCallback);
    }


    public String fetchUserProfile(ApiCallback<ApiService.Response> apiCallback) {
        return getService().getProfile(apiCallback);
    }


    /**
     * The label list is forwarded as given; the result is a list of Page objects.
     */
    public String fetchAudioList(List<String> labels, ApiCallback<List<Page>> apiCallback) {
        return getService().getAudioList(labels, apiCallback);
    }

    /**
     * Pulls the url string out of a nested config object. A JSON error still reports success, with
     * an empty string, so callers must treat "" as having no address.
     */
    public String fetchAsrUrl(ApiCallback<String> apiCallback) {
        return service.getAsrConfig(new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getJSONObject and getString throw when a key is missing, which lands in the
                    // catch below instead of producing null.
                    apiCallback.onSuccess(jsonObject.getJSONObject("shenghanAsrConfigs").getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallback.onSuccess("");
                }
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });

    }

    public String fetchPageConfig(ApiCallback<PageConfig> apiCallback) {
        return service.getPageConfig(new ApiCallback<PageConfig>() {
            @Override
            public void onSuccess(PageConfig result) {
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });
    }

    /**
     * Relays the AsrConfig result unchanged.
     */
    public String fetchLessonList(ApiCallback<AsrConfig> apiCallback) {
        return getService().getLessonList(new ApiCallback<AsrConfig>() {
            @Override
            public void onSuccess(AsrConfig lessonConfig) {
                apiCallback.onSuccess(lessonConfig);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });

    }

    public String addFavourite(String workName, ApiCallback<Void> callback) {

        return getService().addFavourite(workName, callback);

    }

    public String fetchGenres(ApiCallback<List<Genre>> apiCallback) {
        return getService().getGenres(apiCallback);
    }

    /**
     * Unwraps the list: a result whose data is null becomes an empty list, otherwise data.items is
     * passed on as is.
     */
    public String fetchOrders(ApiCallback<List<UserEntry>> apiCallback) {

        return getService().getOrders(new ApiCallback<ApiService.UserListResult>() {
            @Override
            public void onSuccess(ApiService.UserListResult result) {
                apiCallback.onSuccess(result.data == null ? new ArrayList<>() : result.data.items);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }

        });
    }


    /**
     * The file array is forwarded as is; the FileUpload result is relayed unchanged.
     */
    public String uploadFiles(File[] files, final ApiCallback<FileUpload> apiCallback) {
        return getService().uploadFiles(files, new ApiCallback<FileUpload>() {
            @Override
            public void onSuccess(FileUpload result) {
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });
    }


    /**
     * Sends an empty key and the constant 1 along with the page, size and tags the caller gives.
     */
    public String searchItems(int page, int size, List<String> tags, ApiCallback<VoiceList> apiCallback) {
        return getService().searchVoices(page, size, "", 1, tags, apiCallback);
    }

    /**
     * Like searchItems, but with a caller-supplied key.
     */
    public String searchItemsWithSort(int page, int size, String key, List<String> tags, ApiCallback<VoiceList> apiCallback) {
        return getService().searchVoices(page, size, key, 1, tags, apiCallback);
    }

    /**
     * Like searchItems, with a fresh empty tag list.
     */
    public String fetchRoles(int page, int size, ApiCallback<VoiceList> apiCallback) {
        return getService().searchVoices(page, size, "", 1, new ArrayList<>(), apiCallback);
    }

    public void saveDeviceId(String deviceId) {
        getStore().setDeviceId(deviceId);
    }

    /**
     * Read from AppConfig on every call; this is the same entry init passes to the service.
     */
    public String getChannelId() {
        return AppConfig.getInstance().getString("/QiWu/Service/ChannelId");
    }

    /**
     * Parses raw JSON into a DialogResult. The data object is kept as text, each dialogList entry
     * becomes an NPC line, and when dialogList is absent or null the top-level msg becomes a
     * single system line. A parse error is reported as an ApiError with code "-1".
     */
    public String fetchDialogs(String workName, Map<String, String> params, ApiCallback<DialogResult> apiCallback) {
        return getService().getDialogs(workName, params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    DialogResult dialogResult = new DialogResult();
                    // Lines start as an empty list so both branches below can append to it.
                    dialogResult.setLines(new ArrayList<>());
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    // optJSONObject returns null for a missing or non-object value, so the raw
                    // data text is set only when a real object is present.
                    if (dataJson != null && !jsonObject.isNull("data")) {
                        dialogResult.setData(dataJson.toString());
                    }
                    if (dataJson != null && !dataJson.isNull("dialogList")) {
                        JSONArray jsonArray = dataJson.optJSONArray("dialogList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject child = jsonArray.optJSONObject(i);
                            // <br> tags become newlines. The audio fields stay null when the JSON
                            // value is null or absent, rather than becoming text.
                            dialogResult.getLines().add(new DialogLine(child.optString("text").replaceAll("<br>", "\n"),
                                    child.isNull("audio") ? null : child.optString("audio"),
                                    child.isNull("audioUrl") ? null : child.optString("audioUrl"),
                                    DialogLine.TYPE_NPC,
                                    child.optString("npcName")));
                        }
                    } else {
                        // Example: the response {"msg":"a<br>b"} with no data object yields one
                        // TYPE_SYSTEM line with text "a\nb" and no audio.
                        dialogResult.getLines().add(new DialogLine(jsonObject.optString("msg").replaceAll("<br>", "\n"), null, null, DialogLine.TYPE_SYSTEM, null));
                    }
                    apiCallback.onSuccess(dialogResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallback.onError(new ApiError("后台数据解析失败", null, SERVICE_TAG, "-1"));
                }
            }

            @Override
            public void onError(ApiError apiError) {
                apiCallback.onError(apiError);
            }
        });
    }

    public String removeFavourite(String workName, ApiCallback<Void> callback) {
        return getService().removeFavourite(workName, callback);
    }

    /**
     * Relays the MessageText for the given template id unchanged.
     */
    public String fetchTemplate(String templateId, ApiCallback<MessageText> apiCallback) {
        return getService().getMessageText(templateId, new ApiCallback<MessageText>() {
            @Override
            public void onSuccess(MessageText result) {
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });
    }

    /**
     * pushId may be null; the callback must not be.
     */
    public String uploadPushId(@Nullable String pushId, @NotNull ApiCallback<Void> callback) {
        return getService().uploadPushId(pushId, callback);
    }

    /**
     * The text, type fields, contact fields and image list are all forwarded unchanged.
     */
    public String submitReport(String text, String type, String subType, String email, String wechat, String qq, List<String> images, ApiCallback<Void> callback) {
        return getService().submitReport(text, type, subType, email, wechat, qq, images, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The page number is sent as text. The first argument "3" separates this listing from
     * fetchPageList ("1") and fetchPagedNotes (null).
     */
    public String fetchHistoryPage(String key, int page, ApiCallback<List<ChatItem>> callback) {
        return getService().getChatItems("3", null, key, String.valueOf(page), new ApiCallback<List<ChatItem>>() {
            @Override
            public void onSuccess(List<ChatItem> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same request as fetchHistoryPage with "1" as the first argument and the id in the key slot.
     */
    public String fetchPageList(String id, int page, ApiCallback<List<ChatItem>> callback) {
        return getService().getChatItems("1", null, id, String.valueOf(page), new ApiCallback<List<ChatItem>>() {
            @Override
            public void onSuccess(List<ChatItem> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same request with null as the first argument.
     */
    public String fetchPagedNotes(String key, int page, ApiCallback<List<ChatItem>> callback) {
        return getService().getChatItems(null, null, key, String.valueOf(page), new ApiCallback<List<ChatItem>>() {
            @Override
            public void onSuccess(List<ChatItem> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The returned list is wrapped as page 1 of 1 whatever page was requested, so a caller paging
     * by totalPages stops after the first call.
     */
    public String fetchRank(int page, int size, ApiCallback<VoiceList> callback) {

        return getService().getRankPage(page, size, new ApiCallback<List<Page>>() {
            @Override
            public void onSuccess(List<Page> result) {
                VoiceList tmp = new VoiceList();
                tmp.setCurrentPage(1);
                tmp.setTotalPages(1);
                tmp.setItems(result);
                callback.onSuccess(tmp);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });

    }

    /**
     * Same single-page wrapping as fetchRank: currentPage and totalPages are always 1.
     */
    public String fetchCollectionPage(int page, int size, ApiCallback<VoiceList> callback) {

        return getService().getCollectionPage(page, size, new ApiCallback<List<Page>>() {
            @Override
            public void onSuccess(List<Page> result) {
                VoiceList tmp = new VoiceList();
                tmp.setCurrentPage(1);
                tmp.setTotalPages(1);
                tmp.setItems(result);
                callback.onSuccess(tmp);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });

    }

    /**
     * The notice for the given key arrives as an unparsed string.
     */
    public String fetchNotice(String key, ApiCallback<String> callback) {
        return getService().getNotice(key, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });

    }

    /**
     * The SpeechRequest is forwarded as is and the response comes back as a raw string.
     */
    public String fetchSpeech(SpeechRequest request, ApiCallback<String> callback) {
        return getService().getSpeech(request, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });

    }

    /**
     * Returns the prompt list as a raw string; parsing is left to the caller.
     */
    public String fetchPromptList(ApiCallback<String> callback) {
        return service.getPromptList(new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    public String fetchChatHistory(String templateId, ApiCallback<ChatHistory> callback) {
        return getService().getChatHistory(templateId, new ApiCallback<ChatHistory>() {
            @Override
            public void onSuccess(ChatHistory result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Reads only local storage. An empty cached string calls onError with null instead of an
     * ApiError, so the error handler must accept null. A non-empty string is parsed as a list of
     * DeviceList.
     */
    public void loadCachedList(ApiCallback<List<DeviceList>> apiCallback) {
        String json = getStore().getDeviceListJson("");
        if (json.isEmpty()) {
            apiCallback.onError(null);
        } else {
            apiCallback.onSuccess(JsonUtil.fromJsonList(json, DeviceList.class));
        }

    }

    public String fetchTemplateList(ApiCallback<Guide> callback) {
        return service.getTemplateList(new ApiCallback<Guide>() {
            @Override
            public void onSuccess(Guide result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Builds a TreeMap keyed by template index, so messages come back in template order. Only
     * elements of type MESSAGE are kept, and each voice url is the endpoint's audio base url
     * joined to the voice key with "/". Example: base B and key k1 give B/k1. Within one template
     * a later MESSAGE element replaces an earlier one under the same key.
     */
    public String fetchGuideMessages(final ApiCallback<Map<Integer, MessageTemplate>> callback) {
        return getService().getGuideMessages(new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Map<Integer, MessageTemplate> messages = new TreeMap<>();
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.optJSONArray("templates");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tplObj = jsonArray.optJSONObject(i);
                        JSONArray tplArray = tplObj.optJSONArray("guideElements");
                        for (int j = 0; j < tplArray.length(); j++) {
                            JSONObject tplItem = tplArray.optJSONObject(j);
                            if (!"MESSAGE".equals(tplItem.optString("type"))) {
                                continue;
                            }
                            MessageTemplate message = new MessageTemplate();
                            message.setText(tplItem.optString("text"));
                            message.setVoiceUrl(getService().getEndpoint().audioBaseUrl + "/" + tplItem.optString("textVoiceKey"));
                            messages.put(i, message);
                        }
                    }
                    callback.onSuccess(messages);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike fetchDialogs, the exception class name fills the third ApiError
                    // argument instead of the service tag.
                    callback.onError(new ApiError("后台数据解析失败", null, e.getClass().getName(), "-1"));
                }
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Relays the Prompt for the given project id.
     */
    public String fetchPrompt(String projectId, ApiCallback<Prompt> callback) {
        return service.getPrompt(projectId, new ApiCallback<Prompt>() {
            @Override
            public void onSuccess(Prompt result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same shape as fetchPrompt against the local-config endpoint.
     */
    public String fetchLocalConfig(String projectId, ApiCallback<Prompt> callback) {
        return service.getLocalConfig(projectId, new ApiCallback<Prompt>() {
            @Override
            public void onSuccess(Prompt result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The region is forwarded unchanged; the Speech result is relayed.
     */
    public String fetchSpeechConfig(String region, ApiCallback<Speech> callback) {
        return service.getSpeechConfig(region, new ApiCallback<Speech>() {
            @Override
            public void onSuccess(Speech result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Goes through jiaoYouClient rather than the service.
     */
    public String fetchTags(String key, ApiCallback<List<String>> cb) {

        return getJiaoYouClient().getTags(key, new ApiCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> result) {
                cb.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                cb.onError(error);
            }
        });
    }

    /**
     * Sends the current time in whole seconds. Success needs code 200000 and a non-empty
     * data.token. Example: currentTimeMillis 12345 gives timestamp 12.
     */
    public String fetchAuthToken(String userId, String sceneId, final ApiCallback<String> cb) {
        final long timestamp = System.currentTimeMillis() / 1000;
        return this.getService().getAuthToken(userId, sceneId, timestamp, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("code") == 200000) {
                        String token = result.getJSONObject("data").getString("token");
                        if (!TextUtils.isEmpty(token)) {
                            cb.onSuccess(token);
                        } else {
                            // Here the code text goes in the second ApiError argument, whereas the
                            // login flows put the retcode in the fourth.
                            cb.onError(new ApiError("token获取为null", "10001", null, null));
                        }
                    } else {
                        // Passes on the server message and numeric code. getString throws if
                        // message is missing, and the catch then reports a parse failure.
                        cb.onError(new ApiError(result.getString("message"), result.getInt("code") + "", null, null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onError(new ApiError("后台数据解析失败", null, e.getClass().getName(), "-1"));
                }
            }

            @Override
            public void onError(ApiError error) {
                cb.onError(error);
            }
        });
    }

    /**
     * Sends the current account id with the model name and voice key.
     */
    public String fetchModelConfig(String npcModel, String voiceKey, ApiCallback<Voice> cb) {
        return getJiaoYouClient().getModelConfig(getCurrentAccountId(), npcModel, voiceKey, new ApiCallback<Voice>() {
            @Override
            public void onSuccess(Voice result) {
                cb.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                cb.onError(error);
            }
        });
    }

    /**
     * The id list is forwarded as is; success carries no value.
     */
    public String deleteItems(List<String> ids, ApiCallback<Void> callback) {
        return getService().deleteItems(ids, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same shape as deleteItems against the update endpoint.
     */
    public String updateItems(List<String> ids, ApiCallback<Void> callback) {
        return getService().updateItems(ids, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * No wrapping: the caller's callback goes straight to the service.
     */
    public String fetchAppConfig(ApiCallback<RemoteConfig> callback) {
        return getService().getRemoteConfig(callback);
    }

    /**
     * Returns nothing; the request handle from the service is not passed back to the caller.
     */
    public void checkSession(ApiCallback<Void> callback) {
        getService().checkSession(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    public String uploadVoice(Upload upload, ApiCallback<String> callback) {
        return getService().uploadVoice(upload, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    public String fetchContent(ApiCallback<String> callback) {
        return getService().getContent(new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Relays the ItemDetail for the given id.
     */
    public String fetchItemDetail(String id, ApiCallback<ItemDetail> callback) {
        return getService().getItemDetail(id, new ApiCallback<ItemDetail>() {
            @Override
            public void onSuccess(ItemDetail result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Sends the current account id alongside the requested id.
     */
    public String fetchUserDetail(String id, ApiCallback<UserDetail> callback) {
        return getService().getUserDetail(id, store.getCurrentAccountId(), new ApiCallback<UserDetail>() {
            @Override
            public void onSuccess(UserDetail result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Prefers the node config cached by fetchNodeConfig. When the stored text is empty or "[]",
     * the content given here is parsed instead.
     */
    public NodeConfig parseNodeConfig(String content) {
        String json = store.getNodeConfigJson(content);
        if (json.isEmpty() || "[]".equals(json))
            json = content;

        return JsonUtil.fromJson(json, NodeConfig.class);
    }

    /**
     * Forwards the channel id with the caller's callback directly.
     */
    public String fetchAwardCommands(String channelId, ApiCallback<List<CharacterInfo>> callback) {
        return getService().getAwardCommands(channelId, callback);
    }

    public String fetchBackground(ApiCallback<Guide> callback) {
        return service.getBackground(new ApiCallback<Guide>() {
            @Override
            public void onSuccess(Guide result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Relays the album list unchanged.
     */
    public String fetchAlbums(ApiCallback<List<Album>> callback) {
        return getService().getAlbums(new ApiCallback<List<Album>>() {
            @Override
            public void onSuccess(List<Album> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Relays the GuideConfig unchanged.
     */
    public String fetchGuideConfig(ApiCallback<GuideConfig> callback) {
        return getService().getGuideConfig(new ApiCallback<GuideConfig>() {
            @Override
            public void onSuccess(GuideConfig result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Caches only non-empty results, so an empty item list from the server keeps the last good
     * cache for parseNodeConfig. The result, even null, is still passed to the caller.
     */
    public String fetchNodeConfig(ApiCallback<NodeConfig> apiCallback) {
        return getService().getNodeConfig(this.store.getCurrentAccountId(), new ApiCallback<NodeConfig>() {
            @Override
            public void onSuccess(NodeConfig result) {
                if (null != result) {
                    if (result.getItems().size() > 0)
                        AccountManager.this.getStore().setNodeConfigJson(JsonUtil.toJson(result));
                }
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });
    }

    public String fetchUserFeatures(ApiCallback<UserFeatures> apiCallback) {
        return getService().getUserFeatures(apiCallback);
    }

    /**
     * Local cleanup runs only after the server accepts the logout; on error nothing local changes.
     * It also sets the agreement flag in AppConfig to "false", and unlike the session listener's
     * onLogout it does not notify login listeners.
     */
    public String logoutRemote(final ApiCallback<Void> apiCallback) {
        return getService().logout(new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Read before clearAccountData so the right account's data is removed.
                String oldAccount = getCurrentAccountId();
                clearAccountData(oldAccount);
                AccountManager.this.getStore().setLoginState(STATE_NONE);
                AccountManager.this.getStore().setDefaultLoginState(STATE_NONE);
                AppConfig.getInstance().putString("/App/IsAgreement", String.valueOf(false));
                AccountManager.this.getService().setUserId(null);
                AccountManager.this.getService().setTokens(null, null, null);
                apiCallback.onSuccess(null);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });
    }

    /**
     * Turns each top-level key of the response object into a KeyValue, in the order
     * JSONObject.keys yields them. optString gives nested objects or arrays as their JSON text,
     * and an unparsable body is reported as a parse error.
     */
    public String fetchMapping(String workName, ApiCallback<List<KeyValue>> callback) {
        return getService().getMapping(workName, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<KeyValue> list = new LinkedList<>();
                    JSONObject jsonObject = new JSONObject(result);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String val = jsonObject.optString(key);
                        list.add(new KeyValue(key, val));
                    }
                    callback.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new ApiError("后台数据解析失败", null, e.getClass().getName(), "-1"));
                }
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Pairs a stream with a length for fetchFile; it neither reads nor closes the stream.
     */
    public static class StreamHolder implements Serializable {

        private InputStream stream;
        private int length;

        public StreamHolder(InputStream stream, int length) {
            this.stream = stream;
            this.length = length;
        }

        public InputStream getStream() {
            return stream;
        }

        public int getLength() {
            return length;
        }

        public void setStream(InputStream stream) {
            this.stream = stream;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }

    public ApiService getService() {
        return service;
    }

    /**
     * Downloads through jiaoYouClient with the url and package id, then relays the StreamHolder
     * unchanged.
     */
    public String fetchFile(String url, long filePackageId, ApiCallback<StreamHolder> streamCallback) {

        return getJiaoYouClient().downloadFile(url, filePackageId, new ApiCallback<StreamHolder>() {
            @Override
            public void onSuccess(StreamHolder streamHolder) {
                streamCallback.onSuccess(streamHolder);
            }

            @Override
            public void onError(ApiError error) {
                streamCallback.onError(error);
            }
        });

    }


    /**
     * Streams through chatClient. Results reach the caller before the chunk list is logged, while
     * errors are logged before they are passed on.
     */
    public String fetchStreams(String text, String sessionId, int type, int chunkType, String config, String path, ApiCallback<List<String>> sseCallback) {
        return getChatClient().streamChat(text, sessionId, type, chunkType, config, path, new ApiCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> chunks) {
                sseCallback.onSuccess(chunks);
                Log2.debug("info" + chunks.toString());
            }

            @Override
            public void onError(ApiError error) {
                Log2.debug("error" + error.toString());
                sseCallback.onError(error);
            }
        });
    }

    /**
     * All four selectors are forwarded unchanged; the Notice result is relayed.
     */
    public String fetchAdNotice(String path, String position, String workName, String configId, ApiCallback<Notice> apiCallback) {

        return getService().getAdNotice(path, position, workName, configId, new ApiCallback<Notice>() {

            @Override
            public void onSuccess(Notice result) {
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });


    }

    /**
     * Sends the current account id with the form fields to the given url via jiaoYouClient.
     */
    public String postForm(Map<String, String> item, String url, ApiCallback<String> apiCallback) {

        return getJiaoYouClient().postForm(getCurrentAccountId(), item, url, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });


    }

    /**
     * Sends an empty header map and asks for the response body as a String; the method and url are
     * passed as given.
     */
    public String postRequest(String method, String url, Object body, ApiCallback<String> apiCallback) {

        return getService().request(method, url, new HashMap<>(), body, String.class, apiCallback);


    }

    /**
     * Relays the Banner result unchanged.
     */
    public String fetchBanner(ApiCallback<Banner> apiCallback) {
        return service.getBanner(new ApiCallback<Banner>() {
            @Override
            public void onSuccess(Banner result) {
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });
    }


    /**
     * Page and size are forwarded; the result arrives as a Scene.
     */
    public String fetchFeedbackPage(int page, int size, ApiCallback<Scene> apiCallback) {
        return getService().getFeedbackPage(page, size, new ApiCallback<Scene>() {
            @Override
            public void onSuccess(Scene result) {
                apiCallback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                apiCallback.onError(error);
            }
        });
    }
}
