/*
 * Callback that AppConfig.putString calls with the key and the new value after storing it.
 */
package app.config;

public interface ConfigListener {
    void onChanged(String key, String value);
}
