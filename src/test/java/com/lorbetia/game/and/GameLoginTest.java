/*
 * Drives the game's "callNative" bridge through the engine and reads each answer from the engine's
 * sentMessages list, where element [1] of an entry holds the JSON reply. send, reply and logIn all
 * take the list size before acting, so the first entry added after that point is read as the
 * answer. The tests share the engine field set by startGame. They also touch static state in XYSdk
 * and XYLoginCenter: the first test flips the paid flag by reflection and restores it in a finally
 * block.
 */
package com.lorbetia.game.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorbetia.egret.base.MainActivity;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.util.ResourceUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import run.AppTestBase;

/** login, logout and pay from the game, through the sign-in screens and the center's auth. */
public class GameLoginTest extends AppTestBase {
    /**
     * The message field is itself a JSON string, so its inner quotes are escaped twice: once for
     * Java and once for the outer JSON.
     */
    private static final String PAY = "{\"action\":\"pay\",\"message\":\"{\\\"orderid\\\":\\\"o1\\\",\\\"productname\\\":\\\"60钻石\\\",\\\"amount\\\":\\\"6\\\"}\"}";
    private EgretNativeAndroid engine;

    /** Sends the message and waits for the game's next reply. */
    private JSONObject send(String message) {
        // The size is taken before the call so that a reply added during callGame itself is still
        // found at index before.
        int before = engine.sentMessages.size();
        engine.callGame("callNative", message);
        return reply(before);
    }

    private JSONObject reply(int before) {
        // Index before is the first entry added after the snapshot, so if several replies arrive,
        // the earliest one is parsed.
        driver.runUntil(() -> engine.sentMessages.size() > before, 10_000);
        return JSON.parseObject(engine.sentMessages.get(before)[1]);
    }

    private TextView view(String id) {
        Activity activity = driver.current();
        // The id is resolved by name at run time through ResourceUtils, so the lookup needs only
        // the string names from the SDK's layouts.
        return activity.findViewById(ResourceUtils.getId(activity, "id", id));
    }

    private JSONObject logIn() {
        int before = engine.sentMessages.size();
        engine.callGame("callNative", "{\"action\":\"login\"}");
        // The login action opens the sign-in screen asynchronously, so the fields are filled only
        // once that screen is in front.
        driver.runUntil(() -> driver.current() instanceof XYLoginThemeActivity, 5_000);
        view("xy_et_account_login").setText("player01");
        view("xy_et_password_login").setText("abc12345");
        // Waits 600 ms before the click, the same gap that the sign-in tests' tap helper leaves
        // between taps.
        driver.run(600);
        view("xy_btn_action_login").performClick();
        return reply(before);
    }

    @Test
    public void loggedInPlayerPaysThroughTheBillingStandInAndLogsOut() throws Exception {
        engine = startGame();
        JSONObject login = logIn();
        // Code 1 marks success in these replies. Below, 0 marks a failed pay and 1002 a canceled
        // login.
        assertEquals(1, login.getIntValue("code"));
        JSONObject info = JSON.parseObject(login.getString("message"));
        assertEquals(100001, info.getIntValue("account"));
        // Only the token's length of 32 characters is checked, not its value.
        assertEquals(32, info.getString("token").length());
        driver.run(300);
        // After login, the engine's root layout is the only child left in its parent.
        assertEquals(1, ((ViewGroup) engine.getRootFrameLayout().getParent()).getChildCount());

        JSONObject pay = send(PAY);
        // While XYSdk.paid is false, a pay request is answered with code 0 and "支付未完成" (payment
        // not completed).
        assertEquals(0, pay.getIntValue("code"));
        assertEquals("支付未完成", pay.getString("errorMessage"));
        // paid is a private static field, so it is set through reflection with a null target.
        Field paid = XYSdk.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            assertEquals(1, send(PAY).getIntValue("code"));
        } finally {
            // Resetting in finally keeps a failing assertion from leaving paid set for the steps
            // after it.
            paid.set(null, false);
        }

        JSONObject logout = send("{\"action\":\"logout\"}");
        assertEquals("logout", logout.getString("action"));
        assertEquals(1, logout.getIntValue("code"));
        // After logout, a pay request is refused with "未登录" (not logged in).
        assertEquals("未登录", send(PAY).getString("errorMessage"));
    }

    @Test
    public void savedAccountsRefusedTokensAndCancel() {
        engine = startGame();
        logIn();
        // Waits for the game screen again so that the second login starts from it.
        driver.runUntil(() -> driver.current() instanceof MainActivity, 5_000);

        // The second login offers the saved account.
        engine.callGame("callNative", "{\"action\":\"login\"}");
        // With a saved account, the login action opens the change-account screen instead of the
        // sign-in screen.
        driver.runUntil(() -> driver.current() instanceof XYChangeAccountActivity, 5_000);
        assertEquals("player01", view("xy_tv_account_changeAccount").getText().toString());

        // A token that the sign-in service no longer holds is refused by the center.
        XYUserInfo stale = new XYUserInfo();
        stale.id = "10001";
        stale.token = "expired";
        stale.account = "player01";
        int before = engine.sentMessages.size();
        // Calls the center's static callback directly, as a sign-in screen would, with a token the
        // server does not accept.
        XYLoginCenter.callback.onLoginSuccess(stale);
        JSONObject refused = reply(before);
        assertEquals(0, refused.getIntValue("code"));
        assertEquals("platform token refused", refused.getString("errorMessage"));
        // The refusal reaches the game as an error reply and the player as a toast.
        assertEquals("登录验证失败，请重试!", ShadowToast.getTextOfLatestToast());

        before = engine.sentMessages.size();
        XYLoginCenter.callback.onLoginCancel();
        JSONObject canceled = reply(before);
        // A cancel is answered with code 1002 and no errorMessage at all.
        assertEquals(1002, canceled.getIntValue("code"));
        assertEquals("login", canceled.getString("action"));
        assertNull(canceled.getString("errorMessage"));
    }
}
