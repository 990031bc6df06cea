/*
 * Stand-in for the sign-in SDK's HistoryStore (com.xy.common.xysdk.widget): the accounts that
 * logged in on this device, kept in its preferences, one per account.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.bean.XY_HistoryInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistoryStore {
    private final SharedPreferences preferences;

    public HistoryStore(Context context) {
        preferences = context.getSharedPreferences("xy_history", Context.MODE_PRIVATE);
    }

    public List<XY_HistoryInfo> getAll() {
        List<XY_HistoryInfo> all = new Gson().fromJson(preferences.getString("history", "[]"),
                new TypeToken<ArrayList<XY_HistoryInfo>>() {
                }.getType());
        return all;
    }

    /** Saves the account, in place of an earlier entry for the same account. */
    public void save(XY_HistoryInfo info) {
        List<XY_HistoryInfo> all = getAll();
        remove(all, info.getPhone());
        all.add(info);
        preferences.edit().putString("history", new Gson().toJson(all)).apply();
    }

    public void delete(String phone) {
        List<XY_HistoryInfo> all = getAll();
        remove(all, phone);
        preferences.edit().putString("history", new Gson().toJson(all)).apply();
    }

    private static void remove(List<XY_HistoryInfo> all, String phone) {
        for (Iterator<XY_HistoryInfo> it = all.iterator(); it.hasNext(); ) {
            if (it.next().getPhone().equals(phone)) {
                it.remove();
            }
        }
    }
}
