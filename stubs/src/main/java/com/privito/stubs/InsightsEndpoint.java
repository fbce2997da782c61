/*
 * Stand-in for the insights endpoint of the Privito ad SDK, served on the ad server stand-in
 * (AdServer). A visitor update (POST /insights/visitor) gets a configuration carrying this
 * stand-in's own RSA public key; an upload (PUT /insights/signals) is decrypted with the matching
 * private key and kept, so a run can read the signals that were sent.
 */
package com.privito.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

public final class InsightsEndpoint {
    public static final String VISITOR_PATH = "/insights/visitor";
    public static final String SIGNALS_PATH = "/insights/signals";
    private static final String[] SIGNALS = {"diskSpace", "inputMethods", "locationMode", "screenLock", "device"};

    /** What the next configuration reply carries; a run may change them. */
    public volatile long sendInterval = 60_000;
    public volatile long ttl = 3_600_000;
    public volatile long signalInterval = 3_600_000;
    public volatile String collectionState = "ENABLED";
    /** The status the next upload gets once decrypted (e.g. 500 to see the SDK back off). */
    public volatile int uploadStatus = 200;

    private final AdServer server;
    /** Base64 X.509 public key -> its private key; every key handed out stays readable. */
    private final Map<String, PrivateKey> keys = new ConcurrentHashMap<>();
    private volatile String currentKey;
    private final List<String> batches = new CopyOnWriteArrayList<>();

    private InsightsEndpoint(AdServer server) {
        this.server = server;
        rotateKey();
    }

    /** Serves the insights paths on the given ad server stand-in. */
    public static InsightsEndpoint register(AdServer server) {
        final InsightsEndpoint endpoint = new InsightsEndpoint(server);
        server.handle(VISITOR_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                endpoint.visitorUpdate(exchange);
            }
        });
        server.handle(SIGNALS_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                endpoint.upload(exchange);
            }
        });
        return endpoint;
    }

    /** The URL the SDK's insights endpoint setting (privito.insightsEndpoint) points at. */
    public String url() {
        return server.endpoint() + VISITOR_PATH;
    }

    /** Hands out a new key pair from the next configuration reply on. */
    public void rotateKey() {
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            final KeyPair pair = generator.generateKeyPair();
            final String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
            keys.put(publicKey, pair.getPrivate());
            currentKey = publicKey;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String currentKey() {
        return currentKey;
    }

    /** The decrypted signal batches received so far (one JSON array each), oldest first. */
    public List<String> batches() {
        return batches;
    }

    private void visitorUpdate(HttpExchange exchange) throws IOException {
        final String body = new String(AdServer.body(exchange), StandardCharsets.UTF_8).trim();
        if (!"POST".equals(exchange.getRequestMethod())
                || exchange.getRequestHeaders().getFirst("Privito-Visitor-Id") == null
                || !body.startsWith("{")) {
            AdServer.reply(exchange, 400, "text/plain", "bad visitor update".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final StringBuilder signals = new StringBuilder();
        for (String signal : SIGNALS) {
            signals.append(signals.length() == 0 ? "" : ",")
                    .append("{\"key\":\"").append(signal)
                    .append("\",\"state\":\"ENABLED\",\"interval\":").append(signalInterval).append('}');
        }
        AdServer.reply(exchange, "{\"encryptionKey\":\"" + currentKey + "\""
                + ",\"endpointUrl\":\"" + server.endpoint() + SIGNALS_PATH + "\""
                + ",\"sendInterval\":" + sendInterval
                + ",\"ttl\":" + ttl
                + ",\"collectionState\":\"" + collectionState + "\""
                + ",\"signals\":[" + signals + "]}");
    }

    /** Each line of the file is one batch: Base64 of RSA/PKCS#1 blocks of the key's size. */
    private void upload(HttpExchange exchange) throws IOException {
        final PrivateKey key = keys.get(String.valueOf(
                exchange.getRequestHeaders().getFirst("Privito-Signals-Encryption-Key")));
        if (!"PUT".equals(exchange.getRequestMethod()) || key == null) {
            AdServer.reply(exchange, 422, "text/plain", "unknown key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final String[] lines = new String(AdServer.body(exchange), StandardCharsets.UTF_8).split("\r?\n");
        final List<String> received = new ArrayList<>();
        try {
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            for (String line : lines) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                final byte[] data = Base64.getMimeDecoder().decode(line.trim());
                final ByteArrayOutputStream plain = new ByteArrayOutputStream();
                for (int offset = 0; offset < data.length; offset += 256) {
                    cipher.init(Cipher.DECRYPT_MODE, key);
                    plain.write(cipher.doFinal(data, offset, Math.min(256, data.length - offset)));
                }
                received.add(new String(plain.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            AdServer.reply(exchange, 422, "text/plain", "undecryptable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final int status = uploadStatus;
        if (status < 400) {
            batches.addAll(received);
        }
        AdServer.reply(exchange, status, "text/plain",
                (status < 400 ? "stored " + received.size() : "refused").getBytes(StandardCharsets.UTF_8));
    }
}
