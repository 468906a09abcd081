/*
 * Static helpers shared by the SDK. post builds its URL from AppEnv's server url plus a path,
 * sends the body as UTF-8 JSON, and parses a UTF-8 JSON answer. getUrlParams builds the help
 * page's query, and getExecutor hands out the shared pool that blocking calls such as post run on.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.net.Uri;

import com.xiaomi.gamecenter.sdk.DeviceInfo;
import com.xiaomi.gamecenter.sdk.SdkManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import threads.ThreadPools;

/**
 * The server's URLs and the one way the SDK talks to it: a JSON POST to a path under the base URL
 * that AppEnv read from the manifest.
 */
public final class WebUrlUtils {
    /**
     * The help page on the server; getUrlParams gives its query.
     */
    public static String urlPrefix = "/help?";
    public static List<String> defaultLoginChannels;
    public static List<String> extraLoginChannels;

    private WebUrlUtils() {
    }

    public static boolean isNetworkReady(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isServiceInstalled(Context context) {
        // The service counts as installed when DeviceInfo reports a version code of zero or more.
        return DeviceInfo.getVersionCode(context) >= 0;
    }

    public static ExecutorService getExecutor() {
        return ThreadPools.getInstance().getExecutor();
    }

    public static String getUrlParams(Context context) {
        // Before SdkManager.appInfo is set, appId is empty; every value is URI-encoded, so an id
        // "a b" becomes a%20b.
        String appId = SdkManager.appInfo == null ? "" : SdkManager.appInfo.getAppId();
        return "appId=" + Uri.encode(appId) + "&pkg=" + Uri.encode(context.getPackageName()) + "&sdkVersion=3040300";
    }

    public static String getUrl(String path) {
        // No separator is added, so the path must begin with "/": a base of host plus /fault gives
        // host/fault.
        return AppEnv.getInstance().getServerUrl() + path;
    }

    /**
     * Blocking; call it from the pool. Any answer other than HTTP 200 is an IOException.
     */
    public static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl(path)).openConnection();
        // Timeouts are in milliseconds: five seconds to connect and ten to read.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try {
            // The output stream is closed before the response code is asked for, so the whole body
            // is sent first.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The second getResponseCode call, for the message, reads the value the connection has
            // already kept.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            return new JSONObject(new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8));
        } finally {
            // disconnect runs on success and on every exception.
            connection.disconnect();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        // Naming the given stream in the try-with-resources closes it too, so callers must not
        // reuse it.
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream; each chunk of up to 8192 bytes is appended
            // in order.
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
