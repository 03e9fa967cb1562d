/*
 * Checks AppUtils.doCheckPermission for a game missing permissions: it shows a dialog naming the
 * missing groups, requests the permissions once that dialog's negative button is pressed, and
 * reports a JSON status through its callback after the request result is passed to
 * AppUtils.onRequestPermissionsResult.
 */
package com.fendedex.model;

import static com.fendedex.model.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private final GameTestSupport support = new GameTestSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void missingPermissionsAreExplainedAskedForAndReported() throws Exception {
        GameTestSupport.GameActivity game = support.game();
        final List<String> results = new ArrayList<String>();
        AppUtils.doCheckPermission(game, results::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.ptext_id)).getText().toString();
        // The explanation text begins with permission_title_MAIN and names the LOCATION group.
        assertTrue(text.startsWith(game.getString(R.string.permission_title_MAIN)));
        assertTrue(text.contains(game.getString(R.string.permission_group_LOCATION)));
        // Pressing the negative button closes the dialog and still leads to a permission request
        // that includes fine location.
        dialog.findViewById(R.id.negative_button).performClick();
        assertFalse(dialog.isShowing());
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Only fine location is granted, both in the application and in the answers array; every
        // other requested permission is answered denied.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            answers[i] = asked[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The callback receives a JSON object with one boolean per permission plus a "status"
        // field, and a toast beginning "Not allowed: " names the denied groups, such as STORAGE.
        AppUtils.onRequestPermissionsResult(game, 77701, asked, answers);
        waitFor(() -> results.size() == 1);
        JsonObject status = JsonParser.parseString(results.get(0)).getAsJsonObject();
        assertTrue(status.get(Manifest.permission.ACCESS_FINE_LOCATION).getAsBoolean());
        assertFalse(status.get(Manifest.permission.WRITE_EXTERNAL_STORAGE).getAsBoolean());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Not allowed: "));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("STORAGE"));
        // status stays true even though storage was denied.
        assertEquals(true, status.get("status").getAsBoolean());
    }
}
