/*
 * Checks AppConfig's per-key listeners and reads. A listener hears only the key it registered for,
 * stops hearing after removal, and a stored string can be read back as a boolean.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void listenerHearsItsKeyUntilRemoved() {
        AppConfig config = AppConfig.getInstance();
        final List<String> heard = new ArrayList<>();
        ConfigListener listener = (key, value) -> heard.add(key + "=" + value);
        config.addListener("/App/IsMute", listener);

        config.putString("/App/IsMute", "true");
        // A write to a different key does not reach the listener.
        config.putString("/App/IsFirst", "true");
        assertEquals(1, heard.size());
        assertEquals("/App/IsMute=true", heard.get(0));
        assertTrue(config.getBoolean("/App/IsMute", false));

        config.removeListener("/App/IsMute", listener);
        // After removal the write still happens, but the count of heard events stays at one.
        config.putString("/App/IsMute", "false");
        assertEquals(1, heard.size());
        // The service host reads back as the loopback address.
        assertEquals("127.0.0.1", config.getString("/QiWu/Service/Host"));
    }
}
