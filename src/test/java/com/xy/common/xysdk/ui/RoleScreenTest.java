/*
 * Tests the role-picker screen shown during login. open builds a MiniGameInfoResp with a game role
 * and a mini-game role and passes it in the intent, and LoginSession.loginCallback counts each
 * time the screen lets the login go on. The tests cover the listing order and dates, choosing the
 * mini-game role, back after a one-key login, and the case with no role.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.xy.common.xysdk.Interface.ResultCallback;
import com.xy.common.xysdk.data.MiniGameInfoResp;
import com.xy.common.xysdk.util.LoginSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RoleScreenTest extends SignInTestBase {
    /** How often the role screen let the login go on. */
    private int goneOn;

    @Before
    public void listenToTheRoleScreen() {
        // The callback is installed before each test so that goneOn counts only that test's calls;
        // failures are ignored.
        LoginSession.loginCallback = new ResultCallback() {
            @Override
            public void success(String result) {
                goneOn++;
            }

            @Override
            public void fail(int code, String msg) {
            }
        };
    }

    @Test
    public void rolesAreListedByLastLoginAndTheMiniGameRoleSetsTheOpenId() {
        // The game role logged in last (noon UTC, so the date is the same in any time zone).
        XYLoginRoleActivity screen = open(false);
        assertEquals("游戏角色", text("xy_tv_name_one_rolelogin"));
        // 1710072000 seconds is 2024-03-10 12:00 UTC and 1700049600 is 2023-11-15 12:00 UTC, so
        // the game role is newer and listed first.
        assertEquals("上次登录  2024/03/10", text("xy_tv_time_one_rolelogin"));
        assertEquals("小游戏角色", text("xy_tv_name_two_rolelogin"));
        assertEquals("上次登录  2023/11/15", text("xy_tv_time_two_rolelogin"));

        tap("xy_rl_two_rolelogin");
        tap("xy_btn_action_rolelogin");
        // Choosing the second row and confirming stores that role's openId and lets the login go
        // on exactly once.
        assertEquals("openid-7", LoginSession.selectedOpenId);
        assertEquals(1, goneOn);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAfterAOneKeyLoginCancels() {
        open(true);
        tap("iv_query_back");
        // After a one-key login, back cancels instead of letting the login go on.
        assertEquals("[cancel]", told.toString());
        assertEquals(0, goneOn);
    }

    @Test
    public void withoutARoleTheLoginGoesOnAtOnce() {
        // Launched without the role extra, the screen lets the login go on and finishes at once.
        XYLoginRoleActivity screen = driver.launch(XYLoginRoleActivity.class);
        assertEquals(1, goneOn);
        assertTrue(screen.isFinishing());
    }

    private XYLoginRoleActivity open(boolean fromOneKeyLogin) {
        MiniGameInfoResp roles = new MiniGameInfoResp();
        roles.openId = "openid-7";
        roles.miniPlayerInfo = new MiniGameInfoResp.PlayerInfo();
        roles.miniPlayerInfo.rName = "小游戏角色";
        roles.miniPlayerInfo.loginTime = "1700049600";
        roles.playerInfo = new MiniGameInfoResp.PlayerInfo();
        roles.playerInfo.rName = "游戏角色";
        roles.playerInfo.loginTime = "1710072000";
        return driver.show(XYLoginRoleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XYLoginRoleActivity.class)
                        .putExtra("wechatRoleLogin_role", roles)
                        .putExtra("wechatRoleLogin_isFromOneKeyLogin", fromOneKeyLogin));
    }
}
