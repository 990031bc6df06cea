/*
 * Stand-in for the sign-in SDK's HTTP library (com.ys.soul), which is not to be had here. Only
 * loopGet(url).execute(callback) is used: a real GET on its own thread, whose result (or error)
 * reaches the callback on the main thread.
 */
package com.ys.soul;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ys.soul.callback.AbsCallback;
import com.ys.soul.model.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Soul {
    private static final String TAG = "Soul";

    public static Request loopGet(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public <T> void execute(final AbsCallback<T> callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Response<T> response;
                    try {
                        response = new Response<>(callback.convertResponse(get()), null);
                    } catch (Exception e) {
                        Log.d(TAG, "GET " + url + " failed: " + e);
                        response = new Response<>(null, e);
                    }
                    final Response<T> result = response;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getException() == null) {
                                callback.onSuccess(result);
                            } else {
                                callback.onError(result);
                            }
                        }
                    });
                }
            }).start();
        }

        private String get() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != 200) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
