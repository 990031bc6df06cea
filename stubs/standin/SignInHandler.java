/*
 * Stand-in for the sign-in service that the sign-in SDK talks to (/sdkv3/): SDK settings, account
 * login, auto-login with uid and token, verification code, user info and reports, answered from
 * the accounts in stubs/standin/accounts.json. The parameters arrive AES-encrypted with SDK_KEY
 * (settings.properties) as p; a user's info goes back encrypted under a key made for the answer,
 * as the SDK's StringUtils expects.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SignInHandler implements HttpHandler {
    public static final String ACCOUNTS = "stubs/standin/accounts.json";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StandInServer server;
    private final String key;
    /** What the SDK init gets (agreementSet, risk_control_status, logoIconSet); a run may change it. */
    public final JSONObject settings;
    /** Each account: account, password, uid, token, status, isreg, code. */
    public final JSONArray accounts;

    SignInHandler(StandInServer server) throws IOException {
        this.server = server;
        key = StandInServer.setting("SDK_KEY");
        JSONObject data = JSON.parseObject(Files.readString(Path.of(ACCOUNTS)));
        settings = data.getJSONObject("settings");
        accounts = data.getJSONArray("accounts");
    }

    /** The account that this uid and token belong to, or null. */
    public JSONObject account(String uid, String token) {
        JSONObject account = find("uid", uid);
        return account != null && account.getString("token").equals(token) ? account : null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        server.log(exchange);
        JSONObject reply;
        try {
            reply = answer(exchange.getRequestURI().getPath().substring("/sdkv3/".length()),
                    params(exchange.getRequestURI().getRawQuery()));
        } catch (RuntimeException | GeneralSecurityException e) {
            reply = reply("400", "bad request: " + e.getMessage(), null);
        }
        StandInServer.send(exchange, 200, "application/json",
                reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String path, Map<String, String> params) throws GeneralSecurityException {
        JSONObject account;
        switch (path) {
            case "sdkinit/settings":
                return reply("0", "", settings);
            case "account/login":
                account = find("account", params.get("uname"));
                if (account == null || !account.getString("password").equals(params.get("password"))) {
                    return reply("1001", "账号或密码错误", null);
                }
                return reply("0", "", encrypted("content", userInfo(account)));
            case "account/sdkAutoLogin":
                account = account(params.get("uid"), params.get("token"));
                if (account == null) {
                    return reply("1002", "登录已失效，请重新登录", null);
                }
                return reply("0", "", encrypted("data", userInfo(account)));
            case "account/verify":
                account = find("uid", params.get("verifyId"));
                if (account == null || !account.getString("code").equals(params.get("code"))) {
                    return reply("1003", "验证码错误", null);
                }
                return reply("0", "验证成功", null);
            case "user/info":
                account = account(params.get("uid"), params.get("token"));
                if (account == null) {
                    return reply("1002", "登录已失效，请重新登录", null);
                }
                JSONObject info = new JSONObject();
                info.put("uid", account.getString("uid"));
                info.put("account", account.getString("account"));
                return reply("0", "", info);
            default:
                if (path.equals("sdkinit/activeSecond") || path.startsWith("report/")) {
                    return reply("0", "", null);
                }
                return reply("404", "unknown path: " + path, null);
        }
    }

    private JSONObject find(String field, String value) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.getJSONObject(i).getString(field).equals(value)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user as the SDK reads it; a first login registers the account, so later ones don't. */
    private static String userInfo(JSONObject account) {
        JSONObject info = new JSONObject();
        info.put("id", account.getString("uid"));
        info.put("token", account.getString("token"));
        info.put("account", account.getString("account"));
        info.put("status", account.getString("status"));
        info.put("verifyId", account.getString("uid"));
        info.put("isreg", account.getString("isreg"));
        account.put("isreg", "0");
        return info.toJSONString();
    }

    private static JSONObject reply(String errNo, String msg, Object result) {
        JSONObject reply = new JSONObject();
        reply.put("errNo", errNo);
        reply.put("msg", msg);
        reply.put("result", result);
        return reply;
    }

    /** text under field, encrypted with a new key that goes along as key. */
    private static JSONObject encrypted(String field, String text) throws GeneralSecurityException {
        StringBuilder answerKey = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            answerKey.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(RANDOM.nextInt(36)));
        }
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, answerKey.toString(), iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(sealed, 0, all, 16, sealed.length);
        JSONObject data = new JSONObject();
        data.put(field, Base64.getEncoder().encodeToString(all));
        data.put("key", answerKey.toString());
        return data;
    }

    /** The "&k=v" parameters that the SDK encrypted into p (AES/CBC, the IV first). */
    private Map<String, String> params(String query) throws GeneralSecurityException {
        Map<String, String> params = new HashMap<>();
        if (query == null || !query.startsWith("p=")) {
            return params;
        }
        byte[] all = Base64.getUrlDecoder().decode(query.substring(2));
        byte[] iv = new byte[16];
        System.arraycopy(all, 0, iv, 0, 16);
        String text = new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(all, 16, all.length - 16),
                StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
