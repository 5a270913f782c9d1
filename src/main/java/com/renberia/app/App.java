/*
 * Sets up process-wide singletons once at application start, before any screen is created: the
 * context holder and config, the account manager, the voice actions on the event bus, the
 * reporting and app-code managers, and the waiting-ad manager under an account-state condition.
 * Later code reads these singletons and the static userInfo, which stays null until something
 * assigns it.
 */
package com.renberia.app;

import android.app.Application;

import app.account.AccountManager;
import app.account.ApiService;
import app.config.AppConfig;
import app.manager.AppCodeManager;
import app.manager.AwaitAdvertisingManager;
import app.manager.reporte.ReportedActionManager;
import core.base.tool.util.AppContextHolder;
import core.sdk.voice.MediaPlayerAction;
import core.sdk.voice.StoryNluAction;
import device.Microphone;
import device.SpeechRecognizer;
import device.SpeechSynthesizer;
import device.WakeWordDetector;
import lib.sdk.action.EventBus;

public class App extends Application {

    /**
     * The user's profile as launch and login last fetched it; the story list puts its work first.
     */
    public static ApiService.Response userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        AppConfig.getInstance().load(this);
        // The account manager is initialised here, before its guest and anonymous state is read at
        // the end of onCreate.
        AccountManager.getInstance().init();
        // the voice actions the dialogue engine drives
        EventBus.getInstance().register(new StoryNluAction());
        EventBus.getInstance().register(new MediaPlayerAction());
        EventBus.getInstance().register(new Microphone());
        EventBus.getInstance().register(new SpeechRecognizer());
        EventBus.getInstance().register(new WakeWordDetector());
        EventBus.getInstance().register(new SpeechSynthesizer());
        ReportedActionManager.Companion.getInstance().init(this);
        AppCodeManager.Companion.getInstance().init();
        // the user's ad features need a session: without one the request would only end it (401)
        if (AccountManager.getInstance().isGuestState() || AccountManager.getInstance().isAnonymous()) {
            AwaitAdvertisingManager.Companion.getInstance().init();
        }
    }
}
