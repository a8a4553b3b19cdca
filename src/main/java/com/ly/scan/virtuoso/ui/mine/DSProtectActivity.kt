/*
 * Settings and privacy page: it shows the app version and a push toggle saved in DSAC. Its rows
 * log an analytics event and then open web pages, other activities, a remote update check or one
 * of two exit flows. The update check runs as a coroutine on the main dispatcher, and its Job is
 * kept so it can be cancelled. Revoking the agreement takes one confirmation, while cancelling the
 * account takes two dialogs in a row. Both exit flows end by posting mGoUnlockTask on mHandler
 * 3000 ms later. onDestroy clears mHandler and cancels the update job, so nothing scheduled here
 * runs after the page is gone.
 */
package com.ly.scan.virtuoso.ui.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.api.NEW_URL
import com.ly.scan.virtuoso.api.SupRetrofitClientDS
import com.ly.scan.virtuoso.bean.DSSupUpdateInfoBean
import com.ly.scan.virtuoso.bean.DSSupUpdateRequest
import com.ly.scan.virtuoso.config.DSAC
import com.ly.scan.virtuoso.config.DSAppConfig
import com.ly.scan.virtuoso.dialog.DeleteDialogDS
import com.ly.scan.virtuoso.dialog.DeleteUserDialogDS
import com.ly.scan.virtuoso.dialog.NewVersionDialogDS
import com.ly.scan.virtuoso.ext.click
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.ui.web.DSWebHelper
import com.ly.scan.virtuoso.util.DSAppSizeUtils
import com.ly.scan.virtuoso.util.DSAppUtils
import com.ly.scan.virtuoso.util.DSChannelUtilSup
import com.ly.scan.virtuoso.util.DSDeviceUtils
import com.ly.scan.virtuoso.util.DSRxUtils.OnEvent
import com.ly.scan.virtuoso.util.DSRxUtils.doubleClick
import com.ly.scan.virtuoso.util.DSScanResultUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import com.ly.scan.virtuoso.util.XIActivityUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

/**
 * 隐私保护页
 */
class DSProtectActivity : DSBaseActivity() {
    /**
     * DSBaseActivity inflates this layout; initView and initData are also overrides of the base
     * class, and the order in which it calls them is set there.
     */
    override fun setLayoutId(): Int = R.layout.dd__activity_protect_sup
    /**
     * Each dialog field starts null and is built on its first click, then reused on later clicks;
     * the listener is set again before every show.
     */
    private var deleteUserDialog: DeleteUserDialogDS? = null
    private var unRegistAccountDialog: DeleteDialogDS? = null
    private var unRegistAccountDialogTwo: DeleteDialogDS? = null
    private var mVersionDialogPSGX: NewVersionDialogDS? = null
    /**
     * Kept so onDestroy can cancel the request; each tap on the update row replaces the reference
     * with the newest job.
     */
    private var updateJob: Job? = null

    override fun initData() {
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener { finish() }
    }

    /**
     * Bound to the main looper, so mGoUnlockTask runs on the UI thread where popping activities is
     * allowed.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Runs 3000 ms after either revoke or cancel is confirmed. It first clears every pending
     * callback on mHandler, so when both flows queued it, the reset runs only once. The agreement
     * flag, push flag and scan history are reset before all activities are popped.
     */
    private val mGoUnlockTask: Runnable = Runnable {
        mHandler.removeCallbacksAndMessages(null)
        DSAppConfig.saveAgreement(false)
        DSAC.getInstance().push = false
        DSScanResultUtils.clearHistory()
        XIActivityUtil.INSTANCE.popAllActivity()
    }
    private var manufacturer: String? = null

    @SuppressLint("InflateParams", "UseCompatLoadingForDrawables")
    override fun initView(paramBundle: Bundle?) {
        manufacturer = DSDeviceUtils.getManufacturer()
        val topView = findViewById<RelativeLayout>(R.id.rl_pro_top)
        DSStatusBarUtil.setPaddingSmart(this, topView)

        val versionName = DSAppUtils.getAppVersionName()
        findViewById<TextView>(R.id.tv_version).text = "V ${versionName}"
        // The button's selected state is the on-screen form of DSAC.push: it is read from DSAC
        // here and written back after each toggle, so the two stay equal.
        findViewById<ImageButton>(R.id.iv_check).isSelected = DSAC.getInstance().push
        click(findViewById<ImageButton>(R.id.iv_check)) {
            // Flip first, then store the new state, so DSAC.push always matches what the button
            // shows.
            findViewById<ImageButton>(R.id.iv_check).isSelected =
                !findViewById<ImageButton>(R.id.iv_check).isSelected
            DSAC.getInstance().push = findViewById<ImageButton>(R.id.iv_check).isSelected
        }
        val rlUpdate1 = findViewById<RelativeLayout>(R.id.rl_update1)
        doubleClick(rlUpdate1, object : OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@DSProtectActivity, "jcgx")
                // The request carries fixed source and config-key strings plus this install's
                // channel from DSChannelUtilSup.
                val bodyUpdate = DSSupUpdateRequest()
                bodyUpdate.appSource = "dssmy"
                bodyUpdate.channelName = DSChannelUtilSup.getChannel(this@DSProtectActivity)
                bodyUpdate.configKey = "version_message_info"
                // Launched on Dispatchers.Main so the toast and dialog below can touch views
                // directly without switching threads.
                updateJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val response = SupRetrofitClientDS(NEW_URL).service.getUpdate(bodyUpdate)
                        val responseBody = response.data
                        // All three checks must pass before anything is parsed; a non-200 code, a
                        // missing data object or an empty configValue each fall through to the
                        // up-to-date toast.
                        if (response.code == 200 && responseBody != null && !responseBody.configValue.isNullOrEmpty()) {
                            // configValue is itself a JSON string, so it is decoded a second time
                            // into DSSupUpdateInfoBean.
                            val bean = Gson().fromJson(
                                responseBody.configValue,
                                DSSupUpdateInfoBean::class.java
                            )
                            // Any status other than 1 is reported the same way as having no
                            // update.
                            if (responseBody.status == 1) {
                                // no dialog and no toast when the version info can't be read
                                if (bean != null && bean.versionId != null) {
                                    // The running version name is compared with the server's
                                    // versionId; only a true result opens the dialog, and false
                                    // gives the up-to-date toast.
                                    if (DSAppSizeUtils.isUpdata(
                                            DSAppUtils.getAppVersionName(),
                                            bean.versionId!!
                                        )
                                    ) {
                                        // The !! assertions mean a null versionBody, downloadUrl
                                        // or mustUpdate throws here, and the catch below then
                                        // shows the up-to-date toast instead of a dialog.
                                        mVersionDialogPSGX = NewVersionDialogDS(
                                            this@DSProtectActivity,
                                            bean.versionId!!,
                                            bean.versionBody!!,
                                            bean.downloadUrl!!,
                                            bean.mustUpdate!!
                                        )
                                        mVersionDialogPSGX?.show()
                                    } else {
                                        DSToastUtils.showShort("您已是最新版本")
                                    }
                                }
                            } else {
                                DSToastUtils.showShort("您已是最新版本")
                            }
                        } else {
                            DSToastUtils.showShort("您已是最新版本")
                        }
                    } catch (e: Exception) {
                        DSToastUtils.showShort("您已是最新版本")
                    }
                }
            }
        })
        val rlInvite1 = findViewById<RelativeLayout>(R.id.rl_invite1)
        doubleClick(rlInvite1, object : OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@DSProtectActivity, "xhys")
                // Opens the agreement page through DSWebHelper with a page key, a title and a
                // trailing 0.
                DSWebHelper.showWeb(this@DSProtectActivity, "user_agreement", "用户协议", 0)
            }
        })
        val rlGywm = findViewById<RelativeLayout>(R.id.rl_gywm)
        doubleClick(rlGywm, object : OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@DSProtectActivity, "gywm")
                this@DSProtectActivity.startActivity<DSAboutUsActivity>()
            }
        })
        val rlYjfk = findViewById<RelativeLayout>(R.id.rl_yjfk)
        doubleClick(rlYjfk, object : OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@DSProtectActivity, "yjfk")
                this@DSProtectActivity.startActivity<DSFeedbackActivity>()
            }
        })
        val rlYs = findViewById<RelativeLayout>(R.id.rl_ys)
        doubleClick(rlYs, object : OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@DSProtectActivity, "ysxy")
                DSWebHelper.showWeb(this@DSProtectActivity, "privacy_agreement", "隐私政策", 0)
            }
        })
        val rlDelete = findViewById<RelativeLayout>(R.id.rl_delete)
        // Account cancellation is two-step: this first dialog (mode 0) only leads to
        // showUnRegistAccoutTwo, and only the second confirmation schedules the exit.
        doubleClick(rlDelete, object : OnEvent {
            override fun onEventClick() {
                if (unRegistAccountDialog == null) {
                    unRegistAccountDialog = DeleteDialogDS(this@DSProtectActivity, 0)
                }
                unRegistAccountDialog!!.setSurekListen(object :
                    DeleteDialogDS.OnClickListen {
                    override fun onClickAgree() {
                        showUnRegistAccoutTwo()
                    }
                })
                unRegistAccountDialog!!.show()
            }
        })
        val rlDeleteUser = findViewById<RelativeLayout>(R.id.rl_delete_user)
        // Revoking the agreement needs one confirmation, which shows a toast and schedules the
        // same reset task as account cancellation.
        doubleClick(rlDeleteUser, object : OnEvent {
            override fun onEventClick() {
                if (deleteUserDialog == null) {
                    deleteUserDialog = DeleteUserDialogDS(this@DSProtectActivity)
                }
                deleteUserDialog!!.setSureListen(object :
                    DeleteUserDialogDS.OnClickListen {
                    override fun onClickSure() {
                        Toast.makeText(
                            this@DSProtectActivity,
                            "已撤销协议，3s后将自动退出应用",
                            Toast.LENGTH_SHORT
                        ).show()
                        // The 3000 ms delay matches the three seconds promised in the toast; the
                        // reset itself then runs on the main thread.
                        mHandler.postDelayed(mGoUnlockTask, 3000)
                    }

                })
                deleteUserDialog!!.show()
            }
        })
        val rlSdk = findViewById<RelativeLayout>(R.id.rl_sdk)
        doubleClick(rlSdk, object : OnEvent {
            override fun onEventClick() {
                // Unlike the agreement and privacy rows, this call passes no fourth argument and
                // logs no analytics event.
                DSWebHelper.showWeb(this@DSProtectActivity, "sdk_list_agreement", "第三方SDK列表")
            }
        })
        val rlDetailed = findViewById<RelativeLayout>(R.id.rl_detailed)
        doubleClick(rlDetailed, object : OnEvent {
            override fun onEventClick() {
                DSWebHelper.showWeb(this@DSProtectActivity, "detailed_list_agreement", "收集个人信息明示清单")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending mGoUnlockTask, so leaving this page within the 3000 ms means the
        // agreement, push and history reset never runs.
        mHandler.removeCallbacksAndMessages(null)
        // Cancelling the job stops a check that has not finished, so no toast or dialog is shown
        // for a destroyed activity.
        updateJob?.cancel()
    }

    /**
     * Second step of account cancellation; its dialog uses mode 1, and confirming it shows the
     * cancellation toast and posts mGoUnlockTask with the same 3000 ms delay.
     */
    fun showUnRegistAccoutTwo() {
        if (unRegistAccountDialogTwo == null) {
            unRegistAccountDialogTwo = DeleteDialogDS(this, 1)
        }
        unRegistAccountDialogTwo!!.setSurekListen(object :
            DeleteDialogDS.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@DSProtectActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT)
                    .show()
                mHandler.postDelayed(mGoUnlockTask, 3000)
            }
        })
        unRegistAccountDialogTwo!!.show()
    }
}
