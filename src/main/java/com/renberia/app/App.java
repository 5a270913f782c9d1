package com.renberia.app;

import android.app.Application;

import app.account.AccountManager;
import app.account.ApiService;
import app.config.AppConfig;
import app.manager.AppCodeManager;
import app.manager.reporte.ReportedActionManager;
import core.base.tool.util.AppContextHolder;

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
        AccountManager.getInstance().init();
        ReportedActionManager.Companion.getInstance().init(this);
        AppCodeManager.Companion.getInstance().init();
    }
}
