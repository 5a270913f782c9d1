/*
 * Keeps data fetched through AccountManager on a shared, lazily created instance: a list of
 * CharacterInfo award commands and a RemoteConfig, both requested by init(). Each quest method
 * hands AccountManager an ApiCallback that may store the result and then passes success or error
 * on to an optional caller callback. updatePushId sends the push id only when it is non-empty and
 * the account is in guest state.
 */
package app.manager

import android.text.TextUtils
import core.base.tool.util.Log2
import app.api.UserFeatures
import app.api.RemoteConfig
import app.api.ApiError
import app.api.data.model.CharacterInfo
import com.core.push.PushManager
import app.account.AccountManager
import app.account.ApiCallback

class AppCodeManager {
    val TAG = "AppCodeManager"

    companion object {
        val instance: AppCodeManager by lazy { AppCodeManager() }
    }

    var awardCmdBean: MutableList<CharacterInfo>? = null
    val awardCmdData get() = awardCmdBean

    var adRequirementBean: RemoteConfig? = null

    /**
     * Passes an empty cmd and no callbacks, so the results are only stored in the fields.
     */
    fun init() {
        questAwardCmdData("", null)
        questADAscribeConfig(null)
    }

    /**
     * Overwrites adRequirementBean on every success, even with null.
     */
    fun questADAscribeConfig(callback: ApiCallback<RemoteConfig>?) {
        AccountManager.getInstance().fetchAppConfig(object : ApiCallback<RemoteConfig>() {
            override fun onSuccess(t: RemoteConfig?) {
                adRequirementBean = t
                callback?.onSuccess(adRequirementBean)
            }

            override fun onError(error: ApiError?) {
                callback?.onError(error)
            }
        })
    }

    /**
     * Nothing is cached here; the features go straight to the caller.
     */
    fun questADConfig(callback: ApiCallback<UserFeatures>?) {
        AccountManager.getInstance().fetchUserFeatures(object : ApiCallback<UserFeatures>() {
            override fun onSuccess(features: UserFeatures?) {
                callback?.onSuccess(features)
            }

            override fun onError(error: ApiError?) {
                callback?.onError(error)
            }
        })
    }

    fun questAwardCmdData(cmd: String, callback: ApiCallback<MutableList<CharacterInfo>>?) {
        // Fetches only while no list is stored; once it is set, the call makes no request and the
        // callback is not invoked.
        if (awardCmdBean == null) {
            AccountManager.getInstance().fetchAwardCommands(cmd, object : ApiCallback<MutableList<CharacterInfo>>() {
                override fun onError(error: ApiError?) {
                    Log2.log("error:$error")
                    callback?.onError(error)
                }

                override fun onSuccess(t: MutableList<CharacterInfo>?) {
                    // A null result leaves the field unset and the callback uncalled, so a later
                    // call fetches again.
                    if (t != null) {
                        awardCmdBean = t
                        callback?.onSuccess(awardCmdBean)
                        Log2.log("awardCmdBean：$t")
                    }
                }
            })
        }
    }

    /**
     * 上传 pushId
     */
    fun updatePushId() {
        val pushId = PushManager.instance.pushId
        Log2.log(TAG, "updatePushId:$pushId")
        // Both conditions must hold; an empty id or a non-guest account skips the upload.
        if (!TextUtils.isEmpty(pushId) && AccountManager.getInstance().isGuestState) {
            AccountManager.getInstance().uploadPushId(pushId, object : ApiCallback<Void>() {
                override fun onSuccess(t: Void?) {
                    Log2.log("上传成功")
                }

                override fun onError(error: ApiError?) {
                    Log2.log("上传失败：${error?.message}")
                }
            })
        }
    }
}
