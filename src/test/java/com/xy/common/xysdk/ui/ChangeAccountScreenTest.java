/*
 * Tests the change-account screen through its views. Saved entries are written with HistoryStore
 * before launch and shared accounts through StringUtils.addMobile, and the dropdown is read by
 * building each adapter row. The tests cover the listing order and dropdown limit, choosing an
 * account and auto-logging in with it, the back and exit dialogs, a refused auto-login, the case
 * of no accounts, and deleting entries. Login results are read through the base class's recorded
 * callbacks, and server calls through requested.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.common.xysdk.bean.XY_HistoryInfo;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.HistoryStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ChangeAccountScreenTest extends SignInTestBase {
    /**
     * The one token that auto-login succeeds with in these tests. Entries saved with "stale" are
     * refused, as the refused-auto-login test shows.
     */
    private static final String TOKEN = "tk10001f3a9c2";

    @Test
    public void savedThenSharedAccountsAreListedAndTheChosenOneLogsIn() {
        // The time argument orders the list: 3000 is the newest, so acct_a comes first even though
        // player01 is the one chosen later.
        save("acct_a", 3000, "1", "stale");
        save("player01", 2000, "10001", TOKEN);
        save("acct_b", 1000, "1", "stale");
        save("acct_d", 500, "1", "stale");
        share("shared_x");
        share("13800138000");
        driver.launch(XYChangeAccountActivity.class);
        // The screen preselects the newest saved account.
        assertEquals("acct_a", text("xy_tv_account_changeAccount"));

        tap("xy_rl_input_changeAccount");
        ListView list = (ListView) view("xy_lv_account_changeAccount");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Six accounts, the saved ones newest first, then the shared ones; the dropdown shows five.
        assertEquals(List.of("acct_a", "player01", "acct_b", "acct_d", "138****8000"), names(list));

        // Row 1 is player01, and clicking it makes it the shown account. In the list above, the
        // fifth row is a phone-style shared account, masked so that only its first three and last
        // four digits show.
        row(list, 1).performClick();
        assertEquals("player01", text("xy_tv_account_changeAccount"));
        tap("xy_btn_action_changeAccount");
        XYUserInfo user = loggedIn();
        assertEquals("10001", user.id);
        assertEquals("player01", user.account);
        // A saved account logs in through the auto-login endpoint, followed by the activation
        // call.
        assertTrue(requested("/sdkv3/account/sdkAutoLogin"));
        assertTrue(requested("/sdkv3/sdkinit/activeSecond"));
    }

    @Test
    public void oneAccountHasNoDropdownAndOtherLoginOffersBackAndExitEndsTheGame() {
        save("acct_a", 3000, "1", "stale");
        // The login comes from the running game, so the screen is opened over the game's activity,
        // which is kept to check that it ends on exit.
        startGame().callGame("callNative", "{\"action\":\"login\"}");
        Activity game = driver.current();
        driver.runUntil(() -> driver.current() instanceof XYChangeAccountActivity, 5000);
        XYChangeAccountActivity screen = (XYChangeAccountActivity) driver.current();
        // With only one saved account, the arrow icon is hidden and tapping the field opens no
        // list.
        assertEquals(View.GONE, view("xy_iv_blow_changeAccount").getVisibility());
        tap("xy_rl_input_changeAccount");
        assertEquals(View.GONE, view("xy_lv_account_changeAccount").getVisibility());

        screen.onBackPressed();
        // The negative button of the exit prompt leaves the screen open.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());

        // "Other login" opens the sign-in screen with a back arrow, and that arrow returns to this
        // same screen instance.
        tap("xy_tv_other_changeAccount");
        assertTrue(driver.current() instanceof XYLoginThemeActivity);
        assertEquals(View.VISIBLE, view("xy_iv_back_login").getVisibility());

        tap("xy_iv_back_login");
        assertTrue(driver.current() == screen);
        screen.onBackPressed();
        // Confirming the exit finishes both this screen and the game activity beneath it.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void aRefusedAutoLoginOpensTheLoginScreenWithTheAccount() {
        // uid 10001 with a stale token: the auto-login is refused, and the sign-in screen opens
        // with the account filled in.
        save("acct_a", 3000, "10001", "stale");
        driver.launch(XYChangeAccountActivity.class);
        tap("xy_btn_action_changeAccount");
        driver.runUntil(() -> driver.current() instanceof XYLoginThemeActivity, 5000);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("acct_a", ((XYLoginThemeActivity) driver.current()).accountInput.getText().toString());
        assertEquals(View.VISIBLE, view("xy_iv_back_login").getVisibility());
    }

    @Test
    public void withoutAccountsTheLoginScreenOpensAndBackThereCancels() {
        driver.launch(XYChangeAccountActivity.class);
        // With no saved accounts, the screen hands off to the sign-in screen at once. That screen
        // has no back arrow, and back there cancels the login.
        driver.run(100);
        assertTrue(driver.current() instanceof XYLoginThemeActivity);
        assertEquals(View.GONE, view("xy_iv_back_login").getVisibility());
        driver.current().onBackPressed();
        assertEquals("[cancel]", told.toString());
    }

    @Test
    public void deletingAnotherAccountKeepsTheChosenOne() {
        save("acct_a", 3000, "1", "stale");
        save("acct_b", 2000, "1", "stale");
        save("player01", 1000, "10001", TOKEN);
        driver.launch(XYChangeAccountActivity.class);
        tap("xy_rl_input_changeAccount");
        ListView list = (ListView) view("xy_lv_account_changeAccount");
        // Chooses player01 (row 2), then deletes acct_b (row 1), which is not the chosen account.
        row(list, 2).performClick();
        delete(list, 1);
        assertEquals(List.of("acct_a", "player01"), names(list));
        // The deletion removes the entry from HistoryStore as well as from the list.
        assertEquals(List.of("acct_a", "player01"), saved());

        tap("xy_btn_action_changeAccount");
        assertEquals("player01", loggedIn().account);
    }

    @Test
    public void deletingTheChosenAccountFallsBackToTheFirstAndDeletingTheLastOpensTheLoginScreen() {
        save("acct_a", 3000, "1", "stale");
        save("acct_b", 2000, "1", "stale");
        driver.launch(XYChangeAccountActivity.class);
        tap("xy_rl_input_changeAccount");
        ListView list = (ListView) view("xy_lv_account_changeAccount");
        // Chooses acct_b and then deletes it, so the choice falls back to row 0, acct_a, and with
        // one entry left the arrow hides.
        row(list, 1).performClick();
        delete(list, 1);
        assertEquals("acct_a", text("xy_tv_account_changeAccount"));
        assertEquals(View.GONE, view("xy_iv_blow_changeAccount").getVisibility());

        // Deleting the last entry sends the player to the sign-in screen and leaves the store
        // empty.
        delete(list, 0);
        assertTrue(driver.current() instanceof XYLoginThemeActivity);
        assertTrue(saved().isEmpty());
    }

    /**
     * Every entry gets the same password and type "0"; only the account, time, uid and token vary.
     */
    private void save(String account, long time, String uid, String token) {
        XY_HistoryInfo info = new XY_HistoryInfo();
        info.setPhone(account);
        info.setPassword("abc12345");
        info.setTime(time);
        info.setUid(uid);
        info.setToken(token);
        info.setType("0");
        new HistoryStore(RuntimeEnvironment.getApplication()).save(info);
    }

    /** Another game on the device shared this account. */
    private void share(String account) {
        // userInfo is set only for the addMobile call and cleared afterwards, so the screen under
        // test starts with no logged-in user.
        XYSdkPresenter.userInfo = new XYUserInfo();
        XYSdkPresenter.userInfo.id = "1";
        XYSdkPresenter.userInfo.token = "stale";
        StringUtils.addMobile(RuntimeEnvironment.getApplication(), account);
        XYSdkPresenter.userInfo = null;
    }

    private List<String> saved() {
        List<String> accounts = new ArrayList<>();
        for (XY_HistoryInfo info : new HistoryStore(RuntimeEnvironment.getApplication()).getAll()) {
            accounts.add(info.getPhone());
        }
        return accounts;
    }

    private View row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading the ListView's children,
        // which need not be laid out during the test.
        return list.getAdapter().getView(position, null, list);
    }

    private List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(id("xy_tv_account_itemaccount"))).getText().toString());
        }
        return names;
    }

    /** Taps the row's delete icon and confirms. */
    private void delete(ListView list, int position) {
        String name = names(list).get(position);
        row(list, position).findViewById(id("xy_iv_del_itemaccount")).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The prompt must name the account that is about to be deleted.
        assertTrue(((TextView) dialog.findViewById(id("xyyou_tv_content_dialog"))).getText().toString().contains(name));
        // In this dialog, clicking the view with id xyyou_tv_cancel_dialog carries out the
        // deletion.
        dialog.findViewById(id("xyyou_tv_cancel_dialog")).performClick();
        driver.run(100);
    }

    private int id(String name) {
        // Looks the id up by name in the current activity's package through its Resources.
        return driver.current().getResources().getIdentifier(name, "id", driver.current().getPackageName());
    }
}
