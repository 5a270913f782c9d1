/*
 * Runs HTTP requests for its subclasses. send queues each request on a shared thread pool;
 * exchange builds and signs the connection, encrypts the body when keys are set, reads the whole
 * reply, lets onReply inspect it, then decrypts it and converts it to the requested type. Every
 * outcome, thrown exceptions included, reaches the callback exactly once through deliver on the
 * main thread. setServer, setChannel and setCipherKeys must run before the first request, or the
 * URL starts with null and the headers are missing.
 */
package app.account;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.api.ApiError;
import core.base.tool.util.ThreadUtils;

/**
 * One backend service over HTTP, set up by AccountManager.init. Every request carries the channel
 * id, the version, the session's tokens and user id, and an HMAC-SHA256 of its id and body made
 * with the channel secret. With cipher keys, bodies go out AES/CBC encrypted with the encrypt
 * key/iv (Base64) and replies marked "X-Cipher" are decrypted with the decrypt key/iv. Requests
 * run on a background thread; callbacks come on the main thread. An HTTP error's JSON
 * {code, message} becomes the ApiError.
 */
public class ServiceClient {

    static final String SERVICE_TAG = "QiWuService";

    /**
     * Shared by all instances; a cached pool adds a thread for each concurrent request, so replies
     * and callbacks can arrive in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Static, so ids are unique across all service instances in the process, starting at 1.
     */
    private static final AtomicLong REQUEST_IDS = new AtomicLong();

    private final Gson gson = new Gson();
    /**
     * These are set on the caller's thread and read on pool threads; each field is read separately
     * when a request is built.
     */
    protected volatile String baseUrl;
    private volatile String channelId;
    private volatile String secret;
    private volatile String versionName;
    private volatile String decryptKey;
    private volatile String decryptIv;
    private volatile String encryptKey;
    private volatile String encryptIv;
    protected volatile String tokenType;
    protected volatile String accessToken;
    protected volatile String refreshToken;
    protected volatile String userId;

    public void setChannel(String channelId, String secret, String versionName) {
        this.channelId = channelId;
        this.secret = secret;
        this.versionName = versionName;
    }

    public void setCipherKeys(String decryptKey, String decryptIv, String encryptKey, String encryptIv) {
        this.decryptKey = decryptKey;
        this.decryptIv = decryptIv;
        this.encryptKey = encryptKey;
        this.encryptIv = encryptIv;
    }

    public void setServer(String schema, String host, String port) {
        baseUrl = schema + "://" + host + ":" + port;
    }

    /**
     * Sends body (a String as is, anything else as JSON) to url (a path on the server or a full
     * URL) and returns the request id.
     */
    public <T> String request(String method, String url, Map<String, ?> headers, Object body, Class<T> type, ApiCallback<T> callback) {
        return send(method, url, headers, body, type, callback);
    }

    protected <T> String post(String path, Object body, Type type, ApiCallback<T> callback) {
        return send("POST", path, new HashMap<String, Object>(), body, type, callback);
    }

    /**
     * A JSON object body from key, value, key, value ...
     */
    protected static Map<String, Object> body(Object... pairs) {
        // LinkedHashMap keeps the argument order, so the JSON, and with it the signed text,
        // follows that order. An odd number of arguments throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    protected static Type listOf(Class<?> type) {
        // Builds List<type> at run time, so Gson can fill a typed list from a JSON array.
        return TypeToken.getParameterized(List.class, type).getType();
    }

    protected <T> String send(final String method, final String url, final Map<String, ?> headers, final Object body, final Type type, final ApiCallback<T> callback) {
        // The id is taken before queuing, so the caller holds it before any reply; it is also the
        // X-Request-Id header and the first part of the signed text.
        final String requestId = String.valueOf(REQUEST_IDS.incrementAndGet());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = exchange(requestId, method, url, headers, body, type);
                    deliver(() -> callback.onSuccess(result));
                } catch (final ServiceException e) {
                    // A ServiceException carries the server's own code and message. Every other
                    // failure, such as a timeout, a bad URL, a non-JSON error body or a cipher
                    // error, becomes NETWORK_ERROR with the exception's message.
                    deliver(() -> callback.onError(e.error));
                } catch (final Exception e) {
                    deliver(() -> callback.onError(new ApiError("网络请求失败: " + e.getMessage(), "NETWORK_ERROR", SERVICE_TAG, null)));
                }
            }
        });
        return requestId;
    }

    /**
     * Called on the request thread with every reply before it is handed on.
     */
    protected void onReply(HttpURLConnection connection, int status) {
    }

    protected static void deliver(Runnable runnable) {
        // Posts to the main handler; posts from one thread run in order, so onReply's posts come
        // before the request's own callback.
        ThreadUtils.getMainHandler().post(runnable);
    }

    @SuppressWarnings("unchecked")
    private <T> T exchange(String requestId, String method, String url, Map<String, ?> headers, Object body, Type type) throws Exception {
        // Anything starting with http, https included, is used as given; everything else is
        // appended to baseUrl.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("http") ? url : baseUrl + url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(method);
        // null becomes the empty string, a String is sent unchanged, and anything else is
        // serialized by Gson.
        String text = body == null ? "" : body instanceof String ? (String) body : gson.toJson(body);
        // GET requests are never encrypted, even with keys set, since no body is written for them.
        boolean cipher = !TextUtils.isEmpty(encryptKey) && !"GET".equals(method);
        String payload = cipher ? crypt(Cipher.ENCRYPT_MODE, encryptKey, encryptIv, text) : text;
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("X-Request-Id", requestId);
        setHeader(connection, "X-Channel-Id", channelId);
        setHeader(connection, "X-Version", versionName);
        // The HMAC covers the request id followed by the payload as sent, which is the ciphertext
        // when encrypting; id 7 with payload {"a":1} signs the text 7{"a":1}.
        setHeader(connection, "X-Sign", TextUtils.isEmpty(secret) ? null : sign(secret, requestId + payload));
        setHeader(connection, "X-Cipher", cipher ? "AES" : null);
        setHeader(connection, "Authorization", accessToken == null ? null : tokenType + " " + accessToken);
        setHeader(connection, "X-Refresh-Token", refreshToken);
        setHeader(connection, "X-User-Id", userId);
        // Caller headers go last and so replace defaults of the same name; a null value is sent as
        // the text null.
        for (Map.Entry<String, ?> header : headers.entrySet()) {
            setHeader(connection, header.getKey(), String.valueOf(header.getValue()));
        }
        if (!"GET".equals(method)) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Error replies are read from the error stream, which can be null; readAll then gives an
        // empty array, and parsing that as JSON below ends in the generic network error.
        byte[] raw = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
        // Called before decryption and conversion, so it sees every reply, failing ones included.
        onReply(connection, status);
        // Stream replies skip decryption and conversion; the raw bytes are wrapped whole.
        if (type == AccountManager.StreamHolder.class && status < 400) {
            return (T) new AccountManager.StreamHolder(new ByteArrayInputStream(raw), raw.length);
        }
        String reply = new String(raw, StandardCharsets.UTF_8);
        // Decryption follows the reply's own header, whether or not this request was encrypted,
        // and comes before the error check, so encrypted error bodies are read too.
        if ("AES".equals(connection.getHeaderField("X-Cipher"))) {
            reply = crypt(Cipher.DECRYPT_MODE, decryptKey, decryptIv, reply);
        }
        if (status >= 400) {
            JSONObject error = new JSONObject(reply);
            throw new ServiceException(new ApiError(error.optString("message"), error.optString("code"), SERVICE_TAG, null));
        }
        return convert(reply, type);
    }

    @SuppressWarnings("unchecked")
    private <T> T convert(String reply, Type type) throws JSONException {
        // Void yields null whatever the body holds; String and JSONObject bypass Gson; any other
        // Type, listOf results included, goes through Gson.
        if (type == Void.class) {
            return null;
        } else if (type == String.class) {
            return (T) reply;
        } else if (type == JSONObject.class) {
            return (T) new JSONObject(reply);
        }
        return gson.fromJson(reply, type);
    }

    private static void setHeader(HttpURLConnection connection, String name, String value) {
        if (value != null) {
            connection.setRequestProperty(name, value);
        }
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return out.toByteArray();
    }

    private static String sign(String secret, String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            // Two lowercase hex digits per byte, so the signature is always 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String crypt(int mode, String key, String iv, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are the UTF-8 bytes of the strings, so the key must encode to 16, 24 or 32
        // bytes and the IV to 16; otherwise init throws, and the request fails as a network error.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            // Ciphertext is Base64 without line breaks, and decryption expects the same form.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * Lets exchange carry a server ApiError out unchanged, so send can tell it apart from other
     * failures.
     */
    private static class ServiceException extends Exception {

        final ApiError error;

        ServiceException(ApiError error) {
            super(error.getMessage());
            this.error = error;
        }
    }
}
