/*
 * Stand-in for the app's REST API server (AppConstants.BASE_URL + "api_new.php?action=...", the
 * calls of com.telvovan.ui.model.Api) and for the URL shortener AudioPlayActivity posts to: plain
 * JDK HTTP on localhost. It keeps users, sessions, favourites, ratings, comments, views, watch
 * history and Murga Banao requests in memory, serves the catalogue of stubs/data/catalogue.tsv
 * (setting telvovan.catalogue) with placeholder images and short WAV tones of its own, and answers
 * in the shape of the app's pojos (Title, Message, Status "true"/"false", Object).
 * Start it with main (port as the first argument) or start(0); point telvovan.baseUrl at baseUrl()
 * and telvovan.shortenerUrl at shortenerUrl().
 */
package com.telvovan.stubs;

import com.privito.stubs.AdServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Requests to api_new.php are parsed into a Req (query string, form-encoded body, and headers
 * re-read from ISO-8859-1 bytes as UTF-8), then dispatched on the action parameter while holding
 * this object's lock, so the in-memory tables change one request at a time; the shortener and
 * media paths take the same lock themselves. Sessions are random hex tokens kept per user:
 * favourite, rating, comment, history, password-change and Murga Banao actions check them through
 * auth, while list and lookup actions take a bare user id. Every API answer passes through reply
 * and the small json writer, which keeps map insertion order. Media bytes are generated on first
 * request and cached by name.
 */
public class ApiServer {

    /** A video or audio item of the catalogue, with what users did to it. */
    static final class Item {
        final boolean video;
        final String id, title, description, created, embedId, mod;
        final int sortNo, baseRaters;
        final float baseRating;
        long views, youtubeViews;
        final Map<String, Float> ratings = new LinkedHashMap<>();
        final Set<String> favouredBy = new LinkedHashSet<>();
        final List<Map<String, Object>> comments = new ArrayList<>();

        Item(boolean video, String[] f, int sortNo) {
            this.video = video;
            id = f[1];
            title = f[2];
            description = f[3];
            created = f[4];
            views = youtubeViews = Long.parseLong(f[5]);
            baseRating = Float.parseFloat(f[6]);
            baseRaters = Integer.parseInt(f[7]);
            mod = f[8];
            embedId = video ? f[9] : "";
            this.sortNo = sortNo;
        }

        float average() {
            float sum = baseRating * baseRaters;
            for (float r : ratings.values()) {
                sum += r;
            }
            int n = baseRaters + ratings.size();
            return n == 0 ? 0 : sum / n;
        }
    }

    static final class User {
        final String id;
        String fullname, username, email, mobile, password, loginType, lastLogin, deviceId;
        final Set<String> sessions = new LinkedHashSet<>();
        /** Watched items ("video:3"), the latest last. */
        final LinkedHashMap<String, String> watched = new LinkedHashMap<>();
        /** Favourite items ("audio:5"), the latest last. */
        final LinkedHashSet<String> favourites = new LinkedHashSet<>();

        User(String id) {
            this.id = id;
        }
    }

    /** One request: its query parameters, form fields (a form-encoded POST body) and headers. */
    static final class Req {
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final HttpExchange exchange;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            parse(exchange.getRequestURI().getRawQuery(), query);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
        }

        private static void parse(String raw, Map<String, String> into) throws IOException {
            if (raw != null && !raw.isEmpty()) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    if (!into.containsKey(key)) {
                        into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
        }

        boolean has(String name) {
            return query.containsKey(name);
        }

        /** A query parameter, "" when absent. */
        String q(String name) {
            String value = query.get(name);
            return value == null ? "" : value.trim();
        }

        /** A form field, "" when absent. */
        String f(String name) {
            String value = form.get(name);
            return value == null ? "" : value.trim();
        }

        /** A header, "" when absent (Retrofit leaves out null headers); sent as UTF-8 bytes. */
        String h(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
        }
    }

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern LONG_URL = Pattern.compile("\"longUrl\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Item> videos = new LinkedHashMap<>();
    private final Map<String, Item> audios = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final List<Map<String, String>> murgaRequests = new CopyOnWriteArrayList<>();
    private final Map<String, String> shortToLong = new LinkedHashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();

    private ApiServer(HttpServer server, List<String> catalogue) {
        this.server = server;
        for (String line : catalogue) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            Map<String, Item> table = f[0].equals("video") ? videos : audios;
            table.put(f[1], new Item(table == videos, f, table.size() + 1));
        }
    }

    public static ApiServer start(int port) throws IOException {
        List<String> catalogue = Files.readAllLines(Paths.get(System.getProperty("telvovan.catalogue", "stubs/data/catalogue.tsv")), StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final ApiServer api = new ApiServer(http, catalogue);
        http.createContext("/", exchange -> {
            try {
                api.serve(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "application/json", api.reply(false, "Server error: " + e, null).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return api;
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API replacement on " + api.baseUrl() + " (-Dtelvovan.baseUrl=" + api.baseUrl()
                + " -Dtelvovan.shortenerUrl=" + api.shortenerUrl() + ")");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private String root() {
        return "http://127.0.0.1:" + getPort();
    }

    /** What the setting telvovan.baseUrl takes: the app calls it + "api_new.php?action=...". */
    public String baseUrl() {
        return root() + "/app/module/";
    }

    /** What the setting telvovan.shortenerUrl takes. */
    public String shortenerUrl() {
        return root() + "/urlshortener/v1/url";
    }

    /** The Murga Banao requests received so far, oldest first. */
    public List<Map<String, String>> murgaRequests() {
        return murgaRequests;
    }

    /** The devices registered through signinAndroid: device id to type, imei and app version. */
    public synchronized Map<String, String> devices() {
        return new LinkedHashMap<>(devices);
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- routing

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/api_new.php")) {
            String json;
            synchronized (this) {
                json = api(new Req(exchange));
            }
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/urlshortener/v1/url") && exchange.getRequestMethod().equals("POST")) {
            shorten(exchange);
        } else if (path.startsWith("/s/")) {
            String longUrl;
            synchronized (this) {
                longUrl = shortToLong.get(path.substring(3));
            }
            if (longUrl == null) {
                send(exchange, 404, "text/plain", "No such short URL".getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.getResponseHeaders().set("Location", longUrl);
                send(exchange, 302, "text/plain", new byte[0]);
            }
        } else if (path.startsWith("/media/")) {
            byte[] body = media(path.substring(7));
            if (body == null) {
                send(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".wav") ? "audio/wav" : "video/mp4", body);
            }
        } else {
            send(exchange, 404, "application/json", reply(false, "Unknown path " + path, null).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String api(Req r) {
        switch (r.q("action")) {
            case "getVersion": return version(r);
            case "signinAndroid": return signinAndroid(r);
            case "createAppUser": return createAppUser(r);
            case "loginAppUser": return loginAppUser(r);
            case "fblogin":
            case "login": return socialLogin(r);
            case "forgetPassword": return forgetPassword(r);
            case "changepassword": return changePassword(r);
            case "getVideo": return list(r, videos);
            case "getAudio": return list(r, audios);
            case "getVideoMOD": return murgaOfTheDay(videos);
            case "getAudioMOD": return murgaOfTheDay(audios);
            case "getVideoHistory": return history(r, true);
            case "getAudioHistory": return history(r, false);
            case "WatchSave": return watchSave(r);
            case "getMyFavoriteVideo": return myFavourites(r, true);
            case "getMyFavoriteAudio": return myFavourites(r, false);
            case "mostFavoriteVideo": return mostFavourite(videos);
            case "mostFavoriteAudio": return mostFavourite(audios);
            case "getVideoFav": return isFavourite(r, videos, "Video_id");
            case "getAudioFav": return isFavourite(r, audios, "Audio_id");
            case "favoriteVideo": return toggleFavourite(r, videos, "videoid");
            case "favoriteAudio": return toggleFavourite(r, audios, "audio_id");
            case "videoRate": return rate(r, videos, "video_id");
            case "audioRate": return rate(r, audios, "audio_id");
            case "getMyRatings": return myRating(r);
            case "setVideoComment": return comment(r, videos, "video_id");
            case "setAudioComment": return comment(r, audios, "audio_id");
            case "getAudioComments": return comments(r, audios.get(r.q("audio_id")), r.q("timestamp"));
            case "getyoutubecomment": return comments(r, video(r.q("video_id"), r.q("videoid")), "");
            case "getyoutubeviews": return youtubeViews(r);
            case "updateVideo": return updateVideo(r);
            case "updateAudioViews": return updateAudioViews(r);
            case "murgaRequest": return murgaRequest(r);
            default: return reply(false, "Unknown action: " + r.q("action"), null);
        }
    }

    // ---------------------------------------------------------------- version, devices, users

    private String version(Req r) {
        if (!r.q("device").equalsIgnoreCase("android")) {
            return reply(false, "No version is published for device '" + r.q("device") + "'.", null);
        }
        return reply(true, "Version details", obj("code", System.getProperty("telvovan.versionCode", "1"),
                "ver", System.getProperty("telvovan.versionName", "1.0"),
                "force_update", System.getProperty("telvovan.forceUpdate", "false")));
    }

    private String signinAndroid(Req r) {
        if (r.q("device_id").isEmpty()) {
            return reply(false, "The device id is missing.", null);
        }
        devices.put(r.q("device_id"), r.q("device_type") + " " + r.q("imei") + " " + r.q("app_version"));
        return reply(true, "Device registered.", null);
    }

    private String createAppUser(Req r) {
        String email = r.h("email").toLowerCase(Locale.ROOT);
        String error = r.h("fullname").isEmpty() ? "Please enter your name."
                : !EMAIL.matcher(email).matches() ? "Please enter a valid email address."
                : byEmail(email) != null ? "This email is already registered. Please log in."
                : !r.h("mobile").matches("\\+?[0-9 -]{10,}") ? "Please enter a valid mobile number of at least 10 digits."
                : r.h("password").length() < 6 ? "The password must have at least 6 characters." : null;
        if (error != null) {
            return reply(false, error, null);
        }
        User user = newUser(r.h("fullname"), r.h("username"), email, "app", r.h("device_id"));
        user.mobile = r.h("mobile");
        user.password = r.h("password");
        return reply(true, "Registration successful. Welcome, " + user.fullname + "!", login(user));
    }

    private String loginAppUser(Req r) {
        User user = byEmail(r.h("email").toLowerCase(Locale.ROOT));
        if (r.h("email").isEmpty() || r.h("password").isEmpty()) {
            return reply(false, "Please enter your email and password.", null);
        }
        if (user == null) {
            return reply(false, "This email is not registered. Please sign up.", null);
        }
        if (user.password == null) {
            return reply(false, "This account signs in with " + user.loginType + ". Please use that button.", null);
        }
        if (!user.password.equals(r.h("password"))) {
            return reply(false, "Wrong password. Please try again.", null);
        }
        return reply(true, "Login successful.", login(user));
    }

    /** fblogin and login (Google, Twitter, phone): the provider has checked the user already. */
    private String socialLogin(Req r) {
        String type = r.h("logintype"), email = r.h("email").toLowerCase(Locale.ROOT);
        if (type.isEmpty() || r.h("token").isEmpty() || (r.h("username").isEmpty() && email.isEmpty())) {
            return reply(false, "The sign-in details are incomplete.", null);
        }
        User user = email.isEmpty() ? null : byEmail(email);
        for (User u : users.values()) {
            if (user == null && type.equals(u.loginType) && !r.h("username").isEmpty() && r.h("username").equals(u.username)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser(r.h("fullname").isEmpty() ? r.h("username") : r.h("fullname"), r.h("username"), email, type, r.h("device_id"));
            user.mobile = type.equalsIgnoreCase("Facebook_Kit") ? r.h("username") : "";
        }
        user.loginType = type;
        return reply(true, "Login successful.", login(user));
    }

    private String forgetPassword(Req r) {
        User user = byEmail(r.h("email").toLowerCase(Locale.ROOT));
        if (user == null) {
            return reply(false, "This email is not registered.", null);
        }
        if (user.password == null) {
            return reply(false, "This account signs in with " + user.loginType + " and has no password to reset.", null);
        }
        user.password = token(4);
        // stands in for the mail the server would send
        System.out.println("ApiServer: new password for " + user.email + ": " + user.password);
        return reply(true, "A new password has been sent to " + user.email + ".", null);
    }

    private String changePassword(Req r) {
        User user = auth(r, "UserId");
        if (user == null) {
            return sessionExpired();
        }
        String error = user.password == null ? "This account signs in through " + user.loginType + " and has no password."
                : !user.password.equals(r.f("OldPassword")) ? "The old password is wrong."
                : r.f("NewPassword").length() < 6 ? "The new password must have at least 6 characters."
                : r.f("NewPassword").equals(r.f("OldPassword")) ? "The new password must differ from the old one." : null;
        if (error != null) {
            return reply(false, error, null);
        }
        user.password = r.f("NewPassword");
        return reply(true, "Your password has been changed.", null);
    }

    private User newUser(String fullname, String username, String email, String type, String deviceId) {
        User user = new User(String.valueOf(users.size() + 1));
        user.fullname = fullname;
        user.username = username;
        user.email = email;
        user.loginType = type;
        user.deviceId = deviceId;
        users.put(user.id, user);
        return user;
    }

    /** Opens a session for the user: the object of the register and login replies. */
    private Map<String, Object> login(User user) {
        String session = token(16);
        user.sessions.add(session);
        user.lastLogin = now();
        return obj("user_id", user.id, "session", session, "fullname", user.fullname, "username", user.username,
                "mobile", user.mobile, "email", user.email, "login_type", user.loginType,
                "last_login_time", user.lastLogin, "profile_image", root() + "/media/image/user-" + user.id + ".jpg");
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (!email.isEmpty() && email.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    /** The user named by the given header whose session header is one of theirs, else null. */
    private User auth(Req r, String userHeader) {
        User user = users.get(r.h(userHeader));
        return user != null && user.sessions.contains(r.h("session")) ? user : null;
    }

    private String sessionExpired() {
        return reply(false, "Your session has expired. Please log in again.", null);
    }

    // ---------------------------------------------------------------- catalogue

    private String list(Req r, Map<String, Item> table) {
        User viewer = users.get(r.q("UserId"));
        List<Item> items = new ArrayList<>();
        String key = r.q("search_key").toLowerCase(Locale.ROOT);
        if (r.has("search_key") && key.isEmpty()) {
            return reply(false, "Please enter a word to search for.", Collections.emptyList());
        }
        for (Item item : table.values()) {
            if ((item.title + " " + item.description).toLowerCase(Locale.ROOT).contains(key)) {
                items.add(item);
            }
        }
        Comparator<Item> latest = (a, b) -> b.created.compareTo(a.created);
        String sort = r.q("sort_by");
        if (sort.equals("most_rated")) {
            items.sort(Comparator.comparing((Item i) -> -i.average()).thenComparing(latest));
        } else if (sort.equals("most_viewed")) {
            items.sort(Comparator.comparing((Item i) -> -i.views).thenComparing(latest));
        } else if (sort.isEmpty() || sort.equals("latest")) {
            items.sort(latest);
        } else {
            return reply(false, "Unknown sort_by '" + sort + "': use most_rated, most_viewed or latest.", Collections.emptyList());
        }
        int from, howmany;
        try {
            from = r.has("from") ? Integer.parseInt(r.q("from")) : 0;
            howmany = r.has("howmany") ? Integer.parseInt(r.q("howmany")) : 20;
        } catch (NumberFormatException e) {
            return reply(false, "from and howmany must be whole numbers.", Collections.emptyList());
        }
        if (from < 0 || howmany < 1) {
            return reply(false, "from must be 0 or more and howmany 1 or more.", Collections.emptyList());
        }
        if (items.isEmpty()) {
            return reply(false, "No record found.", Collections.emptyList());
        }
        if (from >= items.size()) {
            return reply(false, "No more records.", Collections.emptyList());
        }
        return items(items.subList(from, Math.min(items.size(), from + howmany)), viewer, "No record found.");
    }

    private String murgaOfTheDay(Map<String, Item> table) {
        Item mod = null;
        for (Item item : table.values()) {
            if (item.mod.equals("1") && (mod == null || item.created.compareTo(mod.created) > 0)) {
                mod = item;
            }
        }
        if (mod == null) {
            return reply(false, "There is no Murga of the Day yet.", null);
        }
        Map<String, Object> json = json(mod, null);
        if (!mod.video) {
            json.put("videowatched", json.remove("audiowatched"));
        }
        return reply(true, "Murga of the Day", json);
    }

    private String history(Req r, boolean video) {
        User user = users.get(r.q("UserId"));
        if (user == null) {
            return reply(false, "Unknown user. Please log in again.", Collections.emptyList());
        }
        List<String> keys = new ArrayList<>(user.watched.keySet());
        Collections.reverse(keys);
        return items(resolve(keys, video), user, "You have not watched any " + (video ? "video" : "audio") + " yet.");
    }

    private String watchSave(Req r) {
        User user = auth(r, "UserID");
        if (user == null) {
            return sessionExpired();
        }
        String type = r.q("Type").toLowerCase(Locale.ROOT);
        Item item = item(type, r.q("FileID"));
        if (item == null) {
            return noItem(type, r.q("FileID"));
        }
        user.watched.remove(key(item));
        user.watched.put(key(item), now());
        return reply(true, "Added to your history.", null);
    }

    /** The video or audio item of the type ("video" or "audio") with the id; null for another type or id. */
    private Item item(String type, String id) {
        return (type.equals("video") ? videos : type.equals("audio") ? audios : Collections.<String, Item>emptyMap()).get(id);
    }

    private String noItem(String type, String id) {
        return reply(false, "No " + (type.isEmpty() ? "item" : type) + " with id '" + id + "'.", null);
    }

    private String myFavourites(Req r, boolean video) {
        User user = users.get(r.q("user_id"));
        if (user == null) {
            return reply(false, "Unknown user. Please log in again.", Collections.emptyList());
        }
        List<String> keys = new ArrayList<>(user.favourites);
        Collections.reverse(keys);
        return items(resolve(keys, video), user, "You have no favourite " + (video ? "video" : "audio") + " yet.");
    }

    private String mostFavourite(Map<String, Item> table) {
        List<Item> items = new ArrayList<>();
        for (Item item : table.values()) {
            if (!item.favouredBy.isEmpty()) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparing((Item i) -> -i.favouredBy.size()).thenComparing((a, b) -> b.created.compareTo(a.created)));
        return items(items, null, "Nobody has a favourite yet.");
    }

    private String isFavourite(Req r, Map<String, Item> table, String idParam) {
        Item item = table.get(r.q(idParam));
        if (item == null) {
            return reply(false, "No item with id '" + r.q(idParam) + "'.", null);
        }
        if (!users.containsKey(r.q("UserId"))) {
            return reply(false, "Unknown user. Please log in again.", null);
        }
        return reply(true, "Favourite state", obj("isfavorite", String.valueOf(item.favouredBy.contains(r.q("UserId")))));
    }

    private String toggleFavourite(Req r, Map<String, Item> table, String idParam) {
        User user = auth(r, "userid");
        if (user == null) {
            return sessionExpired();
        }
        Item item = table.get(r.q(idParam));
        if (item == null) {
            return reply(false, "No item with id '" + r.q(idParam) + "'.", null);
        }
        String kind = item.video ? "video" : "audio";
        if (item.favouredBy.remove(user.id)) {
            user.favourites.remove(key(item));
            return reply(true, "This " + kind + " has been removed from your favorites.", null);
        }
        item.favouredBy.add(user.id);
        user.favourites.add(key(item));
        return reply(true, "This " + kind + " has been added to your favorites.", null);
    }

    private String rate(Req r, Map<String, Item> table, String idParam) {
        User user = auth(r, "userid");
        if (user == null) {
            return sessionExpired();
        }
        Item item = table.get(r.q(idParam));
        if (item == null) {
            return reply(false, "No item with id '" + r.q(idParam) + "'.", null);
        }
        float value;
        try {
            value = Float.parseFloat(r.q("rate_value"));
        } catch (NumberFormatException e) {
            value = -1;
        }
        if (!(value > 0 && value <= 5)) {
            return reply(false, "A rating is from 1 to 5 stars.", null);
        }
        item.ratings.put(user.id, value);
        return reply(true, "Thank you for rating.", obj(item.video ? "videoRating" : "audioRating", format(item.average())));
    }

    private String myRating(Req r) {
        User user = auth(r, "userid");
        if (user == null) {
            return sessionExpired();
        }
        String type = r.q("type").toLowerCase(Locale.ROOT);
        Item item = item(type, r.q("type_id"));
        if (item == null) {
            return noItem(type, r.q("type_id"));
        }
        Float mine = item.ratings.get(user.id);
        return reply(true, mine == null ? "You have not rated this " + type + " yet." : "Your rating",
                obj("rate_Value", mine == null ? "0" : format(mine)));
    }

    private String comment(Req r, Map<String, Item> table, String idParam) {
        User user = auth(r, "userid");
        if (user == null) {
            return sessionExpired();
        }
        Item item = table.get(r.q(idParam));
        if (item == null) {
            return reply(false, "No item with id '" + r.q(idParam) + "'.", null);
        }
        if (r.q("comment").isEmpty()) {
            return reply(false, "Please write a comment first.", null);
        }
        item.comments.add(obj("id", String.valueOf(item.comments.size() + 1), "user_id", user.id, "fullname", user.fullname,
                "comment", r.q("comment"), "created_date", now()));
        return reply(true, "Your comment has been posted.", null);
    }

    /** The comments of an item, oldest first; timestamp (seconds) keeps those posted after it. */
    private String comments(Req r, Item item, String timestamp) {
        if (item == null) {
            return reply(false, "No such item.", Collections.emptyList());
        }
        long after;
        try {
            after = timestamp.isEmpty() ? 0 : Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return reply(false, "timestamp must be a number of seconds.", Collections.emptyList());
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> comment : item.comments) {
            if (seconds((String) comment.get("created_date")) > after) {
                found.add(comment);
            }
        }
        return found.isEmpty() ? reply(false, "No comments yet.", found) : reply(true, "Comments: " + found.size(), found);
    }

    private Item video(String id, String embedId) {
        if (!id.isEmpty()) {
            return videos.get(id);
        }
        for (Item item : videos.values()) {
            if (item.embedId.equals(embedId)) {
                return item;
            }
        }
        return null;
    }

    /** The view count the video host keeps: it counts the watch the player is starting. */
    private String youtubeViews(Req r) {
        Item item = video("", r.q("videoid"));
        if (item == null) {
            return reply(false, "No video with embed id '" + r.q("videoid") + "'.", null);
        }
        item.youtubeViews++;
        return reply(true, "Views", obj("viewCount", String.valueOf(item.youtubeViews)));
    }

    /** Stores the view count the app read from the video host. */
    private String updateVideo(Req r) {
        Item item = video("", r.q("embed_id"));
        if (item == null) {
            return reply(false, "No video with embed id '" + r.q("embed_id") + "'.", null);
        }
        try {
            item.views = Long.parseLong(r.q("viewcount"));
        } catch (NumberFormatException e) {
            return reply(false, "viewcount must be a whole number.", null);
        }
        return reply(true, "View count updated.", null);
    }

    private String updateAudioViews(Req r) {
        Item item = audios.get(r.q("audio_id"));
        if (item == null) {
            return reply(false, "No audio with id '" + r.q("audio_id") + "'.", null);
        }
        item.views++;
        return reply(true, "View count updated.", null);
    }

    private String murgaRequest(Req r) {
        User user = auth(r, "userid");
        if (user == null) {
            return sessionExpired();
        }
        String error = r.h("name").isEmpty() ? "Please enter their name."
                : !r.h("mobile").matches("\\+?[0-9 -]{10,}") ? "Their mobile number must have at least 10 digits."
                : r.h("yourname").isEmpty() ? "Please enter your name."
                : !r.h("yourmobile").matches("\\+?[0-9 -]{10,}") ? "Your mobile number must have at least 10 digits."
                : r.h("mobile").equals(r.h("yourmobile")) ? "Both mobile numbers cannot be same"
                : r.h("details").isEmpty() ? "Please tell us why to make them a Murga." : null;
        if (error != null) {
            return reply(false, error, null);
        }
        Map<String, String> request = new LinkedHashMap<>();
        for (String name : new String[]{"name", "mobile", "relation", "datetime", "yourname", "yourmobile", "userid", "details"}) {
            request.put(name, r.h(name));
        }
        murgaRequests.add(request);
        return reply(true, "Thank you! Your Murga Banao request has been sent.", null);
    }

    // ---------------------------------------------------------------- item replies

    private String items(List<Item> items, User viewer, String emptyMessage) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Item item : items) {
            list.add(json(item, viewer));
        }
        return list.isEmpty() ? reply(false, emptyMessage, list) : reply(true, "Found " + list.size(), list);
    }

    private List<Item> resolve(List<String> keys, boolean video) {
        List<Item> items = new ArrayList<>();
        for (String key : keys) {
            if (key.startsWith(video ? "video:" : "audio:")) {
                items.add((video ? videos : audios).get(key.substring(6)));
            }
        }
        return items;
    }

    private static String key(Item item) {
        return (item.video ? "video:" : "audio:") + item.id;
    }

    /** An item with the field names of the video / audio pojos; viewer (may be null) marks it. */
    private Map<String, Object> json(Item item, User viewer) {
        String type = item.video ? "video" : "audio";
        Map<String, Object> json = obj("id", item.id, "title", item.title, "description", item.description,
                "created_date", item.created, "murga_of_day", item.mod, "sort_no", String.valueOf(item.sortNo),
                "status", "1", "sortordupdated", item.created, "ads", "0",
                "isfavorite", String.valueOf(viewer != null && item.favouredBy.contains(viewer.id)),
                type + "watched", viewer != null && viewer.watched.containsKey(key(item)));
        String image = root() + "/media/image/" + type + "-" + item.id + ".jpg";
        if (item.video) {
            json.putAll(obj("url", root() + "/media/video/" + item.id + ".mp4", "thumbnail", image, "video_embed_id", item.embedId,
                    "publish_date", item.created.substring(0, 10), "viewCount", String.valueOf(item.views),
                    "rating_valye", format(item.average())));
        } else {
            json.putAll(obj("audiofile", root() + "/media/audio/" + item.id + ".wav", "imagefile", image,
                    "views", String.valueOf(item.views), "rating_value", format(item.average())));
        }
        return json;
    }

    // ---------------------------------------------------------------- media and short URLs

    /** image/<name>.jpg (a solid colour per name), audio/<id>.wav (a short tone), video/<id or embed id>.mp4. */
    private synchronized byte[] media(String name) {
        byte[] body = media.get(name);
        if (body == null) {
            Matcher image = Pattern.compile("image/([\\w-]+)\\.jpg").matcher(name);
            Matcher audio = Pattern.compile("audio/(\\w+)\\.wav").matcher(name);
            Matcher video = Pattern.compile("video/(\\w+)\\.mp4").matcher(name);
            if (image.matches()) {
                // red for videos, blue for audio, green for users; a shade per item
                String what = image.group(1);
                int shade = (what.hashCode() & 0x3f) * 2;
                body = jpeg(what.startsWith("video") ? 0xc00000 | shade << 8 : what.startsWith("audio") ? 0x0000c0 | shade << 8 : 0x00a000 | shade);
            } else if (audio.matches() && audios.containsKey(audio.group(1))) {
                body = wav(330 + 20 * Integer.parseInt(audio.group(1)));
            } else if (video.matches() && (videos.containsKey(video.group(1)) || video("", video.group(1)) != null)) {
                body = new byte[0];
            } else {
                return null;
            }
            media.put(name, body);
        }
        return body;
    }

    private static byte[] jpeg(int rgb) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Two seconds of a sine tone, 8 kHz 8-bit mono PCM. */
    private static byte[] wav(int hertz) {
        int rate = 8000, samples = rate * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        try {
            data.writeBytes("RIFF");
            data.writeInt(Integer.reverseBytes(36 + samples));
            data.writeBytes("WAVEfmt ");
            data.writeInt(Integer.reverseBytes(16));
            data.writeShort(Short.reverseBytes((short) 1));
            data.writeShort(Short.reverseBytes((short) 1));
            data.writeInt(Integer.reverseBytes(rate));
            data.writeInt(Integer.reverseBytes(rate));
            data.writeShort(Short.reverseBytes((short) 1));
            data.writeShort(Short.reverseBytes((short) 8));
            data.writeBytes("data");
            data.writeInt(Integer.reverseBytes(samples));
            for (int i = 0; i < samples; i++) {
                data.write(128 + (int) (60 * Math.sin(2 * Math.PI * hertz * i / rate)));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The shortener's request {"longUrl": "..."} and reply {"kind", "id", "longUrl"}. */
    private void shorten(HttpExchange exchange) throws IOException {
        Matcher m = LONG_URL.matcher(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String longUrl = m.find() ? unescape(m.group(1)) : "";
        if (!longUrl.matches("https?://\\S+")) {
            send(exchange, 400, "application/json", json(obj("error", obj("code", 400,
                    "message", "longUrl must be an http(s) URL"))).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = null;
        synchronized (this) {
            for (Map.Entry<String, String> entry : shortToLong.entrySet()) {
                if (entry.getValue().equals(longUrl)) {
                    code = entry.getKey();
                }
            }
            if (code == null) {
                code = Integer.toString(shortToLong.size() + 1000, 36);
                shortToLong.put(code, longUrl);
            }
        }
        send(exchange, 200, "application/json", json(obj("kind", "urlshortener#url", "id", root() + "/s/" + code,
                "longUrl", longUrl)).getBytes(StandardCharsets.UTF_8));
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'u' && i + 4 < s.length()) {
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- JSON and helpers

    private String reply(boolean ok, String message, Object object) {
        Map<String, Object> json = obj("Title", "TelvoVan", "Message", message, "Status", String.valueOf(ok));
        if (object != null) {
            json.put("Object", object);
        }
        return json(json);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Boolean || value instanceof Number) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() == 0 ? "{" : ",").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                out.append(out.length() == 0 ? "[" : ",").append(json(element));
            }
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        return AdServer.quote(value.toString());
    }

    private static String format(float rating) {
        return String.format(Locale.ROOT, "%.1f", rating);
    }

    private static String now() {
        return new SimpleDateFormat(TIME, Locale.ROOT).format(new Date());
    }

    private static long seconds(String time) {
        try {
            return new SimpleDateFormat(TIME, Locale.ROOT).parse(time).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private String token(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType + (contentType.startsWith("application/json") ? "; charset=utf-8" : ""));
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
