/*
 * Names the three HTTP methods a request can use.
 */
package com.privito.sdk.network.tls;

public enum HttpMethod {
    GET,
    POST,
    PUT
}
