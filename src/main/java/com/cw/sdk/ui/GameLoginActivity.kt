/*
 * Runs the SDK login screen: it reads the "loginData" extra and decodes the allowed login types
 * and agreement fields into companion state. If the server's agreement version is newer than the
 * stored one, it shows an agreement dialog first. It then either logs in the account saved in the
 * "account" file or shows the login buttons. Each login context reports back through success or
 * failed. Success saves the result and returns it with result code 12315 under "userResult".
 * Failure falls back to saved accounts, then to a guest login. The SDK context's lifecycle calls
 * are forwarded from this activity.
 */
package com.cw.sdk.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.cw.sdk.R
import com.cw.sdk.WSdk
import com.cw.sdk.log.Log
import com.cw.sdk.user.LoginActivityCallback
import com.cw.sdk.user.LoginCallback
import com.cw.sdk.user.LoginCreator
import com.cw.sdk.user.LoginContext
import com.cw.sdk.util.ContextUtils
import com.cw.sdk.util.SharedPreferencesUtils
import com.cw.sdk.util.ViewHelper
import com.cw.sdk.utils.FileUtils
import com.cw.sdk.view.TipsDialog
import com.cw.sdk.view.agreement.AgreementDialog
import com.cw.sdk.view.loading.KProgressHUD
import com.google.gson.Gson
import java.lang.reflect.InvocationTargetException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException
import org.json.JSONObject

class GameLoginActivity : Activity(), LoginCallback, View.OnClickListener {

    /**
     * These static fields are shared across instances. decodeLoginData overwrites the agreement
     * fields and loginType on each onCreate, and currentLoginType is set by success,
     * loginWithGuest and guest-account restore.
     */
    companion object {
        @JvmField
        var loginType: List<Int> = ArrayList()
        @JvmField
        var currentLoginType = 0
        var agreementVersion = 0
        var agreementName1: String? = null
        var agreementName2: String? = null
        var agreementName3: String? = null
        @JvmField
        var agreementUrl1: String? = null
        @JvmField
        var agreementUrl2: String? = null
        @JvmField
        var agreementUrl3: String? = null
    }

    /**
     * Holds the raw server string; only the exact value "1" lets the agreement dialog appear.
     */
    private var agreementShowAble: String? = null

    private lateinit var guestBtn: View
    private lateinit var serviceBtn: View

    private val gson: Gson = Gson()

    /**
     * Filled through registerActivityCallback, which ignores null and duplicates; every entry
     * receives each onActivityResult.
     */
    private val activityCallbacks: MutableList<LoginActivityCallback> = mutableListOf<LoginActivityCallback>()

    private lateinit var hud: KProgressHUD

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Forces sensor landscape on every API level except exactly 26 (O), and only when it isn't
        // already requested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        setContentView(R.layout.activity_cw_login)

        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)

        val loginData: String? = intent.getStringExtra("loginData")
        // With no login data the method stops after creating the layout and hud, so the buttons
        // are not wired and no login types are decoded.
        if (loginData.isNullOrEmpty()) {
            return
        }
        Log.d("CWSDK", "loginData:$loginData")

        guestBtn = findViewById(R.id.loginBtn_guest)
        guestBtn.setOnClickListener(this)
        serviceBtn = findViewById(R.id.serviceBtn)
        serviceBtn.setOnClickListener(this)

        // One-shot timer on the Timer's own thread that hides the spinner after 5000 ms if it is
        // still showing.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                if (hud.isShowing) {
                    hud.dismiss()
                }
            }
        }, 5000)

        try {
            // Must run before the version check, because it fills agreementShowAble and
            // agreementVersion. Example: stored 2, server 3 and showAble "1" shows the dialog;
            // stored 3 skips it.
            loginType = decodeLoginData(loginData)
            val localAgreementVersion = SharedPreferencesUtils.getParam(
                this,
                "agreementVersion",
                0
            ) as Int
            if ("1" == agreementShowAble && localAgreementVersion < agreementVersion) {
                val dialog = AgreementDialog(
                    this@GameLoginActivity,
                    agreementName1,
                    agreementName2,
                    agreementUrl1,
                    agreementUrl2
                )
                dialog.setClickListener(object : AgreementDialog.OnClickListener {
                    override fun onClick(flag: Int) {
                        // Whatever flag the dialog passes, the server version is stored, so the
                        // dialog stays hidden until the version rises again.
                        SharedPreferencesUtils.setParam(
                            this@GameLoginActivity,
                            "agreementVersion",
                            agreementVersion
                        )
                        if (isSavedAccountMissing) {
                            prepareButtons()
                        }
                    }
                })
                dialog.show()
            } else {
                if (isSavedAccountMissing) {
                    prepareButtons()
                }
            }
        } catch (e: Exception) {
            // JSON errors and bad numbers in the type list land here, and the login buttons are
            // then never prepared.
            e.printStackTrace()
        }
        Log.d("CWSDK", "KeyHash:" + ContextUtils.getKeyHash(this))
        ViewHelper.hideBottomUIMenu(this)
    }

    override fun onStart() {
        super.onStart()
        ViewHelper.hideBottomUIMenu(this)
    }

    // When a saved account exists it is logged in right away and false is returned.
    private val isSavedAccountMissing: Boolean
        get() {
            // Parsing the saved account and calling success with isFirst false means a saved guest
            // gets the bind/continue dialog instead of the first-time notice.
            val loginResultJson: String? = FileUtils.read("account")
            if (!TextUtils.isEmpty(loginResultJson)) {
                val loginResult: LoginResult = gson.fromJson(loginResultJson, LoginResult::class.java)
                success(loginResult, false)
                return false
            }
            return true
        }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.loginBtn_guest -> {
                // The file named "9" is written by success for guest results, so a previous guest
                // account is offered before a new one is made.
                val json: String? = FileUtils.read("9")
                if (TextUtils.isEmpty(json)) {
                    loginWithGuest()
                } else {
                    TipsDialog.Builder(this)
                        .setMessage(getString(R.string.cw_dialog_guest_user_last_account))
                        .setPosClick {
                            // Restoring mirrors success: it marks the type as guest, copies the
                            // JSON into "account" and returns the same 12315 result.
                            currentLoginType = 9
                            FileUtils.save(json, "account")
                            val intent: Intent = Intent()
                            intent.putExtra("userResult", gson.fromJson(json, LoginResult::class.java))
                            setResult(12315, intent)
                            finish()
                        }
                        .setNavClick(GuestLostAccountClick(this))
                        .show()
                }
            }
            R.id.serviceBtn -> runOnUiThread(ShowCustomService)
            else -> return
        }
    }

    private fun prepareButtons() {
        runOnUiThread(object : Runnable {
            override fun run() {
                var singleButton: View? = null
                // Only the first two types map to loginBtn_1 and loginBtn_2, and later entries are
                // ignored. singleButton ends up as the last button assigned.
                for (i in loginType.indices) {
                    when (i) {
                        0 -> {
                            singleButton = findViewById(R.id.loginBtn_1)
                            setLoginButton(singleButton, loginType[i])
                        }
                        1 -> {
                            singleButton = findViewById(R.id.loginBtn_2)
                            setLoginButton(singleButton, loginType[i])
                        }
                        else -> {
                        }
                    }
                }
                hud.dismiss()
                // Example: loginType [3] makes loginBtn_1 visible and clicks it automatically,
                // leaving the guest and service buttons untouched. [3,5] or an empty list shows
                // the guest and service buttons instead.
                if (loginType.size == 1 && singleButton != null) {
                    singleButton.callOnClick()
                    return
                }
                guestBtn.visibility = View.VISIBLE
                serviceBtn.visibility = View.VISIBLE
            }
        })
    }

    private fun setLoginButton(btn: View?, type: Int) {
        btn!!.visibility = View.VISIBLE
        // When no context exists for the type, the button is still made visible but keeps its
        // layout background and gets no click listener.
        val context: LoginContext? = LoginCreator.getContextInstance(type)
        if (context != null) {
            btn.background = ContextUtils.getStateListBgDrawable(
                this,
                context.loginBg,
                context.loginBgPress
            )
            btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The spinner stays up until success, failed, onStop or the 5-second timer
                    // hides it.
                    hud.show()
                    context.login(this@GameLoginActivity, this@GameLoginActivity)
                }
            })
        }
    }

    @Throws(JSONException::class)
    private fun decodeLoginData(loginData: String): List<Int> {
        val separator = "&"
        val types = mutableListOf<Int>()
        val jsonObject: JSONObject = JSONObject(loginData)
        val dataJsonObject: JSONObject? = jsonObject.optJSONObject("data")
        if (dataJsonObject == null) {
            Log.e("CWSDK", "data is empty")
            return types
        }
        agreementName1 = dataJsonObject.optString("agreementName1")
        agreementName2 = dataJsonObject.optString("agreementName2")
        agreementName3 = dataJsonObject.optString("agreementName3")
        agreementUrl1 = dataJsonObject.optString("agreementUrl1")
        agreementUrl2 = dataJsonObject.optString("agreementUrl2")
        agreementUrl3 = dataJsonObject.optString("agreementUrl3")
        agreementShowAble = dataJsonObject.optString("agreementShowAble")
        // A missing or non-numeric version becomes 0; since the stored value defaults to 0, the
        // dialog then never shows.
        agreementVersion = try {
            dataJsonObject.optString("agreementVersion").toInt()
        } catch (e: Exception) {
            0;
        }
        for (s in dataJsonObject.optString("type").split(separator)) {
            if (s.isNotEmpty()) {
                types.add(s.toInt())
            }
        }
        return types
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // super is not called, so Back never closes the screen by itself; only the dialog's
        // positive action exits.
        TipsDialog.Builder(this)
            .setMessage(getString(R.string.cw_dialog_back_press))
            .setPosClick(ExitGameClick)
            .show()
    }

    override fun success(result: LoginResult, isFirst: Boolean) {
        hud.dismiss()
        // The result is saved twice: as the last account and under a file named by its type, e.g.
        // "9" for guest. loginWithLastAccount and the guest button read those files.
        FileUtils.save(Gson().toJson(result), "account")
        FileUtils.save(Gson().toJson(result), result.loginType.toString())
        currentLoginType = result.loginType
        // isFirst is true only from loginWithGuest, which gets a plain notice. A returning guest
        // gets a bind option instead.
        if (result.loginType == 9) {
            if (isFirst) {
                TipsDialog.Builder(this)
                    .setMessage(getString(R.string.guest_notice_msg))
                    .setPosClick { finishWithResult(result) }
                    .setShowNavBtn(false)
                    .show()
            } else {
                // The dialog exists only after show returns, so the reference is set afterwards.
                // Because setDismissOnTapPos(false) is set, the positive click dismisses the
                // dialog through it.
                val tips = AtomicReference<TipsDialog?>(null)
                val builder: TipsDialog.Builder = TipsDialog.Builder(this)
                    .setMessage(getString(R.string.guest_notice_msg))
                    .setPosClick {
                        tips.get()?.dismiss()
                        finishWithResult(result)
                    }
                    .setNavClick(BindGuestClick(this, result, tips))
                    .setDismissOnTapPos(false)
                    .setNavLabel(getString(R.string.bind))
                    .setPosLabel(getString(R.string.continue_login))
                tips.set(builder.show())
            }
        } else {
            finishWithResult(result)
        }
    }

    /**
     * Both login paths end here with the same result code and extra key.
     */
    fun finishWithResult(result: LoginResult) {
        val intent: Intent = Intent()
        intent.putExtra("userResult", result)
        setResult(12315, intent)
        finish()
    }

    override fun failed(error: LoginError) {
        hud.dismiss()
        Log.d("CWSDK", Gson().toJson(error))
        // A user cancel only hides the spinner and leaves the screen as it is; any other error
        // starts the fallback chain.
        if (error.errorCode != LoginError.userCancel) {
            loginWithLastAccount(error.loginType)
        }
    }

    /**
     * Fallback order: the saved result for the failed type, then the last account, then a guest
     * login. Each negative choice rebuilds the buttons.
     */
    private fun loginWithLastAccount(type: Int) {
        val json: String? = FileUtils.read(type.toString())
        if (!TextUtils.isEmpty(json)) {
            TipsDialog.Builder(this)
                .setMessage(getString(R.string.cw_dialog_login_failed_use_last))
                .setPosClick { finishWithResult(gson.fromJson(json, LoginResult::class.java)) }
                .setNavClick { prepareButtons() }
                .show()
            return
        }
        val lastAccountJson = FileUtils.read("account")
        if (!TextUtils.isEmpty(lastAccountJson)) {
            TipsDialog.Builder(this)
                .setMessage(getString(R.string.cw_dialog_login_failed_use_last))
                .setPosClick { finishWithResult(gson.fromJson(lastAccountJson, LoginResult::class.java)) }
                .setNavClick { prepareButtons() }
                .show()
            return
        }
        TipsDialog.Builder(this)
            .setMessage(getString(R.string.cw_login_err_msg))
            .setPosClick { loginWithGuest() }
            .setNavClick { prepareButtons() }
            .show()
    }

    fun loginWithGuest() {
        currentLoginType = 9
        // The device id is cached in the "device" file, so repeated guest logins reuse one id. The
        // id fills all three identity fields of the result.
        var deviceID = FileUtils.read("device")
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = WSdk.getInstance().getCWDeviceID()
            FileUtils.save(deviceID, "device")
        }
        success(LoginResult(9, deviceID, deviceID, deviceID), true)
    }

    fun registerActivityCallback(callback: LoginActivityCallback?) {
        if (callback != null && !activityCallbacks.contains(callback)) {
            activityCallbacks.add(callback)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets registered login contexts receive results of activities they started from this
        // screen, after the platform handling in super.
        for (cb in activityCallbacks) {
            cb.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish to turn off the exit animation.
        overridePendingTransition(0, 0)
    }

    public override fun onStop() {
        super.onStop()
        if (hud.isShowing) {
            hud.dismiss()
        }
    }

    override fun onResume() {
        super.onResume();
        try {
            ViewHelper.hideBottomUIMenu(this);

            // getDeclaredMethod finds only a method declared on the context's own runtime class,
            // not an inherited one. Any failure, including a missing method, is just printed.
            val activityLifecycleMethod = WSdk.getInstance().context::class.java.getDeclaredMethod("onResume");
            activityLifecycleMethod.isAccessible = true;
            activityLifecycleMethod.invoke(WSdk.getInstance().context);
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    override fun onPause() {
        super.onPause();
        try {
            // Forward onPause() to the SDK context
            val activityLifecycleMethod = WSdk.getInstance().context::class.java.getDeclaredMethod("onPause");
            activityLifecycleMethod.isAccessible = true;
            activityLifecycleMethod.invoke(WSdk.getInstance().context);
        } catch (e: NoSuchMethodException) {
            e.printStackTrace();
        } catch (e: IllegalAccessException) {
            e.printStackTrace();
        } catch (e: InvocationTargetException) {
            e.printStackTrace();
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Only focus gain is forwarded, always as true, directly and without reflection, and
            // the system bars are hidden again.
            WSdk.getInstance().context.onWindowFocusChanged(true);
            ViewHelper.hideBottomUIMenu(this);
        }
    }
}
