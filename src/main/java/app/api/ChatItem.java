/*
 * Read-only record of one chat line, with getters only. time is in milliseconds and is kept as a
 * long.
 */
package app.api;

/**
 * One line of the user's chat record: the work, who spoke, what was said and when (ms).
 */
public class ChatItem {

    private String workName;
    private String speaker;
    private String content;
    private long time;

    public String getWorkName() {
        return workName;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
