/*
 * Keeps app settings as string values by key in one shared instance. load must run first: it opens
 * the private preferences store and reads the bundled defaults. getString then prefers a stored
 * value over the default. putString stores a value and then tells that key's listeners outside the
 * lock, so a listener may call back into this class.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.renberia.app.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The app's settings by key ("/App/IsMute", "/QiWu/Service/Host" ...). Defaults come from
 * res/raw/app_config.properties; values put here are kept across starts and told to the
 * listeners of their key.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private final Properties defaults = new Properties();
    private final Map<String, List<ConfigListener>> listeners = new HashMap<>();
    /**
     * Null until load runs. Until then getString answers from the defaults only, and putString
     * requires load to have run.
     */
    private SharedPreferences preferences;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the shipped defaults and the stored values; App calls it at start.
     */
    public synchronized void load(Context context) {
        preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        // Clearing first lets a repeated load replace the defaults instead of merging in keys that
        // are no longer shipped.
        defaults.clear();
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.app_config), StandardCharsets.UTF_8)) {
            defaults.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("app_config unreadable", e);
        }
    }

    public synchronized String getString(String key) {
        // contains is checked so that any stored value for the key wins over the shipped default.
        if (preferences != null && preferences.contains(key)) {
            return preferences.getString(key, null);
        }
        return defaults.getProperty(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        // Only "true", in any letter case and after trimming, gives true; any other present text
        // gives false. defaultValue applies only when the key has no value at all.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public void putString(String key, String value) {
        List<ConfigListener> heard;
        synchronized (this) {
            preferences.edit().putString(key, value).apply();
            List<ConfigListener> list = listeners.get(key);
            // Copies the listener list under the lock so the callbacks run unlocked. A listener
            // that adds or removes listeners then cannot disturb the loop below.
            heard = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (ConfigListener listener : heard) {
            listener.onChanged(key, value);
        }
    }

    public synchronized void addListener(String key, ConfigListener listener) {
        List<ConfigListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        // Adding the same listener twice for one key is ignored, so it is called once per change.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(String key, ConfigListener listener) {
        List<ConfigListener> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }
}
