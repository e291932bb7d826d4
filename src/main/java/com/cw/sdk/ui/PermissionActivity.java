/*
 * Startup gate shown before the game: it may ask for storage permission, posts device details to
 * an IP-check endpoint, then either checks for an app update or opens the game's launch activity.
 * Control runs onCreate, then doFramework, checkIp, handleResult on a worker thread, then
 * checkUpdate and hasUpdate or startGameLaunchAct on the UI thread. The fields mUpdateDialog,
 * isBackFromGooglePlay and isWarn are shared by the update dialog's button handlers and record how
 * far its multi-step prompt has gone. Several paths end the whole process with System.exit instead
 * of finishing the activity.
 */
package com.cw.sdk.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cw.sdk.R;
import com.cw.sdk.WSdk;
import com.cw.sdk.http.HttpCallback;
import com.cw.sdk.http.HttpManager;
import com.cw.sdk.http.Remark;
import com.cw.sdk.http.UpdateData;
import com.cw.sdk.http.VersionData;
import com.cw.sdk.log.Log;
import com.cw.sdk.ui.bean.IpCheckData;
import com.cw.sdk.ui.bean.IpCheckResult;
import com.cw.sdk.update.UpActivity;
import com.cw.sdk.util.ContextUtils;
import com.cw.sdk.util.ViewHelper;
import com.cw.sdk.utils.HttpUtils;
import com.cw.sdk.view.TipsDialog;
import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionActivity extends AppCompatActivity {
    /**
     * Both URLs are read once, when the class is initialized, so the SDK params must already be
     * loaded by then, and later changes to them are not seen.
     */
    public static final String CHECK_URL = WSdk.getInstance().getSDKParams().getString("app_version_check_url");
    public static final String CHECK_IP_URL = WSdk.getInstance().getSDKParams().getString("app_check_ip_url");
    private TipsDialog mUpdateDialog = null;
    /**
     * Set after the Play store link has been opened once, so the next confirm press moves on to
     * the second warning or the APK download.
     */
    private boolean isBackFromGooglePlay = false; //是否已经点击过gp了
    /**
     * Set once the second warning message has been shown, so the following confirm press goes
     * straight to the APK download.
     */
    private boolean isWarn = false; //是否已经提示过了
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉activity标题并全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature and these flags must come before setContentView, or the title bar
        // and full-screen setting do not take effect.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_permission_request);

        //Android 10以下申请存储权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Storage permission is only requested below Android 10; if granted, startup continues
            // in doFramework, and if denied, a dialog offers the app settings screen.
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted((List<String> permissions) -> {
                        doFramework();
                    })
                    .onDenied((List<String> permissions) -> {
                        Log.e("CWSDK", "not allowed");
                        Log.e("CWSDK", TextUtils.join(",", permissions));
                        // The dialog cannot be cancelled, so only its two buttons close it; either
                        // button dismisses it, and the dismiss listener then ends the process.
                        new AlertDialog.Builder(PermissionActivity.this)
                                .setMessage(R.string.cw_permission_request_message)
                                .setCancelable(false)
                                .setNegativeButton(R.string.cw_dialog_cancel, (dialog, which) -> {
                                })
                                .setPositiveButton(R.string.cw_dialog_confirm, (dialog, which) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    // Request code 100 is not 1, so onActivityResult treats any
                                    // result for it as a reason to exit.
                                    startActivityForResult(intent, 100);
                                })
                                .setOnDismissListener(dialog -> {
                                    System.exit(0);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                })
                                .create()
                                .show();
                    }).start();
            //Android 10及以上不申请权限
        } else {
            // Android 10 and above skip the permission request and go straight to the IP check.
            doFramework();
        }
    }

    private void doFramework() {
        //检查IP
        checkIp();
    }

    /**
     * 检查IP
     */
    private void checkIp() {
        // appID is turned into a string with "" + so that the map holds only strings.
        Map<String, String> requestParam = new HashMap<>();
        requestParam.put("appID", "" + WSdk.getInstance().getAppID());
        requestParam.put("deviceID", WSdk.getInstance().getCWDeviceID());
        requestParam.put("keyHash", ContextUtils.getKeyHash(this));
        Log.d("CWSDK", requestParam.toString());
        if (!TextUtils.isEmpty(CHECK_IP_URL)) {
            // The HTTP post runs on a plain thread because network calls are not allowed on the
            // main thread; handleResult moves its UI work back with runOnUiThread.
            new Thread(() -> {
                String result = HttpUtils.httpPost(CHECK_IP_URL, requestParam);
                handleResult(result);
            }).start();
        } else {
            // With no IP-check URL configured, only a toast appears and nothing navigates away, so
            // the user stays on this screen.
            Toast.makeText(PermissionActivity.this, "loading fail -202", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Posts app, channel, client version and device IDs to the version-check URL; the reply
        // decides between the update dialog and starting the game.
        Map<String, String> requestParam = new HashMap<>();
        WSdk sdk = WSdk.getInstance();
        requestParam.put("appID", "" + sdk.getAppID());
        requestParam.put("channelID", "" + sdk.getCurrChannel());
        requestParam.put("clientVersion", sdk.getSDKParams().getString("clientVersion"));
        requestParam.put("deviceID", sdk.getCWDeviceID());
        // The progress dialog is shown through showLoading and dismissed by loadedFinish,
        // onResponse or onError, whichever runs.
        ProgressDialog progressDialog = new ProgressDialog(this);
        if (!TextUtils.isEmpty(CHECK_URL)) {
            HttpManager.getInstance().doPost(CHECK_URL, requestParam, new HttpCallback() {
                @Override
                public void onResponse(String response) {
                    // Parsing happens on the callback's thread; only the UI work below is posted
                    // to the main thread.
                    UpdateData data = new Gson().fromJson(response, UpdateData.class);
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        // State 1 means an update is needed; any other state, or a null reply,
                        // starts the game right away.
                        if (data != null && data.getState() == 1) {
                            Log.d("CWSDK", "state=" + data.getState() + "，需要更新！");
                            VersionData versionData = data.getData();
                            try {
                                //包名与当前应用相同则更新，否则启动该包名的应用，未安装则执行更新操作
                                if(versionData.getApkPackageName() != null){
                                    if (getApplicationInfo().packageName.equals(versionData.getApkPackageName())) {
                                        hasUpdate(versionData);
                                    }else{
                                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(versionData.getApkPackageName());
                                        startActivity(launchIntent);
                                        System.exit(0);
                                    }
                                } else {
                                    hasUpdate(versionData);
                                }
                            } catch (Exception e) {
                                Log.d("CWSDK", "未安装，跳转更新页面");
                                hasUpdate(versionData);
                            }
                        } else {
                            startGameLaunchAct();
                        }
                    });
                }

                @Override
                public void onError(String e) {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        // A failed version check does not block the player; the game starts as if
                        // no update were needed.
                        startGameLaunchAct();
                    });
                }

                @Override
                public void loadedFinish() {
                    runOnUiThread(progressDialog::dismiss);
                }

                @Override
                public void showLoading() {
                    runOnUiThread(progressDialog::show);
                }
            });
        } else {
            Toast.makeText(PermissionActivity.this, "loading fail -201", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decides the next step from the IP-check reply. A missing state counts as 0. State 1 with
     * data goes to checkUpdate. Any other state with data starts the game only if enterGame is
     * true, and otherwise shows the refusal dialog. Null data also shows the refusal dialog. An
     * empty reply, or an exception such as invalid JSON, also starts the game. Example: state 0,
     * data present, enterGame false gives the refusal dialog.
     */
    private void handleResult(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                IpCheckData ipCheckData = new Gson().fromJson(result, IpCheckData.class);
                int state = ipCheckData.getState() == null ? 0 : ipCheckData.getState();

                runOnUiThread(() -> {
                    IpCheckResult data = ipCheckData.getData();
                    if (data != null && state == 1) {
                        checkUpdate();
                    } else if (data != null) {
                        Boolean isGo = data.isEnterGame();
                        if (isGo != null && isGo) {
                            startGameLaunchAct();
                            finish();
                        } else {
                            showIpRefuseDialog();
                        }
                    } else {
                        showIpRefuseDialog();
                    }
                });
            } else {
                Log.e("CWSDK", "检查IP接口返回数据为空");
                runOnUiThread(this::startGameLaunchAct);
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                startGameLaunchAct();
                finish();
            });
        }
    }

    /**
     * 显示IP被拒弹窗
     */
    private void showIpRefuseDialog() {
        // Cannot be cancelled, and its only button ends the process, so a refused device cannot
        // reach the game.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.ip_dialog_message)
                .setPositiveButton(R.string.ip_dialog_confirm, (dialog, which) -> System.exit(0))
                .create()
                .show();
    }

    /**
     * The dialog is built only once per activity instance; later calls do nothing while
     * mUpdateDialog is set.
     */
    private void hasUpdate(VersionData data) {
        if (mUpdateDialog == null) {
            mUpdateDialog = new TipsDialog.Builder(this)
                    .setMessage(getString(R.string.cw_update_msg))
                    .setDismissOnTapPos(false)
                    .setNavClick(view -> {
                        // Cancel on a forced update ends the process; on an optional update it
                        // starts the game.
                        Boolean isForce = data.isForce();
                        if (isForce != null && isForce) {
                            System.exit(0);
                        } else {
                            startGameLaunchAct();
                        }
                        return null;
                    })
                    .setPosClick(view -> {
                        // Confirm works in stages when a Play URL exists: first press opens the
                        // Play link, second press shows a second warning, third press downloads
                        // the APK. Without a Play URL, the first press goes straight to the
                        // download.
                        if(!TextUtils.isEmpty(data.getPlayUrl()) && !isBackFromGooglePlay) {
                            Uri uri = Uri.parse(data.getPlayUrl());
                            Intent it = new Intent();
                            it.setAction(Intent.ACTION_VIEW);
                            it.setData(uri);
                            startActivity(it);
                            isBackFromGooglePlay = true;
                            mUpdateDialog.setMessage(getString(R.string.cw_update_first_msg));
                        }else{
                            //playUrl不为空且尚未提示过
                            if(!isWarn && !TextUtils.isEmpty(data.getPlayUrl())) {
                                mUpdateDialog.setMessage(getString(R.string.cw_update_second_msg));
                                isWarn = true;
                                return null;
                            }
                            List<Remark> remarks = data.getRemarkList();
                            String apkUrl = data.getApkUrl();
                            // Only a URL ending in ".apk" goes to UpActivity for in-app download;
                            // anything else is opened as a link with ACTION_VIEW.
                            if (apkUrl != null && apkUrl.endsWith(".apk")) {
                                Intent it = new Intent(this, UpActivity.class);
                                it.putExtra("key_apk_url", apkUrl);
                                // The file provider authority is built as the package name plus
                                // ".provider.UpdateProvider".
                                it.putExtra("key_file_provider",
                                        getApplicationInfo().packageName + ".provider.UpdateProvider");
                                if (remarks != null && remarks.size() > 0) {
                                    // The first remark's message becomes the update text, while
                                    // every remark contributes its image URL to the background
                                    // list.
                                    it.putExtra("key_update_info", remarks.get(0).getMsg());
                                    ArrayList<String> images = new ArrayList<>();
                                    for (Remark remark : remarks) {
                                        images.add(remark.getImgUrl());
                                    }
                                    it.putStringArrayListExtra("key_background_list", images);
                                }
                                // Request code 1 is what onActivityResult checks to read the
                                // install outcome.
                                startActivityForResult(it, 1);
                            } else {
                                try {
                                    //浏览器访问更新下载地址
                                    Uri uri = Uri.parse(apkUrl);
                                    Intent it = new Intent();
                                    it.setAction(Intent.ACTION_VIEW);
                                    it.setData(uri);
                                    startActivity(it);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return null;
                    })
                    .show();
        }

    }

    /**
     * The launch activity is found by class name from the SDK params. This activity finishes only
     * if that class is found; on ClassNotFoundException it stays open.
     */
    private void startGameLaunchAct() {
        try {
            String launchActivityClass = WSdk.getInstance().getSDKParams().getString("gameLaunchActivityClass");
            Log.e("CWSDK", "launchActivityClass:" + launchActivityClass);
            startActivity(new Intent(this, Class.forName(launchActivityClass)));
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit animation so the switch to the game shows no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only passes the result on to the superclass; the permission outcome is handled by the
        // AndPermission callbacks in onCreate.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the reference; the dialog itself is not dismissed here.
        if (mUpdateDialog != null) {
            mUpdateDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the UpActivity request, result code 2 is logged as install finished and 3 as an
        // install error; other codes are ignored. Any other request code, such as 100 from the
        // settings screen, ends the process.
        if (requestCode == 1) {
            if (resultCode == 2) {
                Log.d("CWSDK", "安装完成，resultCode=" + resultCode);
            } else if (resultCode == 3) {
                Log.e("CWSDK", "安装信息出错");
            }
        } else {
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //隐藏虚拟按键
        ViewHelper.hideBottomUIMenu(this);
    }


}
