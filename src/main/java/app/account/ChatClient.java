/*
 * Sends a chat request that asks for an event stream, going through the shared account service,
 * and splits the reply into its data lines. The whole reply is read before the callback runs, so
 * the caller gets all chunks at once on the main thread rather than one by one.
 */
package app.account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiError;

/**
 * Streamed chat replies. It goes through the account's ApiService, so it uses that service's
 * server, channel, keys and session; the reply's event-stream lines ("data: ...") come back as a
 * list, in order.
 */
public class ChatClient {

    public String streamChat(String text, String sessionId, int type, int chunkType, String config, String path, final ApiCallback<List<String>> callback) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("Accept", "text/event-stream");
        Map<String, Object> body = ServiceClient.body("text", text, "sessionId", sessionId, "type", type, "chunkType", chunkType, "config", config);
        return AccountManager.getInstance().getService().request("POST", path, headers, body, String.class, new ApiCallback<String>() {
            @Override
            public void onSuccess(String reply) {
                List<String> chunks = new ArrayList<>();
                // Keeps only lines that start with data:, dropping event, id and blank lines;
                // "data: hi\n\ndata: ok" yields ["hi", "ok"], and trim also strips a trailing
                // carriage return.
                for (String line : reply.split("\n")) {
                    if (line.startsWith("data:")) {
                        chunks.add(line.substring(5).trim());
                    }
                }
                callback.onSuccess(chunks);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }
}
