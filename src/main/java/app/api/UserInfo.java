/*
 * Read-only profile of the signed-in user. It has no setters, so a change arrives as a new object
 * through UserInfoListener rather than as fields updating in place.
 */
package app.api;

/**
 * The signed-in user.
 */
public class UserInfo {

    private String id;
    private String deviceId;
    private String avatarUrl;
    private String nickname;
    private String phone;

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }
}
