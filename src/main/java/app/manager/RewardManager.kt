/*
 * Scans dialog lines for reward keywords and plays the matching reward feedback. disReward gets
 * the keyword list from AppCodeManager and requests it through questAwardCmdData when none is
 * held. disMessages then checks each non-empty line against that list, and disCmdData shows a
 * points toast and/or plays a full-size Lottie overlay on rootView. The overlay removes itself
 * when its animation ends.
 */
package app.manager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.text.TextUtils
import android.view.ViewGroup
import app.account.ApiCallback
import app.api.ApiError
import app.api.DialogResult
import app.api.DialogLine
import app.api.data.model.CharacterInfo
import com.airbnb.lottie.LottieAnimationView
import com.dravavio.tool.utils.ToastUtils
import com.youth.banner.util.LogUtils

class RewardManager {

    fun disReward(chatMessage: DialogResult, rootView: ViewGroup) {
        val messages = chatMessage.lines
        LogUtils.i("RewardManager disReward messages:$messages")
        val awardCmdData = AppCodeManager.instance.awardCmdData
        // With no list on hand the list is requested first; on error it is only logged, so these
        // messages give no reward.
        if (awardCmdData == null) {
            AppCodeManager.instance.questAwardCmdData("", object : ApiCallback<MutableList<CharacterInfo>>() {
                override fun onSuccess(t: MutableList<CharacterInfo>) {
                    disMessages(messages, t, rootView)
                }

                override fun onError(apiError: ApiError?) {
                    LogUtils.i("error:$apiError")
                }
            })
        } else {
            disMessages(messages, awardCmdData, rootView)
        }
    }

    private fun disMessages(
        messages: List<DialogLine>, awardCmdData: List<CharacterInfo>, rootView: ViewGroup
    ) {
        messages.forEach {
            if (!TextUtils.isEmpty(it.content)) {
                // 每条消息只处理第一个命中的奖励指令
                for (cmd in awardCmdData) {
                    // The match is a substring test in list order, so the earlier entry wins: with
                    // keywords ["gift", "giftbox"], the line "open giftbox" matches "gift".
                    if (it.content.contains(cmd.keyword)) {
                        disCmdData(cmd, rootView)
                        break
                    }
                }
            }
        }
    }

    private fun disCmdData(cmdData: CharacterInfo, rootView: ViewGroup) {
        // Points and animation are checked separately, so a command may toast, animate, do both,
        // or do nothing when both fields are empty.
        if (!TextUtils.isEmpty(cmdData.points)) {
            ToastUtils.showLong("恭喜获得" + cmdData.points + "积分")
        }
        if (!TextUtils.isEmpty(cmdData.lottieUrl)) {
            playLottieAnimation(cmdData.lottieUrl, rootView)
        }
    }

    /**
     * The effects view fills rootView in both directions. If loading
     * throws, the view is removed at once instead of waiting for an end callback.
     */
    private fun playLottieAnimation(url: String, rootView: ViewGroup) {
        val effectsView = LottieAnimationView(rootView.context)
        rootView.addView(effectsView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        try {
            effectsView.setAnimationFromUrl(url)
            effectsView.playAnimation()
            // The listener removes itself, cancels the animation and detaches the view, so each
            // finished reward leaves no overlay behind in rootView.
            effectsView.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    effectsView.removeAnimatorListener(this)
                    effectsView.cancelAnimation()
                    rootView.removeView(effectsView)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            rootView.removeView(effectsView)
        }
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still share one
         * RewardManager.
         */
        val instance: RewardManager by lazy { RewardManager() }
    }

}
