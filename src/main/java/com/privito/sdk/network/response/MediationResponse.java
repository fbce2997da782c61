/*
 * Turns a mediation API response into an ordered, read-only list of ad commands plus ad place
 * settings. MediationResponseBuilder's constructor reads the "mediation" array, "adPlaceSettings"
 * and "mediationToken" from the JSON held by the base builder, and rejects an OK response that
 * lacks a token or items. Each array item gets a MediationItemParser, which picks one of three
 * provider builders by the item's "command". create then builds each parser into an AdProvider and
 * resolves it with the shared token into a ShowAdCommand, ClientAdRequest or ServerAdRequest.
 * Items that resolve to null are dropped, so the list can be shorter than the array.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.banner.ClientAdRequest;
import com.privito.sdk.banner.ExpiringToken;
import com.privito.sdk.banner.AdRequestType;
import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.banner.ServerAdRequest;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediationResponse extends ApiResponse {
	@NonNull
	private final List<MediationCommand> ads;
	@NonNull
	private final AdSettings adPlaceSettings;

	private MediationResponse(@NonNull ResponseStatus status, @Nullable String error, @Nullable ExpiringToken handshake, @NonNull List<MediationCommand> ads, @NonNull AdSettings adPlaceSettings) {
		super(status, error, handshake);
		// The list from create is wrapped read-only, so getAds callers cannot add or remove
		// commands.
		this.ads = Collections.unmodifiableList(ads);
		this.adPlaceSettings = adPlaceSettings;
	}

	@NonNull
	public List<MediationCommand> getAds() {
		return ads;
	}

	public int getRefreshInterval() {
		return adPlaceSettings.refreshInterval;
	}

	public int getDelayInterval() {
		return adPlaceSettings.delayInterval;
	}

	public boolean isNativeVideoAllowed() {
		return adPlaceSettings.nativeVideoAllowed;
	}

	/**
	 * Wraps an optional resolver so that an item with no provider still answers resolve, with
	 * null, and needs no null check where it is called.
	 */
	private static class AdProvider {
		@Nullable
		private final AdResolver resolver;

		public AdProvider(@Nullable AdResolver resolver) {
			this.resolver = resolver;
		}

		@Nullable
		private MediationCommand resolve(@Nullable String mediationToken) {
			return resolver == null ? null : resolver.resolve(mediationToken);
		}

		private static class RequestAdProvider implements AdResolver {
			@NonNull
			private final String requestData;

			public RequestAdProvider(@NonNull String requestData) {
				this.requestData = requestData;
			}

			@Nullable
			@Override
			public MediationCommand resolve(@Nullable String mediationToken) {
				return new ServerAdRequest(mediationToken, requestData);
			}

			public static class RequestAdProviderBuilder {
				@Nullable
				private final String requestData;

				public RequestAdProviderBuilder(@NonNull JSONObject jsonObject) {
					// The null fallback leaves requestData null when the key is missing, so build
					// returns no provider and the item is dropped.
					requestData = jsonObject.optString("requestData", null);
				}

				@Nullable
				public RequestAdProvider build() {
					return requestData == null ? null : new RequestAdProvider(requestData);
				}
			}
		}

		private static class NativeAdProvider implements AdResolver {
			@NonNull
			private final String adNetworkId;
			@Nullable
			private final String html;
			@Nullable
			private final String videoUrl;
			@Nullable
			private final String vast;
			@Nullable
			private final NativeAdData nativeAdData;

			public NativeAdProvider(@NonNull String adNetworkId, @Nullable String html, @Nullable String videoUrl, @Nullable String vast, @Nullable NativeAdData nativeAdData) {
				this.adNetworkId = adNetworkId;
				this.html = html;
				this.videoUrl = videoUrl;
				this.vast = vast;
				this.nativeAdData = nativeAdData;
			}

			@Nullable
			@Override
			public MediationCommand resolve(@Nullable String mediationToken) {
				return new ShowAdCommand(mediationToken, adNetworkId, html, videoUrl, vast, nativeAdData);
			}

			public static class NativeAdProviderBuilder {
				@Nullable
				private final String adNetworkId;
				@Nullable
				private final String html;
				@Nullable
				private final String videoUrl;
				@Nullable
				private final String vast;
				@Nullable
				private final NativeAdData.Builder nativeAdData;

				/**
				 * Each field uses a null fallback, and only adNetworkId decides whether build
				 * returns a provider; html, videoUrl and vast may all be null and still yield a
				 * command.
				 */
				public NativeAdProviderBuilder(@NonNull JSONObject jsonObject) {
					adNetworkId = jsonObject.optString("adNetworkId", null);
					html = jsonObject.optString("html", null);
					videoUrl = jsonObject.optString("videoUrl", null);
					vast = jsonObject.optString("vast", null);
					nativeAdData = new NativeAdData.Builder(jsonObject);
				}

				@Nullable
				public NativeAdProvider build() {
					// Only a null id rejects the item here; an empty string passes, unlike
					// NetworkAdProviderBuilder, which also rejects "".
					return adNetworkId == null ? null : new NativeAdProvider(adNetworkId, html, videoUrl, vast, nativeAdData != null ? nativeAdData.build() : null);
				}
			}
		}

		private static class NetworkAdProvider implements AdResolver {
			@NonNull
			private final String adNetworkId;
			@NonNull
			private final Map<String, String> settings;

			private NetworkAdProvider(@NonNull String adNetworkId, @NonNull Map<String, String> settings) {
				this.adNetworkId = adNetworkId;
				this.settings = Collections.unmodifiableMap(settings);
			}

			@Nullable
			@Override
			public MediationCommand resolve(@Nullable String mediationToken) {
				return new ClientAdRequest(mediationToken, adNetworkId, settings);
			}

			private static class SettingsHolder {
				@NonNull
				private final Map<String, String> settings;

				private SettingsHolder(@NonNull Map<String, String> settings) {
					this.settings = Collections.unmodifiableMap(settings);
				}

				private static class SettingsMapParser {
					@Nullable
					private Map<String, String> settings = Collections.emptyMap();

					/**
					 * The no-argument form keeps the empty map and is used when the item has no
					 * "adNetworkSettings" object.
					 */
					SettingsMapParser() {
					}

					/**
					 * optString stores a non-string value such as a number or boolean in its
					 * string form, so {"timeout": 30} maps "timeout" to "30".
					 */
					public SettingsMapParser(@NonNull JSONObject json) {
						settings = new HashMap<>();
						for (Iterator<String> it = json.keys(); it.hasNext(); ) {
							String key = it.next();
							settings.put(key, json.optString(key));
						}
					}

					@NonNull
					private SettingsHolder build() {
						settings = settings == null ? Collections.<String, String>emptyMap() : settings;
						return new SettingsHolder(settings);
					}
				}
			}

			public static class NetworkAdProviderBuilder {
				@Nullable
				private final String adNetworkId;
				@Nullable
				private SettingsHolder.SettingsMapParser settingsParser;

				public NetworkAdProviderBuilder(@NonNull JSONObject jsonObject) {
					adNetworkId = jsonObject.optString("adNetworkId", null);
					// A missing or non-object "adNetworkSettings" leaves settingsParser null;
					// build then substitutes an empty parser, so the command gets a map, possibly
					// empty.
					if (jsonObject.optJSONObject("adNetworkSettings") != null) {
						settingsParser = new SettingsHolder.SettingsMapParser(jsonObject.optJSONObject("adNetworkSettings"));
					}
				}

				@Nullable
				public NetworkAdProvider build() {
					// TextUtils.isEmpty rejects both a missing id (null from the fallback) and an
					// empty string.
					if (TextUtils.isEmpty(adNetworkId)) {
						return null;
					}
					settingsParser = settingsParser == null ? new SettingsHolder.SettingsMapParser() : settingsParser;
					return new NetworkAdProvider(adNetworkId, settingsParser.build().settings);
				}
			}
		}

		private interface AdResolver {
			@Nullable
			MediationCommand resolve(@Nullable String mediationToken);
		}

		public static class MediationItemParser {
			@Nullable
			private NetworkAdProvider.NetworkAdProviderBuilder getClientAdParser;
			@Nullable
			private RequestAdProvider.RequestAdProviderBuilder getServerAdParser;
			@Nullable
			private NativeAdProvider.NativeAdProviderBuilder showAdParser;

			/**
			 * The switch sets at most one of the three builders, chosen by "command"; a missing
			 * command or "params" object is logged and leaves all three null.
			 */
			public MediationItemParser(@NonNull JSONObject jsonObject) {
				final AdRequestType command = AdRequestType.fromName(jsonObject.optString("command", null));
				final JSONObject params = jsonObject.optJSONObject("params");
				if (command != null && params != null) {
					switch (command) {
						case SHOW_AD:
							showAdParser = new NativeAdProvider.NativeAdProviderBuilder(params);
							break;
						case GET_CLIENT_AD:
							getClientAdParser = new NetworkAdProvider.NetworkAdProviderBuilder(params);
							break;
						case GET_SERVER_AD:
							getServerAdParser = new RequestAdProvider.RequestAdProviderBuilder(params);
							break;
						default:
							PrivitoLogger.warn(String.format("Unknown command received [%s], skipping.", jsonObject));
							break;
					}
				} else {
					PrivitoLogger.warn(String.format("Skipping invalid command [%s]", jsonObject));
				}
			}

			@NonNull
			public AdProvider build() {
				// Since the constructor sets at most one builder, the order of these checks does
				// not change the result; with none set, or with a builder whose build returns
				// null, the provider resolves to null.
				if (getClientAdParser != null) {
					return new AdProvider(getClientAdParser.build());
				} else if (getServerAdParser != null) {
					return new AdProvider(getServerAdParser.build());
				} else if (showAdParser != null) {
					return new AdProvider(showAdParser.build());
				} else {
					return new AdProvider(null);
				}
			}
		}
	}

	public static class MediationResponseBuilder extends ResponseBuilder<MediationResponse> {
		@Nullable
		private final String mediationToken;
		@Nullable
		private List<AdProvider.MediationItemParser> mediationItems;
		@Nullable
		private AdSettings.Builder adPlaceSettings;

		public MediationResponseBuilder(@NonNull String response) throws ResponseException {
			// Must run first: it sets json and status, which the rest of this constructor
			// reads.
			super(response);
			// Each array element becomes one parser in array order, which fixes the order of
			// getAds. An empty array is treated like a missing one and leaves mediationItems null.
			final JSONArray jsonArray = json.optJSONArray("mediation");
			if ((jsonArray != null) && (jsonArray.length() > 0)) {
				mediationItems = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					mediationItems.add(new AdProvider.MediationItemParser(jsonArray.optJSONObject(i)));
				}
			}
			if (json.optJSONObject("adPlaceSettings") != null) {
				adPlaceSettings = new AdSettings.Builder(json.optJSONObject("adPlaceSettings"));
			}
			// The token is read even for non-OK statuses and is passed to every resolve call in
			// create, so all commands of one response share it.
			mediationToken = json.optString("mediationToken");
			// Both checks apply only when status is OK; an error response with no token and no
			// items still builds and yields an empty ads list.
			if (status == ResponseStatus.OK) {
				// optString yields "" for a missing key
				if (TextUtils.isEmpty(mediationToken)) {
					throw new ResponseException("Response haven't: [mediationToken]");
				}
				// Items are counted before they are resolved, so an OK response whose items all
				// fail to resolve passes this check and still ends up with no ads.
				if (mediationItems == null || mediationItems.isEmpty()) {
					throw new ResponseException("Response haven't: [mediation]");
				}
			}
		}

		@NonNull
		@Override
		protected MediationResponse create(@NonNull ResponseStatus status, @Nullable String error, @Nullable ExpiringToken handshake) {
			// Missing settings fall back to a no-argument builder, so the response carries an
			// AdSettings instance for the interval and video getters.
			adPlaceSettings = adPlaceSettings == null ? new AdSettings.Builder() : adPlaceSettings;
			final List<MediationCommand> ads = new ArrayList<>();
			if (mediationItems != null && !mediationItems.isEmpty()) {
				for (AdProvider.MediationItemParser item : mediationItems) {
					// Each item resolves on its own; a null result from an invalid or unknown item
					// is skipped rather than failing the response, so three items with one bad one
					// yield two commands.
					final MediationCommand ad = item.build().resolve(mediationToken);
					if (ad != null) {
						ads.add(ad);
					}
				}
			}
			return new MediationResponse(status, error, handshake, ads, adPlaceSettings.build());
		}
	}
}
