/*
 * Holds the details of a failed request. Only the message can change after construction, through
 * setMessage; code, source and subCode are fixed. toString joins all four fields, and null ones
 * print as "null".
 */
package app.api;

/**
 * A failed request: the message to show, the error code, where it came from and the server's
 * sub-code (its retcode).
 */
public class ApiError {

    /**
     * Not final, because it is the only field setMessage may replace.
     */
    private String message;
    private final String code;
    private final String source;
    private final String subCode;

    public ApiError(String message, String code, String source, String subCode) {
        this.message = message;
        this.code = code;
        this.source = source;
        this.subCode = subCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getSource() {
        return source;
    }

    public String getSubCode() {
        return subCode;
    }

    @Override
    public String toString() {
        return "ApiError{message=" + message + ", code=" + code + ", source=" + source + ", subCode=" + subCode + "}";
    }
}
