/*
 * Stand-in for the speech recogniser. It takes a stream from the microphone action and
 * "recognises" the first utterance that comes on it: speech begins, the text grows word by word
 * (partials, with a volume), speech ends and the text is the result. Submitting before anything
 * was said gives an empty result; stopping drops the session without one.
 */
package device;

import com.dravavio.abstractaction.ASRAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.api.ApiError;
import lib.sdk.action.EventBus;
import lib.sdk.event.EventType;

public class SpeechRecognizer extends ASRAction {

    private Microphone.AudioLine line;
    private String signature;

    @Override
    public synchronized void start(final String signature) {
        stop();
        EventBus bus = EventBus.getInstance();
        bus.send(EventType.RECORD, EventType.START_RECORD, null, null);
        final InputStream audio = (InputStream) bus.send(EventType.RECORD, EventType.AUDIO_STREAM, null, null);
        if (!(audio instanceof Microphone.AudioLine)) {
            dispatchOnRecognizeError(signature, new ApiError("麦克风不可用", "-1", getName(), null));
            return;
        }
        this.signature = signature;
        this.line = (Microphone.AudioLine) audio;
        final Microphone.AudioLine heard = line;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                recognise(signature, heard);
            }
        }, "SpeechRecognizer");
        thread.setDaemon(true);
        thread.start();
    }

    private void recognise(String signature, Microphone.AudioLine heard) {
        ByteArrayOutputStream utterance = new ByteArrayOutputStream();
        String partial = "";
        try {
            for (int b = heard.read(); b != -1 && b != '\n'; b = heard.read()) {
                utterance.write(b);
                byte[] bytes = utterance.toByteArray();
                String text = new String(bytes, StandardCharsets.UTF_8).trim();
                if (endsWholeCharacter(bytes) && !text.equals(partial) && isCurrent(signature)) {
                    if (partial.isEmpty()) {
                        dispatchOnSpeechBegin(signature);
                    }
                    partial = text;
                    dispatchOnVolume(signature, Math.min(100, 20 + utterance.size()));
                    dispatchOnRecognizePartial(signature, json(text));
                }
            }
        } finally {
            heard.close();
        }
        String text = new String(utterance.toByteArray(), StandardCharsets.UTF_8).trim();
        synchronized (this) {
            if (!signature.equals(this.signature)) {
                return;
            }
            this.signature = null;
            this.line = null;
        }
        if (!text.isEmpty()) {
            dispatchOnSpeechEnd(signature);
        }
        dispatchOnRecognizeResult(signature, json(text));
    }

    /**
     * Whether the UTF-8 bytes end with a whole character, so a partial never shows half of one.
     */
    private static boolean endsWholeCharacter(byte[] bytes) {
        int lead = bytes.length - 1;
        while (lead > 0 && (bytes[lead] & 0xc0) == 0x80) {
            lead--;
        }
        int b = bytes[lead] & 0xff;
        int size = b < 0x80 ? 1 : b >= 0xf0 ? 4 : b >= 0xe0 ? 3 : 2;
        return bytes.length - lead == size;
    }

    private synchronized boolean isCurrent(String signature) {
        return signature.equals(this.signature);
    }

    private static String json(String text) {
        try {
            return new JSONObject().put("text", text).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void stop() {
        Microphone.AudioLine heard = line;
        signature = null;
        line = null;
        if (heard != null) {
            heard.close();
        }
    }

    /**
     * Ends listening: what was heard so far is recognised.
     */
    @Override
    public synchronized void sub() {
        if (line != null) {
            line.end();
        }
    }

    /**
     * Audio written here is recognised as if the microphone had heard it (null while not
     * listening).
     */
    @Override
    public synchronized OutputStream getExternalAudioStream() {
        return line == null ? null : line.input();
    }
}
