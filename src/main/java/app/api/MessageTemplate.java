/*
 * Write-only holder here: text and voiceUrl can be set, but neither has a getter.
 */
package app.api;

/**
 * A guide message: its text and the URL of its voice.
 */
public class MessageTemplate {

    private String text;
    private String voiceUrl;

    public void setText(String text) {
        this.text = text;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }
}
