/*
 * Stand-in for the speech synthesiser. For a line it writes a playable WAV file (quiet, as long
 * as the line would take to say: a fifth of a second a character) and hands back its path.
 */
package device;

import com.dravavio.abstractaction.TTSAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.api.ApiError;
import core.base.tool.util.AppContextHolder;

public class SpeechSynthesizer extends TTSAction {

    private static final int RATE = 8000;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SpeechSynthesizer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile String current;
    private int count;

    @Override
    public void start(final String text, final String signature) {
        current = signature;
        final File file = new File(AppContextHolder.getContext().getCacheDir(), "tts-" + (count++ % 4) + ".wav");
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike a real synthesiser, which would speak the text, here the text only
                    // sets the length of silence, kept between 0.4 and 8 seconds. For example, 10
                    // characters give 2000 ms, which is 16000 samples or 32000 data bytes at 8000
                    // Hz.
                    int millis = Math.max(400, Math.min(8000, (text == null ? 0 : text.length()) * 200));
                    writeSilence(file, RATE * millis / 1000);
                } catch (IOException e) {
                    if (signature.equals(current)) {
                        dispatchOnSynthesisError(signature, new ApiError("合成失败", "-1", getName(), null));
                    }
                    return;
                }
                if (signature.equals(current)) {
                    dispatchOnSynthesisResult(signature, file.getAbsolutePath());
                }
            }
        });
    }

    @Override
    public void stop() {
        current = null;
    }

    private static void writeSilence(File file, int samples) throws IOException {
        int size = samples * 2;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            int32(out, 36 + size);
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            int32(out, 16);
            int16(out, 1);
            int16(out, 1);
            int32(out, RATE);
            int32(out, RATE * 2);
            int16(out, 2);
            int16(out, 16);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            int32(out, size);
            out.write(new byte[size]);
        }
    }

    private static void int32(OutputStream out, int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }

    private static void int16(OutputStream out, int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8)});
    }
}
