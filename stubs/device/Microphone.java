/*
 * Stand-in for the device microphone. What is said to it (hear) is its "audio": the words as UTF-8
 * text, one utterance a line, handed to every stream opened while it records. Recording needs the
 * RECORD_AUDIO permission, as on a device.
 */
package device;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.dravavio.abstractaction.AudioRecordAction;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import app.api.ApiError;
import core.base.tool.util.AppContextHolder;

public class Microphone extends AudioRecordAction {

    private static final List<AudioLine> LINES = new CopyOnWriteArrayList<>();
    private static volatile boolean recording;

    /**
     * Something is said near the microphone; only streams open now hear it.
     */
    public static void hear(String words) {
        byte[] audio = (words + "\n").getBytes(StandardCharsets.UTF_8);
        for (AudioLine line : LINES) {
            line.write(audio);
        }
    }

    @Override
    public void start() {
        if (ContextCompat.checkSelfPermission(AppContextHolder.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            recording = false;
            dispatchOnError(new ApiError("没有录音权限", "-1", getName(), null));
            return;
        }
        recording = true;
    }

    @Override
    public void stop() {
        recording = false;
        for (AudioLine line : LINES) {
            line.end();
        }
    }

    /**
     * A new stream of what the microphone hears from now on, or null while it isn't recording.
     */
    @Override
    public InputStream getAudioStream() {
        if (!recording) {
            return null;
        }
        AudioLine line = new AudioLine();
        LINES.add(line);
        return line;
    }

    /**
     * A stream fed with audio as it comes; it blocks until there is some and ends once closed.
     */
    public static class AudioLine extends InputStream {

        private static final byte[] END = new byte[0];
        private final LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
        private byte[] chunk;
        private int pos;
        private boolean ended;

        public void write(byte[] audio) {
            chunks.add(audio.clone());
        }

        public void end() {
            chunks.add(END);
        }

        /**
         * Audio written here reaches this stream's reader as if it had been heard.
         */
        public OutputStream input() {
            return new OutputStream() {
                @Override
                public void write(int b) {
                    AudioLine.this.write(new byte[]{(byte) b});
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    byte[] part = new byte[len];
                    System.arraycopy(b, off, part, 0, len);
                    AudioLine.this.write(part);
                }
            };
        }

        @Override
        public int read() {
            while (chunk == null || pos >= chunk.length) {
                if (ended) {
                    return -1;
                }
                try {
                    chunk = chunks.take();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
                pos = 0;
                if (chunk == END) {
                    ended = true;
                    return -1;
                }
            }
            return chunk[pos++] & 0xff;
        }

        @Override
        public void close() {
            LINES.remove(this);
            end();
        }
    }
}
