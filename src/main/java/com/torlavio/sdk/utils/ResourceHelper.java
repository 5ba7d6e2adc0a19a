package com.torlavio.sdk.utils;

import android.content.Context;

public class ResourceHelper {

    /**
     * Resolves a name written as in code, e.g. "R.mipmap.ic_launcher", to its id in the app's
     * package; 0 when there is none.
     */
    public static int getResource(Context context, String name) {
        String[] parts = name.split("\\.");
        // A name with fewer than two dots throws ArrayIndexOutOfBoundsException, and any parts
        // after the third are ignored.
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
