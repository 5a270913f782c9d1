/*
 * Builds the extras LoginActivity reads and starts it through ActivityUtils. The Relaunch delegate
 * travels inside that Bundle, and its onCreated then records consent, clears the activity stack
 * and starts LaunchActivity.
 */
package app.upgrade.core;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.tool.utils.UtilsTransActivity;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.user.activity.LoginActivity;

import app.config.AppConfig;
import core.base.tool.util.ActivityUtils;

/**
 * Sends the start-up to the account login. Once it succeeds, the launch runs again from
 * LaunchActivity with the new session, which picks the next screen.
 */
public class StartupNavigator {

    /**
     * @param isFinish handed to LoginActivity as its "IsFinish" extra
     */
    public static void start(boolean isFinish) {
        Bundle extras = new Bundle();
        // Relaunch goes in as a Serializable, so it is serialized with the Intent; it holds no
        // fields, which keeps that simple.
        extras.putSerializable(LoginActivity.EXTRA_DATA, new Relaunch());
        extras.putBoolean(LoginActivity.EXTRA_IS_FINISH, isFinish);
        ActivityUtils.startActivity(extras, LoginActivity.class);
    }

    /**
     * Run by LoginActivity after a successful login, which means agreeing to the user agreement:
     * records the consent, closes the login screens and launches again.
     */
    private static class Relaunch extends UtilsTransActivity.TransActivityDelegate {
        @Override
        public void onCreated(@NonNull UtilsTransActivity activity, @Nullable Bundle savedInstanceState) {
            // Consent is stored as the string "true", not as a boolean, so whatever reads
            // /App/IsAgreement has to compare strings.
            AppConfig.getInstance().putString("/App/IsAgreement", String.valueOf(true));
            // Every open activity is finished before LaunchActivity starts, so no login screen is
            // left on the back stack after the relaunch.
            ActivityUtils.finishAll();
            ActivityUtils.startActivity(LaunchActivity.class);
        }
    }
}
