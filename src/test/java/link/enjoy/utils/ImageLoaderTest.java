/*
 * Checks that ImageLoader downloads a picture once, scales it for the target view and stores it in
 * the disk Cache, then serves a second load from that cache after the server has been stopped.
 */
package link.enjoy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import link.enjoy.sdk.EnjoyTestSupport;
import link.enjoy.utils.cache.Cache;
import standin.AdsStandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void imageIsDownloadedOnceThenServedFromTheDiskCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdsStandInServer server = new AdsStandInServer();
        String url = server.url() + "img/icon.png";
        // The cache must start empty for this URL, or the first load would not prove a download.
        assertNull(Cache.getInstance().with(context).getBitmap(url));
        final ImageView first = new ImageView(context);
        ImageLoader.loadImage(context, url, first);
        EnjoyTestSupport.waitFor(() -> first.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(24, bitmap.getWidth());   // 48 px, sampled by 2 for an unmeasured view
        assertNotNull(Cache.getInstance().with(context).getBitmap(url));

        // With the server stopped, the second drawable can only come from the cache.
        server.stop();
        final ImageView second = new ImageView(context);
        ImageLoader.loadImage(context, url, second);
        EnjoyTestSupport.waitFor(() -> second.getDrawable() != null);
    }
}
