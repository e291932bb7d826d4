/*
 * Hands a payment to a separately installed app. pay reads packageName, payClassName, payMessage
 * and apkUrl from the WPara's JSON extension, then starts that app's activity with the serialised
 * params, user id, channel and notify URL. If any step throws, for example when that activity
 * cannot be found, a dialog shows payMessage or a default text, and its confirm button opens
 * apkUrl.
 */
package com.cw.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.cw.sdk.R;
import com.cw.sdk.WPara;
import com.cw.sdk.WSdk;
import com.cw.sdk.SdkParams;
import com.cw.sdk.log.Log;
import com.cw.sdk.view.pay.GPAlertDialog;
import com.google.gson.Gson;

import org.json.JSONObject;

public class PluginPaySdk {
    private static PluginPaySdk instance;
    private String notifyServerUrl;
    private static final String TAG = PluginPaySdk.class.getName();

    private PluginPaySdk() {
    }

    public static PluginPaySdk getInstance() {
        if (instance == null) {
            instance = new PluginPaySdk();
        }
        return instance;
    }

    /**
     * Must run before pay, or the notify URL sent to the other app is null.
     */
    public void init(SdkParams params) {
        notifyServerUrl = params.getString("callback_url_google");
    }

    public void pay(WPara params) {
        String payMessage = null;
        try {
            // apkUrl is a field, so when parsing throws before it is set, the catch block uses the
            // value from an earlier pay.
            JSONObject jsonExtension = new JSONObject(params.getExtension());
            String packageName = jsonExtension.optString("packageName");
            String payClassName = jsonExtension.optString("payClassName");
            payMessage = jsonExtension.optString("payMessage");
            String payParams = new Gson().toJson(params);
            apkUrl = jsonExtension.optString("apkUrl");
            Intent intent = new Intent();
            // NEW_TASK lets the launch work whatever kind of context startActivity is called on.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("payparams", payParams);
            intent.putExtra("userID", WSdk.getInstance().getUToken().getUserID());
            intent.putExtra("channelID", WSdk.getInstance().getCurrChannel());
            intent.putExtra("notifyUrl", notifyServerUrl);

            ComponentName name = new ComponentName(packageName, payClassName);
            intent.setComponent(name);
            WSdk.getInstance().getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            String bodyMsg = TextUtils.isEmpty(payMessage) ? WSdk.getInstance().getContext().getString(R.string.apk_pay_msg) : payMessage;

            Activity activity = WSdk.getInstance().getContext();
            // With no apkUrl no dialog appears and only an error is logged.
            if (!TextUtils.isEmpty(apkUrl)) {
                GPAlertDialog.Companion.newDialog(activity, activity.getString(R.string.apk_pay_title), bodyMsg, activity.getString(R.string.cw_dialog_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(apkUrl);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        WSdk.getInstance().getContext().startActivity(intent);
                    }
                }).show();
            } else {
                Log.e(TAG, "插件url为空");
            }

        }
    }

    private String apkUrl;
    private AlertDialog mMaterialDialog;
}
