/*
 * Shows a screen where the player picks one of the accounts remembered on the device and logs in
 * again with that account's saved token. onCreate binds the views. applyTheme then styles them and
 * also loads the history: local HistoryStore entries are sorted newest first and merged with
 * entries from AccountInitializer, after which refreshAccountView shows the first entry, or moves
 * to the full login screen when there are none. historyInfos, phones and times are parallel lists
 * that share indices, and selectedPos points into them. The action button runs ensureImei and then
 * autoLogin, which hands a successful result to XYLoginCenter; each row's delete icon opens a
 * dialog that removes that account from every list and from both stores.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.Interface.ResultCallback;
import com.xy.common.xysdk.bean.XY_HistoryInfo;
import com.xy.common.xysdk.bean.EncryptedData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ResourceLoader;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.PermissionChecker;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.AccountInitializer;
import com.xy.common.xysdk.util.DrawableUtil;
import com.xy.common.xysdk.util.DensityUtil;
import com.xy.common.xysdk.util.DialogUtils;
import com.xy.common.xysdk.util.LoginSession;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.AppUtils;
import com.xy.common.xysdk.widget.HistoryStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * showLoading, dismissLoading and showCode are called unqualified here, so they come from
 * BaseControlActivity.
 */
public class XYChangeAccountActivity extends BaseControlActivity {

    /**
     * Bound in findViews from runtime resource names. They must be set before applyTheme and
     * setClickListeners use them, which fixes the call order in onCreate.
     */
    private View view_bg_changeAccount;
    private RelativeLayout rl_mainui_changeAccount;
    private RelativeLayout rl_layout_changeaccount;
    private RelativeLayout rl_input_changeAccount;
    private TextView btn_action_changeAccount;
    private ImageView iv_logo_changeAccount;
    private TextView tv_version_changeAccount;
    private TextView tv_tip_changeAccount;
    private ImageView iv_phoneicon_changeAccount;
    private ImageView iv_blow_changeAccount;
    private TextView tv_other_changeAccount;
    private TextView tv_account_changeAccount;
    private LinearLayout ll_change_changeAccount;
    private ListView lv_account_changeAccount;
    private LinearLayout ll_accountlist_changeAccount;

    /**
     * Created in refreshAccountView only when more than one account exists. With a single account
     * it stays null, and the dropdown it feeds is never opened.
     */
    private AccountAdapter accountAdapter;
    /**
     * Created in applyTheme. It supplies the local history and is also told to delete an entry
     * when the user confirms removal.
     */
    private HistoryStore historyStore;

    /**
     * 序号
     */
    private int selectedPos = 0;
    /**
     * 手机号码集合
     */
    private List<String> phones = new ArrayList<>();
    /**
     * 手机号码上次登陆时间集合
     */
    private List<Long> times = new ArrayList<>();
    /**
     * Filled in applyTheme and then extended by the AccountInitializer merge. Every add or remove
     * must also be applied to phones and times at the same index, because the merge looks up
     * positions through phones.indexOf and the delete removes by index from all three lists.
     */
    private List<XY_HistoryInfo> historyInfos;
    /**
     * Built on the first delete request and reused afterwards, so the dialog views are inflated
     * only once.
     */
    private AlertDialog deletePhoneDialog;

    /**
     * Back does not simply close this screen. It asks for confirmation and, on exit, finishes the
     * game activity stored in StringUtils.gameActivity.
     */
    @Override
    public void onBackPressed() {
        AppUtils.showExitDialog(this, new XYExitCallback() {
            @Override
            public void onExitSuccess() {
                StringUtils.gameActivity.finish();
            }

            @Override
            public void onExitCancel() {

            }
        });
    }

    /**
     * The order matters: findViews must run before applyTheme and setClickListeners, which read
     * the view fields, and applyTheme is where historyInfos is first assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is resolved by name at runtime through ResourceUtils rather than through a
        // generated R constant.
        setContentView(ResourceUtils.getId(this, "layout", "activity_xychange_account"));
        findViews();
        applyTheme();
        setClickListeners();
        try {
            Intent intent = getIntent();
            intent.getBooleanExtra("isBack", false);
            String toastMsg = intent.getStringExtra("toastMsg");
            Logger.log("change toastMsg = " + toastMsg);
            // Another screen can pass a message in the "toastMsg" extra. It is shown only when it
            // is non-empty, and the whole read is wrapped so that a failure here cannot stop the
            // screen from opening.
            if (!TextUtils.isEmpty(toastMsg)) {
                ToastUtils.show(this, toastMsg, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("XYChangeAccountActivity onCreate");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the whole panel while another activity is in front, and onResume shows it again.
        // For example, the login theme screen opened from here does not appear layered over this
        // panel.
        rl_layout_changeaccount.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        rl_layout_changeaccount.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the dropdown toggling, the login action and the switch to other login methods. The
     * handlers read historyInfos, so they must not fire before applyTheme has assigned it.
     */
    private void setClickListeners() {
        // 点击其他区域关闭弹窗
        rl_mainui_changeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the input collapses an open dropdown: the list is hidden, the
                // button and the other-login link come back, and the arrow icon returns to the
                // down image. Nothing happens when the list is already closed.
                if (lv_account_changeAccount.getVisibility() == View.VISIBLE) {
                    ll_change_changeAccount.setVisibility(View.VISIBLE);
                    lv_account_changeAccount.setVisibility(View.GONE);
                    btn_action_changeAccount.setVisibility(View.VISIBLE);
                    tv_other_changeAccount.setVisibility(View.VISIBLE);
                    iv_blow_changeAccount.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                }
            }
        });
        // 点击其他区域关闭弹窗
        view_bg_changeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same collapse as the main panel handler, covering taps on the background view
                // behind the panel.
                if (lv_account_changeAccount.getVisibility() == View.VISIBLE) {
                    ll_change_changeAccount.setVisibility(View.VISIBLE);
                    lv_account_changeAccount.setVisibility(View.GONE);
                    btn_action_changeAccount.setVisibility(View.VISIBLE);
                    tv_other_changeAccount.setVisibility(View.VISIBLE);
                    iv_blow_changeAccount.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                }
            }
        });
        // 输入框 点击事件
        rl_input_changeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown also requires every ancestor to be visible, so a list inside a hidden
                // parent counts as closed and the tap tries to open it.
                if (lv_account_changeAccount.isShown()) {
                    lv_account_changeAccount.setVisibility(View.GONE);
                    btn_action_changeAccount.setVisibility(View.VISIBLE);
                    tv_other_changeAccount.setVisibility(View.VISIBLE);
                    iv_blow_changeAccount.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                } else {
                    // The list opens only for two or more accounts, which matches
                    // refreshAccountView: it attaches the adapter only in that case. While the
                    // list is open, the button and the link are hidden so the rows are not
                    // covered.
                    if (historyInfos.size() > 1) {
                        lv_account_changeAccount.setVisibility(View.VISIBLE);
                        btn_action_changeAccount.setVisibility(View.GONE);
                        tv_other_changeAccount.setVisibility(View.GONE);
                        iv_blow_changeAccount.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_up.png"));
                    }
                }
            }
        });
        // 切换账号 点击事件
        btn_action_changeAccount.setOnClickListener(new View.OnClickListener() {
            // The login request starts only after ensureImei reports success, so the device id is
            // read from preferences into StringUtils.imei before autoLogin builds its request.
            @Override
            public void onClick(View v) {
                // sendImei always calls success, so fail is not reached from ensureImei.
                ensureImei(new ResultCallback() {
                    @Override
                    public void success(String result) {
                        autoLogin();
                    }

                    @Override
                    public void fail(int code, String msg) {
                    }
                });
            }
        });
        // 其他登录方式 点击事件
        tv_other_changeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so going back from the login theme screen
                // returns to this account list; "isNeedBack" is set true.
                startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class).putExtra(
                        "isNeedBack", true));
            }
        });
    }


    /**
     * Each view is looked up by a string id through ResourceUtils. A layout that lacks one of
     * these ids leaves the matching field unusable by the later setup calls.
     */
    private void findViews() {
        rl_layout_changeaccount = findViewById(ResourceUtils.getId(this, "id", "xy_rl_layout_changeaccount"));
        view_bg_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_view_bg_changeAccount"));
        rl_mainui_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_rl_mainui_changeAccount"));
        rl_input_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_rl_input_changeAccount"));
        btn_action_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_btn_action_changeAccount"));
        iv_logo_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_iv_logo_changeAccount"));
        tv_version_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_tv_version_changeAccount"));
        tv_tip_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_tv_tip_changeAccount"));
        iv_phoneicon_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_iv_phoneicon_changeAccount"));
        iv_blow_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_iv_blow_changeAccount"));
        tv_other_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_tv_other_changeAccount"));
        tv_account_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_tv_account_changeAccount"));
        ll_change_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_ll_change_changeAccount"));
        lv_account_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_lv_account_changeAccount"));
        ll_accountlist_changeAccount = findViewById(ResourceUtils.getId(this, "id", "xy_ll_accountlist_changeAccount"));
    }

    /**
     * Logs in again with the account at selectedPos, using its saved uid and token instead of a
     * password. Both branches send the same parameters, encrypted together with the endpoint by
     * StringUtils.AESencryption. They differ in the user type they record and in the extras passed
     * to the login screen when the server rejects the token.
     */
    private void autoLogin() {
        // selectedPos is 0 unless a row was picked, and 0 is the newest local entry because of the
        // sort in applyTheme.
        final XY_HistoryInfo historyInfo = historyInfos.get(selectedPos);
        // Type "0" marks an account-name login; any other value is treated as a phone login.
        if (TextUtils.equals(historyInfo.getType(), "0")) {
            showLoading();
            // The query is a string of "&key=value" pairs. For example, uid 12 and token t produce
            // "&uid=12&token=t&bd_vid=..." followed by the design id, the share-token flag and the
            // user name.
            Soul.loopGet(StringUtils.AESencryption(this,
                    new StringBuilder().append("&uid=" + historyInfo.getUid()).append("&token=" + historyInfo.getToken())
                            .append("&bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId)
                            .append("&is_share_token=" + historyInfo.getIs_share_token()).append("&uname=" + historyInfo.getPhone()),
                    "https://api.sdkhost.example/sdkv3/account/sdkAutoLogin"))
                    .execute(new XYJsonCallback<XYCommonResp<EncryptedData>>(new TypeToken<XYCommonResp<EncryptedData>>() {
                    }, this) {
                @Override
                public void onSuccess(Response<XYCommonResp<EncryptedData>> response) {
                    dismissLoading();
                    XYCommonResp<EncryptedData> xyCommonResp = response.body();
                    // Only the success path reads result. Otherwise the server message is shown
                    // and the user is sent to the full login screen.
                    if (xyCommonResp.isSuccess()) {
                        EncryptedData entity = xyCommonResp.result;
                        // The payload arrives encrypted with a key carried in the same response.
                        // It is decrypted and parsed into the user info that the rest of the login
                        // flow reads.
                        String loginAccountInfo = StringUtils.AESdecrypt(entity.data, entity.key);
                        // Overwrites the shared XYSdkPresenter.userInfo, so any earlier session's
                        // user object is replaced before the reports and the success handler read
                        // it.
                        XYSdkPresenter.userInfo = new Gson().fromJson(loginAccountInfo,
                                XYUserInfo.class);
                        // The server reply is completed with the name and password held in local
                        // history, because the decrypted payload is not relied on to carry them.
                        XYSdkPresenter.userInfo.account = historyInfo.getPhone();
                        XYSdkPresenter.userInfo.password = historyInfo.getPassword();
                        //登录
                        XYSdkPresenter.userInfo.type = "0";
                        // isreg is forced to "0" for this relogin. The register-versus-login
                        // report below depends only on isRegistered().
                        XYSdkPresenter.userInfo.isreg = "0";

                        // 弹窗形式的安全验证
                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                            // A status other than "0" means a security check is needed. The status
                            // is parsed as an integer to choose the check, so a non-numeric status
                            // throws NumberFormatException. The normal success steps run only
                            // inside the check's success callback.
                            showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0,
                                    XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                        @Override
                                        public void success(String description) {
                                            // Inside the check callback the reports are sent
                                            // before the "SwiftLoginSuc" event, which is the
                                            // reverse of the order in the direct path below.
                                            LoginSession.saveUserId(XYChangeAccountActivity.this,
                                                    XYSdkPresenter.userInfo.id);
                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                XYLoginCenter.instance().sendRegReport(XYChangeAccountActivity.this,
                                                        XYSdkPresenter.userInfo, "register");
                                            } else {
                                                XYLoginCenter.instance().sendLoginReport(XYChangeAccountActivity.this,
                                                        XYSdkPresenter.userInfo);
                                            }
                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id,
                                                    "SwiftLoginSuc", "1");
                                            XYLoginCenter.instance()
                                                    .handleLoginSuccess(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                        }

                                        @Override
                                        public void fail() {

                                        }
                                    });
                            // Stops here so the direct success steps below do not run a second
                            // time before the security check finishes.
                            return;
                        }
                        // Saves the user id first, then records the "SwiftLoginSuc" event, sends
                        // the register or login report, and finally passes control to
                        // handleLoginSuccess.
                        LoginSession.saveUserId(XYChangeAccountActivity.this, XYSdkPresenter.userInfo.id);

                        StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id,
                                "SwiftLoginSuc", "1");
                        if (XYSdkPresenter.userInfo.isRegistered()) {
                            XYLoginCenter.instance().sendRegReport(XYChangeAccountActivity.this,
                                    XYSdkPresenter.userInfo, "register");
                        } else {
                            XYLoginCenter.instance().sendLoginReport(XYChangeAccountActivity.this,
                                    XYSdkPresenter.userInfo);
                        }
                        XYLoginCenter.instance().handleLoginSuccess(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                    } else {
                        // On rejection the login screen opens preset with code 2 and the account
                        // name in "showAccout", so the user only has to enter a password.
                        ToastUtils.show(XYChangeAccountActivity.this, xyCommonResp.msg, 2);
                        startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class).putExtra(
                                "isNeedBack", true).putExtra("code", 2).putExtra("isset", true)
                                .putExtra("showAccout", historyInfo.getPhone()));
                    }
                }
            });
        } else {
            // Phone branch: the same request as the account branch, but the result is recorded as
            // type "1" and the number is also added through StringUtils.addMobile.
            showLoading();
            Soul.loopGet(StringUtils.AESencryption(this,
                    new StringBuilder().append("&uid=" + historyInfo.getUid()).append("&token=" + historyInfo.getToken())
                            .append("&bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId)
                            .append("&is_share_token=" + historyInfo.getIs_share_token()).append("&uname=" + historyInfo.getPhone()),
                    "https://api.sdkhost.example/sdkv3/account/sdkAutoLogin"))
                    .execute(new XYJsonCallback<XYCommonResp<EncryptedData>>(new TypeToken<XYCommonResp<EncryptedData>>() {
                    }, this) {
                @Override
                public void onSuccess(Response<XYCommonResp<EncryptedData>> response) {
                    dismissLoading();
                    XYCommonResp<EncryptedData> xyCommonResp = response.body();
                    if (xyCommonResp.isSuccess()) {
                        EncryptedData entity = xyCommonResp.result;
                        String loginAccountInfo = StringUtils.AESdecrypt(entity.data, entity.key);
                        XYSdkPresenter.userInfo = new Gson().fromJson(loginAccountInfo,
                                XYUserInfo.class);
                        XYSdkPresenter.userInfo.account = historyInfo.getPhone();
                        // Only the phone branch records the number through addMobile, and it does
                        // not copy a password from history.
                        StringUtils.addMobile(XYChangeAccountActivity.this, historyInfo.getPhone());
                        //登录
                        XYSdkPresenter.userInfo.type = "1";
                        XYSdkPresenter.userInfo.isreg = "0";
                        // 弹窗形式的安全验证
                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                            showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0,
                                    XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                        @Override
                                        public void success(String description) {
                                            LoginSession.saveUserId(XYChangeAccountActivity.this,
                                                    XYSdkPresenter.userInfo.id);
                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                XYLoginCenter.instance().sendRegReport(XYChangeAccountActivity.this,
                                                        XYSdkPresenter.userInfo, "register");
                                            } else {
                                                XYLoginCenter.instance().sendLoginReport(XYChangeAccountActivity.this,
                                                        XYSdkPresenter.userInfo);
                                            }
                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id,
                                                    "SwiftLoginSuc", "1");
                                            XYLoginCenter.instance()
                                                    .handleLoginSuccess(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                        }

                                        @Override
                                        public void fail() {

                                        }
                                    });
                            return;
                        }
                        LoginSession.saveUserId(XYChangeAccountActivity.this, XYSdkPresenter.userInfo.id);
                        StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id,
                                "SwiftLoginSuc", "1");
                        if (XYSdkPresenter.userInfo.isRegistered()) {
                            XYLoginCenter.instance().sendRegReport(XYChangeAccountActivity.this,
                                    XYSdkPresenter.userInfo, "register");
                        } else {
                            XYLoginCenter.instance().sendLoginReport(XYChangeAccountActivity.this,
                                    XYSdkPresenter.userInfo);
                        }
                        XYLoginCenter.instance().handleLoginSuccess(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                    } else {
                        // Same fallback as the account branch, except that code 1 and the
                        // "showPhone" extra preset the phone login form.
                        ToastUtils.show(XYChangeAccountActivity.this, xyCommonResp.msg, 2);
                        startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class).putExtra(
                                "isNeedBack", true).putExtra("code", 1).putExtra("isset", true)
                                .putExtra("showPhone", historyInfo.getPhone()));
                    }
                }
            });
        }
    }

    /**
     * Runs once the AccountInitializer merge has finished or failed. It decides between leaving
     * the screen, showing a dropdown, or showing a single fixed account, and it always displays
     * entry 0 in the input.
     */
    private void refreshAccountView() {
        // With no remembered accounts, this screen has nothing to offer. The full login screen
        // opens with "isNeedBack" false and this activity finishes.
        if (historyInfos.size() == 0) {
            startActivity(new Intent(this, XYLoginThemeActivity.class).putExtra(
                    "isNeedBack", false));
            finish();
            return;
        } else if (historyInfos.size() > 1) {
            iv_blow_changeAccount.setVisibility(View.VISIBLE);
            accountAdapter = new AccountAdapter();
            lv_account_changeAccount.setAdapter(accountAdapter);
        } else {
            iv_blow_changeAccount.setVisibility(View.GONE);
        }
        // Account-type entries show the raw name with the account icon. Phone entries pass the
        // number through StringUtils.getPhone and use the phone icon; the adapter and the delete
        // handler apply the same rule.
        if (TextUtils.equals(historyInfos.get(0).getType(), "0")) {
            tv_account_changeAccount.setText(historyInfos.get(0).getPhone());
            iv_phoneicon_changeAccount.setImageBitmap(ResourceLoader.getBitmap(this, "xyyou3_changeaccount_account.png"));
        } else {
            tv_account_changeAccount.setText(StringUtils.getPhone(historyInfos.get(0).getPhone()));
            iv_phoneicon_changeAccount.setImageBitmap(ResourceLoader.getBitmap(this, "xyyou3_changeaccount_phone.png"));
        }
    }

    /**
     * Reports success to the caller first, so autoLogin starts immediately. The activation request
     * that follows runs on its own and its outcome does not affect the login.
     */
    private void sendImei(ResultCallback callback) {
        callback.success(null);
        Logger.log("XYChangeAccountActivity sendIMEI");
        // Once an earlier activation call has succeeded, later calls skip the request entirely.
        if (XYSdkPresenter.activeSecondSent) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Copies the stored device id into StringUtils.imei. That field is what ensureImei checks
        // on the next tap, so a stored value makes later taps skip this path.
        StringUtils.imei = PreferenceUtils.getIMEI(this);
        Logger.log("PreferenceUtils.getIMEI = " + StringUtils.imei);
        // Sends an empty parameter builder, so the request carries only whatever
        // StringUtils.AESencryption adds itself.
        Soul.loopGet(StringUtils.AESencryption(this, builder, "https://api.sdkhost.example/sdkv3/sdkinit/activeSecond"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The flag is set only on success, so a failed call is attempted again on
                        // the next sendImei.
                        XYSdkPresenter.activeSecondSent = true;
                    }
                });
    }

    /**
     * Makes sure a device id has been looked up before login. Every path ends in
     * resultCallback.success, directly or through sendImei.
     */
    private void ensureImei(final ResultCallback resultCallback) {
        Logger.log("StringUtils.imei = " + StringUtils.imei);
        // A known id means nothing needs to be requested, so login proceeds at once.
        if (!TextUtils.isEmpty(StringUtils.imei)) {
            resultCallback.success(null);
            return;
        }

        // The phone-state permission is requested only when the SDK is configured to ask and the
        // checker allows asking now. Otherwise sendImei runs without a prompt.
        if (XYSdkPresenter.isRequestImeiPermission && PermissionChecker.getInstance().canRequest(this)) {
            // 4097 is the request code handed to PermissionRequester. Granted and denied both
            // continue to sendImei, so a refusal does not block login.
            PermissionRequester.getInstance().request(this, "android.permission.READ_PHONE_STATE", 4097, new ResultCallback() {
                @Override
                public void success(String result) {
                    sendImei(resultCallback);
                }

                @Override
                public void fail(int code, String msg) {
                    sendImei(resultCallback);
                }
            });
        } else {
            sendImei(resultCallback);
        }
    }

    /**
     * Besides styling the views, this method loads and merges the account history and then calls
     * refreshAccountView. It therefore decides whether this screen stays open.
     */
    private void applyTheme() {
        /**
         * 皮肤不是默认
         */
        if (!TextUtils.equals("xy3default/", ResourceLoader.themePath)) {
            // For a non-default theme, the background image is empty when the theme path contains
            // XYThemeName and the game theme is off; in every other case it is the big dialog
            // image.
            String imgUrl = "";
            if (ResourceLoader.themePath.contains(StringUtils.XYThemeName) && !AppUtils.useGameTheme(this)) {
                imgUrl = "";
            } else {
                imgUrl = "xyyou2_bigdialogbackground.png";
            }
            Logger.log("imgUrl = " + imgUrl);
            Logger.log(ResourceLoader.themePath + "     " + StringUtils.XYThemeName);
            // The game-theme case uses a fixed 680 by 370 background image. Every other case uses
            // the theme's big dialog size with the image chosen above.
            if (ResourceLoader.themePath.contains(StringUtils.XYThemeName) && AppUtils.useGameTheme(this)) {
                DrawableUtil.setBackgroundImage(this, view_bg_changeAccount, 680, 370, "xyyou3_logingametheme_bg.png");
            } else {
                Logger.log("imgUrl = " + imgUrl);
                DrawableUtil.setBackgroundImage(this, view_bg_changeAccount, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, imgUrl);
            }
        }
        // Both the account list and the input get a 2-width border in "#d1d1d1" with a transparent
        // fill and 1dp corners.
        ll_accountlist_changeAccount.setBackground(DrawableUtil.createBorderDrawable(this, 2, "#d1d1d1", XYTheme.transparent, DensityUtil.dp2px(this, 1.0F)));

        // With the game theme, the panel fill is transparent so the background image set above
        // shows through; otherwise the theme background colour is used.
        if (ResourceLoader.themePath.contains(StringUtils.XYThemeName) &&
                AppUtils.useGameTheme(this)) {
            rl_mainui_changeAccount.setBackground(DrawableUtil.createBackground(this, rl_mainui_changeAccount, XYTheme.UIWidth, XYTheme.UIHeight,
                    XYTheme.transparent, XYTheme.UIRadius));
        } else {
            rl_mainui_changeAccount.setBackground(DrawableUtil.createBackground(this, rl_mainui_changeAccount, XYTheme.UIWidth, XYTheme.UIHeight,
                    XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        rl_input_changeAccount.setBackground(DrawableUtil.createBorderDrawable(this, 2, "#d1d1d1", XYTheme.transparent, DensityUtil.dp2px(this, 1.0F)));
        // A packaged button image takes priority; without one, the button is drawn in the theme's
        // main colour.
        if (ResourceLoader.loadAsset(this, "xyyou2_clickbutton.png") != null) {
            DrawableUtil.setBackgroundImage(this, btn_action_changeAccount, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            btn_action_changeAccount.setBackground(DrawableUtil.createBackground(this, btn_action_changeAccount, XYTheme.buttonWidth, XYTheme.buttonHeight,
                    XYTheme.mainColor, XYTheme.buttonRadius));
        }

        // getSettings is called up to three times, and the logo loads through Glide only when
        // settings exist and name a non-empty logo.
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).logoIconSet)) {
            Glide.with(this).load(XYSdkPresenter.getSettings(this).logoIconSet).into(iv_logo_changeAccount);
        }

        // The version label is the app name with a fixed version string on a second line.
        tv_version_changeAccount.setText(AppUtils.getAppName(this) + "\nv15.09");
        DrawableUtil.setTextStyle(tv_version_changeAccount, XYTheme.giftSize, XYTheme.supportColor);
        DrawableUtil.setTextStyle(tv_tip_changeAccount, XYTheme.buttonSize, XYTheme.supportColor);
        DrawableUtil.setTextStyle(tv_other_changeAccount, XYTheme.buttonSize, XYTheme.highlightColor);
        DrawableUtil.setTextStyle(tv_account_changeAccount, XYTheme.buttonSize, XYTheme.primaryColor);
        DrawableUtil.setTextStyle(btn_action_changeAccount, XYTheme.buttonSize, XYTheme.buttonColor);
        iv_blow_changeAccount.setImageBitmap(ResourceLoader.getBitmap(this, "xyyou3_changeaccount_down.png"));
        historyStore = new HistoryStore(this);
        // historyInfos is assigned here and nowhere else before the click handlers can run.
        historyInfos = historyStore.getAll();
        try {
            // Sorts newest first, so index 0 becomes the most recent login, which is the entry
            // shown by default. Any exception is printed, and phones and times keep only what was
            // added before it.
            Collections.sort(historyInfos, new Comparator<XY_HistoryInfo>() {
                @Override
                public int compare(XY_HistoryInfo o1, XY_HistoryInfo o2) {
                    // A larger time sorts earlier. For example, times 300, 100 and 200 end up as
                    // 300, 200, 100.
                    if (o1.getTime() > o2.getTime()) {//降序
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            // phones and times are built after the sort so their indices match historyInfos.
            if (historyInfos.size() > 0) {
                for (XY_HistoryInfo historyInfo : historyInfos) {
                    phones.add(historyInfo.getPhone());
                    times.add(historyInfo.getTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Merges accounts from AccountInitializer into the local list. Both callbacks end in
        // refreshAccountView, so the screen is laid out whether or not loading succeeds.
        AccountInitializer.loadAccounts(this, new ResultCallback() {
            @Override
            public void success(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String phone = jsonObject.optString("account");
                            // Entries are matched by account name. For a duplicate, the stored
                            // token and time are replaced only when the loaded loginTime is newer.
                            // The times list is not updated, so later duplicates of the same name
                            // still compare against the original time.
                            if (phones.contains(phone)) {
                                Logger.log("账号重复 跳过   = " + phone);
                                int pos = phones.indexOf(phone);
                                if (times.get(pos) < jsonObject.optLong("loginTime")) {
                                    historyInfos.get(pos).setToken(jsonObject.optString("token"));
                                    historyInfos.get(pos).setTime(jsonObject.optLong("loginTime"));
                                }
                            } else {
                                // New accounts are appended after the sorted local entries and are
                                // not re-sorted, so they come after every local entry.
                                Logger.log("账号 不重复 加入   = " + phone);
                                XY_HistoryInfo info = new XY_HistoryInfo();
                                info.setPhone(phone);
                                info.setPassword("");
                                info.setTime(jsonObject.optLong("loginTime"));
                                info.setUid(jsonObject.optString("uid"));
                                info.setToken(jsonObject.optString("token"));
                                info.setType(jsonObject.optString("type"));
                                // Loaded entries have no password and are marked as shared-token
                                // accounts, which autoLogin passes on as is_share_token.
                                info.setIs_share_token("1");
                                info.setIspasw("1");
                                // Appended to all three lists together, keeping the shared-index
                                // invariant.
                                historyInfos.add(info);
                                phones.add(info.getPhone());
                                times.add(info.getTime());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSON error is printed and skipped; any entries merged before it remain, and
                // the view is still refreshed.
                refreshAccountView();
            }

            @Override
            public void fail(int code, String msg) {
                refreshAccountView();
            }
        });

    }

    /**
     * Rows read historyInfos directly by position, so a change to that list needs
     * notifyDataSetChanged before the dropdown matches it.
     */
    class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows at most five rows. With seven accounts, for example, only the first five (the
            // newest local ones) can be picked or deleted here.
            if (historyInfos.size() <= 5) {
                return historyInfos.size();
            }
            return 5;
        }

        @Override
        public Object getItem(int position) {
            // Nothing in this screen reads items or ids through the adapter, so these return
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AccountViewHolder viewHolder;
            // Inflates and styles a row only when no recycled view is supplied. A recycled row
            // reuses the child views cached in its tag.
            if (convertView == null) {
                viewHolder = new AccountViewHolder();
                convertView = LayoutInflater.from(XYChangeAccountActivity.this).inflate(ResourceUtils.getId(XYChangeAccountActivity.this, "layout", "item_account_changeaccount"), null);
                viewHolder.nameText = convertView.findViewById(ResourceUtils.getId(XYChangeAccountActivity.this, "id", "xy_tv_account_itemaccount"));
                DrawableUtil.setTextStyle(viewHolder.nameText, XYTheme.buttonSize, XYTheme.secondaryColor);
                viewHolder.iconView = convertView.findViewById(ResourceUtils.getId(XYChangeAccountActivity.this, "id", "xy_iv_icon_itemaccount"));
                viewHolder.deleteIcon = convertView.findViewById(ResourceUtils.getId(XYChangeAccountActivity.this, "id", "xy_iv_del_itemaccount"));
                viewHolder.deleteIcon.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou2_new_cloes.png"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AccountViewHolder) convertView.getTag();
            }
            // Click listeners are set again on every bind so a recycled row captures its current
            // position and entry, not the one it showed before.
            final XY_HistoryInfo historyInfo = historyInfos.get(position);
            // Picking a row collapses the list and shows that account in the input, using the same
            // type rule as refreshAccountView.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_change_changeAccount.setVisibility(View.VISIBLE);
                    lv_account_changeAccount.setVisibility(View.GONE);
                    btn_action_changeAccount.setVisibility(View.VISIBLE);
                    tv_other_changeAccount.setVisibility(View.VISIBLE);
                    iv_blow_changeAccount.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                    if (TextUtils.equals(historyInfos.get(position).getType(), "0")) {
                        tv_account_changeAccount.setText(historyInfo.getPhone());
                        iv_phoneicon_changeAccount.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account.png"));
                    } else {
                        tv_account_changeAccount.setText(StringUtils.getPhone(historyInfo.getPhone()));
                        iv_phoneicon_changeAccount.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone.png"));
                    }
                    // Stored last, so the next autoLogin uses this entry.
                    selectedPos = position;
                }
            });
            // Passes both the name and the position: the name is used to delete from the stores,
            // and the position to remove from the three lists.
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(historyInfo.getPhone(),position);
                }
            });
            // Rows use grey icons, while the input uses the normal ones.
            if (TextUtils.equals(historyInfo.getType(), "0")) {
                viewHolder.nameText.setText(historyInfo.getPhone());
                viewHolder.iconView.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account_gray.png"));
            } else {
                viewHolder.nameText.setText(StringUtils.getPhone(historyInfo.getPhone()));
                viewHolder.iconView.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone_gray.png"));
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so that binding a recycled row needs no new lookups.
     */
    class AccountViewHolder {
        TextView nameText;
        ImageView iconView;
        ImageView deleteIcon;
    }

    /**
     * Views of the reused delete dialog, set on its first build. confirm_commit's listener is
     * replaced on every show.
     */
    private TextView dialog_content;
    private TextView confirm_commit;
    private View view_dialog;
    private RelativeLayout rl_dialog_back;
    private RelativeLayout xyyou_lly_content_dialog;

    /**
     * Asks before removing one remembered account, then removes it from the lists, the history
     * store and AccountInitializer, keeping selectedPos pointing at the same entry where possible.
     */
    private void showDeleteDialog(final String phone, final int position) {
        // The dialog and its view are built once, and later calls only change the text and the
        // confirm action.
        if (deletePhoneDialog == null) {
            deletePhoneDialog = new AlertDialog.Builder(this, ResourceUtils.getId(this, "style", "XYyouTranslucentDialogTheme")).create();
            view_dialog = LayoutInflater.from(this).inflate(ResourceUtils.getId(this, "layout", "xyyou_dialog_select"), null);
            dialog_content = view_dialog.findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_content_dialog"));
            // The view with the ok id is labelled "取消" and only dismisses the dialog. The view
            // with the cancel id becomes the delete button.
            TextView cancel_commit = view_dialog.findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_ok_dialog"));
            confirm_commit = view_dialog.findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_cancel_dialog"));
            DrawableUtil.setTextStyle(dialog_content, XYTheme.loginTipSize,
                    XYTheme.primaryColor);
            rl_dialog_back = view_dialog.findViewById(ResourceUtils.getId(this, "id", "rl_dialog_back"));
            xyyou_lly_content_dialog = view_dialog.findViewById(ResourceUtils.getId(this, "id", "xyyou_lly_content_dialog"));
            cancel_commit.setText("取消");
            confirm_commit.setText("确认删除");
            DrawableUtil.setTextStyle(confirm_commit, XYTheme.buttonSize,
                    XYTheme.buttonColor);
            confirm_commit.setBackground(DrawableUtil.createBackground(this, confirm_commit, 0, 0, XYTheme.mainColor,
                    XYTheme.UIRadius));
            cancel_commit.setBackground(DrawableUtil.createBorderDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            DrawableUtil.setTextStyle(cancel_commit, XYTheme.buttonSize,
                    XYTheme.mainColor);
            cancel_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePhoneDialog.dismiss();
                }
            });
        }


        // The type is read before removal, so the position still matches the entry being asked
        // about.
        if (TextUtils.equals(historyInfos.get(position).getType(), "0")) {
            dialog_content.setText("确定从列表中删除【" + phone + "】账号及密码？");
        } else {
            dialog_content.setText("确定从列表中删除【" + StringUtils.getPhone(phone) + "】账号及密码？");
        }
        SpannableStringBuilder style = new SpannableStringBuilder(dialog_content.getText().toString());
        // Colours the text from 【 through 】 inclusive. For "确定从列表中删除【abc】账号及密码？", 【 is at index 8
        // and 】 at 12, so characters 8 to 12 get the main colour.
        style.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor)), dialog_content.getText().toString().indexOf("【"), dialog_content.getText().toString().indexOf("】") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
        dialog_content.setText(style);

        // Set again on each call so the action removes the phone and position for this request,
        // not those of an earlier one.
        confirm_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoneDialog.dismiss();
                // Removes the same index from all three parallel lists before anything else reads
                // them.
                historyInfos.remove(position);
                phones.remove(position);
                times.remove(position);
                // The stores are keyed by account name, so every stored entry with this name is
                // passed to both deletes.
                historyStore.delete(phone);
                AccountInitializer.deleteAccount(XYChangeAccountActivity.this, phone);
                // If accounts remain, the list refreshes and the selection is corrected; if none
                // remain, the user is sent to the full login screen.
                if (historyInfos != null && historyInfos.size() != 0) {
                    accountAdapter.notifyDataSetChanged();
                    // If the shown account was deleted, the selection falls back to entry 0 and
                    // the input is redrawn.
                    if (position == selectedPos) {
                        selectedPos = 0;
                        if (TextUtils.equals(historyInfos.get(0).getType(), "0")) {
                            tv_account_changeAccount.setText(historyInfos.get(0).getPhone());
                            iv_phoneicon_changeAccount.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account.png"));
                        } else {
                            tv_account_changeAccount.setText(StringUtils.getPhone(historyInfos.get(0).getPhone()));
                            iv_phoneicon_changeAccount.setImageBitmap(ResourceLoader.getBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone.png"));
                        }
                    } else if (selectedPos > position) {
                        // A deletion above the selection shifts it up one. For example, with
                        // selectedPos 3 and position 1 deleted, selectedPos becomes 2 and still
                        // names the same account.
                        selectedPos -= 1;
                    }
                    // The arrow is shown only while more than one account remains, matching the
                    // rule that the dropdown opens only for two or more.
                    if (historyInfos.size() == 1) {
                        iv_blow_changeAccount.setVisibility(View.GONE);
                    } else {
                        iv_blow_changeAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The login screen opens without the "isNeedBack" extra, and this screen
                    // finishes.
                    startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class));
                    finish();
                }
            }
        });

        // The window is adjusted after show, when the dialog window is in use.
        deletePhoneDialog.show();
        DialogUtils.adjustWindow(deletePhoneDialog);
        // With the game theme the dialog window gets a fixed size of 450 by 370 dp.
        if (ResourceLoader.themePath.contains(StringUtils.XYThemeName) && AppUtils.useGameTheme(this)) {
            deletePhoneDialog.getWindow().setLayout(DensityUtil.dp2px(this, 450.0F), DensityUtil.dp2px(this, 370.0F));
        }
        // The custom view is set after show. Otherwise the content that AlertDialog installs while
        // it is first shown would replace it.
        deletePhoneDialog.setContentView(view_dialog);
        String imgUrl = "";
        // The background image is empty only when the theme path contains XYThemeName and the game
        // theme is off, which is the same rule applyTheme uses.
        if (!ResourceLoader.themePath.contains(StringUtils.XYThemeName) || AppUtils.useGameTheme(this)) {
            imgUrl = "xyyou2_bigdialogbackground.png";
        }
        // The game theme uses a fixed 450 by 370 background and a transparent content panel; other
        // themes use the big dialog size and the theme background colour.
        if (ResourceLoader.themePath.contains(StringUtils.XYThemeName) &&
                AppUtils.useGameTheme(this)) {
            DrawableUtil.setBackgroundImage(this, rl_dialog_back, 450, 370,
                    imgUrl);
            xyyou_lly_content_dialog.setBackground(DrawableUtil.createBackground(this, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight,
                    XYTheme.transparent, XYTheme.UIRadius));
        } else {
            DrawableUtil.setBackgroundImage(this, rl_dialog_back,
                    XYTheme.bigdialogbackgroundColorWidth,
                    XYTheme.bigdialogbackgroundColorHeight, imgUrl);
            xyyou_lly_content_dialog.setBackground(DrawableUtil.createBackground(this, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight,
                    XYTheme.backgroundColor, XYTheme.UIRadius));
        }
    }
}
