/*
 * Default platform adapter that the rest of the game calls for SDK work. Most hooks are left empty
 * so a subclass overrides only what its SDK needs; reboot and exit are passed to the SDKManager
 * singleton. Three JSON-RPC calls go to the centre URI held in the shared GameSettings:
 * ConnectCenter stores the CDN, SDK and app store URLs back into those settings, checkUpdate
 * forwards version data, and doAuth trades a platform login for a game account and token. Each of
 * the three passes a server error's code and message through, and reports a network failure as
 * code -1. Platform name and centre URI must already be in the settings, as SplashActivity sets
 * them, before any of these calls.
 */
package com.lorbetia.game.and;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.VolleyError;
import com.lorbetia.egret.base.IPlatform;
import com.lorbetia.egret.base.SDKManager;
import com.lorbetia.egret.base.structs.ConnectDelegate;
import com.lorbetia.egret.base.structs.GameSettings;
import com.lorbetia.egret.base.structs.InitDelegate;
import com.lorbetia.egret.base.structs.JRPCDelegate;
import com.lorbetia.egret.base.structs.JRPCRequest;
import com.lorbetia.egret.base.structs.JRPCResponse;
import com.lorbetia.egret.base.structs.LoginDelegate;
import com.lorbetia.egret.base.structs.VersionDelegate;
import com.lorbetia.game.and.structs.AuthDelegate;
import com.lorbetia.game.and.structs.AuthUser;
import com.lorbetia.game.and.structs.ClientInfo;
import com.lorbetia.game.and.structs.PlatformInfo;
import com.lorbetia.game.and.structs.PlatformUser;
import com.lorbetia.game.and.structs.VersionInfo;

import java.util.HashMap;
import java.util.Map;

public class PlatformBase implements IPlatform {
    private final static String TAG = "PlatformBase";
    /**
     * One instance per adapter, visible to subclasses. In this class only doAuth writes to it,
     * setting the inherited account and token once the server accepts a login.
     */
    protected final PlatformInfo platformInfo = new PlatformInfo();

    /**
     * Set only through setContext and null until then. doAuth shows its failure toasts on it, so
     * it must be set before a login check can fail.
     */
    protected Activity context;

    @Override
    public void setContext(Activity activity) {
        context = activity;
    }

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {

    }

    @Override
    public void attachBaseContext(Context newBase) {

    }

    @Override
    public void init(String data) {

    }

    @Override
    public void login(String data) {

    }

    @Override
    public void logout(String data) {

    }

    @Override
    public void order(String data) {

    }

    @Override
    public void reboot(String data) {
        // The data argument is ignored; every reboot request reloads through the SDK manager.
        SDKManager.getInstance().reload();
    }

    @Override
    public void exitGame(String data) {
        SDKManager.getInstance().exitGame();
    }

    @Override
    public void command(String cmd, String data) {

    }

    @Override
    public void pay(String data) {

    }

    @Override
    public void share(String data) {

    }

    @Override
    public void showUserCenter(String params) {

    }

    @Override
    public void tracking(String params) {

    }

    /**
     * Changed only through setInited. The base initSDK neither sets this flag nor invokes its
     * callback, so reporting that init finished is left to an override.
     */
    private boolean inited = false;

    @Override
    public void initSDK(Activity context, InitDelegate callback) {

    }

    /**
     * Same pattern as inited: only setLogined changes it, and the base loginSDK leaves both the
     * flag and the callback untouched.
     */
    private boolean logined = false;

    @Override
    public void loginSDK(Activity context, LoginDelegate callback) {

    }

    @Override
    public void setClipboard(String params) {
        // Params must be a JSON object text. The "key" field becomes the clipboard label and
        // "value" the copied text, and both are cast to String, so they must hold strings or be
        // absent.
        JSONObject obj = JSON.parseObject(params);
        String label = (String) obj.get("key");
        String text = (String) obj.get("value");
        SDKManager.getInstance().setClipboard(label, text);
    }

    @Override
    public void showFloattingButton(String data) {

    }

    @Override
    public void hideFloattingButton(String data) {

    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onRestart(Activity context) {

    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {

    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {

    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {

    }

    @Override
    public void dispatchTouchEvent(Activity context, MotionEvent ev) {

    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void ConnectCenter(Activity context, ConnectDelegate callback) {
        // The settings object is shared: it is read to build the request and written again in the
        // success handler below.
        final GameSettings settings = SDKManager.getInstance().getSettings();
        JRPCRequest<Map<String, Object>> req = new JRPCRequest<>();
        // The only parameter sent is the platform name, so the server answers according to which
        // platform this build reports.
        req.method = "ro3.ClientInfoGet";
        req.params = new HashMap<>();
        req.params.put("platform_name", settings.getPLATFORM_NAME());
        SDKManager.getInstance().requestJRPC(
                settings.getCENTRE_URI(),
                req,
                new JRPCDelegate<ClientInfo, Object>() {
                    @Override
                    public void onSuccess(ClientInfo res) {
                        // The URLs are stored before callback.onSuccess runs so that code started
                        // from the callback already reads the new values.
                        settings.setCDN_URL(res.cdn_url);
                        settings.setSDK_URL(res.sdk_url);
                        settings.setAPPSTORE_URL(res.app_url);
                        callback.onSuccess();
                    }

                    @Override
                    public void onFault(JRPCResponse.ErrorObject<Object> res) {
                        // A JSON-RPC error object from the server: its own code and message go to
                        // the caller unchanged.
                        callback.onFault(res.code, res.message);
                    }

                    @Override
                    public void onFault(VolleyError error) {
                        // A Volley network or HTTP failure has no RPC code, so -1 marks it apart
                        // from server errors.
                        callback.onFault(-1, error.getMessage());
                    }
                },
                new TypeReference<JRPCResponse<ClientInfo, Object>>() {
                });
    }

    @Override
    public void checkUpdate(Activity context, String checkVersion, VersionDelegate callback) {
        final GameSettings settings = SDKManager.getInstance().getSettings();
        JRPCRequest<Map<String, Object>> req = new JRPCRequest<>();
        req.method = "ro3.VersionInfoGet";
        req.params = new HashMap<>();
        req.params.put("platform_name", settings.getPLATFORM_NAME());
        // The caller's version string is sent as is; the server decides whether an upgrade
        // applies.
        req.params.put("version", checkVersion);
        SDKManager.getInstance().requestJRPC(
                settings.getCENTRE_URI(),
                req,
                new JRPCDelegate<VersionInfo, Object>() {
                    @Override
                    public void onSuccess(VersionInfo res) {
                        // Only upgrade, version_list and packstate reach the caller; the
                        // response's version field is not passed on.
                        callback.onSuccess(res.upgrade, res.version_list, res.packstate);
                    }

                    @Override
                    public void onFault(JRPCResponse.ErrorObject<Object> res) {
                        callback.onFault(res.code, res.message);
                    }

                    @Override
                    public void onFault(VolleyError error) {
                        callback.onFault(-1, error.getMessage());
                    }
                },
                new TypeReference<JRPCResponse<VersionInfo, Object>>() {
                });
    }

    /**
     * For subclasses to call after their SDK login succeeds. It sends the user's platform access
     * token, uid and account with the platform name; on success the returned account and token are
     * stored in platformInfo and the AuthUser is handed to the callback.
     */
    protected void doAuth(final PlatformUser user, final AuthDelegate callback) {
        final GameSettings settings = SDKManager.getInstance().getSettings();

        JRPCRequest<Map<String, Object>> req = new JRPCRequest<>();
        req.method = "auth.Auth";
        req.params = new HashMap<>();
        req.params.put("platform_name", settings.getPLATFORM_NAME());
        req.params.put("platform_token", user.platform_access_token);
        req.params.put("platform_uid", user.platform_uid);
        req.params.put("platform_account", user.platform_account);

        SDKManager.getInstance().requestJRPC(
                settings.getCENTRE_URI(),
                req,
                new JRPCDelegate<AuthUser, Object>() {
                    @Override
                    public void onSuccess(AuthUser res) {
                        // Stored before the callback so the callback and later calls can read the
                        // game account and token from platformInfo.
                        platformInfo.account = res.account;
                        platformInfo.token = res.token;
                        callback.onSuccess(res);
                    }

                    @Override
                    public void onFault(JRPCResponse.ErrorObject<Object> res) {
                        callback.onFault(res.code, res.message);
                        // The toast is shown after the callback returns, on the context field, and
                        // reads in Chinese that login verification failed and the user should
                        // retry.
                        Toast.makeText(context, "登录验证失败，请重试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFault(VolleyError error) {
                        callback.onFault(-1, error.getMessage());
                        // A network failure gets the same toast as a server rejection, so the user
                        // sees one message for both cases.
                        Toast.makeText(context, "登录验证失败，请重试!", Toast.LENGTH_SHORT).show();
                    }
                },
                new TypeReference<JRPCResponse<AuthUser, Object>>() {
                });
    }

    @Override
    public String makeDownloadUrl(String packId) {
        // The base adapter has no download location and answers with an empty string for every
        // pack id.
        return "";
    }

    @Override
    public boolean isInited() {
        return this.inited;
    }

    @Override
    public void setInited(boolean inited) {
        this.inited = inited;
    }

    @Override
    public boolean isLogined() {
        return this.logined;
    }

    @Override
    public void setLogined(boolean logined) {
        this.logined = logined;
    }

}
