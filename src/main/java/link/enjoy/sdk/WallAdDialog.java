/*
 * Dialog that lists every ad in the cached wall entry for a WallAd placement. The view is built in
 * show rather than in onCreate, so each show reads the current cache, posts an ad_show event and
 * notifies the listener before the dialog appears. Item clicks go through the list adapter to
 * notify the listener and open the ad. Any dismissal triggers a new wall load, the close callback
 * and an ad_close event.
 */
package link.enjoy.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.List;

import link.enjoy.utils.DensityUtil;
import link.enjoy.utils.LogUtil;

class WallAdDialog extends Dialog implements View.OnClickListener {
    private ListView gameList;
    private List<AdBean> ads;
    private WallAd wallAd;
    private WallAdListener listener;
    private String adScene;
    /**
     * Set on each show from the cache; the show and close events are built from it with no single
     * ad attached.
     */
    AdData adData;

    AllGamesListAdapter adapter;


    WallAdDialog(@NonNull Context context, String adScene, WallAd wallAd, WallAdListener listener) {
        super(context, R.style.MoreAppDialog);
        this.listener = listener;
        this.wallAd = wallAd;
        this.adScene = adScene;
    }


    private void initView() {
        // Expects a cached wall ad for this placement; unlike the banner, the entry is left in the
        // cache, and the reload on dismiss replaces it.
        adData = AdLoader.getCachedAd("wall", wallAd.getPlacementId());
        ads = adData.getAdMap().getDefaultX();
        final View contentView = View.inflate(getContext(), R.layout.enjoy_dialog_more_app, null);
        gameList = contentView.findViewById(R.id.list_all_games);
        //设置隐私协议点击
        View txPrivacy = contentView.findViewById(R.id.tv_privacy);
        txPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://enjoy.link/en/privacy-policy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });
        contentView.findViewById(R.id.btn_close).setOnClickListener(this);
        adapter = new AllGamesListAdapter(getContext(), ads, adData);
        gameList.setAdapter(adapter);
        setContentView(contentView);
        // A transparent background together with zero decor padding below lets the inflated layout
        // fill the window size set through lp.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        Resources resources = getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        LogUtil.e("WallAdDialog", AppInfo.isVertical());
        // Portrait uses a 305 by 555 dp window and landscape 500 by 325 dp, converted to pixels
        // for the current screen density.
        lp.width = DensityUtil.dp2px(getContext(), AppInfo.isVertical() ? 305 : 500);
        lp.height = DensityUtil.dp2px(getContext(), AppInfo.isVertical() ? 555 : 325);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        win.setAttributes(lp);
        // The dismiss listener covers the close button, back press and any other dismissal, so
        // these steps run once per dismissal.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // BaseAd.load always requests again for wall ads, so the next show gets a fresh
                // list.
                wallAd.load();
                if (listener != null) {
                    listener.onWallClosed(wallAd.getPlacementId());
                }
                AdServer.postEvent("ad_close", AdServer.buildAdParams(adScene, adData, null), null);
            }
        });
        adapter.setOnAdItemClickListener(new AllGamesListAdapter.OnAdItemClickListener() {
            @Override
            public void onAdClick(AdBean bean) {
                if (listener != null) {
                    listener.onAdClicked(wallAd.getPlacementId());
                }
                // The listener is notified first, then the clicked ad is opened with tracking
                // parameters for that specific item.
                bean.toGoogle(getContext(), AdServer.buildAdParams(adScene, adData, bean));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // initView must run before the event is posted, since adData is set there.
        initView();
        AdServer.postEvent("ad_show", AdServer.buildAdParams(adScene, adData, null), null);
        if (listener != null) {
            listener.onWallShowed(wallAd.getPlacementId());
        }
        super.show();

    }
}
