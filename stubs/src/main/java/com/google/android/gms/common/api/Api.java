/* Stand-in for Google Play services' Api (play-services-base is not served here): names an API a GoogleApiClient adds. */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
