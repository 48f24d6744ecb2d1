// Stand-in for the Facebook SDK 4.x (Profile): the logged-in user's id and name. Setting the
// current profile tells every tracking ProfileTracker of the change. The picture URI is the Graph
// API picture address of the id, sized as asked.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

public final class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.tracking)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public Uri getProfilePictureUri(int width, int height) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("userId");
        }
        if (width <= 0 && height <= 0) {
            throw new IllegalArgumentException("Either width or height must be greater than 0");
        }
        Uri.Builder builder = new Uri.Builder().scheme("https").authority("graph.facebook.com")
                .appendPath(id).appendPath("picture");
        if (height > 0) {
            builder.appendQueryParameter("height", String.valueOf(height));
        }
        if (width > 0) {
            builder.appendQueryParameter("width", String.valueOf(width));
        }
        return builder.build();
    }
}
