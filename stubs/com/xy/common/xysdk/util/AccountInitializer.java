/*
 * Stand-in for the sign-in SDK's AccountInitializer (com.xy.common.xysdk.util): the accounts shared
 * on the device (StringUtils.addMobile records them), as a JSON array of account, loginTime, uid,
 * token and type.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xy.common.xysdk.Interface.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountInitializer {

    public static void loadAccounts(Context context, ResultCallback callback) {
        callback.success(preferences(context).getString("accounts", "[]"));
    }

    public static void deleteAccount(Context context, String account) {
        try {
            JSONArray accounts = new JSONArray(preferences(context).getString("accounts", "[]"));
            for (int i = accounts.length() - 1; i >= 0; i--) {
                if (account.equals(accounts.getJSONObject(i).optString("account"))) {
                    accounts.remove(i);
                }
            }
            preferences(context).edit().putString("accounts", accounts.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(StringUtils.SHARED_ACCOUNTS, Context.MODE_PRIVATE);
    }
}
