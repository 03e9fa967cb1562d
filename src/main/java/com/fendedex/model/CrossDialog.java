package com.fendedex.model;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.fendedex.sdk.r.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Cross-promotion: the server's other apps (saved at start-up) as a picture pager over a row of
 * named icons; a tap opens the app's link.
 */
class CrossDialog extends PermissionDialog {

    CrossDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dssdk_cross);
        List<BannerItem> items = items();
        LinearLayout pagers = findViewById(R.id.cross_pagers);
        pagers.addView(new BannerViewPager(activity, items));
        pagers.addView(new TextLinkViewPager(activity, items));
        findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /** The apps of MORE_APPS_SAVE: pic, link and title of each. */
    static List<BannerItem> items() {
        List<BannerItem> items = new ArrayList<BannerItem>();
        String json = AppUtils.getValue("MORE_APPS_SAVE", null);
        if (StringUtils.isNotEmpty(json)) {
            for (JsonElement element : new Gson().fromJson(json, JsonArray.class)) {
                JsonObject app = element.getAsJsonObject();
                BannerItem item = new BannerItem();
                item.imageUrl = app.get("pic").getAsString();
                item.linkUrl = app.get("link").getAsString();
                item.title = app.get("title").getAsString();
                items.add(item);
            }
        }
        return items;
    }
}
