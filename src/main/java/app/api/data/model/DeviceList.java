package app.api.data.model;

/**
 * A server DeviceList reply; nothing reads its fields yet.
 */
public class DeviceList {
}
