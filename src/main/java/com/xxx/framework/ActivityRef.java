/*
 * Wraps an activity in a weak reference that counts as equal to any weak reference holding the
 * same activity object.
 */
package com.xxx.framework;

import android.app.Activity;

import java.lang.ref.WeakReference;

final class ActivityRef extends WeakReference<Activity>
{

    public ActivityRef(BaseApplication app, Activity referent)
    {
        super(referent);
        this.app = app;
    }

    final BaseApplication app;

    @Override
    public final boolean equals(Object o)
    {
        if (o instanceof WeakReference<?>)
        {
            WeakReference<?> ref = (WeakReference<?>) o;
            // Equality compares the referents by identity, not the references, so a freshly built
            // wrapper can find or remove an existing list entry.
            return this.get() == ref.get();
        }
        return false;
    }
}
