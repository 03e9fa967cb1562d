package link.enjoy.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import link.enjoy.utils.DensityUtil;

public class InterstitialActivity extends Activity implements View.OnClickListener {

    ImageView picImage;
    ImageButton closeButton;

    AdBean adBean;
    String placementId;
    InterstitialAd interstitialAd;
    InterstitialAdListener listener;
    String adMark;
    AdData adData;

    ImageView gameIcon;
    TextView gameName;
    TextView gameDescription;
    ImageView coinIcon;
    TextView coinQuantity;
    TextView multiplyText;

    public InterstitialActivity() {
        Log.e("InterstitialActivity", "InterstitialActivity: ");
    }

    private void loadAd() {

        adData = AdLoader.getCachedAd("interstitial", placementId);

        List<AdBean> adBeanList = adData.getAdMap().getDefaultX();

        if (adBeanList == null || adBeanList.size() < 1) {
            finish();
            return;
        }

        adBean = adBeanList.get(0);


        //广告信息
        gameName.setText(adBean.getName());

        int typeText;
        if(adBean.getAdOptype().equals("install")){
            typeText = R.string.install_type_tip;
        }else {
            typeText = R.string.preregister_type_tip;
        }

        gameDescription.setText(typeText);

        coinQuantity.setText(String.valueOf(adBean.getRewardNum()));
        Glide.with(this).load(adData.getRewardConfig().getRewardSrc()).into(coinIcon);

        String url;
        //加载icon
        if(adBean.getSrcMap() != null && adBean.getSrcMap().getIcon() != null && adBean.getSrcMap().getIcon().getUrls() != null && adBean.getSrcMap().getIcon().getUrls().size() > 0){
            url = adBean.getSrcMap().getIcon().getUrls().get(0);
            Glide.with(this)
                    .load(url)
                    .apply(new RequestOptions().transform(new RoundedCorners(DensityUtil.dp2px(this, 5))))
                    .into(gameIcon);
        }

        //加载横屏/竖屏图
        if(adBean.getSrcMap() == null || adBean.getSrcMap().getFontpage() == null || adBean.getSrcMap().getFontpage().getUrls() == null || adBean.getSrcMap().getFontpage().getUrls().size() < 1){
            if(listener != null){
                listener.onError(placementId, AdError.RESOURCE_ERROR);
            }
            finish();
            return;
        }

        List<String> list = adBean.getSrcMap().getFontpage().getUrls();

        Glide.with(this).load(list.get(0)).listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                if(listener != null){
                    listener.onError(placementId, AdError.RESOURCE_ERROR);
                }
                AdServer.postEvent("ad_error", AdServer.buildAdParams(adMark, adData, adBean),null);
                finish();
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                if (listener != null) {
                    listener.onInterstitialShowed(placementId);
                }
                AdLoader.removeCache("interstitial", placementId);
                AdServer.postEvent("ad_show", AdServer.buildAdParams(adMark, adData, adBean),null);

                return false;
            }
        }).into(picImage);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            if (listener != null) {
                listener.onInterstitialClosed(placementId);
            }
            AdServer.postEvent("ad_close", AdServer.buildAdParams(adMark, adData, adBean),null);
            finish();
        } else if (id == R.id.iv_pic) {

            if (listener != null) {
                listener.onAdClicked(placementId);
            }
            adBean.toGoogle(this, AdServer.buildAdParams(adMark, adData, adBean));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("InterstitialActivity", "onConfigurationChanged: ");
        List<String> list = adBean.getSrcMap().getFontpage().getUrls();
        Glide.with(this).load(list.get(0)).listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                return false;
            }
        }).into(picImage);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //强制横屏
        if (!AppInfo.isVertical() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        //强制竖屏
        if (AppInfo.isVertical() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(AppInfo.isVertical() ? R.layout.enjoy_activity_interstitial : R.layout.enjoy_activity_interstitial_land);

        Log.e("InterstitialActivity", "onCreate: ");
        placementId = getIntent().getStringExtra("placementId");
        adMark = getIntent().getStringExtra("adMark");

        interstitialAd = (InterstitialAd) InterstitialAd.findInstance(placementId);
        listener = interstitialAd.getInterstitialAdListener();
        final ImageView privacyView = findViewById(R.id.iv_privacy);
        findViewById(R.id.iv_dun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyView.setVisibility(privacyView.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE );

            }
        });
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://sdk-vendor.example/en/privacy-policy/");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        picImage = findViewById(R.id.iv_pic);
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        gameIcon = findViewById(R.id.iv_game_icon);
        gameName = findViewById(R.id.tv_game_name);
        gameDescription = findViewById(R.id.tv_game_description);
        coinIcon = findViewById(R.id.iv_coin);
        coinQuantity = findViewById(R.id.tv_coin_quantity);
        multiplyText = findViewById(R.id.tv_multiply);

        picImage.setOnClickListener(this);

        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (interstitialAd != null) {
            interstitialAd.load();
        }
    }

    @Override
    protected void onResume() {
        Log.e("InterstitialActivity", "onResume: ");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.e("InterstitialActivity", "onStart: ");
        super.onStart();
    }

}
