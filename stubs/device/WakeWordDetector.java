/*
 * Stand-in for the wake-word detector. Once started it listens to the microphone action and
 * wakes each time an utterance holds its word.
 */
package device;

import com.dravavio.abstractaction.WakeupAction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.api.ApiError;
import lib.sdk.action.EventBus;
import lib.sdk.event.EventType;

public class WakeWordDetector extends WakeupAction {

    public static final String WORD = "你好晓悟";

    private Microphone.AudioLine line;

    @Override
    public synchronized void start() {
        if (line != null) {
            return;
        }
        EventBus bus = EventBus.getInstance();
        bus.send(EventType.RECORD, EventType.START_RECORD, null, null);
        InputStream audio = (InputStream) bus.send(EventType.RECORD, EventType.AUDIO_STREAM, null, null);
        if (!(audio instanceof Microphone.AudioLine)) {
            dispatchOnError(new ApiError("麦克风不可用", "-1", getName(), null));
            return;
        }
        final Microphone.AudioLine heard = (Microphone.AudioLine) audio;
        line = heard;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listen(heard);
            }
        }, "WakeWordDetector");
        thread.setDaemon(true);
        thread.start();
    }

    private void listen(Microphone.AudioLine heard) {
        ByteArrayOutputStream utterance = new ByteArrayOutputStream();
        for (int b = heard.read(); b != -1; b = heard.read()) {
            if (b != '\n') {
                utterance.write(b);
                continue;
            }
            // Unlike a real detector, which matches sound, this one matches the word in each
            // line's decoded text. Bytes after the last newline are never checked, because only a
            // newline triggers the test.
            if (new String(utterance.toByteArray(), StandardCharsets.UTF_8).contains(WORD)) {
                dispatchOnWake(WORD);
            }
            utterance.reset();
        }
        synchronized (this) {
            if (line == heard) {
                line = null;
            }
        }
    }

    @Override
    public synchronized void stop() {
        if (line != null) {
            line.close();
            line = null;
        }
    }

    /**
     * Audio written here is listened to as if the microphone had heard it (null while stopped).
     */
    @Override
    public synchronized OutputStream getExternalAudioStream() {
        return line == null ? null : line.input();
    }
}
