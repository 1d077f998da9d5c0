package com.ralsadex.app.context;

import android.content.Context;

/**
 * The holder class of android context, made globally accessible.
 */
public final class ContextHolder {
    /**
     * Global Android context, unset until some caller assigns it, so readers must allow for null.
     */
    public static Context context;
}
