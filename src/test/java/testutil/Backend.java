/*
 * Keeps one server per JVM in a static field that the synchronized start shares among all setups,
 * and Result turns an asynchronous ApiCallback into a blocking wait.
 */
package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.config.AppConfig;
import backend.BackendServer;

/**
 * The backend stand-in, started once per test JVM on the port the settings give (on a free port,
 * which the settings are then pointed at, when that one is taken), and a callback that a test
 * waits for while idling the main looper (where ApiCallbacks are delivered). Call start() in each
 * test's setup.
 */
public final class Backend {

    private static BackendServer server;

    public static synchronized BackendServer start() throws IOException {
        // Read before the server exists; when that port is taken, port 0 lets the system pick a
        // free one.
        String port = AppConfig.getInstance().getString("/QiWu/Service/Port");
        if (server == null) {
            try {
                server = new BackendServer(new File("stubs/backend/data"), Integer.parseInt(port));
            } catch (BindException e) {
                server = new BackendServer(new File("stubs/backend/data"), 0);
            }
            server.start();
        }
        // Runs on every call, not only when the server is created, so the settings are re-pointed
        // whenever they name a port other than the running one. Both the QiWu and JiaoYou ports
        // are set, and AccountManager is initialised again after the change.
        if (!port.equals(String.valueOf(server.getPort()))) {
            AppConfig.getInstance().putString("/QiWu/Service/Port", String.valueOf(server.getPort()));
            AppConfig.getInstance().putString("/JiaoYou/Service/Port", String.valueOf(server.getPort()));
            AccountManager.getInstance().init();
        }
        return server;
    }

    public static class Result<T> extends ApiCallback<T> {

        public T value;
        public ApiError error;
        /**
         * Set by whichever callback ran; value or error then holds the outcome.
         */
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

        /**
         * Idles the main looper every 5 ms for up to 10 s, because ApiCallbacks are delivered
         * there. Returns this so a call reads as login.await().error.
         */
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
