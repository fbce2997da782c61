/*
 * Describes how the AdMob ad network plugs into the mediation layer. Instances are immutable and
 * carry developer-supplied test device IDs, and the Builder creates or copies them. For each
 * request, buildArgs merges the server parameters and the user's targeting data from AdRequestData
 * with those IDs into an Args object. The build*Adapter methods then pass that Args to a banner,
 * interstitial or native adapter, picking the native adapter by source name. Video is rejected.
 * Any configuration error surfaces as InvalidConfigurationException before an adapter is created.
 */
package com.privito.sdk.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.privito.sdk.device.AdvertisingIdInfoRetriever;
import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VideoMediationAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * AdMob mediation settings.
 * <p>
 *     You may add your test device IDs to turn on test
 * </p>
 */
@SuppressWarnings("WeakerAccess")
public class AdMobMediation implements MediationConfig {

    /**
     * Collects test device IDs for an immutable AdMobMediation. The inner local-args builder stays
     * null until a device is added or build() runs, and both of those paths create it on demand.
     */
    public static class Builder {

        @Nullable
        private Args.LocalArgs.Builder localArgs;

        /**
         * Seeds the builder from an existing configuration by copying its test device set into a
         * new builder, so adding devices here leaves the source instance unchanged.
         */
        public Builder(@NonNull AdMobMediation adMobMediation) {
            localArgs = new Args.LocalArgs.Builder(adMobMediation.localArgs);
        }

        public Builder() {
        }

        /**
         * @param testDeviceId to turn on AdMob test mod for specified devices.
         */
        @NonNull
        public Builder addTestDevice(@NonNull String testDeviceId) {
            // Created lazily on the first device. Adding the same ID twice keeps one entry,
            // because the local-args builder stores IDs in a HashSet.
            if(localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            localArgs.addTestDevice(testDeviceId);
            return this;
        }

        @NonNull
        public AdMobMediation build() {
            // With no device ever added, the result carries an empty test device set, the same as
            // the no-argument AdMobMediation constructor.
            if(localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            return  new AdMobMediation(localArgs.build());
        }
    }

    /**
     * Base network name. name(), every entry of names() and every native source key in
     * buildNativeAdAdapter are built from this string.
     */
    @NonNull private static final String ADMOB = "admob";

    @NonNull private final Args.LocalArgs localArgs;

    public AdMobMediation() {
        this(new Args.LocalArgs.Builder().build());
    }

    private AdMobMediation(@NonNull Args.LocalArgs localArgs) {
        this.localArgs = localArgs;
    }

    @NonNull
    @Override
    public String name() {
        return ADMOB;
    }

    @NonNull
    @Override
    public List<String> names() {
        // Nine source names are accepted. There are plain, _p1 and _p2 variants of the base name,
        // and the same three variants for each of the two native formats that buildNativeAdAdapter
        // dispatches on.
        return Arrays.asList(
                ADMOB,
                ADMOB + "_p1",
                ADMOB + "_p2",
                ADMOB + "_ntv_app_inst",
                ADMOB + "_ntv_app_inst_p1",
                ADMOB + "_ntv_app_inst_p2",
                ADMOB + "_ntv_cont_ads",
                ADMOB + "_ntv_cont_ads_p1",
                ADMOB + "_ntv_cont_ads_p2");
    }

    @WorkerThread
    @Override
    public boolean available(@NonNull Context context) {
        // Reports AdMob as usable only when the retriever returns a non-empty advertising ID. The
        // call runs synchronously here, which is why the method is marked for a worker thread.
        return !TextUtils.isEmpty(new AdvertisingIdInfoRetriever(context).getAdvertisingId());
    }

    @NonNull
    @UiThread
    @Override
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull final Activity activity,
                                                           @NonNull final ViewGroup viewGroup,
                                                           @NonNull final AdRequestData adRequestData,
                                                           @NonNull final MediationListener mediationListener,
                                                           @NonNull final MediationLogger mediationLogger
    ) throws InvalidConfigurationException {
        // buildArgs runs before the adapter is constructed, so a missing ad unit ID throws before
        // any AdView is created or attached.
        return new AdMobStandardMediationAdapter(buildArgs(adRequestData), adRequestData.bannerSize, viewGroup, mediationListener, mediationLogger);
    }

    @NonNull
    @UiThread
    @Override
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull final Activity activity,
                                                               @NonNull final AdRequestData adRequestData,
                                                               @NonNull final MediationListener mediationListener,
                                                               @NonNull final MediationLogger mediationLogger
    ) throws InvalidConfigurationException {
        return new AdMobInterstitialMediationAdapter(buildArgs(adRequestData), activity, mediationListener, mediationLogger);
    }

    @NonNull
    @UiThread
    @Override
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull final Activity activity,
                                                     @NonNull final AdRequestData adRequestData,
                                                     final boolean videoOnly,
                                                     @NonNull final MediationListener mediationListener,
                                                     @NonNull final MediationLogger mediationLogger
    ) throws InvalidConfigurationException {
        // Video is refused for every request regardless of arguments, so callers must expect this
        // exception whenever this configuration is asked for a video adapter.
        throw new InvalidConfigurationException("[VideoAd] not supported on [" + ADMOB + "]");
    }

    @NonNull
    @UiThread
    @Override
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull final Context context,
                                                       @NonNull final String adSource,
                                                       @NonNull final AdRequestData adRequestData,
                                                       final boolean videoAllowed,
                                                       @NonNull final MediationListener mediationListener,
                                                       @NonNull final MediationLogger mediationLogger
    ) throws InvalidConfigurationException {
        // Args are built before the source check, so a missing ad unit ID is reported even when
        // the source name would also have been rejected.
        final Args args = buildArgs(adRequestData);
        // Dispatch is on the exact source string. For example, admob_ntv_cont_ads_p1 yields the
        // content adapter, while admob, admob_p1 or admob_p2 fall to the default branch and throw.
        switch (adSource) {
            case ADMOB + "_ntv_app_inst":
            case ADMOB + "_ntv_app_inst_p1":
            case ADMOB + "_ntv_app_inst_p2":
                return new AdMobAppInstallNativeMediationAdapter(args, context, mediationListener, mediationLogger);
            case ADMOB + "_ntv_cont_ads":
            case ADMOB + "_ntv_cont_ads_p1":
            case ADMOB + "_ntv_cont_ads_p2":
                return new AdMobContentNativeMediationAdapter(args, context, mediationListener, mediationLogger);
            default:
                throw new InvalidConfigurationException("[" + adSource + "] not supported on [" + ADMOB + "]");
        }
    }

    /**
     * You can override this method to provide special logic to build {@link Args} instance
     */
    @NonNull
    protected Args buildArgs(@NonNull final AdRequestData adRequestData) throws InvalidConfigurationException {
        // Merges per-request server parameters, which supply the ad unit ID, with this instance's
        // test devices and the request's birthday, gender and location. newBuilder copies only the
        // test devices, so the targeting fields always come from adRequestData.
        return new Args.Builder()
                .setServerArgs(new Args.ServerArgs.Builder(adRequestData.serverParameters))
                .setLocalArgs(localArgs.newBuilder()
                        .setBirthday(adRequestData.userProfile.getBirthday())
                        .setGender(adRequestData.userProfile.getGender())
                        .setLocation(adRequestData.location))
                .build();
    }
}
