/*
 * Each request to the bus (understanding, synthesis, recognition) is opened with its own
 * signature. The matching field holds the one still current, so replies to requests that were
 * cancelled or replaced are dropped. A turn is a copy of the reply's lines played by index:
 * playLine starts a line, and a finished or failed play or a failed synthesis calls nextLine. The
 * turn ends with onPlayEnd or onPlayInterrupted, or is dropped by stopDialogue. Sending a line,
 * starting to listen and stopping all cancel what is under way first.
 */
package core.sdk.voice;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ApiError;
import app.api.DialogLine;
import app.api.DialogResult;
import core.base.tool.util.ThreadUtils;
import lib.sdk.action.EventBus;
import lib.sdk.event.EventType;

/**
 * The dialogue engine. A line (typed, or heard by the recogniser) goes to the NLU action with the
 * current story; the reply goes to an interceptor when one was given, otherwise to the
 * DialogueListeners, and its lines are then played one after another (the line's audio, or what
 * the synthesiser makes of its text). The turn being played is kept so a screen can restore the
 * lines not shown yet. Everything is driven through EventBus; call it, and it calls back, on the
 * main thread.
 */
public class AnalyticsTracker {

    /**
     * The slot that carries the current story to the NLU action.
     */
    public static final String STORY_SLOT = "workName";

    /**
     * Listening is cancelled with onTimeout when no speech begins within these 8000 ms; once
     * speech begins, no limit applies.
     */
    private static final long LISTEN_TIMEOUT_MS = 8000;

    public enum ResultType {
        NLU_RESULT
    }

    public interface ResultInterceptor {
        InterceptResult intercept(ResultType type, Map<ResultType, Object> data);
    }

    /**
     * Whether the interceptor took the reply; if not, it is played as usual.
     */
    public static class InterceptResult {
        private final boolean intercepted;

        public InterceptResult(boolean intercepted) {
            this.intercepted = intercepted;
        }

        public boolean isIntercepted() {
            return intercepted;
        }
    }

    /**
     * Options of a silent send (none yet).
     */
    public static class SendOptions {
    }

    public interface DialogueListener {
        void onSpeakerChanged(List<DialogLine> lines, int index);

        void onAsrCancelled();

        void onFailed(ApiError error);

        void onPartialText(String text);

        void onPlayBegin(List<DialogLine> lines);

        void onListenBegin();

        void onPlayEnd(List<DialogLine> lines);

        void onIdle();

        void onPlayInterrupted(List<DialogLine> lines, int index);

        void onTimeout();

        void onAsrBegin();

        void onAsrResult(String text);

        void onAsrError(ApiError error);

        void onResponse(DialogResult result);

        void onUnderstandBegin();

        void onVolumeChanged(int volume);
    }

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private final EventBus bus = EventBus.getInstance();
    /**
     * Copy-on-write, so listeners may add or remove themselves from inside a callback; each loop
     * works on a snapshot.
     */
    private final List<DialogueListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Slots for the next request only: send copies them and then clears them.
     */
    private final Map<String, String> sessionParams = new HashMap<>();
    private String storyName;

    /**
     * The signature of the request of each kind still current, or null when there is none;
     * listeners compare their own signature to these and ignore events once they differ.
     */
    private String nluSignature;
    private String asrSignature;
    private String ttsSignature;
    /**
     * Set when the recogniser reports the start of speech; it keeps the listen timeout from
     * cancelling.
     */
    private boolean heardSpeech;
    private final Runnable listenTimeout = new Runnable() {
        @Override
        public void run() {
            if (asrSignature != null && !heardSpeech) {
                cancelListening();
                for (DialogueListener l : listeners) {
                    l.onTimeout();
                }
            }
        }
    };

    // the turn being played
    private List<DialogLine> dialogueLines;
    /**
     * Index of the line last started, -1 outside a turn.
     */
    private int playIndex = -1;
    /**
     * True from the first line of a turn until it ends, is stopped or is dropped; pause leaves it
     * true.
     */
    private boolean playing;
    /**
     * True only while the player is running a line of this turn, so player events at other times
     * are ignored.
     */
    private boolean awaitingAudio;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    private AnalyticsTracker() {
        bus.addListener(EventType.PLAY, new EventBus.Listener() {
            @Override
            public void onEvent(String event, Object data) {
                // Both a finished line and a player error move on to the next line, so a line that
                // cannot play is skipped.
                if (awaitingAudio && (EventType.PLAY_COMPLETE.equals(event) || EventType.ERROR.equals(event))) {
                    awaitingAudio = false;
                    nextLine();
                }
            }
        });
    }

    public void addDialogueListener(DialogueListener listener) {
        // A listener added twice is kept once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDialogueListener(DialogueListener listener) {
        listeners.remove(listener);
    }

    /**
     * The story the next lines are said in.
     */
    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }

    /**
     * These slots go with the next request only.
     */
    public void updateSessionParams(Map<String, String> params) {
        sessionParams.putAll(params);
    }

    public void sendText(String text) {
        send(text, null);
    }

    public void sendTextSilently(String text, ResultInterceptor interceptor, SendOptions options) {
        send(text, interceptor);
    }

    private void send(String text, final ResultInterceptor interceptor) {
        // Listening, a pending understanding and a turn being played are all ended first; their
        // listeners hear onAsrCancelled and onPlayInterrupted as usual.
        cancelListening();
        cancelUnderstanding();
        if (playing) {
            stopPlaying();
        }
        // A silent send does not announce the start of understanding, but its errors still reach
        // the listeners.
        if (interceptor == null) {
            for (DialogueListener l : listeners) {
                l.onUnderstandBegin();
            }
        }
        // The story is put in after the session slots, so it wins over a session slot of the same
        // name: a session workName of a with story b sends b.
        Map<String, String> slots = new HashMap<>(sessionParams);
        sessionParams.clear();
        if (storyName != null) {
            slots.put(STORY_SLOT, storyName);
        }
        // The listener needs its own signature, known only once open returns, so it reads it from
        // this one-element array.
        final String[] signature = new String[1];
        signature[0] = bus.open(new EventBus.Listener() {
            @Override
            public void onEvent(String event, Object data) {
                if (!signature[0].equals(nluSignature)) {
                    return;
                }
                // The first event for the current request ends it, whatever its type, so a send
                // made from a callback starts a fresh request.
                nluSignature = null;
                if (EventType.UNDERSTAND_RESULT.equals(event)) {
                    onUnderstood((DialogResult) data, interceptor);
                } else if (EventType.ERROR.equals(event)) {
                    for (DialogueListener l : listeners) {
                        l.onFailed((ApiError) data);
                    }
                }
            }
        });
        nluSignature = signature[0];
        // The request carries the text and the slot map together in an Object array.
        bus.send(EventType.NLU, EventType.START_UNDERSTAND, new Object[]{text, slots}, nluSignature);
    }

    private void onUnderstood(DialogResult result, ResultInterceptor interceptor) {
        if (interceptor != null) {
            Map<ResultType, Object> data = new HashMap<>();
            data.put(ResultType.NLU_RESULT, result);
            InterceptResult taken = interceptor.intercept(ResultType.NLU_RESULT, data);
            // A null answer, or one not intercepted, lets the reply go on as for a normal send:
            // onResponse first, then playback.
            if (taken != null && taken.isIntercepted()) {
                return;
            }
        }
        for (DialogueListener l : listeners) {
            l.onResponse(result);
        }
        play(result.getLines());
    }

    private void cancelUnderstanding() {
        if (nluSignature != null) {
            // The listener is closed before the stop is sent, so nothing the stop brings back
            // reaches it.
            bus.close(nluSignature);
            bus.send(EventType.NLU, EventType.STOP_UNDERSTAND, null, nluSignature);
            nluSignature = null;
        }
    }

    // Playback

    private void play(List<DialogLine> lines) {
        // The turn is a copy of the reply's lines, and a null list counts as empty.
        List<DialogLine> turn = lines == null ? new ArrayList<DialogLine>() : new ArrayList<>(lines);
        for (DialogueListener l : listeners) {
            l.onPlayBegin(turn);
        }
        // An empty turn begins and ends at once and is never kept, so hasUnfinishedDialogue stays
        // false.
        if (turn.isEmpty()) {
            for (DialogueListener l : listeners) {
                l.onPlayEnd(turn);
            }
            return;
        }
        dialogueLines = turn;
        playing = true;
        playLine(0);
    }

    private void playLine(int index) {
        // The index and the speaker change go out before the line starts. A listener that stops
        // the turn in onSpeakerChanged clears playing, and the line is then not started.
        playIndex = index;
        for (DialogueListener l : listeners) {
            l.onSpeakerChanged(dialogueLines, index);
        }
        if (!playing) {
            return;
        }
        DialogLine line = dialogueLines.get(index);
        // A line with its own audio URL plays it; otherwise its text is synthesised first and the
        // resulting URL is played.
        if (!TextUtils.isEmpty(line.getAudioUrl())) {
            startAudio(line.getAudioUrl());
            return;
        }
        final String[] signature = new String[1];
        signature[0] = bus.open(new EventBus.Listener() {
            @Override
            public void onEvent(String event, Object data) {
                if (!signature[0].equals(ttsSignature)) {
                    return;
                }
                ttsSignature = null;
                if (EventType.SYNTHESIS_RESULT.equals(event)) {
                    startAudio((String) data);
                } else {
                    // Any other synthesis event, such as an error, skips the line.
                    nextLine();
                }
            }
        });
        ttsSignature = signature[0];
        bus.send(EventType.TTS, EventType.START_SYNTHESIS, line.getContent(), ttsSignature);
    }

    private void startAudio(String url) {
        // Set before the player starts, so its completion counts however soon it comes.
        awaitingAudio = true;
        bus.send(EventType.PLAY, EventType.SET_URL, url, null);
        bus.send(EventType.PLAY, EventType.START_PLAY, null, null);
    }

    private void nextLine() {
        if (!playing) {
            return;
        }
        // With three lines, playIndex 2 gives 3, which is not below 3, so the turn ends.
        if (playIndex + 1 < dialogueLines.size()) {
            playLine(playIndex + 1);
        } else {
            List<DialogLine> lines = dialogueLines;
            // The turn is cleared before onPlayEnd, so listeners see no unfinished turn and may
            // start a new one from the callback.
            clearTurn();
            for (DialogueListener l : listeners) {
                l.onPlayEnd(lines);
            }
        }
    }

    private void stopAudio() {
        stopAudio(EventType.STOP_PLAY);
    }

    /**
     * Ends the synthesis under way and sends the player the given event (stop or pause).
     */
    private void stopAudio(String playEvent) {
        // The synthesis listener is closed before the stop, so its reply can neither start audio
        // nor move the turn.
        if (ttsSignature != null) {
            bus.close(ttsSignature);
            bus.send(EventType.TTS, EventType.STOP_SYNTHESIS, null, ttsSignature);
            ttsSignature = null;
        }
        // The player is addressed only when this turn's audio is playing; clearing awaitingAudio
        // keeps its later events from moving the turn.
        if (awaitingAudio) {
            awaitingAudio = false;
            bus.send(EventType.PLAY, playEvent, null, null);
        }
    }

    private void clearTurn() {
        playing = false;
        dialogueLines = null;
        playIndex = -1;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Stops listening, or stops the turn being played; its listeners then get the lines and the
     * index of the last one shown.
     */
    public void stopPlaying() {
        cancelListening();
        if (!playing) {
            return;
        }
        stopAudio();
        // Lines and index are read before clearTurn, which nulls them.
        List<DialogLine> lines = dialogueLines;
        int index = playIndex;
        clearTurn();
        for (DialogueListener l : listeners) {
            l.onPlayInterrupted(lines, index);
        }
    }

    /**
     * Goes on to the next line of the turn.
     */
    public void skipPlaying() {
        if (playing) {
            // On the last line this ends the turn with onPlayEnd. After pause, playing is still
            // true, so this goes on from the next line.
            stopAudio();
            nextLine();
        }
    }

    /**
     * Stops listening and holds the turn where it is; it stays unfinished until stopDialogue or
     * the next line sent.
     */
    public void pause() {
        cancelListening();
        // Sends PAUSE rather than STOP and keeps dialogueLines and playIndex for getDialogueLines
        // and getPlayIndex. Nothing moves the turn on until skipPlaying, stopPlaying, stopDialogue
        // or a new send.
        stopAudio(EventType.PAUSE);
    }

    /**
     * Drops whatever is going on (understanding, listening, the turn) without telling more than
     * onIdle.
     */
    public void stopDialogue() {
        cancelUnderstanding();
        cancelListening();
        stopAudio();
        clearTurn();
        for (DialogueListener l : listeners) {
            l.onIdle();
        }
    }

    public boolean hasUnfinishedDialogue() {
        return dialogueLines != null;
    }

    public List<DialogLine> getDialogueLines() {
        // Returns the turn's own list, not a copy, or an empty list when no turn is kept.
        return dialogueLines == null ? Collections.<DialogLine>emptyList() : dialogueLines;
    }

    /**
     * The index of the last line shown of the unfinished turn (-1 when none).
     */
    public int getPlayIndex() {
        return playIndex;
    }

    // Listening

    public void startListening() {
        // A second call while listening does nothing; a turn being played is interrupted first.
        if (asrSignature != null) {
            return;
        }
        if (playing) {
            stopPlaying();
        }
        heardSpeech = false;
        final String[] signature = new String[1];
        signature[0] = bus.open(new EventBus.Listener() {
            @Override
            public void onEvent(String event, Object data) {
                if (signature[0].equals(asrSignature)) {
                    onAsrEvent(event, data);
                }
            }
        });
        asrSignature = signature[0];
        for (DialogueListener l : listeners) {
            l.onListenBegin();
        }
        // The timeout is armed before the recogniser starts; the start of speech, stopListening
        // and every end of listening remove it.
        ThreadUtils.getMainHandler().postDelayed(listenTimeout, LISTEN_TIMEOUT_MS);
        bus.send(EventType.ASR, EventType.START, null, asrSignature);
    }

    /**
     * Ends listening; what was heard so far is the result.
     */
    public void stopListening() {
        if (asrSignature != null) {
            ThreadUtils.getMainHandler().removeCallbacks(listenTimeout);
            // SUB keeps the signature, so the recogniser's final RESULT or ERROR still comes
            // through onAsrEvent.
            bus.send(EventType.ASR, EventType.SUB, null, asrSignature);
        }
    }

    /**
     * Ends listening without a result; the listeners hear it as a cancel.
     */
    private void cancelListening() {
        if (asrSignature != null) {
            ThreadUtils.getMainHandler().removeCallbacks(listenTimeout);
            // The listener is closed before STOP, so nothing the stop brings back is taken as a
            // result.
            bus.close(asrSignature);
            bus.send(EventType.ASR, EventType.STOP, null, asrSignature);
            asrSignature = null;
            for (DialogueListener l : listeners) {
                l.onAsrCancelled();
            }
        }
    }

    private void onAsrEvent(String event, Object data) {
        if (EventType.BEGIN.equals(event)) {
            heardSpeech = true;
            ThreadUtils.getMainHandler().removeCallbacks(listenTimeout);
            for (DialogueListener l : listeners) {
                l.onAsrBegin();
            }
        } else if (EventType.PARTIAL.equals(event)) {
            String text = textOf(data);
            for (DialogueListener l : listeners) {
                l.onPartialText(text);
            }
        } else if (EventType.VOLUME.equals(event)) {
            for (DialogueListener l : listeners) {
                // VOLUME data must be an Integer.
                l.onVolumeChanged((Integer) data);
            }
        } else if (EventType.RESULT.equals(event)) {
            // Listening is ended before sendText, because send cancels listening, which would
            // otherwise send STOP and tell onAsrCancelled after the result.
            endListening();
            String text = textOf(data);
            // Text that is empty or only spaces counts as cancelled, and nothing is sent.
            if (TextUtils.isEmpty(text.trim())) {
                for (DialogueListener l : listeners) {
                    l.onAsrCancelled();
                }
            } else {
                for (DialogueListener l : listeners) {
                    l.onAsrResult(text);
                }
                sendText(text);
            }
        } else if (EventType.ERROR.equals(event)) {
            endListening();
            for (DialogueListener l : listeners) {
                l.onAsrError((ApiError) data);
            }
        }
    }

    /**
     * Unlike cancelListening, this neither closes the listener nor tells anyone; the caller
     * reports the result or error.
     */
    private void endListening() {
        ThreadUtils.getMainHandler().removeCallbacks(listenTimeout);
        asrSignature = null;
    }

    private static String textOf(Object json) {
        try {
            // The data is a JSON string: {"text":"hi"} gives hi, while a missing text field or
            // malformed JSON gives an empty string.
            return new JSONObject((String) json).optString("text");
        } catch (JSONException e) {
            return "";
        }
    }
}
