/*
 * Looks up a string resource by name at run time; an unknown name gives id 0, on which getString
 * throws Resources.NotFoundException.
 */
package com.alritra.gamesdk.util;

import android.content.Context;

public class ResourceUtil {

    /**
     * The string resource of that name in the context's package.
     */
    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
