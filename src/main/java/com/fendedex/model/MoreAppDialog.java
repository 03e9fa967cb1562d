/*
 * Dialog that shows the items from CrossDialog.items() as tiles in a FlowLayout. Each tile has the
 * item's title and an icon loaded by ImageLoader, and a tap opens the item's link with
 * ACTION_VIEW. Tile width fixes the columns: two per row in portrait, three in landscape.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendedex.sdk.r.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The game's own "more games": the saved apps as tiles, two a row in portrait and three in
 * landscape; a tap opens the app's link.
 */
class MoreAppDialog extends PermissionDialog {

    MoreAppDialog(final Activity activity, boolean landscape) {
        super(activity);
        setContentView(R.layout.dssdk_more_app);
        FlowLayout grid = findViewById(R.id.flowLayout);
        // 90% of the screen width shared among the columns, multiplied before dividing; example:
        // 1080 px portrait gives 1080 * 9 / 10 / 2 = 486.
        int tileWidth = activity.getResources().getDisplayMetrics().widthPixels * 9 / 10 / (landscape ? 3 : 2);
        for (final BannerItem item : CrossDialog.items()) {
            // Inflated against the grid without attaching, so the tile has layout params whose
            // width can be set before addView.
            View tile = LayoutInflater.from(activity).inflate(R.layout.dssdk_more_app_item, grid, false);
            tile.getLayoutParams().width = tileWidth;
            ((TextView) tile.findViewById(R.id.more_app_title)).setText(item.title);
            ImageLoader.getInstance().displayImage(item.imageUrl, (ImageView) tile.findViewById(R.id.more_app_icon));
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.linkUrl)));
                }
            });
            grid.addView(tile);
        }
        findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right_text view closes the dialog by cancel.
                cancel();
            }
        });
    }
}
