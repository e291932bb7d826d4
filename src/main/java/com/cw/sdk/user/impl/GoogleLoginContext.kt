/*
 * Google Sign-In option for the SDK's login screen. login builds sign-in options asking for email
 * and an ID token for the configured client id. It hooks one result listener, through
 * GameLoginActivity when the host is that activity and through the SDK-wide activity callback
 * otherwise. It then stores the caller's callback and starts the sign-in screen. The listener
 * takes and clears that callback, so a result is reported at most once. logout reuses or builds
 * the sign-in client and reports back however signOut ends.
 */
package com.cw.sdk.user.impl

import android.app.Activity
import android.content.Intent
import com.cw.sdk.ActivityLifeCycle
import com.cw.sdk.ActivityLifeCycleAdapter
import com.cw.sdk.R
import com.cw.sdk.WSdk
import com.cw.sdk.ui.GameLoginActivity
import com.cw.sdk.ui.LoginError
import com.cw.sdk.ui.LoginResult
import com.cw.sdk.user.LoginActivityCallback
import com.cw.sdk.user.LoginCallback
import com.cw.sdk.user.LoginContext
import com.cw.sdk.user.LogoutCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

class GoogleLoginContext : LoginContext {
    /**
     * Used both to launch the sign-in intent and to recognise its result; any other result with
     * this code would be treated as a Google sign-in result.
     */
    private val requestCode = 1020
    /**
     * Shared by login and logout: login replaces it each time, and logout builds it from the
     * application context if no login has set it.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * Built once and registered with WSdk only when it is first created, so later logins outside
     * GameLoginActivity do not register it again.
     */
    private var activityLifeCycle: ActivityLifeCycle? = null
    /**
     * Built once, but registerActivityCallback is called on every login made from a
     * GameLoginActivity.
     */
    private var loginActivityCallback:LoginActivityCallback? = null
    // the callback of the sign-in under way: its result goes there, once
    private var loginCallback: LoginCallback? = null

    override val name: String
        get() = "Google Account"
    override val loginType: Int
        get() = 6
    override val normalBgRes: Int
        get() = R.drawable.google
    override val selectBgRes: Int
        get() = R.drawable.gg_select
    override val pressBgRes: Int
        get() = R.drawable.google_l
    override val loginBg: Int
        get() = R.drawable.google
    override val loginBgPress: Int
        get() = R.drawable.google_l

    override fun login(callback: LoginCallback, activity: Activity, vararg obj: Any) {

        val wSdk = WSdk.getInstance()
        // The client id from the SDK parameters goes to requestIdToken, so the signed-in account
        // carries an ID token for that client.
        var clientID = wSdk.sdkParams.getString("google_account_client_id")

        var gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
            .requestIdToken(clientID).build()

        //看是否添加过了
        if(activity is GameLoginActivity){
            if(loginActivityCallback == null){
                loginActivityCallback = object :LoginActivityCallback{
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        if (this@GoogleLoginContext.requestCode == requestCode) {
                            // A null callback means no sign-in is pending, so the result is
                            // ignored. Clearing it before handling means a second delivery of the
                            // same result reports nothing.
                            val callback = loginCallback ?: return
                            loginCallback = null
                            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                            try {
                                val account = task.getResult(ApiException::class.java)
                                // The display name fills both of LoginResult's first two text
                                // fields and the email the third.
                                callback.success(
                                    LoginResult(
                                        loginType,
                                        account?.displayName, account?.displayName, account?.email
                                    ), true
                                )
                            } catch (e: ApiException) {
                                // The ApiException status code indicates the detailed failure reason.
                                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                                e.printStackTrace()
                                // The failure carries codeExp, the exception message and this
                                // option's login type.
                                callback.failed(LoginError(LoginError.codeExp, e.message, loginType))
                            }

                        }
                    }

                }
            }
            activity.registerActivityCallback(loginActivityCallback)
        }else{
            if (activityLifeCycle == null) {
                activityLifeCycle = object : ActivityLifeCycleAdapter() {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                            // Same handling as the GameLoginActivity listener, for hosts of any
                            // other activity.
                            if (this@GoogleLoginContext.requestCode == requestCode) {
                                val callback = loginCallback ?: return
                                loginCallback = null
                                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                                try {
                                    val account = task.getResult(ApiException::class.java)
                                    callback.success(
                                        LoginResult(
                                            loginType,
                                            account?.displayName, account?.displayName, account?.email
                                        ), true
                                    )
                                } catch (e: ApiException) {
                                    // The ApiException status code indicates the detailed failure reason.
                                    // Please refer to the GoogleSignInStatusCodes class reference for more information.
                                    e.printStackTrace()
                                    callback.failed(
                                        LoginError(
                                            LoginError.codeExp,
                                            e.message,
                                            loginType
                                        )
                                    )
                                }

                            }
                    }

                }

                WSdk.getInstance().setActivityCallback(activityLifeCycle)
            }
        }

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso)
        // Set before the sign-in screen starts so the listener finds it. A second login before the
        // first returns replaces it, so only the latest caller gets a result.
        loginCallback = callback


        activity.startActivityForResult(mGoogleSignInClient?.signInIntent, requestCode)
    }

    override fun logout(cb: LogoutCallback) {
        if (mGoogleSignInClient == null) {
            // Logout can run before any login here, so the client is built with the same options
            // from the SDK's context.
            println("mGoogleSignInClient is null ,now to create")
            var gso =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                    .requestIdToken(
                        WSdk.getInstance().sdkParams.getString("google_account_client_id")
                    ).build()
            mGoogleSignInClient = GoogleSignIn.getClient(WSdk.getInstance().context, gso)
        }
        // cb.logout runs whether sign-out succeeds, fails or is cancelled, so the caller is not
        // told which.
        mGoogleSignInClient?.signOut()?.addOnFailureListener {
            cb.logout()
        }?.addOnCanceledListener {
            cb.logout()
        }?.addOnSuccessListener {
            cb.logout()
        }
    }

}
