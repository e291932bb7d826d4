/*
 * Shows up to four login-type buttons for linking another account to the current one. The
 * constructor wires each button to an entry of loginTypes and marks the entry at currentIndex as
 * disabled with its selected background. A click records the chosen index and starts that type's
 * login with this dialog as the LoginCallback. On success the bind request runs on a worker
 * thread; a state of 1 stores the login result and redraws the buttons on the main thread, and
 * other outcomes show a toast. Both callbacks close the progress spinner shown before the login.
 */
package com.cw.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.sdk.R;
import com.cw.sdk.WLoginSdk;
import com.cw.sdk.WSdk;
import com.cw.sdk.log.Log;
import com.cw.sdk.plugin.CWUser;
import com.cw.sdk.ui.GameLoginActivity;
import com.cw.sdk.ui.LoginError;
import com.cw.sdk.ui.LoginResult;
import com.cw.sdk.user.LoginCallback;
import com.cw.sdk.user.LoginCreator;
import com.cw.sdk.user.LoginContext;
import com.cw.sdk.util.BackgroundUtil;
import com.cw.sdk.util.ViewHelper;
import com.cw.sdk.utils.FileUtils;
import com.cw.sdk.utils.HttpUtils;
import com.cw.sdk.view.loading.KProgressHUD;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDialog extends Dialog implements LoginCallback, View.OnClickListener {
    private final List<Integer> loginTypes;

    /**
     * Index into loginTypes of the bound entry; -1 selects none, so every button stays enabled.
     * Also picks the type refreshBindState logs in with.
     */
    private int currentIndex = -1;

    private final View itemView;

    /**
     * Button IDs by position: entry i of loginTypes drives btnArr[i], so only the first four types
     * get a button.
     */
    private int[] btnArr = new int[]{R.id.bindBtn_1, R.id.bindBtn_2, R.id.bindBtn_3, R.id.bindBtn_4};

    /**
     * Spinner shown before a login starts; success and failed dismiss it on the main thread.
     */
    private KProgressHUD hud;


    public BindDialog(Context context, String message, List<Integer> loginTypes, int currentIndex) {
        super(context, R.style.CustomDialog);
        this.loginTypes = loginTypes;
        this.currentIndex = currentIndex;
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);

        itemView = LayoutInflater.from(context).inflate(R.layout.view_bind, null);
        itemView.findViewById(R.id.btn_close).setOnClickListener(this);
        TextView msgTxt = itemView.findViewById(R.id.bindMsg);
        msgTxt.setText(message);
        itemView.findViewById(R.id.logoutBtn).setOnClickListener(this);
        // Entries past the fourth match no case and get no click listener or forced visibility.
        for (int i = 0; i < loginTypes.size(); i++) {
            switch (i) {
                case 0:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_1), loginTypes.get(i));
                    break;
                case 1:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_2), loginTypes.get(i));
                    break;
                case 2:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_3), loginTypes.get(i));
                    break;
                case 3:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_4), loginTypes.get(i));
                    break;
                default:
                    break;
            }
        }

        setContentView(itemView);

        // Runs over all four buttons, not just loginTypes, so each gets its enabled state.
        // Backgrounds are set only where a type and a LoginContext exist.
        for (int i = 0; i < btnArr.length; i++) {
            ImageView imageView = itemView.findViewById(btnArr[i]);
            // With currentIndex 1, the second button is disabled and shows the select background,
            // while the others stay enabled with the normal one.
            imageView.setEnabled(currentIndex != i);
            if (loginTypes.size() > i) {
                LoginContext loginContext = LoginCreator.getContextInstance(loginTypes.get(i));
                if (loginContext != null) {
                    BackgroundUtil.setBackground(getContext(), imageView, currentIndex != i ? loginContext.getNormalBgRes() : loginContext.getSelectBgRes());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
            return;
        }
        // Logout goes through CWUser for either value of currentIndex and leaves the dialog open.
        if (v.getId() == R.id.logoutBtn) {
            Log.d("CWSDK", "logout click currentIndex:"+currentIndex);
            if (currentIndex == -1) {
                CWUser.getInstance().logout();
            } else {
                CWUser.getInstance().logout();
            }
            return;
        }
    }

    private void refreshBindState() {
        // Requires a valid currentIndex, which the click listener sets just before. The spinner is
        // shown only when a LoginContext exists, because without it no callback would come to
        // dismiss it.
        LoginContext loginContext = LoginCreator.getContextInstance(loginTypes.get(currentIndex));
        if (loginContext != null) {
            hud.show();
            loginContext.login(this, WSdk.getInstance().getContext(), WLoginSdk.getInstance().callbackManager);
        }
    }

    private void setLoginButton(View view, int loginType) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(v -> {
            // indexOf returns the first match, so with duplicate types the later button selects
            // the earlier index. currentIndex changes before the login outcome is known, and
            // failed does not reset it.
            currentIndex = loginTypes.indexOf(loginType);
            refreshBindState();
        });
    }

    @Override
    public void show() {
        Window window = super.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            int heightPixels;
            int widthPixels;
            {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                // Without a WindowManager the size is left as the layout params already had it;
                // only the centre gravity is applied.
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    heightPixels = point.y;
                    widthPixels = point.x;
                    Configuration configuration = getContext().getResources().getConfiguration();
                    // Size is set before super.show() so the dialog opens at it. A 1080x1920
                    // portrait screen gives 972x1440, and a 1920x1080 landscape screen gives
                    // 1248x788.
                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                        lp.width = (int) (widthPixels * 0.90);
                        lp.height = (int) (heightPixels * 0.75);
                    } else { //横屏
                        lp.width = (int) (widthPixels * 0.65);
                        lp.height = (int) (heightPixels * 0.73);
                    }
                }
            }
            window.setAttributes(lp);
        }
        super.show();
        // Hides the bottom system UI once the window is shown; onWindowFocusChanged repeats this
        // whenever focus returns.
        ViewHelper.hideBottomUIMenu(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ViewHelper.hideBottomUIMenu(getWindow());
        }
    }

    @Override
    public void success(LoginResult loginResult, boolean alreadyLogin) {
        Log.d("CWSDK", "success:"+loginResult.getLoginType());
        // The network call runs on a new thread; every UI step is posted back through
        // WSdk.runOnMainThread.
        new Thread(() -> {
            try {
                // Asks the server to link the account in loginResult to the user named by the
                // current SDK token and user ID.
                Map<String, String> params = new HashMap<>();
                params.put("appID", WSdk.getInstance().getAppID() + "");
                params.put("channelID", WSdk.getInstance().getCurrChannel() + "");
                params.put("originalUserToken", WSdk.getInstance().getUToken().getToken());
                params.put("originalUserID", WSdk.getInstance().getUToken().getUserID() + "");
                params.put("targetUserType", loginResult.getLoginType() + "");
                params.put("targetOpenID", loginResult.getOpenID() );
                params.put("targetOpenName", loginResult.getOpenName() );
                params.put("targetAccessToken", loginResult.getAccess_token() );
                String response = HttpUtils.httpGet(WLoginSdk.getInstance().getBindUrl(), params);
                if (response != null) {
                    JSONObject obj = new JSONObject(response);
                    // optInt yields 0 when "state" is missing, which falls through to the generic
                    // retry toast. 1 means success, and 15 shows the already-exists toast naming
                    // the login type.
                    int state = obj.optInt("state");
                    if (state == 1) {
                        Log.d("CWSDK", "save account");
                        // Saves the result JSON under "account" and under its login type. Then it
                        // blanks the file for the previous GameLoginActivity.currentLoginType
                        // before that static moves to the new type, and the blanking relies on
                        // still reading the old value.
                        FileUtils.save(new Gson().toJson(loginResult), "account");
                        FileUtils.save(new Gson().toJson(loginResult), String.valueOf(loginResult.getLoginType()));
                        FileUtils.save("", String.valueOf(GameLoginActivity.currentLoginType));
                        GameLoginActivity.currentLoginType = loginResult.getLoginType();
                        WSdk.getInstance().runOnMainThread(() -> {
                            Log.d("CWSDK", "bind success,refresh btn");
                            Toast.makeText(getContext(), R.string.cw_toast_bind_success, Toast.LENGTH_SHORT).show();
                            // Redraws with the constructor's rule, using the currentIndex set by
                            // the click.
                            for (int i = 0; i < loginTypes.size(); i++) {
                                ImageView imageView = itemView.findViewById(btnArr[i]);
                                imageView.setEnabled(currentIndex != i);
                                LoginContext loginContext = LoginCreator.getContextInstance(loginTypes.get(i));
                                if (loginContext != null) {
                                    BackgroundUtil.setBackground(getContext(), imageView, currentIndex != i ? loginContext.getNormalBgRes() : loginContext.getSelectBgRes());
                                }
                            }
                        });
                    } else if (state == 15) {
                        WSdk.getInstance().runOnMainThread(() -> {
                            String name = LoginCreator.getContextInstance(loginResult.getLoginType()).getName();
                            Toast.makeText(getContext(), getContext().getString(R.string.cw_toast_bind_failed_exist, name), Toast.LENGTH_LONG).show();
                        });
                    } else {
                        WSdk.getInstance().runOnMainThread(() -> Toast.makeText(getContext(), R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show());
                    }
                } else {
                    WSdk.getInstance().runOnMainThread(() -> Toast.makeText(getContext(), R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show());
                }
            } catch (JSONException e) {
                // Malformed JSON lands here and gets the retry toast; other exceptions are not
                // caught, but they still pass through finally.
                e.printStackTrace();
                WSdk.getInstance().runOnMainThread(() -> Toast.makeText(getContext(), R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show());
            } finally {
                // Posted from finally so the spinner closes on every exit from the thread body,
                // after any toast above.
                WSdk.getInstance().runOnMainThread(() -> {
                    Log.d("CWSDK", "dismiss called");
                    hud.dismiss();
                });
            }
        }).start();
    }

    @Override
    public void failed(LoginError error) {
        // The login itself failed, so no bind request was sent; the retry toast and spinner
        // dismissal run on the main thread.
        Log.d("CWSDK", "bind failed");
        WSdk.getInstance().runOnMainThread(() -> {
            Toast.makeText(getContext(), R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show();
            hud.dismiss();
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
