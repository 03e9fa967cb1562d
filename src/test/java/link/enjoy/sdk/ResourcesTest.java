/*
 * Checks that the merged resources resolve through both the SDK's R class and the
 * com.fendedex.sdk.r R class, by inflating the wall layout and reading a string from each.
 */
package link.enjoy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void bothRPackagesResolveTheMergedResources() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View wall = View.inflate(activity, R.layout.enjoy_dialog_more_app, null);
        assertTrue(wall.findViewById(R.id.list_all_games) instanceof ListView);
        assertEquals("Install to get", activity.getString(R.string.install_type_tip));
        // The expected value comes second here, unlike the other assertions, which only changes
        // the failure message.
        assertEquals(activity.getString(com.fendedex.sdk.r.R.string.fendedex_appid), "10001");
    }
}
