// Stand-in for Google Play services location: the settings check. The device here (Robolectric's
// LocationManager) serves the GPS provider, so the check completes successfully.
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;

public class SettingsClient {
    SettingsClient() {
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return new Task<LocationSettingsResponse>();
    }
}
