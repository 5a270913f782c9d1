/*
 * Read-only holder of one text the server keeps, read through getContent.
 */
package app.api.data.model;

/**
 * A text the server keeps by id, such as the user and privacy agreements.
 */
public class MessageText {

    private String content;

    public String getContent() {
        return content;
    }
}
