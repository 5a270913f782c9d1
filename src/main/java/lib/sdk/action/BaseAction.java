/*
 * EventBus keys each action by the strings from getAbility and routes sent events to its onEvent,
 * whose return value goes back to the sender.
 */
package lib.sdk.action;

/**
 * One device or service on the action bus. It registers with EventBus under its abilities, gets
 * the engine's events in onEvent (with the signature of the session they belong to) and posts its
 * results back through EventBus.
 */
public abstract class BaseAction {

    public abstract String[] getAbility();

    public abstract Object onEvent(String event, Object data, String signature);

    /**
     * The default is the class's simple name; MediaPlayerAction puts this into its errors.
     */
    public String getName() {
        return getClass().getSimpleName();
    }
}
