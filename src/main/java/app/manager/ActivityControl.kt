/*
 * Tracks resumed activities in an insertion-ordered set behind a lazily created singleton. isEmpty
 * is true once every added activity has been removed.
 */
package app.manager

import android.app.Activity

/**
 * The activities in the foreground (resumed and not yet paused), as the activity base reports
 * them. Empty while the app is in the background.
 */
class ActivityControl {

    companion object {
        val instance: ActivityControl by lazy { ActivityControl() }
    }

    /**
     * Because this is a set, adding the same activity twice keeps one entry and a single remove
     * clears it. Removing an absent activity does nothing.
     */
    private val resumed = LinkedHashSet<Activity>()

    fun add(activity: Activity) {
        resumed.add(activity)
    }

    fun remove(activity: Activity) {
        resumed.remove(activity)
    }

    fun isEmpty(): Boolean = resumed.isEmpty()
}
