/*
 * Wraps each backend operation as a POST to a fixed path on the configured server. Each one builds
 * named body fields and picks a reply type, returns the request id from ServiceClient.send, and
 * gets its outcome on the callback on the main thread. The service also holds the session:
 * setTokens and setUserId fill the fields that every later request sends as headers. onReply runs
 * for each reply before its callback is posted, takes renewed tokens from the reply headers and
 * reports a 401 to the SessionListener. Because onReply posts first, listener calls reach the main
 * thread before the same request's callback.
 */
package app.account;

import android.content.pm.PackageManager;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.api.Album;
import app.api.ApiError;
import app.api.AsrConfig;
import app.api.AuthSession;
import app.api.ChatItem;
import app.api.Genre;
import app.api.ItemDetail;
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
import core.base.tool.util.AppContextHolder;

/**
 * The app's backend service. Each call posts one request (ServiceClient) and returns its id. A
 * reply carrying X-Access-Token renews the session's tokens (SessionListener.onTokenUpdated); a
 * 401 reply means the session has ended (onTokenInvalid, then onLogout).
 */
public class ApiService extends ServiceClient {

    /**
     * Read once into a local in onReply, so one reply uses a single listener even if it is
     * replaced meanwhile; while it is null, replies still renew the tokens but nobody is told.
     */
    private volatile SessionListener sessionListener;

    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    /**
     * Sent as the X-User-Id header on every later request; null stops the header.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Used from the next request on; a null accessToken drops the Authorization header, and a null
     * refreshToken drops X-Refresh-Token.
     */
    public void setTokens(String tokenType, String accessToken, String refreshToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * Builds a fresh object from the current baseUrl on each call, so a later setServer does not
     * change an Endpoint already handed out; before setServer the URL starts with the text null.
     */
    public Endpoint getEndpoint() {
        Endpoint endpoint = new Endpoint();
        endpoint.audioBaseUrl = baseUrl + "/audio";
        return endpoint;
    }

    public boolean hasPermission(String permission) {
        // Checks against the app-wide context, so it reports what the app as a whole holds.
        return ContextCompat.checkSelfPermission(AppContextHolder.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onReply(HttpURLConnection connection, int status) {
        // onReply runs on the request thread, so the listener is copied here and the header values
        // are held final for the posted lambdas.
        final SessionListener listener = sessionListener;
        final String newType = connection.getHeaderField("X-Token-Type");
        final String newAccess = connection.getHeaderField("X-Access-Token");
        final String newRefresh = connection.getHeaderField("X-Refresh-Token");
        // Only the access token decides whether a renewal happened; the type and refresh token are
        // taken as sent, even when null, and overwrite the stored ones. This runs for every
        // status, so a failing reply can still renew the tokens.
        if (newAccess != null) {
            setTokens(newType, newAccess, newRefresh);
            if (listener != null) {
                deliver(() -> listener.onTokenUpdated(newType, newAccess, newRefresh));
            }
        }
        // Both calls share one posted runnable, so onTokenInvalid always runs directly before
        // onLogout; the stored tokens are not cleared here.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED && listener != null) {
            deliver(() -> {
                listener.onTokenInvalid();
                listener.onLogout();
            });
        }
    }

    // Session and account

    public String loginAsDefault(String deviceId, String androidId, String serial, String oaid, String imei, String versionName, ApiCallback<JSONObject> callback) {
        // A guest login keyed by device identifiers; a null identifier goes into the body as null,
        // and the reply comes back as a raw JSONObject.
        return post("/auth/guest", body("deviceId", deviceId, "androidId", androidId, "serial", serial, "oaid", oaid, "imei", imei, "version", versionName), JSONObject.class, callback);
    }

    public String requestOtp(String accountName, String scene, ApiCallback<String> callback) {
        // requestOtp, requestCode and sendCode post the same body to the same path and differ only
        // in how the reply is converted: String hands on the raw text, Void answers null.
        return post("/auth/code", body("phone", accountName, "scene", scene), String.class, callback);
    }

    public String requestCode(String accountName, String scene, ApiCallback<String> callback) {
        return post("/auth/code", body("phone", accountName, "scene", scene), String.class, callback);
    }

    public String sendCode(String accountName, String scene, ApiCallback<Void> callback) {
        return post("/auth/code", body("phone", accountName, "scene", scene), Void.class, callback);
    }

    public String loginWithPassword(String accountName, String password, ApiCallback<JSONObject> callback) {
        return post("/auth/login", body("phone", accountName, "password", password), JSONObject.class, callback);
    }

    public String loginWithCode(String accountName, String code, ApiCallback<UserInfo> callback) {
        return post("/auth/code-login", body("phone", accountName, "code", code), UserInfo.class, callback);
    }

    public String bindAccount(String accountName, String password, ApiCallback<Void> callback) {
        return post("/auth/bind", body("phone", accountName, "password", password), Void.class, callback);
    }

    public String loginWithWechat(String accountId, String sessionId, ApiCallback<JSONObject> callback) {
        return post("/auth/wechat", body("accountId", accountId, "sessionId", sessionId), JSONObject.class, callback);
    }

    public String refreshToken(ApiCallback<JSONObject> callback) {
        // Sends the refresh token this service holds, as last set by setTokens or by an earlier
        // reply's headers; a null token goes as a null body field.
        return post("/auth/refresh", body("refreshToken", refreshToken), JSONObject.class, callback);
    }

    public String logout(ApiCallback<JSONObject> callback) {
        // With no body the payload is the empty string, which is still encrypted and signed when
        // cipher keys and a secret are set.
        return post("/auth/logout", null, JSONObject.class, callback);
    }

    public String getAuthToken(String userId, String sceneId, long timestampSeconds, ApiCallback<JSONObject> callback) {
        // The caller supplies the time in seconds, and it goes into the body as a JSON number.
        return post("/auth/scene-token", body("userId", userId, "sceneId", sceneId, "timestamp", timestampSeconds), JSONObject.class, callback);
    }

    /**
     * Saves the nickname and answers the updated user (AccountManager.updateNickname).
     */
    public String updateNickname(String nickname, ApiCallback<UserInfo> callback) {
        return post("/user/nickname", body("nickname", nickname), UserInfo.class, callback);
    }

    public String getCurrentUserInfo(ApiCallback<UserInfo> callback) {
        return post("/user/current", null, UserInfo.class, callback);
    }

    /**
     * Saves the content type and sex preference.
     */
    public String savePreference(ContentType contentType, RequestBody sex, ApiCallback<Void> callback) {
        // Gson writes each enum by its constant name, so the body carries the names of contentType
        // and sex as strings.
        return post("/user/preference", body("contentType", contentType, "sex", sex), Void.class, callback);
    }

    public String getAuthSession(ApiCallback<AuthSession> callback) {
        return post("/user/settings", null, AuthSession.class, callback);
    }

    public String getProfile(ApiCallback<Response> callback) {
        // Gson fills Response from the reply's showDescriptionPage, progress and workName fields.
        return post("/user/profile", null, Response.class, callback);
    }

    /**
     * Checks that the session is still valid.
     */
    public String checkSession(ApiCallback<Void> callback) {
        return post("/user/session", null, Void.class, callback);
    }

    /**
     * Uploads the push id (AccountManager.uploadPushId).
     */
    public String uploadPushId(String pushId, ApiCallback<Void> callback) {
        return post("/user/push", body("pushId", pushId), Void.class, callback);
    }

    public String getUserFeatures(ApiCallback<UserFeatures> callback) {
        return post("/user/features", null, UserFeatures.class, callback);
    }

    /**
     * Declared with a raw callback but converts the reply as String, so the callback receives the
     * raw reply text.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public String syncSettings(ApiCallback callback) {
        return post("/user/sync", null, String.class, callback);
    }

    /**
     * The user's orders, newest first (AccountManager.fetchOrders).
     */
    public String getOrders(ApiCallback<UserListResult> callback) {
        // Gson maps the reply onto UserListResult, so the entries are read from data.items; a
        // reply without that path leaves data or items null.
        return post("/user/orders", null, UserListResult.class, callback);
    }

    public String getUserDetail(String id, String currentAccountId, ApiCallback<UserDetail> callback) {
        // currentAccountId goes into the body as accountId, next to the id being looked up.
        return post("/user/detail", body("id", id, "accountId", currentAccountId), UserDetail.class, callback);
    }

    public String getVoiceModel(String accountName, ApiCallback<Role> callback) {
        return post("/user/voice-model", body("account", accountName), Role.class, callback);
    }

    public String getNodeConfig(String currentAccountId, ApiCallback<NodeConfig> callback) {
        return post("/user/nodes", body("accountId", currentAccountId), NodeConfig.class, callback);
    }

    // Stories

    /**
     * The stories with any of the labels.
     */
    public String getAudioList(List<String> labels, ApiCallback<List<Page>> callback) {
        // listOf builds a List<Page> type, so Gson turns a JSON array reply straight into the list
        // the callback gets.
        return post("/story/list", body("labels", labels), listOf(Page.class), callback);
    }

    /**
     * A work's detail by its name (AccountManager.getWorkDetail).
     */
    public String getWorkDetail(String workName, ApiCallback<Subscription> callback) {
        return post("/story/detail", body("workName", workName), Subscription.class, callback);
    }

    /**
     * Adds the work to the favourites (AccountManager.addFavourite).
     */
    public String addFavourite(String workName, ApiCallback<Void> callback) {
        return post("/story/favourite/add", body("workName", workName), Void.class, callback);
    }

    /**
     * Removes the work from the favourites (AccountManager.removeFavourite).
     */
    public String removeFavourite(String workName, ApiCallback<Void> callback) {
        return post("/story/favourite/remove", body("workName", workName), Void.class, callback);
    }

    /**
     * The stories whose name or description holds key and whose labels hold every tag.
     */
    public String searchVoices(int page, int size, String key, int sort, List<String> tags, ApiCallback<VoiceList> callback) {
        // page and size are sent as given, with no range check here; tags go as a JSON array.
        return post("/story/search", body("page", page, "size", size, "key", key, "sort", sort, "tags", tags), VoiceList.class, callback);
    }

    /**
     * The rank.
     */
    public String getRankPage(int page, int size, ApiCallback<List<Page>> callback) {
        return post("/story/rank", body("page", page, "size", size), listOf(Page.class), callback);
    }

    /**
     * The user's favourites.
     */
    public String getCollectionPage(int page, int size, ApiCallback<List<Page>> callback) {
        return post("/story/favourites", body("page", page, "size", size), listOf(Page.class), callback);
    }

    /**
     * The user's chat record: type "3" the last line of each work talked with (history), "1" the
     * lines of the work named key, null the lines holding key.
     */
    public String getChatItems(String type, String order, String key, String page, ApiCallback<List<ChatItem>> callback) {
        // page is a String here, so it goes into the body as a JSON string, not a number.
        return post("/story/history", body("type", type, "order", order, "key", key, "page", page), listOf(ChatItem.class), callback);
    }

    /**
     * The work's role names and avatar URLs as one flat JSON object.
     */
    public String getMapping(String workName, ApiCallback<String> callback) {
        return post("/story/roles", body("workName", workName), String.class, callback);
    }

    /**
     * The next lines of the work's dialogue for the user's "text" in params, as the raw reply
     * {msg, data: {dialogList, pageStatus ...}}.
     */
    public String getDialogs(String workName, Map<String, String> params, ApiCallback<String> callback) {
        // params is nested in the body as one JSON object; the reply is handed on unparsed.
        return post("/dialog", body("workName", workName, "params", params), String.class, callback);
    }

    public String getGenres(ApiCallback<List<Genre>> callback) {
        return post("/story/genres", null, listOf(Genre.class), callback);
    }

    public String getAlbums(ApiCallback<List<Album>> callback) {
        return post("/story/albums", null, listOf(Album.class), callback);
    }

    public String getItemDetail(String id, ApiCallback<ItemDetail> callback) {
        return post("/story/item", body("id", id), ItemDetail.class, callback);
    }

    public String deleteItems(List<String> ids, ApiCallback<Void> callback) {
        // deleteItems and updateItems send the same ids array to different paths and answer
        // nothing.
        return post("/story/items/delete", body("ids", ids), Void.class, callback);
    }

    public String updateItems(List<String> ids, ApiCallback<Void> callback) {
        return post("/story/items/update", body("ids", ids), Void.class, callback);
    }

    // Texts, feedback, awards and ads

    public String getMessageText(String templateId, ApiCallback<MessageText> callback) {
        return post("/text/template", body("id", templateId), MessageText.class, callback);
    }

    public String getNotice(String key, ApiCallback<String> callback) {
        return post("/text/notice", body("key", key), String.class, callback);
    }

    /**
     * One page of the user's feedback (AccountManager.fetchFeedbackPage).
     */
    public String getFeedbackPage(int page, int size, ApiCallback<Scene> callback) {
        return post("/feedback/list", body("page", page, "size", size), Scene.class, callback);
    }

    public String submitReport(String text, String type, String subType, String email, String wechat, String qq, List<String> images, ApiCallback<Void> callback) {
        return post("/feedback/submit", body("text", text, "type", type, "subType", subType, "email", email, "wechat", wechat, "qq", qq, "images", images), Void.class, callback);
    }

    /**
     * Sends the files' bytes (Base64) and answers their ids.
     */
    public String uploadFiles(File[] files, ApiCallback<FileUpload> callback) {
        // Every file is read whole into memory and Base64-encoded before anything is sent, so
        // memory use grows with the total size of the files.
        List<Map<String, Object>> items = new ArrayList<>();
        try {
            for (File file : files) {
                // readAll closes each FileInputStream after reading it; a missing or unreadable
                // file throws IOException here, including from the constructor.
                items.add(body("name", file.getName(), "data", Base64.encodeToString(readAll(new FileInputStream(file)), Base64.NO_WRAP)));
            }
        } catch (final IOException e) {
            // One failing file stops the whole upload: nothing is posted, the error is posted to
            // the main thread, and the empty string comes back in place of a request id. An empty
            // files array skips the loop and posts an empty list.
            deliver(() -> callback.onError(new ApiError("读取文件失败: " + e.getMessage(), "FILE_ERROR", SERVICE_TAG, null)));
            return "";
        }
        return post("/file/upload", body("files", items), FileUpload.class, callback);
    }

    /**
     * The award commands (AccountManager.fetchAwardCommands).
     */
    public String getAwardCommands(String channelId, ApiCallback<List<CharacterInfo>> callback) {
        return post("/award/commands", body("channelId", channelId), listOf(CharacterInfo.class), callback);
    }

    public String getRemoteConfig(ApiCallback<RemoteConfig> callback) {
        return post("/ad/requirement", null, RemoteConfig.class, callback);
    }

    /**
     * The app's own ad notice for a position.
     */
    public String getAdNotice(String path, String position, String workName, String configId, ApiCallback<Notice> callback) {
        // The caller chooses path, and it can be a full URL, because exchange only prefixes paths
        // that do not start with http.
        return post(path, body("position", position, "workName", workName, "configId", configId), Notice.class, callback);
    }

    // Requests the app doesn't send yet

    public String getChatHistory(String templateId, ApiCallback<ChatHistory> callback) {
        return post("/chat/history", body("templateId", templateId), ChatHistory.class, callback);
    }

    public String getTemplateList(ApiCallback<Guide> callback) {
        return post("/guide/templates", null, Guide.class, callback);
    }

    public String getBackground(ApiCallback<Guide> callback) {
        return post("/guide/background", null, Guide.class, callback);
    }

    public String getGuideMessages(ApiCallback<String> callback) {
        return post("/guide/messages", null, String.class, callback);
    }

    public String getGuideConfig(ApiCallback<GuideConfig> callback) {
        return post("/guide/config", null, GuideConfig.class, callback);
    }

    public String getBanner(ApiCallback<Banner> callback) {
        return post("/guide/banner", null, Banner.class, callback);
    }

    public String getPrompt(String projectId, ApiCallback<Prompt> callback) {
        return post("/prompt", body("projectId", projectId), Prompt.class, callback);
    }

    public String getLocalConfig(String projectId, ApiCallback<Prompt> callback) {
        return post("/prompt/local", body("projectId", projectId), Prompt.class, callback);
    }

    public String getPromptList(ApiCallback<String> callback) {
        return post("/prompt/list", null, String.class, callback);
    }

    public String getSpeech(SpeechRequest request, ApiCallback<String> callback) {
        // Gson serializes the whole request object as the body.
        return post("/speech", request, String.class, callback);
    }

    public String getSpeechConfig(String region, ApiCallback<Speech> callback) {
        return post("/speech/config", body("region", region), Speech.class, callback);
    }

    public String getAsrConfig(ApiCallback<String> callback) {
        return post("/asr/config", null, String.class, callback);
    }

    public String getLessonList(ApiCallback<AsrConfig> callback) {
        return post("/asr/lessons", null, AsrConfig.class, callback);
    }

    public String getPageConfig(ApiCallback<PageConfig> callback) {
        return post("/page/config", null, PageConfig.class, callback);
    }

    public String uploadVoice(Upload upload, ApiCallback<String> callback) {
        return post("/voice/upload", upload, String.class, callback);
    }

    public String getContent(ApiCallback<String> callback) {
        return post("/content", null, String.class, callback);
    }

    /**
     * Every method is called on the main thread through deliver, from onReply.
     */
    public interface SessionListener {

        void onTokenInvalid();

        void onTokenUpdated(String tokenType, String accessToken, String refreshToken);

        void onLogout();
    }

    /**
     * Filled by getEndpoint; holds only the audio base URL.
     */
    public static class Endpoint {

        public String audioBaseUrl;
    }

    /**
     * How the story is told: as text only (muted) or by voice.
     */
    public enum ContentType {
        文本, 语音
    }

    /**
     * The reader's sex, which picks the recommended stories.
     */
    public enum RequestBody {
        男, 女, 未知
    }

    /**
     * The user's profile: the current work, whether its description page comes first, and how many
     * turns the user has taken in it.
     */
    public static class Response {

        public boolean showDescriptionPage;
        public int progress;
        public String workName;

        public Response(boolean showDescriptionPage, int progress, String workName) {
            this.showDescriptionPage = showDescriptionPage;
            this.progress = progress;
            this.workName = workName;
        }
    }

    public static class UserListResult {

        public Data data;

        public static class Data {

            public List<UserEntry> items;
        }
    }
}
