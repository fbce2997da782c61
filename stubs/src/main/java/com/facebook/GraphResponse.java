/*
 * Stand-in for the Facebook SDK's GraphResponse (the SDK is served, but the Graph API can't be
 * reached here): handed to a request's callback beside the JSON object; the app does not read it.
 */
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
