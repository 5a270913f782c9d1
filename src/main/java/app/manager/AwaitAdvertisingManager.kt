/*
 * Reports on resume whether the app stayed in the background long enough with no activities.
 * pauseActivity schedules awaitAdTask after backgroundTime milliseconds, and the task sets
 * isOpenAwaitAd only if ActivityControl is empty when it runs. resumeActivity cancels pending
 * tasks and returns true only if that flag, the emptiness check and isOpenAd all hold, clearing
 * the flag either way.
 */
package app.manager

import com.core.ads.config.AdConfigManager
import core.base.tool.util.Log2
import core.base.tool.util.ThreadUtils
import app.api.UserFeatures
import app.api.ApiError
import app.account.ApiCallback

class AwaitAdvertisingManager {

    companion object {
        val instance: AwaitAdvertisingManager by lazy { AwaitAdvertisingManager() }
    }

    /**
     * Starts true, so the first resume can return true without a prior pause.
     */
    private var isOpenAwaitAd = true
    private var backgroundTime = 30000L
    private var isOpenAd = true

    fun init() {
        Log2.log("AdvertisingManager init")
        AppCodeManager.instance.questADConfig(object : ApiCallback<UserFeatures>() {
            override fun onSuccess(t: UserFeatures?) {
                Log2.log("AdvertisingManager advertisingConfigBean:$t")
                AdConfigManager.instance.saveConfig(t)
                t?.adConfig?.let {
                    // awaitTime is scaled to milliseconds, so 30 gives 30000, the same as the
                    // default.
                    backgroundTime = it.awaitTime * 1000
                    isOpenAd = it.isOpenAd
                }
            }

            override fun onError(error: ApiError?) {
            }
        })

    }

    fun pauseActivity() {
        Log2.log("AdvertisingManager pauseActivity")
        ThreadUtils.getMainHandler().postDelayed(awaitAdTask, backgroundTime)
    }

    fun resumeActivity(): Boolean {
        // Removes every queued copy of the task, so repeated pauses leave nothing pending.
        ThreadUtils.getMainHandler().removeCallbacks(awaitAdTask)
        Log2.log("AdvertisingManager resumeActivity isOpenAwaitAd：$isOpenAwaitAd   ActivityControl.instance.isEmpty()：${ActivityControl.instance.isEmpty()}"
                + "isOpenAd:$isOpenAd")
        if (isOpenAwaitAd && ActivityControl.instance.isEmpty() && isOpenAd) {
            isOpenAwaitAd = false
            return true
        }
        isOpenAwaitAd = false
        return false
    }

    private val awaitAdTask = Runnable {
        if (ActivityControl.instance.isEmpty()) {
            isOpenAwaitAd = true
            Log2.log("AdvertisingManager awaitAdTask isOpenAwaitAd：$isOpenAwaitAd")
        }
    }
}
