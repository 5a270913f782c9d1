/*
 * Read-only view of the session's saved content type and token; no setter or constructor here sets
 * either one.
 */
package app.api;

/**
 * The saved settings of the session: the chosen content type (an ApiService.ContentType name,
 * null before one is chosen) and the session's token.
 */
public class AuthSession {

    private String contentType;
    private String token;

    public String getContentType() {
        return contentType;
    }

    public String getToken() {
        return token;
    }
}
