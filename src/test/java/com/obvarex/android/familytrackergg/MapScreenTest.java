package com.obvarex.android.familytrackergg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MapScreenTest extends AppTestBase {
    @Test
    public void startWithoutGroupAsksToCreateOne() throws Exception {
        Robolectric.buildActivity(MainActivity2.class).setup();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals(app.getString(R.string.group_first), message.getText().toString());
    }
}
