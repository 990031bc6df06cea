/*
 * Stand-in for the sign-in SDK's StringUtils (com.xy.common.xysdk.util): the request addresses
 * (parameters AES-encrypted with the app's SDK_KEY, the service at SDK_HOST in place of
 * https://api.sdkhost.example, both from settings.properties), the decryption of the service's
 * answers, the accounts shared on the device, the phone mask, the event report, and the SDK's
 * shared state.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {
    public static final String XYThemeName = "xy3theme";
    static final String SHARED_ACCOUNTS = "xy_shared_accounts";
    public static Activity gameActivity;
    public static String imei;
    public static String openId = "";
    public static String bdVid = "";
    public static String desginId = "";
    private static Properties sdkSettings;

    /** url on the service at SDK_HOST, with the parameters (each "&k=v") encrypted as p. */
    public static String AESencryption(Context context, StringBuilder params, String url) {
        Properties settings = settings(context);
        String p = Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, settings.getProperty("SDK_KEY"),
                params.toString().getBytes(StandardCharsets.UTF_8)), Base64.URL_SAFE | Base64.NO_WRAP);
        return url.replace("https://api.sdkhost.example", settings.getProperty("SDK_HOST")) + "?p=" + p;
    }

    /** SDK_HOST and SDK_KEY from settings.properties, read once. */
    private static synchronized Properties settings(Context context) {
        if (sdkSettings == null) {
            Properties properties = new Properties();
            try (InputStream in = context.getAssets().open("settings.properties")) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sdkSettings = properties;
        }
        return sdkSettings;
    }

    /** The text that the service encrypted with the key it sent along. */
    public static String AESdecrypt(String data, String key) {
        return new String(crypt(Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
    }

    /** AES/CBC with the key's UTF-8 bytes; the 16-byte IV leads the encrypted bytes. */
    private static byte[] crypt(int mode, String key, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            if (mode == Cipher.DECRYPT_MODE) {
                cipher.init(mode, spec, new IvParameterSpec(input, 0, 16));
                return cipher.doFinal(input, 16, input.length - 16);
            }
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, spec, new IvParameterSpec(iv));
            byte[] out = cipher.doFinal(input);
            byte[] all = new byte[16 + out.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(out, 0, all, 16, out.length);
            return all;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Records the signed-in user (XYSdkPresenter.userInfo) under this account in the accounts
     * shared on the device, newest first.
     */
    public static void addMobile(Context context, String account) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_ACCOUNTS, Context.MODE_PRIVATE);
        try {
            JSONArray old = new JSONArray(preferences.getString("accounts", "[]"));
            JSONArray accounts = new JSONArray();
            accounts.put(new JSONObject().put("account", account)
                    .put("loginTime", System.currentTimeMillis())
                    .put("uid", XYSdkPresenter.userInfo.id)
                    .put("token", XYSdkPresenter.userInfo.token)
                    .put("type", "1"));
            for (int i = 0; i < old.length(); i++) {
                if (!account.equals(old.getJSONObject(i).optString("account"))) {
                    accounts.put(old.getJSONObject(i));
                }
            }
            preferences.edit().putString("accounts", accounts.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A mobile number with its middle four digits hidden; other text as it is. */
    public static String getPhone(String phone) {
        if (phone != null && phone.matches("1\\d{10}")) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone;
    }

    /** Reports an event to the sign-in service. */
    public static void openisclick(Context context, String type, String id, String event, String value) {
        Soul.loopGet(AESencryption(context, new StringBuilder().append("&type=" + type).append("&id=" + id)
                        .append("&event=" + event).append("&value=" + value),
                "https://api.sdkhost.example/sdkv3/report/event"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.log("event " + event + " reported");
                    }
                });
    }
}
