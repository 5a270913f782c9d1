/*
 * Immutable dialogue line whose type is meant to be TYPE_NPC, TYPE_USER or TYPE_SYSTEM. The
 * constructor stores every value as given and checks none of them, so any int passes through as
 * the type.
 */
package app.api;

/**
 * One line of a story dialogue. The action is the line's voice key: a spoken last line lets the
 * chat go on listening for the answer. The speaker is the NPC's name, or the user id for the
 * user's own lines.
 */
public class DialogLine {

    public static final int TYPE_NPC = 0;
    public static final int TYPE_USER = 1;
    public static final int TYPE_SYSTEM = 2;

    private final String content;
    private final String action;
    /**
     * Where the line's audio comes from. It is kept apart from action, which is the voice key.
     */
    private final String audioUrl;
    private final int type;
    private final String speaker;

    public DialogLine(String content, String action, String audioUrl, int type, String speaker) {
        this.content = content;
        this.action = action;
        this.audioUrl = audioUrl;
        this.type = type;
        this.speaker = speaker;
    }

    public String getContent() {
        return content;
    }

    public String getAction() {
        return action;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getType() {
        return type;
    }

    public String getSpeaker() {
        return speaker;
    }
}
