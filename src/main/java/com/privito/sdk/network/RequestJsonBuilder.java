/*
 * Assembles JSON fragments shared by ad requests: the device, user, location, SDK and app sections
 * from buildRequestJson, plus ad-size and key objects. Each section reads singletons such as
 * DeviceInfo, UserDataStorage and MediationAdapterRegistry at call time, so the result reflects
 * the current device and user state. Optional sections are skipped: user when no user data is set,
 * location unless both coordinates exist, carrier when unknown, and app when the package lookup
 * fails. buildRequestJson and sdkJson are marked for worker threads.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.Privito;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.AdvertisingIdInfoRetriever;
import com.privito.sdk.device.DeviceId;
import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.device.DeviceProfile;
import com.privito.sdk.device.DeviceSnapshot;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.user.UserData;
import com.privito.sdk.user.UserDataStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RequestJsonBuilder {

    @NonNull
    static JSONObject adSizeJson(@NonNull Context context, @NonNull BannerSize size, @NonNull BannerType type) throws JSONException {
        int w;
        int h;
        switch (size) {
            case BANNER_SIZE_INTERSTITIAL:
                final Point screenSize = DeviceInfo.getScreenSize(context);
                // Dividing pixels by density gives dp, truncated toward zero. For example, a
                // 1080x1920 screen at density 3.0 gives 360x640.
                w = (int) (screenSize.x / context.getResources().getDisplayMetrics().density);
                h = (int) (screenSize.y / context.getResources().getDisplayMetrics().density);
                break;
            default:
                // Every non-interstitial size uses the width and height declared on the BannerSize
                // constant.
                w = size.width;
                h = size.height;
                break;
        }
        final JSONObject json = new JSONObject();
        // video sizes are always sent in landscape orientation
        if (type == BannerType.VIDEO) {
            // For example, a 360x640 video size is sent as w 640 and h 360; equal sides are sent
            // unchanged.
            json.put("w", w < h ? h : w);
            json.put("h", w < h ? w : h);
        } else {
            json.put("w", w);
            json.put("h", h);
        }
        return json;
    }

    @NonNull
    public static JSONObject keyJson(@Nullable String token) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("key", token);
        return json;
    }

    @WorkerThread
    @NonNull
    public static JSONObject buildRequestJson(@NonNull Context context) throws JSONException {
        final DeviceSnapshot deviceSnapshot = DeviceInfo.collectDeviceSnapshot(context);
        final GeoPoint location = deviceSnapshot.getLocation();
        final JSONObject requestJson = new JSONObject();
        // This check only decides whether the user section is added; userJson reads the user data
        // again.
        if (!UserDataStorage.getInstance().getUserData().isEmpty()) {
            requestJson.put("user", userJson());
        }
        requestJson.put("device", deviceJson(context));
        // Both coordinates are checked, so a point missing either lat or lon leaves out the whole
        // location section.
        if (location != null && location.lat != null && location.lon != null) {
            requestJson.put("location", locationJson(location));
        }
        requestJson.put("sdk", sdkJson(context));
        // appJson returns null when the package lookup fails, and put with null drops the app key
        // instead of writing JSON null.
        requestJson.put("app", appJson(context));
        return requestJson;
    }

    @NonNull
    private static JSONObject userJson() throws JSONException {
        final UserData userData = UserDataStorage.getInstance().getUserData();
        final JSONObject userJson = new JSONObject();
        if (userData.hasBirthday()) {
            final Date date = userData.getBirthday();
            // The US locale keeps the output in ASCII digits whatever the device locale is. The
            // pattern gives a four-digit year and zero-padded month and day.
            final String birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            userJson.put("birthday", birthday);
        }
        if (userData.hasGender()) {
            userJson.put("gender", userData.getGender());
        }
        if (userData.hasInterests()) {
            final JSONArray interestsArray = new JSONArray();
            for (final String interest : userData.getInterests()) {
                interestsArray.put(interest);
            }
            userJson.put("interests", interestsArray);
        }
        return userJson;
    }

    @NonNull
    private static JSONObject deviceJson(@NonNull Context context) throws JSONException {
        final DeviceProfile deviceProfile = DeviceInfo.getInstance(context);
        // Collects its own snapshot rather than reusing the one taken in buildRequestJson, so
        // carrier, orientation and connection type come from this call.
        final DeviceSnapshot deviceSnapshot = DeviceInfo.collectDeviceSnapshot(context);
        final AdvertisingIdInfoRetriever advertisingRetriever = new AdvertisingIdInfoRetriever(context);
        final JSONObject deviceJson = new JSONObject();
        final DeviceId deviceId = deviceProfile.getDeviceId();
        deviceJson.put("id", deviceId.id);
        deviceJson.put("idType", deviceId.type);
        deviceJson.put("platform", "ANDROID");
        deviceJson.put("vendor", DeviceProfile.manufacturer);
        deviceJson.put("model", DeviceProfile.model);
        deviceJson.put("osVersion", DeviceProfile.osVersion);
        deviceJson.put("userAgent", deviceProfile.getUserAgent());

        deviceJson.put("screenSize", screenSizeJson(deviceProfile));
        deviceJson.put("locale", localeJson(deviceProfile));
        deviceJson.put("carrier", carrierJson(deviceSnapshot.getCarrier()));
        deviceJson.put("limitTracking", advertisingRetriever.isLimitAdTrackingEnabled());
        deviceJson.put("screenOrientation", deviceSnapshot.getOrientation());
        deviceJson.put("connectionType", deviceSnapshot.getConnectionType());

        return deviceJson;
    }

    @NonNull
    private static JSONObject screenSizeJson(@NonNull DeviceProfile deviceProfile) throws JSONException {
        final int width = deviceProfile.getDisplaySize().x;
        final int height = deviceProfile.getDisplaySize().y;
        final JSONObject screenSizeJson = new JSONObject();
        // screen size is always sent in portrait orientation
        if (width < height) {
            screenSizeJson.put("w", width);
            screenSizeJson.put("h", height);
        } else {
            screenSizeJson.put("w", height);
            screenSizeJson.put("h", width);
        }
        return screenSizeJson;
    }

    @NonNull
    private static JSONObject localeJson(@NonNull DeviceProfile deviceProfile) throws JSONException {
        final JSONObject locale = new JSONObject();
        locale.put("country", deviceProfile.getDeviceLocale().country);
        locale.put("language", deviceProfile.getDeviceLocale().language);
        return locale;

    }

    @Nullable
    private static JSONObject carrierJson(@Nullable MccMnc carrier) throws JSONException {
        // A null result drops the carrier key from the device section, because put with null
        // removes the key.
        if (carrier == null) {
            return null;
        }
        final JSONObject carrierJson = new JSONObject();
        // Both codes are sent as strings via String.valueOf, not as JSON numbers.
        carrierJson.put("mcc", String.valueOf(carrier.mcc));
        carrierJson.put("mnc", String.valueOf(carrier.mnc));
        return carrierJson;
    }

    @NonNull
    private static JSONObject locationJson(@NonNull GeoPoint geoPoint) throws JSONException {
        final JSONObject locationJson = new JSONObject();
        locationJson.put("lat", geoPoint.lat);
        locationJson.put("lon", geoPoint.lon);
        return locationJson;
    }

    @WorkerThread
    @NonNull
    private static JSONObject sdkJson(@NonNull Context context) throws JSONException {
        final Set<String> clientAdapters = MediationAdapterRegistry.getAvailableAdapters(context);
        final JSONObject sdkJson = new JSONObject();

        // With no adapters available, clientAdapters is omitted entirely rather than sent as an
        // empty array.
        if (!clientAdapters.isEmpty()) {
            final JSONArray clientAdaptersJsonArray = new JSONArray();
            for (String adapter : clientAdapters) {
                clientAdaptersJsonArray.put(adapter);
            }
            sdkJson.put("clientAdapters", clientAdaptersJsonArray);
        }

        // The version is always included, even when the adapter list is omitted.
        sdkJson.put("version", Privito.sdkVersion());

        return sdkJson;
    }

    @Nullable
    private static JSONObject appJson(@NonNull Context context) throws JSONException {
        final PackageInfo packageInfo;
        try {
            // Flags of 0 request only the basic package info, which is enough for the package name
            // and version name.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        final JSONObject json = new JSONObject();
        json.put("bundle", packageInfo.packageName);
        json.put("version", packageInfo.versionName);
        return json;
    }
}
