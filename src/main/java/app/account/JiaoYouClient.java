/*
 * Calls a second backend through the shared ServiceClient machinery, so it signs, encrypts and
 * delivers to the main thread as ApiService does, but with its own server, channel and keys.
 * Besides JSON posts, it offers a raw GET download and a form post to any URL.
 */
package app.account;

import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.data.model.Voice;

/**
 * The JiaoYou service, with its own server, channel and keys from AccountManager.init.
 */
public class JiaoYouClient extends ServiceClient {

    public String getTags(String key, ApiCallback<List<String>> callback) {
        return post("/jiaoyou/tags", body("key", key), listOf(String.class), callback);
    }

    public String getModelConfig(String accountId, String npcModel, String voiceKey, ApiCallback<Voice> callback) {
        return post("/jiaoyou/model", body("accountId", accountId, "npcModel", npcModel, "voiceKey", voiceKey), Voice.class, callback);
    }

    /**
     * Fetches url whole and hands it on as a stream with its length.
     */
    public String downloadFile(String url, long filePackageId, ApiCallback<AccountManager.StreamHolder> callback) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("X-File-Package", filePackageId);
        // A GET writes no body and is never encrypted; exchange buffers the whole reply into a
        // StreamHolder, while a status of 400 or above becomes an ApiError instead.
        return send("GET", url, headers, null, AccountManager.StreamHolder.class, callback);
    }

    /**
     * Posts item form-encoded to url.
     */
    public String postForm(String accountId, Map<String, String> item, String url, ApiCallback<String> callback) {
        // accountId comes first, then item's entries in iteration order, each percent-encoded by
        // Uri.Builder, giving accountId=a&k=v.
        Uri.Builder form = new Uri.Builder().appendQueryParameter("accountId", accountId);
        for (Map.Entry<String, String> field : item.entrySet()) {
            form.appendQueryParameter(field.getKey(), field.getValue());
        }
        Map<String, Object> headers = new HashMap<>();
        // Caller headers are set after the defaults, so this replaces the JSON content type; the
        // encoded query is sent as the body unchanged, though it is still encrypted when an
        // encrypt key is set.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return send("POST", url, headers, form.build().getEncodedQuery(), String.class, callback);
    }
}
