/*
 * Passes the reply's result type and its data map straight to AdTriggerManager's trigger handler,
 * adding no logic of its own.
 */
package lib.app.base.chat.handler.impl;

import java.util.Map;

import app.ad.trigger.AdTriggerManager;
import core.sdk.voice.AnalyticsTracker;

/**
 * What an intercepted reply is handed to: its commands become AdTriggerManager's events.
 */
public class NluResultHandler {

    public static void handle(AnalyticsTracker.ResultType type, Map<AnalyticsTracker.ResultType, Object> data) {
        AdTriggerManager.triggerHandler.handle(type, data);
    }
}
