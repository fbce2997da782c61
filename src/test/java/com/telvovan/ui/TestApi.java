package com.telvovan.ui;

import android.content.Context;

import com.privito.stubs.AdServer;
import com.privito.stubs.InsightsEndpoint;
import com.privito.stubs.NativeAds;
import com.telvovan.stubs.ApiServer;
import com.telvovan.ui.utils.Encryption;
import com.telvovan.ui.utils.Preferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The API replacement and the ad server stand-in, started once per class loader before the
 * classes that read their addresses load, and the few calls tests make to the API to set up a user.
 */
public final class TestApi {

    private static ApiServer server;
    private static AdServer adServer;

    private TestApi() {
    }

    public static synchronized ApiServer start() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
                adServer = AdServer.start(0);
                NativeAds.install(adServer, "YOUR_AD_UNIT_ID");
                InsightsEndpoint.register(adServer);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            System.setProperty("telvovan.baseUrl", server.baseUrl());
            System.setProperty("telvovan.shortenerUrl", server.shortenerUrl());
            System.setProperty("privito.endpoint", adServer.endpoint());
            System.setProperty("privito.insightsEndpoint", adServer.endpoint() + InsightsEndpoint.VISITOR_PATH);
        }
        return server;
    }

    /** The ad server stand-in the SDK talks to, serving native ads for the app's list ad unit. */
    public static AdServer adServer() {
        start();
        return adServer;
    }

    /** One API call; the query goes in the URL, headers as pairs of name and value. */
    public static JSONObject call(String actionAndQuery, String... headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(start().baseUrl() + "api_new.php?action=" + actionAndQuery).openConnection();
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Signs up a new user on the server and stores the login as the app does; returns the user id. */
    public static String logIn(Context context, String name) throws Exception {
        String email = name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@example.com";
        JSONObject user = call("createAppUser", "fullname", name, "username", name, "password", "Secret@1",
                "mobile", "9876543210", "email", email, "device_id", "test", "device_type", "android").getJSONObject("Object");
        Encryption encryption = Encryption.getDefault("Key", "Salt", new byte[16]);
        Preferences preference = Preferences.getInstance(context);
        preference.setBoolean("User_logined", true);
        preference.setString("user_id", user.getString("user_id"));
        preference.setString("session", user.getString("session"));
        preference.setString("User_name", encryption.encryptOrNull(name));
        preference.setString("User_email", encryption.encryptOrNull(email));
        preference.setString("User_mobile", encryption.encryptOrNull("9876543210"));
        preference.setString("User_type", encryption.encryptOrNull("app"));
        return user.getString("user_id");
    }
}
