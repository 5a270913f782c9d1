/*
 * Shares one loading flag across threads; volatile makes each write visible to other readers.
 */
package app.client.main.core;

/**
 * Whether the story list is loading now: set when a load starts, cleared when it ends or the
 * page is hidden.
 */
public class UpgradeState {

    public static volatile boolean loading;
}
