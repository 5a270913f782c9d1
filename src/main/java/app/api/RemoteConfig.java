package app.api;

/**
 * The ad requirement configuration (fetchAppConfig); nothing reads its fields yet.
 */
public class RemoteConfig {
}
