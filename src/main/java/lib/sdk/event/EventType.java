/*
 * String constants naming abilities and events. Each event is prefixed with its ability and a dot,
 * except error, which every ability posts under the same name. EventBus uses the ability names as
 * keys both for actions and for ability listeners.
 */
package lib.sdk.event;

/**
 * Names on the action bus: the abilities actions register under, the events the engine sends to
 * an action, and the events actions post back.
 */
public final class EventType {

    // abilities
    public static final String ASR = "asr";
    public static final String PLAY = "play";
    public static final String RECORD = "record";
    public static final String NLU = "nlu";
    public static final String TTS = "tts";
    /**
     * VoiceWakeUpManager listens under this ability and sends START_WAKEUP to it.
     */
    public static final String WAKEUP = "wakeup";

    // to the speech recogniser
    public static final String START = "asr.start";
    public static final String SUB = "asr.sub";
    public static final String STOP = "asr.stop";
    public static final String EXTERNAL_AUDIO_STREAM = "asr.external_audio_stream";
    // to the player
    public static final String SET_URL = "play.set_url";
    public static final String START_PLAY = "play.start";
    public static final String PAUSE = "play.pause";
    public static final String STOP_PLAY = "play.stop";
    public static final String SEEK_TO = "play.seek_to";
    // to the microphone
    public static final String START_RECORD = "record.start";
    public static final String STOP_RECORD = "record.stop";
    public static final String AUDIO_STREAM = "record.audio_stream";
    // to the understanding
    public static final String START_UNDERSTAND = "nlu.start";
    public static final String STOP_UNDERSTAND = "nlu.stop";
    // to the synthesiser
    public static final String START_SYNTHESIS = "tts.start";
    public static final String STOP_SYNTHESIS = "tts.stop";
    // to the wake-word detector
    public static final String START_WAKEUP = "wakeup.start";
    public static final String STOP_WAKEUP = "wakeup.stop";
    public static final String WAKEUP_EXTERNAL_AUDIO_STREAM = "wakeup.external_audio_stream";

    // posted back
    public static final String ERROR = "error";
    /**
     * These recogniser events share the asr prefix with the commands sent to the recogniser, so
     * the prefix alone does not tell which way an event travels.
     */
    public static final String RESULT = "asr.result";
    public static final String BEGIN = "asr.begin";
    public static final String END = "asr.end";
    public static final String PARTIAL = "asr.partial";
    public static final String VOLUME = "asr.volume";
    public static final String STATE_CHANGED = "play.state_changed";
    public static final String PREPARED = "play.prepared";
    public static final String BUFFERING_PROGRESS = "play.buffering_progress";
    public static final String PLAYING_PROGRESS = "play.playing_progress";
    public static final String PLAY_BEGIN = "play.begin";
    public static final String PLAY_COMPLETE = "play.complete";
    public static final String UNDERSTAND_RESULT = "nlu.result";
    public static final String SYNTHESIS_RESULT = "tts.result";
    /**
     * VoiceWakeUpManager casts this event's data to the heard text and passes it to its listeners.
     */
    public static final String WAKE = "wakeup.wake";

    /**
     * Private: the class only holds constants.
     */
    private EventType() {
    }
}
