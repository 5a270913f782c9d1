package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;

import app.account.ApiCallback;
import app.api.ApiError;
import app.config.AppConfig;
import backend.BackendServer;

/**
 * The backend stand-in, started once per test JVM on the port the settings give, and a callback
 * that a test waits for while idling the main looper (where ApiCallbacks are delivered).
 */
public final class Backend {

    private static BackendServer server;

    public static synchronized BackendServer start() throws IOException {
        if (server == null) {
            int port = Integer.parseInt(AppConfig.getInstance().getString("/QiWu/Service/Port"));
            server = new BackendServer(new File("stubs/backend/data"), port);
            server.start();
        }
        return server;
    }

    public static class Result<T> extends ApiCallback<T> {

        public T value;
        public ApiError error;
        private boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(ApiError error) {
            this.error = error;
            done = true;
        }

        public Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue("no callback", done);
            return this;
        }
    }
}
