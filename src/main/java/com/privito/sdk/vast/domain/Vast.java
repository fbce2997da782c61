/*
 * Parses VAST XML with the platform DOM parser and gathers the result in one instance. read
 * handles one document and adds its impressions, linear trackers and click trackers. It then
 * either fills media, icons and companions from an InLine ad, or fetches the Wrapper's
 * VASTAdTagURI and recurses. Lists are only appended to, so the trackers of every wrapper level
 * and of the final inline ad end up together. process returns the instance only when the chain
 * ends in an inline ad; otherwise everything gathered is dropped. VastModel reads the
 * package-private fields.
 */
package com.privito.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.vast.util.VASTLog;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A parsed VAST document: the inline linear ad, with the impressions and trackers of every
 * Wrapper that led to it added to its own.
 */
public class Vast {

    /**
     * Depth 0 is the first document, so a chain can fetch five documents. The read fails if the
     * document at depth 5 is still a Wrapper.
     */
    private static final int MAX_WRAPPER_DEPTH = 5;

    @NonNull
    final List<String> impressionUrls = new ArrayList<>();
    /**
     * Tracking URLs by event name (start, firstQuartile, midpoint, thirdQuartile, complete ...).
     */
    @NonNull
    final Map<String, List<String>> trackingEvents = new HashMap<>();
    @NonNull
    final List<String> clickTrackingUrls = new ArrayList<>();
    @Nullable
    String clickThroughUrl;
    @NonNull
    final List<MediaFile> mediaFiles = new ArrayList<>();
    @NonNull
    final List<Icon> icons = new ArrayList<>();
    @NonNull
    final List<Companion> companions = new ArrayList<>();

    private Vast() {
    }

    /**
     * Parses a VAST document and follows its Wrappers. Returns null when the document can't be
     * read or no inline ad is reached.
     */
    @Nullable
    @WorkerThread
    public static Vast process(@Nullable String xml) {
        final Vast vast = new Vast();
        // One instance collects across the whole wrapper chain, so a failure at any depth discards
        // what earlier levels added.
        return vast.read(xml, 0) ? vast : null;
    }

    private boolean read(@Nullable String xml, int depth) {
        if (TextUtils.isEmpty(xml)) {
            return false;
        }
        final Element root;
        try {
            // Surrounding whitespace is trimmed before parsing. Any parser or configuration error
            // is caught and logged, and the read returns false.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
        } catch (Exception e) {
            VASTLog.e("Can't parse VAST: " + e.getMessage());
            return false;
        }
        // first searches descendants at any depth, so only the first Ad in document order is used
        // and later Ads are ignored.
        final Element ad = first(root, "Ad");
        if (ad == null) {
            return false;
        }
        final Element inline = first(ad, "InLine");
        // An InLine takes precedence; a Wrapper is used only when the Ad has no InLine.
        final Element body = inline != null ? inline : first(ad, "Wrapper");
        if (body == null) {
            return false;
        }
        // Impressions, linear trackers and click trackers are added at every level, wrapper or
        // inline, before the branch below decides whether to stop.
        impressionUrls.addAll(texts(body, "Impression"));
        final Element linear = first(body, "Linear");
        if (linear != null) {
            for (Element tracking : elements(linear, "Tracking")) {
                addTracking(trackingEvents, tracking);
            }
            clickTrackingUrls.addAll(texts(linear, "ClickTracking"));
        }
        if (inline != null) {
            readInline(inline, linear);
            return true;
        }
        if (depth >= MAX_WRAPPER_DEPTH) {
            VASTLog.e("Too many VAST wrappers");
            return false;
        }
        // A missing or empty tag URI, or a failed fetch, gives null, and the recursive read then
        // returns false.
        return read(fetch(text(first(body, "VASTAdTagURI"))), depth + 1);
    }

    /**
     * Runs only for the InLine level, so media, the click-through, icons and companions come only
     * from the final document.
     */
    private void readInline(@NonNull Element inline, @Nullable Element linear) {
        if (linear != null) {
            clickThroughUrl = text(first(linear, "ClickThrough"));
            for (Element file : elements(linear, "MediaFile")) {
                final String url = text(file);
                // MediaFile elements with blank text are skipped. A missing type or delivery
                // attribute comes through as an empty string, and a missing number as 0.
                if (!TextUtils.isEmpty(url)) {
                    mediaFiles.add(new MediaFile(url, file.getAttribute("type"), file.getAttribute("delivery"),
                            number(file, "width"), number(file, "height"), number(file, "bitrate")));
                }
            }
            for (Element icon : elements(linear, "Icon")) {
                icons.add(new Icon(text(first(icon, "StaticResource")), number(icon, "width"), number(icon, "height"),
                        text(first(icon, "IconClickThrough")), texts(icon, "IconClickTracking"),
                        texts(icon, "IconViewTracking")));
            }
        }
        // Companions are searched across the whole InLine, not only under the Linear. Only their
        // creativeView trackers are kept, as the view trackers, with an empty list when there are
        // none.
        for (Element companion : elements(inline, "Companion")) {
            final Map<String, List<String>> tracking = new HashMap<>();
            for (Element element : elements(companion, "Tracking")) {
                addTracking(tracking, element);
            }
            companions.add(new Companion(text(first(companion, "StaticResource")),
                    number(companion, "width"), number(companion, "height"),
                    text(first(companion, "CompanionClickThrough")), texts(companion, "CompanionClickTracking"),
                    tracking.containsKey("creativeView") ? tracking.get("creativeView") : new ArrayList<String>()));
        }
    }

    /**
     * Blocking GET with 10-second connect and read timeouts. A status of 300 or more, or any
     * exception, yields null. The connection is disconnected once it has been opened.
     */
    @Nullable
    private static String fetch(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() >= 300) {
                return null;
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final InputStream in = connection.getInputStream();
            final byte[] buffer = new byte[4096];
            // Reads until read returns -1. The bytes are decoded as UTF-8 only once complete, so
            // multi-byte characters split across chunks stay intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            VASTLog.e("Can't load VAST wrapper " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Blank URLs are skipped. URLs of the same event are appended in document order, so duplicates
     * are kept.
     */
    private static void addTracking(@NonNull Map<String, List<String>> events, @NonNull Element tracking) {
        final String url = text(tracking);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String event = tracking.getAttribute("event");
        if (!events.containsKey(event)) {
            events.put(event, new ArrayList<String>());
        }
        events.get(event).add(url);
    }

    @NonNull
    private static List<Element> elements(@NonNull Element parent, @NonNull String name) {
        // getElementsByTagName matches descendants at every depth in document order, not just
        // direct children.
        final NodeList nodes = parent.getElementsByTagName(name);
        final List<Element> list = new ArrayList<>(nodes.getLength());
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    @Nullable
    private static Element first(@NonNull Element parent, @NonNull String name) {
        final NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    @NonNull
    private static List<String> texts(@NonNull Element parent, @NonNull String name) {
        final List<String> list = new ArrayList<>();
        for (Element element : elements(parent, name)) {
            final String text = text(element);
            if (!TextUtils.isEmpty(text)) {
                list.add(text);
            }
        }
        return list;
    }

    /**
     * The element's text, CDATA included, trimmed; null for a missing element.
     */
    @Nullable
    private static String text(@Nullable Node node) {
        return node == null ? null : node.getTextContent().trim();
    }

    private static int number(@NonNull Element element, @NonNull String attribute) {
        try {
            // A missing attribute reads as an empty string, which fails parsing like any
            // non-number, so both give 0. A value such as "640 " parses as 640 after the trim.
            return Integer.parseInt(element.getAttribute(attribute).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * One MediaFile element of the inline ad, holding its text URL and raw attribute values.
     */
    public static class MediaFile {
        @NonNull
        public final String url;
        @NonNull
        public final String type;
        @NonNull
        public final String delivery;
        public final int width;
        public final int height;
        public final int bitrate;

        MediaFile(@NonNull String url, @NonNull String type, @NonNull String delivery, int width, int height, int bitrate) {
            this.url = url;
            this.type = type;
            this.delivery = delivery;
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
        }
    }

    /**
     * One Icon element: its StaticResource as the image, its IconClickThrough, and its
     * IconClickTracking and IconViewTracking URLs.
     */
    public static class Icon {
        @Nullable
        public final String imageUrl;
        public final int width;
        public final int height;
        @Nullable
        public final String clickThroughUrl;
        @NonNull
        public final List<String> clickTrackingUrls;
        @NonNull
        public final List<String> viewTrackingUrls;

        Icon(@Nullable String imageUrl, int width, int height, @Nullable String clickThroughUrl,
             @NonNull List<String> clickTrackingUrls, @NonNull List<String> viewTrackingUrls) {
            this.imageUrl = imageUrl;
            this.width = width;
            this.height = height;
            this.clickThroughUrl = clickThroughUrl;
            this.clickTrackingUrls = clickTrackingUrls;
            this.viewTrackingUrls = viewTrackingUrls;
        }
    }

    /**
     * A companion shares the Icon's shape: an image, its click-through and trackers; its view
     * trackers are the creativeView events.
     */
    public static class Companion extends Icon {
        Companion(@Nullable String imageUrl, int width, int height, @Nullable String clickThroughUrl,
                  @NonNull List<String> clickTrackingUrls, @NonNull List<String> viewTrackingUrls) {
            super(imageUrl, width, height, clickThroughUrl, clickTrackingUrls, viewTrackingUrls);
        }
    }
}
