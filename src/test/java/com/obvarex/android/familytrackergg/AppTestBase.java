package com.obvarex.android.familytrackergg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.obvarex.android.servers.TrackerServers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The device as the start sets it up: an ANDROID_ID, the location permission, the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String MY_AID = "3F2A9C41D07BE865";
    protected Application app;
    protected TrackerServers servers;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, MY_AID.toLowerCase());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        servers = new TrackerServers();
        servers.start();
        servers.pointAppAt(app);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
