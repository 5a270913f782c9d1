package lib.app.base.chat.view;

/**
 * 页面通过 getService 取到的语音服务：朗读文字、播放音频。
 */
public interface VoiceService {

    /** Reads the text aloud. */
    void speak(String text);

    /** Plays the audio at the url. */
    void play(String url);
}
