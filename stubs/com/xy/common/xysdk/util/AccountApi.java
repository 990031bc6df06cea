/*
 * Stand-in for the sign-in SDK's AccountApi (com.xy.common.xysdk.util): checks an account and
 * password against the sign-in service's rules (account 4 to 20 letters, digits or "_", password
 * 6 to 20 letters or digits) before the login request; a refusal is told with a toast.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

import com.xy.common.xysdk.Interface.ResultCallback;
import com.xy.common.xysdk.ToastUtils;

public class AccountApi {

    public static void checkAccount(Context context, String account, String password, ResultCallback callback) {
        if (!account.matches("\\w{4,20}")) {
            ToastUtils.show(context, "账号为4-20位字母、数字或下划线", 1);
            callback.fail(1, account);
        } else if (!password.matches("[A-Za-z0-9]{6,20}")) {
            ToastUtils.show(context, "密码为6-20位字母或数字", 1);
            callback.fail(2, account);
        } else {
            callback.success(account);
        }
    }
}
