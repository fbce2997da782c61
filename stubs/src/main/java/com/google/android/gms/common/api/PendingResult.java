/*
 * Stand-in for Google Play services' PendingResult (play-services-base is served, but Google's
 * sign-in service can't be reached here): what GoogleApiClient.clearDefaultAccountAndReconnect
 * returns; the app does not wait for it.
 */
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
}
