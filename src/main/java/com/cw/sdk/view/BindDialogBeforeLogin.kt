/*
 * Lets a user pick one of up to four login types to bind to a guest account, identified by its
 * original device id. Tapping a button records its index, shows a spinner and starts that type's
 * login, with this dialog as the callback. On success, a background task sends the login result to
 * the bind endpoint. The server's state then decides what happens: the result is saved and the
 * buttons restyled, an already-bound toast is shown, or a retry toast is shown. The spinner is
 * dismissed on the UI thread in every case.
 */
package com.cw.sdk.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.view.WindowManager
import com.cw.sdk.R
import com.cw.sdk.WLoginSdk
import com.cw.sdk.WSdk
import com.cw.sdk.log.Log
import com.cw.sdk.plugin.CWUser
import com.cw.sdk.ui.GameLoginActivity
import com.cw.sdk.ui.LoginError
import com.cw.sdk.ui.LoginResult
import com.cw.sdk.user.LoginCallback
import com.cw.sdk.user.LoginCreator
import com.cw.sdk.util.BackgroundUtil
import com.cw.sdk.util.ViewHelper
import com.cw.sdk.utils.FileUtils
import com.cw.sdk.utils.HttpUtils
import com.cw.sdk.view.loading.KProgressHUD
import com.google.gson.Gson
import org.jetbrains.anko.doAsync
import org.json.JSONObject

/**
 * currentIndex is a position in loginTypes and in btnArr. A value outside 0..3 leaves every button
 * enabled and normally styled.
 */
class BindDialogBeforeLogin(val activity: Activity, message: String?, private val loginTypes : List<Int>,private var currentIndex : Int,private var originalDeviceId:String) :
        Dialog(activity, R.style.CustomDialog), LoginCallback, View.OnClickListener {
    /**
     * Invoked on the UI thread, only after the server returns state 1 and the buttons have been
     * restyled.
     */
    var onBindSuccess  :((LoginResult)->(Unit))? = null
    /**
     * Runs the bind request off the main thread through doAsync, and posts every toast and view
     * change back with runOnUiThread.
     */
    override fun success(result: LoginResult, isFirst: Boolean) {
        Log.d("CWSDK", "success:${result.loginType}")
        doAsync {
            try {
                val params = HashMap<String, String>()
                params.put("appID", "${WSdk.getInstance().appID}")
                params.put("channelID", "${WSdk.getInstance().getCurrChannel()}")
                params.put("originalDeviceId", originalDeviceId)
                params.put("targetUserType", "${result.loginType}")
                // Null fields in the login result are sent as empty strings, not as the text
                // "null".
                params.put("targetOpenID", "${result.openID ?: ""}")
                params.put("targetOpenName", "${result.openName ?: ""}")
                params.put("targetAccessToken", "${result.access_token ?: ""}")

                // The endpoint address is read from sdkParams under bind_guest_account. A null
                // response falls through to the retry toast after the let block.
                val respStr = HttpUtils.httpGet(WSdk.getInstance().sdkParams.getString("bind_guest_account"), params)

                respStr?.let {
                    JSONObject(it).run {
                        when(optInt("state")){
                            1->{
                                Log.d("CWSDK", "save account")
                                // Stores the same JSON under "account" and under a file named by
                                // the login type number. For example, a result of type 5 is
                                // written to both "account" and "5".
                                FileUtils.save(Gson().toJson(result), "account")
                                FileUtils.save(Gson().toJson(result), "${result.loginType}")
                                // Blanks the file of the previous current type before the next
                                // line replaces it, so this order matters. For example, going from
                                // type 2 to type 5 empties "2".
                                FileUtils.save("",GameLoginActivity.currentLoginType.toString())
                                GameLoginActivity.currentLoginType = result.loginType
                                activity.runOnUiThread {
                                    Log.d("CWSDK", "bind success,refresh btn")
                                    Toast.makeText(activity, R.string.cw_toast_bind_success, Toast.LENGTH_SHORT).show()
                                    // Only indices that have a login type are restyled. The button
                                    // at currentIndex is disabled and given selectBgRes, and the
                                    // rest get normalBgRes.
                                    for(i in 0 until loginTypes.size){
                                        val btn = itemView.findViewById<ImageView>(btnArr[i])
                                        btn.isEnabled = currentIndex != i
                                        val loginContext = LoginCreator.getContextInstance(loginTypes[i])
                                        loginContext?.let {
                                            BackgroundUtil.setBackground(activity, btn, if (currentIndex != i) loginContext.normalBgRes else loginContext.selectBgRes)
                                        }
                                    }
                                    onBindSuccess?.invoke(result)
                                }

                            }
                            // State 15 shows the exists-failure toast, filled in with the name of
                            // the type that was tried.
                            15->{
                                activity.runOnUiThread {
                                    val loginContext =
                                            LoginCreator.getContextInstance(result.loginType)
                                    val typeName = loginContext.name
                                    Toast.makeText(activity, activity.getString(R.string.cw_toast_bind_failed_exist,typeName),
                                            Toast.LENGTH_SHORT).show()
                                }

                            }
                            else->{
                                activity.runOnUiThread {
                                    Toast.makeText(activity, R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                } ?: activity.runOnUiThread {
                    Toast.makeText(activity, R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show()
                }
            }catch (e:Exception){
                // Any exception, including malformed JSON or a missing sdk parameter, ends in the
                // same retry toast.
                e.printStackTrace()
                activity.runOnUiThread {
                    Toast.makeText(activity, R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show()
                }
            }finally {
                // Runs for every outcome, so the spinner shown by refreshBindState is always
                // closed once success is reached.
                activity.runOnUiThread {
                    Log.d("CWSDK", "dismiss called")
                    hud.dismiss()
                }
            }
        }
    }

    /**
     * Login itself failed, so no bind request is made. The toast and the spinner dismissal both
     * run on the UI thread.
     */
    override fun failed(error: LoginError) {

        Log.d("CWSDK", "bind failed")
        activity.runOnUiThread {
            Toast.makeText(activity, R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show()
            hud.dismiss()
        }

    }

    /**
     * Inflated without a parent. Property initialisers and init run in declaration order, so this
     * is ready before init uses it.
     */
    private val itemView = LayoutInflater.from(activity).inflate(R.layout.view_bind, null)

    /**
     * Index i here pairs with loginTypes[i]. Only four slots exist.
     */
    private val btnArr = intArrayOf(
            R.id.bindBtn_1, R.id.bindBtn_2, R.id.bindBtn_3, R.id.bindBtn_4
    )


    /**
     * Only the first loginTypes.size buttons, up to four, are made visible and given click
     * handlers. The logout button is hidden.
     */
    init {
        itemView.findViewById<View>(R.id.btn_close).setOnClickListener(this)
        val msg = itemView.findViewById<TextView>(R.id.bindMsg)
        msg.text = message
        val logout = itemView.findViewById<View>(R.id.logoutBtn)
        logout.visibility = View.GONE
        for (index in 0 until loginTypes.size) {
            when (index) {
                0 -> {
                    val btn = itemView.findViewById<View>(R.id.bindBtn_1)
                    setLoginButton(btn, loginTypes[index])
                }
                1 -> {
                    val btn = itemView.findViewById<View>(R.id.bindBtn_2)
                    setLoginButton(btn, loginTypes[index])
                }
                2 -> {
                    val btn = itemView.findViewById<View>(R.id.bindBtn_3)
                    setLoginButton(btn, loginTypes[index])
                }
                3 -> {
                    val btn = itemView.findViewById<View>(R.id.bindBtn_4)
                    setLoginButton(btn, loginTypes[index])
                }
            }
        }
        setContentView(itemView)
        // Loops over all four ids. Enabling is applied even to buttons with no type, but
        // backgrounds only to indices inside loginTypes. For example, with two types and
        // currentIndex 1: button 1 is disabled and selected, button 0 is normal, and buttons 2 and
        // 3 are enabled and unstyled.
        for (i in 0 until btnArr.size) {
            val btn = itemView.findViewById<ImageView>(btnArr[i])
            btn.isEnabled = currentIndex != i
            if(loginTypes.size <= i)
                continue
            val loginContext =
                    LoginCreator.getContextInstance(loginTypes[i])
            loginContext?.let {
                BackgroundUtil.setBackground(getContext(), btn, if (currentIndex != i) loginContext.normalBgRes else loginContext.selectBgRes)
            }
        }
    }


    /**
     * Closing only dismisses the dialog. It cancels no login already in progress.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> {
                dismiss()
            }

            R.id.logoutBtn->{
                Log.d("CWSDK", "logout click currentIndex:$currentIndex")
                if(currentIndex == -1){
                    CWUser.getInstance().logout()
                }else{
                    CWUser.getInstance().logout()
                }
            }
        }
    }
    /**
     * Declared after init, so it is created after init runs and init must not touch it. It is
     * shown in refreshBindState and dismissed by success or failed.
     */
    private val hud  = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setDimAmount(0.5f)
    private fun refreshBindState(){
        // If the type has no login context, nothing happens and no spinner appears.
        val loginContext =LoginCreator.getContextInstance(loginTypes[currentIndex])
        loginContext?.apply {
            hud.show()
            // Passes this dialog as the LoginCallback, so the outcome comes back through success
            // or failed.
            loginContext.login(this@BindDialogBeforeLogin, this@BindDialogBeforeLogin.activity, WLoginSdk.getInstance().callbackManager)
        }

    }

    private fun setLoginButton(btn: View, type: Int) {
        btn.visibility = View.VISIBLE
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // indexOf gives the first position of the type, so with duplicate types the
                // earlier index is used.
                currentIndex = loginTypes.indexOf(type)
                refreshBindState()
            }

        });
    }


    /**
     * Sets the window size before super.show() so the first layout uses it.
     */
    override fun show() {
        val dialogWindow = window

        dialogWindow?.run {
            val lp = attributes

            dialogWindow.setGravity(Gravity.CENTER)// 设置dialog在中间
            //获得窗口宽高
            val windowsManager: WindowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowsManager.defaultDisplay
            val point = Point()
            display.getSize(point)
            val height = point.y
            val width = point.x

            val mConfiguration = activity.resources.configuration //获取设置的配置信息
            val ori = mConfiguration.orientation //获取屏幕方向
            // Portrait uses 90% by 75% of the screen, so 1080x1920 gives 972x1440. Landscape uses
            // 65% by 73%, so 1920x1080 gives 1248x788 after truncation.
            if (ori == Configuration.ORIENTATION_PORTRAIT)
            //竖屏
            {
                lp.width = (width * 0.9).toInt() //宽高可设置具体大小
                lp.height = (height * 0.75).toInt()
            } else
            //横屏
            {
                lp.width = (width * 0.65).toInt() //宽高可设置具体大小
                lp.height = (height * 0.73).toInt()
            }

            dialogWindow.attributes = lp
        }

        super.show()
        // Hides the bottom navigation after the window exists. onWindowFocusChanged repeats this
        // each time focus is regained.
        ViewHelper.hideBottomUIMenu(getWindow())
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            ViewHelper.hideBottomUIMenu(getWindow())
        }
    }
}
