/*
 * Stand-in for the Facebook SDK's Profile (the SDK is not served here): the profile of the user
 * logged in through LoginManager, null when logged out.
 */
package com.facebook;

public final class Profile {

    private static Profile current;

    private final String id;
    private final String name;
    private final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The e-mail the user granted (the real SDK reads it through a Graph request). */
    public String getEmail() {
        return email;
    }
}
