package com.privito.sdk;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.insights.Insights;
import com.privito.sdk.insights.InsightsConfig;
import com.privito.sdk.mediation.Gender;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mraid.internal.MRAIDLog;
import com.privito.sdk.user.UserDataStorage;
import com.privito.sdk.utils.PrivitoLogger;
import com.privito.sdk.vast.util.VASTLog;

import java.io.File;
import java.util.Collection;
import java.util.Date;

/**
 * Main management class.<br>
 * This class allows to specify various application options and forwards the app's lifecycle
 * notifications to the SDK.
 */

public final class Privito {

    @NonNull
    public static final String THREAD_PREFIX = "Privito";

    /**
     * Not instantiable; every entry point is static.
     */
    private Privito() {
    }

    /**
     * Returns current SDK's version.
     *
     * @return SDK's version.
     */
    @NonNull
    public static String sdkVersion() {
        return "3.6.0";
    }

    /**
     * Turns verbose logging on or off.
     */
    public static void setDebugMode(boolean enable) {
        // Each of the three loggers keeps its own flag, so all are set here together. Setting only
        // one would leave the others at their old level.
        PrivitoLogger.setDebugMode(enable);
        MRAIDLog.setDebugMode(enable);
        VASTLog.setDebugMode(enable);
    }

    /**
     * Specifies user's birthday.
     *
     * @param birthday date of birth.
     */
    public static void setUserBirthday(@Nullable Date birthday) {
        // Null is forwarded unchanged to the shared storage, as in the other user-data setters.
        UserDataStorage.getInstance().setUserBirthday(birthday);
    }

    /**
     * Specifies user's gender.
     *
     * @param gender gender.
     */
    public static void setUserGender(@Nullable Gender gender) {
        UserDataStorage.getInstance().setUserGender(gender);
    }

    /**
     * Specifies user's interests.
     *
     * @param interests collection of {@link String}s.
     */
    public static void setUserInterests(@Nullable Collection<String> interests) {
        UserDataStorage.getInstance().setUserInterests(interests);
    }

    /**
     * Registers a mediation adapter.
     *
     * @param config the mediation configuration.
     */
    public static void addMediationAdapter(@NonNull MediationConfig config) {
        MediationAdapterRegistry.add(config);
    }

    /**
     * The notification about app's lifecycle.<br>
     * Call this method from {@link Application#onCreate()} method.
     *
     * @param application your app.
     */
    public static void onApplicationCreated(@NonNull Application application) {
        // The Insights singleton receives the application here. The activity callbacks below go to
        // the same instance.
        Insights.getInstance().trackApplication(application);
    }

    /**
     * The notification about app's lifecycle.<br>
     * Call this method when an activity is resumed.
     */
    public static void onActivityResumed(@NonNull Activity activity) {
        // Forward both resume and pause for each activity so the two notifications reach Insights
        // in matching pairs.
        Insights.getInstance().onResume(activity);
    }

    /**
     * The notification about app's lifecycle.<br>
     * Call this method when an activity is paused.
     */
    public static void onActivityPaused(@NonNull Activity activity) {
        Insights.getInstance().onPause(activity);
    }

    public static void setThreadName(@Nullable final String name) {
        // Each setter below gives Insights an updater that changes one builder field. The argument
        // is final so the anonymous class can capture it, and null reaches the builder unchanged.
        Insights.getInstance().configure(
                new Insights.ConfigUpdater<InsightsConfig.Builder>() {
                    @Override
                    public InsightsConfig.Builder apply(@NonNull InsightsConfig.Builder builder) {
                        return builder.setName(name);
                    }
                }
        );
    }

    public static void setInsightsEndpoint(@Nullable final String url) {
        Insights.getInstance().configure(
                new Insights.ConfigUpdater<InsightsConfig.Builder>() {
                    @Override
                    public InsightsConfig.Builder apply(@NonNull InsightsConfig.Builder builder) {
                        return builder.setUrl(url);
                    }
                }
        );
    }

    public static void setConnectionTimeout(@Nullable final Integer timeout) {
        Insights.getInstance().configure(
                new Insights.ConfigUpdater<InsightsConfig.Builder>() {
                    @Override
                    public InsightsConfig.Builder apply(@NonNull InsightsConfig.Builder builder) {
                        return builder.setInterval(timeout);
                    }
                }
        );
    }

    public static void setSource(@Nullable final File file) {
        Insights.getInstance().configure(
                new Insights.ConfigUpdater<InsightsConfig.Builder>() {
                    @Override
                    public InsightsConfig.Builder apply(@NonNull InsightsConfig.Builder builder) {
                        return builder.setFile(file);
                    }
                }
        );
    }
}
