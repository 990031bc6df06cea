/*
 * Stand-in for the game's center: JSON-RPC 2.0 answers computed from what the server is given
 * (its address, the packs it serves, the minimum app version, the sign-in accounts).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorbetia.egret.base.helper.VersionHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class CenterHandler implements HttpHandler {
    private final StandInServer server;
    /** The center's account number of each sign-in uid, made at its first auth. */
    private final Map<String, Integer> accounts = new ConcurrentHashMap<>();

    CenterHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        server.log(exchange);
        JSONObject reply = new JSONObject();
        reply.put("jsonrpc", "2.0");
        try {
            JSONObject request = JSON.parseObject(StandInServer.body(exchange));
            reply.put("id", request.get("id"));
            JSONObject params = request.getJSONObject("params");
            reply.put("result", answer(request.getString("method"), params == null ? new JSONObject() : params));
        } catch (RpcError e) {
            JSONObject error = new JSONObject();
            error.put("code", e.code);
            error.put("message", e.getMessage());
            reply.put("error", error);
        } catch (RuntimeException e) {
            JSONObject error = new JSONObject();
            error.put("code", -32700);
            error.put("message", "parse error: " + e.getMessage());
            reply.put("error", error);
        }
        StandInServer.send(exchange, 200, "application/json",
                reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String method, JSONObject params) {
        if ("ro3.ClientInfoGet".equals(method)) {
            JSONObject info = new JSONObject();
            info.put("platform_name", params.getString("platform_name"));
            info.put("cdn_url", server.base + "/cdn/");
            info.put("sdk_url", server.base + "/sdkv3/");
            info.put("app_url", server.base + "/app/latest.apk");
            return info;
        }
        if ("ro3.VersionInfoGet".equals(method)) {
            String version = params.getString("version");
            if (version == null) {
                throw new RpcError(-32602, "version is missing");
            }
            List<String> newer = new ArrayList<>();
            for (String pack : packs()) {
                if (VersionHelper.compareVersion(pack, version) > 0) {
                    newer.add(pack);
                }
            }
            newer.sort(VersionHelper::compareVersion);
            JSONObject info = new JSONObject();
            String min = server.minAppVersion;
            info.put("upgrade", min != null && VersionHelper.compareVersion(version, min) < 0);
            info.put("version_list", newer);
            info.put("version", newer.isEmpty() ? version : newer.get(newer.size() - 1));
            info.put("packstate", server.packstate);
            return info;
        }
        if ("auth.Auth".equals(method)) {
            JSONObject user = server.signIn.account(params.getString("platform_uid"), params.getString("platform_token"));
            if (user == null) {
                throw new RpcError(401, "platform token refused");
            }
            JSONObject auth = new JSONObject();
            auth.put("account", accounts.computeIfAbsent(user.getString("uid"), uid -> 100001 + accounts.size()));
            auth.put("token", UUID.randomUUID().toString().replace("-", ""));
            return auth;
        }
        throw new RpcError(-32601, "method not found: " + method);
    }

    private List<String> packs() {
        List<String> versions = new ArrayList<>();
        File[] files = server.packs == null ? null : server.packs.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".zip")) {
                    versions.add(file.getName().substring(0, file.getName().length() - 4));
                }
            }
        }
        return versions;
    }

    static class RpcError extends RuntimeException {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
