/*
 * Runs HTTP requests over HttpURLConnection, passing each through an optional interceptor list
 * before the network call. execute reads the body as a UTF-8 string; executeWithParser lets the
 * caller supply another parser. A Chain holds its position in the interceptor list, and each
 * interceptor receives the next Chain. Once the list is used up, proceed opens the connection,
 * writes the body, and reads the status, headers and parsed body. It closes the stream and
 * disconnects in a finally block. Https connections use the TlsSocketFactory built from the
 * timeout and session cache.
 */
package com.privito.sdk.network.tls;

import android.net.SSLSessionCache;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    /**
     * Used for both the connect and read timeouts and passed to the socket factory. The
     * constructors without a timeout use 15000 ms.
     */
    private final int timeoutMillis;

    /**
     * When this is null or has no entry at a chain's index, proceed goes straight to the network
     * call.
     */
    @Nullable
    private List<Interceptor> interceptors;

    @NonNull
    private final TlsSocketFactory socketFactory;

    private boolean executed;

    public HttpClient() {
        this(true);
    }

    public HttpClient(final boolean secure) {
        this(15_000, null, secure);
    }

    public HttpClient(final int timeoutMillis) {
        this(timeoutMillis, null, true);
    }

    public HttpClient(final int timeoutMillis,
                      @Nullable final SSLSessionCache cache,
                      final boolean secure) {
        this.timeoutMillis = timeoutMillis;
        // Created once per client and reused for every https connection it opens.
        socketFactory = TlsSocketFactory.createDefault(timeoutMillis, cache);
    }

    @NonNull
    public HttpResponse execute(@NonNull final HttpRequest request) throws IOException {
        return executeWithParser(request, new StringParser());
    }

    @NonNull
    public HttpResponse executeWithParser(@NonNull final HttpRequest request,
                                          @NonNull final ResponseParser<?> parser) throws IOException {
        if (!executed) {
            executed = true;
        }
        // The first chain starts at index 0 with the same request and parser it is given. An
        // interceptor may pass a changed request or parser to the next chain's proceed.
        return new Chain(0, request, parser).proceed(request, parser);
    }

    @VisibleForTesting
    @NonNull
    HttpURLConnection openConnection(@NonNull HttpRequest request) throws IOException {
        final URL url = new URL(request.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(request.getMethod().toString());
        // On platform versions before Lollipop, the request asks the server to close the
        // connection after this exchange.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            connection.setRequestProperty("Connection", "Close");
        }
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        connection.setDoInput(true);
        // Responses are neither taken from nor stored in the HTTP cache.
        connection.setUseCaches(false);
        // The cast holds because openConnection returns an HttpsURLConnection for https urls.
        if ("https".equals(url.getProtocol())) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
        }
        // Redirects are not followed, so a 3xx reply reaches the parser as is, with its Location
        // header in the header map.
        connection.setInstanceFollowRedirects(false);
        // Request headers are set before the body's Content-Length and Content-Type, so the body
        // values replace any same-named headers.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        final RequestBody body = request.getBody();
        if (body != null) {
            connection.setRequestProperty("Content-Length", String.valueOf(body.getContentLength()));
            connection.setRequestProperty("Content-Type", body.getContentType());
            connection.setDoOutput(true);
        }
        return connection;
    }

    /**
     * A Chain of interceptors. IF all interceptors are executed - executes request via HttpURLConnection.
     */
    private class Chain implements Interceptor.RequestChain {

        private final int index;

        @NonNull
        private final HttpRequest request;

        @NonNull
        private final ResponseParser<?> parser;

        Chain(final int index, @NonNull final HttpRequest request, @NonNull final ResponseParser<?> parser) {
            this.index = index;
            this.request = request;
            this.parser = parser;
        }

        @NonNull
        public HttpResponse proceed(@NonNull final HttpRequest request,
                                    @NonNull final ResponseParser<?> parser) throws IOException {
            // Example with two interceptors: Chain 0 calls interceptor 0 with Chain 1. Chain 1's
            // proceed calls interceptor 1 with Chain 2. Chain 2 sends the request, because index 2
            // is not less than the size.
            if (interceptors != null && index < interceptors.size()) {
                final Chain next = new Chain(index + 1, request, parser);
                final Interceptor interceptor = interceptors.get(index);
                return interceptor.intercept(next);
            } else {
                HttpURLConnection connection = null;
                InputStream stream = null;
                try {
                    connection = openConnection(request);
                    final RequestBody body = request.getBody();
                    if (body != null) {
                        final OutputStream out = connection.getOutputStream();
                        body.writeTo(out);
                        out.flush();
                        // The body is complete and the stream closed before getResponseCode, which
                        // waits for the server's reply.
                        out.close();
                    }

                    final int status = connection.getResponseCode();
                    final Map<String, String> headers = new HashMap<>();
                    // HttpURLConnection reports the status line under a null key, which is
                    // skipped. For a header with several values, only the one at index 0 is kept.
                    for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                        if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                            final String value = entry.getValue() == null ? "" : entry.getValue().get(0);
                            headers.put(entry.getKey(), value);
                        }
                    }

                    // For 4xx and 5xx responses, getInputStream throws, so the error stream is
                    // read instead and the parser still receives the error body with its status
                    // (an empty one when the reply has no body).
                    if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        stream = connection.getErrorStream();
                        if (stream == null) {
                            stream = new ByteArrayInputStream(new byte[0]);
                        }
                    } else {
                        stream = connection.getInputStream();
                    }

                    // parse runs inside the try, so the parser must read everything it needs
                    // before finally closes the stream. A parsed value that keeps the stream to
                    // read later would find it closed.
                    return new HttpResponse.ResponseBuilder()
                            .setBody(parser.parse(status, stream))
                            .setStatusCode(status)
                            .setContentLength(connection.getContentLength())
                            .setMessage(connection.getResponseMessage())
                            .setHeaders(headers)
                            .setContentType(connection.getContentType())
                            .build();
                } finally {
                    IoUtils.closeQuietly(stream);
                    if (connection != null) {
                        // Runs in finally, so the connection is released even when opening,
                        // writing or parsing throws.
                        connection.disconnect();
                    }
                }
            }
        }

    }

    /**
     * Parser of {@link HttpResponse#getBody()} for {@link String} type.
     */
    @VisibleForTesting
    static class StringParser implements ResponseParser<String> {

        @Override
        @NonNull
        public ParsedResponse<String> parse(final int code,
                                            @NonNull final InputStream stream) throws IOException {
            // The status code is ignored, so an error body from the error stream is returned as
            // text just like a success body.
            return new StringResponse(stream);
        }

        private static final class StringResponse implements ParsedResponse {

            @Nullable
            private final String body;

            private StringResponse(@NonNull final InputStream stream) throws IOException {
                // Reads the whole stream into memory at once. An empty stream gives an empty
                // string, not null.
                this.body = new String(IoUtils.toByteArray(stream), Charset.forName("UTF-8"));
            }

            @Nullable
            @Override
            public Object getValue() {
                return getText();
            }

            @Nullable
            public String getText() {
                return body;
            }

        }

    }

}
