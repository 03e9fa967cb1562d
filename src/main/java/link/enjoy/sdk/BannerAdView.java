/*
 * Shows a cached banner ad as a 256 by 55 dp view at the top or bottom centre of an activity's
 * content frame, and rotates it on a 20 second timer. showAd fills the inflated view from the
 * first ad in the cached banner entry and removes that entry from the cache. It then attaches the
 * view, reports the show and asks the BannerAd to load the next banner. When the timer ends, the
 * next ad is shown if one has loaded; otherwise the banner is removed and the timer restarted, so
 * the check repeats every 20 seconds. Clicks on the banner open the ad's target and notify the
 * listener.
 */
package link.enjoy.sdk;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import link.enjoy.utils.DensityUtil;

class BannerAdView implements View.OnClickListener {

    private View rootView;
    ImageView gameIcon;
    TextView gameName;
    TextView gameDescription;
    ImageView coinIcon;
    TextView multiplyText;
    TextView coinQuantity;
    AdData adData;
    AdBean adBean;
    private FrameLayout contentLayout;
    private BannerAdListener listener;
    private BannerAd bannerAd;
    int gravity;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Created once by startCloseTimer and reused; start() restarts the same countdown each time a
     * banner is shown.
     */
    CountDownTimer closeTimer;
    /**
     * Public flag read by showIfLoaded; within this class only showAd writes it, and it sets it to
     * false.
     */
    public boolean loading;
    private Activity activity;
    private LayoutTransition layoutTransition = new LayoutTransition();
    private String adScene;

    protected BannerAdView(Activity activity, BannerAd bannerAd, String adScene, int gravity) {
        this.activity = activity;
        this.bannerAd = bannerAd;
        this.adScene = adScene;
        this.gravity = gravity;
        initView();
    }

    private void initView() {
        rootView = View.inflate(activity, R.layout.enjoy_banner_view, null);
        gameIcon = rootView.findViewById(R.id.iv_game_icon);
        gameName = rootView.findViewById(R.id.tv_game_name);
        gameDescription = rootView.findViewById(R.id.tv_game_description);
        coinIcon = rootView.findViewById(R.id.iv_coin);
        multiplyText = rootView.findViewById(R.id.tv_multiply);
        coinQuantity = rootView.findViewById(R.id.tv_coin_quantity);
        rootView.findViewById(R.id.iv_dun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://enjoy.link/en/privacy-policy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
        // Giving the root a fixed id lets onClick tell a banner click apart from other views this
        // listener could receive.
        rootView.setId(R.id.root_view);
        rootView.setOnClickListener(this);
        // The activity's content FrameLayout is the parent the banner is added to and removed
        // from.
        contentLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        layoutParams = new FrameLayout.LayoutParams(DensityUtil.dp2px(activity, 256), DensityUtil.dp2px(activity, 55));
        // Any gravity value other than BANNER_GRAVITY_BOTTOM places the banner at the top.
        layoutParams.gravity = gravity == BannerAd.BANNER_GRAVITY_BOTTOM ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER_HORIZONTAL | Gravity.TOP;

    }

    private void startCloseTimer() {
        if (closeTimer == null) {
            closeTimer = new CountDownTimer(20000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    closeTimer.cancel();
                    // isLoaded reports whether the load started in showAd has filled the cache; if
                    // so that ad replaces the current one, and showAd starts this timer again.
                    if (bannerAd.isLoaded()) {
                        showAd(listener);
                    } else {
                        // With nothing new to show, the current banner is taken down and the
                        // countdown restarts, so the cache is checked again 20 seconds later.
                        closeBanner();
                        startCloseTimer();
                    }
                }
            };
        }
        closeTimer.start();
    }

    protected void closeBanner() {
        // Removing only when attached lets closeBanner run when the banner is already gone; the
        // listener call and the close event below still happen in that case.
        if (contentLayout.indexOfChild(rootView) != -1) {
            contentLayout.removeView(rootView);
        }
        if (listener != null) {
            listener.onBannerClosed(bannerAd.getPlacementId());
        }
        AdServer.postEvent("ad_close", AdServer.buildAdParams(adScene, adData, adBean), null);

    }

    /**
     * Changes the layout params object that showAd passes to addView, so the new position is used
     * the next time the banner is added.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        layoutParams.gravity = (gravity == BannerAd.BANNER_GRAVITY_BOTTOM) ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    }


    protected void showAd(BannerAdListener listener) {
        loading = false;
        this.listener = listener;
        // Expects a cached banner for this placement with at least one ad in its default list;
        // only the first ad is shown.
        adData = AdLoader.getCachedAd("banner", bannerAd.getPlacementId());
        adBean = adData.getAdMap().getDefaultX().get(0);
        Glide.with(activity.getApplicationContext()).load(adBean.getSrcMap().getIcon().getUrls().get(0)).apply(new RequestOptions().transform(new RoundedCorners(DensityUtil.dp2px(activity, 5)))).into(gameIcon);
        gameName.setText(adBean.getName());
        Glide.with(activity.getApplicationContext()).load(adData.getRewardConfig().getRewardSrc()).into(coinIcon);
        coinQuantity.setText(String.valueOf(adBean.getRewardNum()));
        gameDescription.setText(adBean.getAdOptype().equals("install") ? R.string.install_type_tip : R.string.preregister_type_tip);
        // The entry is removed once its fields have been read, so isLoaded turns false until the
        // load below fills the cache again.
        AdLoader.removeCache("banner", bannerAd.getPlacementId());
        // A view that still has a parent cannot be added again, so any earlier attachment is
        // removed first.
        if (contentLayout.indexOfChild(rootView) != -1) {
            contentLayout.removeView(rootView);
        }
        contentLayout.addView(rootView, layoutParams);
        AdServer.postEvent("ad_show", AdServer.buildAdParams(adScene, adData, adBean), null);
        if (listener != null) {
            listener.onBannerShowed(bannerAd.getPlacementId());
        }
        // Starts fetching the next banner now so it may be ready when the 20 second timer ends.
        bannerAd.load();
        startCloseTimer();
    }


    public void showIfLoaded() {
        // Does nothing while loading is set or when no ad is cached; the listener kept from the
        // last showAd is reused.
        if (!loading && bannerAd.isLoaded()) {
            showAd(listener);
        }
    }

    /**
     * Stops rotation without removing the view; the banner stays on screen until closeBanner or
     * the next showAd.
     */
    public void cancelTimer() {
        if (closeTimer != null) {
            closeTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root_view) {
            // adBean is set in showAd before the view is first added, so a click always has an ad
            // to open with its tracking parameters.
            adBean.toGoogle(activity, AdServer.buildAdParams(this.adScene, adData, adBean));
            if (listener != null) {
                listener.onAdClicked(bannerAd.getPlacementId());
            }
        }
    }
}
