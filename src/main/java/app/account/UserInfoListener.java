/*
 * Callback that receives the new UserInfo after the current user's info has changed.
 */
package app.account;

import app.api.UserInfo;

/**
 * Told when the current user's info has changed (code login, nickname saved).
 */
public interface UserInfoListener {

    void onUserInfoChanged(UserInfo userInfo);
}
