// Stand-in for the Facebook SDK's profile (a sign-in service, not rebuilt here): the signed-in user.
package com.facebook;

public class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    /**
     * Only id and name, and no getters, unlike the SDK's profile.
     */
    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
