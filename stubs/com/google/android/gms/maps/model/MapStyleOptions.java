// Stand-in for Google Play services maps: a map style. Nothing is drawn, so the style's JSON is only
// opened, which throws Resources.NotFoundException for a missing resource as the real one does.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.IOException;

public final class MapStyleOptions {
    private MapStyleOptions() {
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try {
            context.getResources().openRawResource(resourceId).close();
        } catch (IOException e) {
        }
        return new MapStyleOptions();
    }
}
