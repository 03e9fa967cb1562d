/*
 * Holds one advertised app as the ads server describes it: its id, name, package, reward amount
 * and image URLs. toGoogle opens its Play Store page and posts an "ad_click" event.
 */
package link.enjoy.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * One advertised app.
 */
class AdBean {
    private String id;
    private String name;
    private String packageName;
    private String adOptype;
    private int rewardNum;
    private SrcMap srcMap;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAdOptype() {
        return adOptype;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public SrcMap getSrcMap() {
        return srcMap;
    }

    /**
     * Opens the advertised app's store page and reports the click.
     */
    void toGoogle(Context context, Map<String, String> params) {
        // The store URL is built from this ad's packageName.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The click is reported with no callback, so its result is not checked and a failure does
        // not undo the opened page.
        AdServer.postEvent("ad_click", params, null);
    }

    /**
     * Groups the image URL lists for the icon and for fontpage.
     */
    static class SrcMap {
        private SrcMapBean icon;
        private SrcMapBean fontpage;

        public SrcMapBean getIcon() {
            return icon;
        }

        public SrcMapBean getFontpage() {
            return fontpage;
        }
    }

    static class SrcMapBean {
        private List<String> urls;

        public List<String> getUrls() {
            return urls;
        }
    }
}
