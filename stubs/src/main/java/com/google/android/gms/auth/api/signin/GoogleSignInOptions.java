/*
 * Stand-in for Google sign-in's GoogleSignInOptions (play-services-auth is served, but Google's
 * sign-in service can't be reached here): what a sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    private final boolean profile;
    private final boolean email;

    private GoogleSignInOptions(boolean profile, boolean email) {
        this.profile = profile;
        this.email = email;
    }

    public static final class Builder {

        private boolean profile;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            profile = options.profile;
            email = options.email;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(profile, email);
        }
    }
}
