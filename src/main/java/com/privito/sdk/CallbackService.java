/*
 * Reports ad events to the server off the main thread: impressions, clicks, video completions and
 * mediation adapter status. The static post methods put the five shared identifiers and any extras
 * for that event into an explicit Intent and start this service. onHandleIntent later reads them
 * back on the IntentService worker thread, drops the intent if any identifier is missing, and
 * sends the request that matches the action. For impressions and clicks it then also requests each
 * callback URL. Handshake and I/O failures are logged rather than passed on;
 * checkIfServiceAvailable lets callers confirm the manifest entry first.
 */
package com.privito.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.AdapterStatusRequest;
import com.privito.sdk.network.ClickRequest;
import com.privito.sdk.network.EventRequest;
import com.privito.sdk.network.HandshakeException;
import com.privito.sdk.network.VideoCompletedRequest;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.tls.HttpClient;
import com.privito.sdk.network.tls.HttpRequest;
import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so callbacks
 * posted in order are also sent in order.
 */
public class CallbackService extends IntentService {

    /**
     * The four action strings choose the request branch in onHandleIntent; an intent with any
     * other action passes validation but sends nothing.
     */
    @VisibleForTesting
    static final String ACTION_IMPRESSION = "com.privito.sdk.action.IMPRESSION";
    @VisibleForTesting
    static final String ACTION_CLICK = "com.privito.sdk.action.CLICK";
    @VisibleForTesting
    static final String ACTION_VIDEO_COMPLETED = "com.privito.sdk.action.VIDEO_COMPLETED";
    @VisibleForTesting
    static final String ACTION_EXTERNAL_NETWORK_STATUS = "com.privito.sdk.action.EXTERNAL_NETWORK";

    /**
     * The five identifier extras are written by buildRequestIntent for every action and must all
     * be non-empty on receipt.
     */
    @VisibleForTesting
    static final String EXTRA_UNIT_ID = "com.privito.sdk.extra.UNIT_ID";
    @VisibleForTesting
    static final String EXTRA_BANNER_TYPE = "com.privito.sdk.extra.BANNER_TYPE";
    @VisibleForTesting
    static final String EXTRA_HANDSHAKE_KEY = "com.privito.sdk.extra.HANDSHAKE_KEY";
    @VisibleForTesting
    static final String EXTRA_NETWORK_ID = "com.privito.sdk.extra.NETWORK_ID";
    @VisibleForTesting
    static final String EXTRA_MEDIATION_TOKEN = "com.privito.sdk.extra.MEDIATION_TOKEN";
    /**
     * Carries the callback URLs, which only the impression and click paths read.
     */
    @VisibleForTesting
    static final String EXTRA_URLS = "com.privito.sdk.extra.URLS";
    /**
     * A Parcelable latency, which may be null, sent only with impression and
     * external-network-status events.
     */
    @VisibleForTesting
    static final String EXTRA_LATENCY = "com.privito.sdk.extra.LATENCY";

    /*package*/ static final String EXTRA_STATUS = "com.privito.sdk.extra.STATUS";

    /**
     * The framework builds the service through this no-argument constructor; the name passed to
     * super names the worker thread.
     */
    public CallbackService() {
        super("CallbackService");
    }

    public static void postImpression(
            @NonNull Context context,
            @NonNull String unitId,
            @NonNull BannerType bannerType,
            @NonNull String handshakeKey,
            @NonNull String networkId,
            @NonNull String token,
            @NonNull List<String> urls,
            @Nullable Latency latency) {
        // startService returns at once, and the network work runs later in onHandleIntent.
        context.startService(buildImpressionIntent(context, unitId, bannerType, handshakeKey, networkId, token, urls, latency));
    }

    @VisibleForTesting
    /*package*/static Intent buildImpressionIntent(
            @NonNull Context context,
            @NonNull String unitId,
            @NonNull BannerType bannerType,
            @NonNull String handshakeKey,
            @NonNull String networkId,
            @NonNull String token,
            @NonNull List<String> urls,
            @Nullable Latency latency) {
        // The URLs are copied into an ArrayList so any List implementation works and the receiver
        // can read it back with getStringArrayListExtra.
        return buildRequestIntent(context, ACTION_IMPRESSION, unitId, bannerType, handshakeKey, networkId, token)
                .putExtra(EXTRA_URLS, new ArrayList<>(urls))
                .putExtra(EXTRA_LATENCY, latency);
    }

    public static void postClick(
            @NonNull Context context,
            @NonNull String unitId,
            @NonNull BannerType bannerType,
            @NonNull String handshakeKey,
            @NonNull String networkId,
            @NonNull String token,
            @NonNull List<String> clickUrls) {
        // Click URLs share EXTRA_URLS with impression URLs, because the two actions are handled by
        // the same sendCallbackUrls step.
        context.startService(buildRequestIntent(context, ACTION_CLICK, unitId, bannerType, handshakeKey, networkId, token)
                .putExtra(EXTRA_URLS, new ArrayList<>(clickUrls)));
    }

    public static void postVideoCompleted(
            @NonNull Context context,
            @NonNull String unitId,
            @NonNull BannerType bannerType,
            @NonNull String handshakeKey,
            @NonNull String networkId,
            @NonNull String token) {
        // This action carries no URLs or latency, so onHandleIntent sends only the
        // VideoCompletedRequest.
        context.startService(buildRequestIntent(context, ACTION_VIDEO_COMPLETED, unitId, bannerType, handshakeKey, networkId, token));
    }

    public static void postExternalNetwork(
            @NonNull Context context,
            @NonNull String unitId,
            @NonNull BannerType bannerType,
            @NonNull String handshakeKey,
            @NonNull String networkId,
            @NonNull String token,
            @NonNull AdapterStatus status,
            @Nullable Latency latency) {
        context.startService(buildExternalNetworkIntent(context, unitId, bannerType, handshakeKey, networkId, token, status, latency));
    }

    @VisibleForTesting
    /*package*/static Intent buildExternalNetworkIntent(
            @NonNull Context context,
            @NonNull String unitId,
            @NonNull BannerType bannerType,
            @NonNull String handshakeKey,
            @NonNull String networkId,
            @NonNull String token,
            @NonNull AdapterStatus status,
            @Nullable Latency latency) {
        // The status is stored by enum name; if AdapterStatus.parse cannot map it back on receipt,
        // no request is sent.
        return buildRequestIntent(context, ACTION_EXTERNAL_NETWORK_STATUS, unitId, bannerType, handshakeKey, networkId, token)
                .putExtra(EXTRA_STATUS, status.name())
                .putExtra(EXTRA_LATENCY, latency);
    }

    @NonNull
    private static Intent buildRequestIntent(@NonNull Context context, @NonNull String action,
                                             @NonNull String unitId,
                                             @NonNull BannerType bannerType,
                                             @NonNull String handshakeKey,
                                             @NonNull String networkId,
                                             @NonNull String token){
        // BannerType also travels by name. A value that BannerType.parse cannot read gives null,
        // and the whole intent is then dropped.
        return createActionIntent(context, action)
                .putExtra(EXTRA_UNIT_ID, unitId)
                .putExtra(EXTRA_BANNER_TYPE, bannerType.name())
                .putExtra(EXTRA_HANDSHAKE_KEY, handshakeKey)
                .putExtra(EXTRA_NETWORK_ID, networkId)
                .putExtra(EXTRA_MEDIATION_TOKEN, token);
    }

    @NonNull
    private static Intent createActionIntent(@NonNull Context context, @NonNull String action) {
        return new Intent(context, CallbackService.class)
                .setAction(action);
    }

    /**
     * Sends one request per non-empty URL through one shared HttpClient, in list order, and
     * ignores the responses. An IOException on any URL stops the remaining ones and reaches the
     * catch in onHandleIntent.
     */
    private static void sendCallbackUrls(@NonNull Intent intent) throws IOException {
        final ArrayList<String> urls = intent.getStringArrayListExtra(EXTRA_URLS);
        // A missing or empty list is normal, for example for an impression with no third-party
        // trackers.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        final HttpClient httpClient = new HttpClient();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                final HttpRequest request = new HttpRequest.RequestBuilder()
                        .setUrl(url)
                        .build();
                httpClient.execute(request);
            }
        }
    }

    /**
     * Never returns false: it returns true when the service resolves and is enabled, and throws
     * otherwise. Callers should treat the exception as the failure signal.
     */
    public static boolean checkIfServiceAvailable(@NonNull Context context) throws InvalidConfigurationException {
        final Intent intent = new Intent(context, CallbackService.class);
        // Resolving the same explicit component that the post methods start finds out whether the
        // manifest declares the service.
        final ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent, 0);
        if (resolveInfo == null || resolveInfo.serviceInfo == null || !resolveInfo.serviceInfo.enabled) {
            throw new InvalidConfigurationException("You must add CallbackService in your manifest.");
        } else {
            return true;
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent carries nothing to send, so there is nothing to do.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();

        try {
            final String unitId = intent.getStringExtra(EXTRA_UNIT_ID);
            // parse turns an unknown or null name into null, which the check below treats as
            // missing.
            final BannerType bannerType = BannerType.parse(intent.getStringExtra(EXTRA_BANNER_TYPE));
            final String handshakeKey = intent.getStringExtra(EXTRA_HANDSHAKE_KEY);
            final String networkId = intent.getStringExtra(EXTRA_NETWORK_ID);
            final String token = intent.getStringExtra(EXTRA_MEDIATION_TOKEN);
            // Any missing identifier drops the event silently, with no log and no request.
            if (TextUtils.isEmpty(unitId)
                    || bannerType == null
                    || TextUtils.isEmpty(handshakeKey)
                    || TextUtils.isEmpty(networkId)
                    || TextUtils.isEmpty(token)) {
                return;
            }
            ApiResponse response = null;
            if (ACTION_IMPRESSION.equals(action)) {
                final Latency latency = intent.<Latency>getParcelableExtra(EXTRA_LATENCY);
                response = new EventRequest(unitId, bannerType, handshakeKey, networkId, token, latency).request(this);
                // The server event is sent first. If it throws, the callback URLs are not
                // requested for this impression.
                sendCallbackUrls(intent);
            } else if (ACTION_CLICK.equals(action)) {
                // ClickRequest and the two requests below take token before networkId, while
                // EventRequest takes networkId first.
                response = new ClickRequest(unitId, bannerType, handshakeKey, token, networkId).request(this);
                sendCallbackUrls(intent);
            } else if (ACTION_VIDEO_COMPLETED.equals(action)) {
                response = new VideoCompletedRequest(unitId, bannerType, handshakeKey, token, networkId).request(this);
            } else if (ACTION_EXTERNAL_NETWORK_STATUS.equals(action)) {
                final Latency latency = intent.<Latency>getParcelableExtra(EXTRA_LATENCY);
                // An unreadable status leaves response null, so nothing is sent or logged for this
                // event.
                final AdapterStatus externalNetworkStatus = AdapterStatus.parse(intent.getStringExtra(EXTRA_STATUS));
                if (externalNetworkStatus != null) {
                    response = new AdapterStatusRequest(unitId, bannerType, handshakeKey, token, networkId, externalNetworkStatus, latency).request(this);
                }
            }
            // Only an ERROR status is logged. A null response, from an unknown action or a skipped
            // status request, is passed over quietly.
            if (response != null && response.getStatus() == ResponseStatus.ERROR) {
                PrivitoLogger.error("Error response received from server with message: " + response.getMessage());
            }
        } catch (HandshakeException e) {
            // Only the exception message is logged here, while I/O failures below also log the
            // exception itself.
            PrivitoLogger.error(e.getMessage());
        } catch (IOException e) {
            PrivitoLogger.error("Failed to send network request", e);
        }
    }
}
