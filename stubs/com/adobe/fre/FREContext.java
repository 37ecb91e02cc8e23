// Stand-in for the Adobe AIR runtime's API (the host that loads these extensions; not served).
// AirHost binds each context to the activity that AIR runs in and takes its status events.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
    Activity activity;
    AirHost host;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Looks up an app resource by "type.name", such as "layout.activity_gallery" or "id.gridview". */
    public int getResourceId(String name) {
        int dot = name.indexOf('.');
        return activity.getResources().getIdentifier(
                name.substring(dot + 1), name.substring(0, dot), activity.getPackageName());
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (host != null) {
            host.onStatusEvent(code, level);
        }
    }
}
