package app.manager

import android.text.TextUtils
import core.base.tool.util.Log2
import com.core.entity.Account
import com.core.entity.AdRequirementBean
import app.api.ApiError
import com.core.entity.novel.mobile.Character
import com.core.push.PushManager
import com.core.service.AccountManager
import app.account.ApiCallback

class AppCodeManager {
    val TAG = "AppCodeManager"

    companion object {
        /**
         * lazy uses synchronized initialisation by default, so every thread gets the same single
         * instance.
         */
        private val instanceLazy = lazy { AppCodeManager() }
        val instance: AppCodeManager by instanceLazy
    }

    var awardCmdBean: MutableList<Character>? = null
    fun getAwardCmdData() = awardCmdBean

    var adRequirementBean: AdRequirementBean? = null

    fun init() {
        // Empty cmd and null callback: these calls only fill the cached fields for later readers.
        questAwardCmdData("", null)
        questADAscribeConfig(null)
    }

    fun questADAscribeConfig(callback: ApiCallback<AdRequirementBean>?) {
        AccountManager.instance.fetchAppConfig(object : ApiCallback<AdRequirementBean>() {
            override fun onSuccess(t: AdRequirementBean?) {
                // Stored even when null, replacing any earlier config.
                adRequirementBean = t
                callback?.onSuccess(adRequirementBean)
            }

            override fun onError(error: ApiError?) {
                callback?.onError(error)
            }
        })
    }

    fun questADConfig(callback: ApiCallback<Account>?) {
        AccountManager.instance.fetchUserFeatures(object : ApiCallback<Account>() {
            override fun onSuccess(account: Account?) {
                callback?.onSuccess(account)
            }

            override fun onError(error: ApiError?) {
                callback?.onError(error)
            }
        })
    }

    fun questAwardCmdData(cmd: String, callback: ApiCallback<MutableList<Character>>?) {
        // Fetches only while nothing is cached; once a list is stored, later calls return without
        // calling the callback.
        if (awardCmdBean == null) {
            AccountManager.instance.fetchSceneList(cmd, object : ApiCallback<MutableList<Character>>() {
                override fun onError(error: ApiError?) {
                    Log2.log("error:$error")
                    callback?.onError(error)
                }

                override fun onSuccess(t: MutableList<Character>?) {
                    // A null result leaves the cache null so the next call fetches again, and the
                    // callback is not invoked.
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
        // Uploads only with a non-empty push id and only in guest state; otherwise nothing is
        // sent.
        if (!TextUtils.isEmpty(pushId) && AccountManager.instance.isGuestState) {
            AccountManager.instance.fetchAudioUrl(pushId, object : ApiCallback<Void>() {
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
