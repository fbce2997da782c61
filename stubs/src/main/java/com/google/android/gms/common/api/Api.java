/*
 * Stand-in for Google Play services' Api (play-services-base is served, but Google's sign-in
 * service can't be reached here): names an API a GoogleApiClient adds.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
