package com.renberia.app;

import android.app.Application;

import app.config.AppConfig;
import core.base.tool.util.AppContextHolder;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        AppConfig.getInstance().load(this);
    }
}
