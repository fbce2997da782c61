/*
 * Stand-in for the Facebook SDK's GraphRequestAsyncTask (the SDK is served, but the Graph API can't
 * be reached here): what GraphRequest.executeAsync returns; the app does not use it.
 */
package com.facebook;

public class GraphRequestAsyncTask {

    GraphRequestAsyncTask() {
    }
}
