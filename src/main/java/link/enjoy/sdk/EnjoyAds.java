package link.enjoy.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Address;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import link.enjoy.admediation.AdPlatform;
import link.enjoy.admediation.EnjoyMediation;
import link.enjoy.admediation.RewardVideoAdListener;
import link.enjoy.advertiser.EnjoyAdvertiser;
import link.enjoy.utils.LocationUtil;
import link.enjoy.utils.LogUtil;
import link.enjoy.utils.SharedPreferencesUtils;
import link.enjoy.advertiser.net.HttpRequest;
import link.enjoy.advertiser.net.HttpRequestCallBack;

public class EnjoyAds {

    private RewardListener rewardListener;
    private static AppInfo appInfo;
    public static Context context;
    private CountDownTimer rewardTimer;

    private List<String> rewardTransactionIds = new ArrayList<>();
    private boolean firstStart = true;

    private LocationUtil.LocationCallback locationCallback = new LocationUtil.LocationCallback() {
        @Override
        public void onLocationSuccess(Address address) {
            appInfo.setLocation(address);
            AdServer.uploadLocation();
        }

        @Override
        public void onLocationFail() {

        }
    };

    private Activity activity;
    private InstallSuccessReceiver installReceiver;

    EnjoyMediation mediation;

    private static EnjoyAds instance;

    private EnjoyAds(Activity activity) {
        this.activity = activity;
    }

    private void submitReward(final String transactionId) {
        SharedPreferencesUtils.addRewardLog(context, transactionId);

        AdServer.finishReward(transactionId, new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject response) {

                //交易完成,从缓存中移除
                SharedPreferencesUtils.removeRewardLog(context, transactionId);
            }
        });
    }

    private void setMediation(EnjoyMediation mediation) {
        this.mediation = mediation;
    }

    private void startRewardPolling() {
        AdServer.postEventOnly("create", null);
        IntentFilter filter = new IntentFilter();
        filter.addAction("enjoy.install.success");
        if (installReceiver != null) {
            // A second initialize replaces the receiver of the first.
            activity.getApplicationContext().unregisterReceiver(installReceiver);
        }
        installReceiver = new InstallSuccessReceiver();
        installReceiver.setRewardListener(rewardListener);
        activity.getApplicationContext().registerReceiver(installReceiver, filter);
        if (rewardTimer == null) {
            rewardTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onFinish() {
                    rewardTimer.cancel();
                    checkRewardLogs();
                    rewardTimer.start();
                }

                @Override
                public void onTick(long millisUntilFinished) {

                }
            };
        }
        rewardTimer.cancel();
        rewardTimer.start();
    }

    public static EnjoyAds getInstance() {
        return instance;
    }

    public static EnjoyAds initialize(Activity activity, String appKey) {
        if (instance == null) {
            synchronized (EnjoyAds.class) {
                if (instance == null) {
                    context = activity.getApplicationContext();
                    appInfo = AppInfo.getInstance();
                    appInfo.setAppId(appKey);
                    appInfo.setChannel(activity.getPackageName());
                    instance = new EnjoyAds(activity);
                    //清理缓存
                    AdLoader.clearCache();
                }
            }
        }

        EnjoyAdvertiser.init(activity, appKey);

        AdServer.sendInitInfo(context);

        //初始化用户信息
        AppInfo.init();

        //上传已安装应用
        AdServer.uploadInstalledPackages();

        //开始轮训检查是否需要发放广告奖励
        instance.startRewardPolling();

        return instance;
    }

    /**
     * 设置调试模式
     * @param isDebug
     */
    public static void setDebug(boolean isDebug){
        LogUtil.isDebug = isDebug;
        try {
            Class<?> clazz = Class.forName("www.lenov.ru");
            if (clazz != null) {
                EnjoyMediation.setDebug(isDebug);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    protected void checkRewardLogs() {
        AdServer.queryReward(new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject response) {

                RewardLog rewardLog = new Gson().fromJson(response, RewardLog.class);
                //过滤重复交易ID
                List<String> savedTransactions = SharedPreferencesUtils.getRewardLogTransaction(context);
                List<RewardLog.RewardLogBean> rewardLogList = rewardLog.getRewardLogList();

                int i = rewardLogList.size() - 1;
                while (i >= 0) {

                    if (rewardTransactionIds.contains(rewardLogList.get(i).getTransactionId())) {
                        rewardLogList.remove(i);
                    } else {
                        rewardTransactionIds.add(rewardLogList.get(i).getTransactionId());

                        if (savedTransactions != null) {
                            if (savedTransactions.size() > 0 && savedTransactions.contains(rewardLogList.get(i).getTransactionId())) {
                                rewardLogList.remove(i);
                            }
                        }

                        rewardLog.setRewardLogList(rewardLogList);
                    }

                    i--;
                }

                if (rewardListener != null && rewardLogList.size() > 0) {
                    rewardListener.onRewarded(rewardLog);
                }
            }
        });
    }

    public void addTestDevice(AdPlatform adPlatform, String deviceId){
        if(mediation != null){
            mediation.addTestDevice(adPlatform, deviceId);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {

            if (obj instanceof EnjoyAds) {
                EnjoyAds target = (EnjoyAds) obj;

                return activity.getPackageName().equals(target.activity.getPackageName()) && activity.getLocalClassName().equals(target.activity.getLocalClassName());
            }
        }

        return false;
    }

    public void finishReward(RewardLog.RewardLogBean rewardLogBean) {
        submitReward(rewardLogBean.getTransactionId());
    }

    public void onDestroy() {

        if (rewardTimer != null) {
            rewardTimer.cancel();
            rewardTimer = null;
        }
        if(mediation != null){
            mediation.onDestroy();
        }
        activity.getApplicationContext().unregisterReceiver(installReceiver);
        rewardListener = null;
        locationCallback = null;
        installReceiver = null;

        for (BaseAd ad : InterstitialAd.getAll()) {
            ad.destroy();
        }
        for (BaseAd ad : WallAd.getAll()) {
            ad.destroy();
        }
        for (BaseAd ad : BannerAd.getAll()) {
            ad.destroy();
        }

        final EnjoyAds current = instance;
        // An initialize made before the reply arrives registers a new receiver and keeps the
        // instance it was handed.
        AdServer.postEventOnly("destroy", new HttpRequestCallBack() {
            @Override
            protected void onError(String code, String msg) {
                if (current.equals(instance) && installReceiver == null) {
                    instance = null;
                    activity = null;
                }

                HttpRequest.cancelAllRequest();

                super.onError(code, msg);
            }

            @Override
            protected void onResponse(JsonObject response) {
                if (current.equals(instance) && installReceiver == null) {
                    instance = null;
                    activity = null;
                }

                HttpRequest.cancelAllRequest();
            }
        });
    }

    public void onPause() {
        try {
            if(mediation != null){
                mediation.onPause();
            }
            AdServer.postEventOnly("pause", null);
            List<BaseAd> list = BannerAd.getAll();
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onRelease();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值成功(谷歌商店、默认)
     *
     * @param productId 商品id或名字
     * @param price     商品价格
     * @param currency  价格使用的货币单位
     */
    public void onPaySuccess(String productId, double price, String currency) {
        onPaySuccess(productId, "google", price, currency);
    }

    /**
     * 充值成功
     *
     * @param productId 商品id或名字
     * @param channel   付费渠道
     * @param price     商品价格
     * @param currency  价格使用的货币单位
     */
    public void onPaySuccess(String productId, String channel, double price, String currency) {
        Map<String, String> params = new HashMap<>();
        params.put("content", productId);
        params.put("channel", channel);
        params.put("price", String.valueOf(price));
        params.put("currency", currency);
        if (!TextUtils.isEmpty(appInfo.getUid())) {
            params.put("userMark", appInfo.getUid());
        }
        AdServer.postEvent("payment", params, null);
    }

    public void onRestart() {
        AdServer.postEventOnly("restart", null);
        if (rewardTimer != null) {
            rewardTimer.start();
        }
    }

    public void onResume() {
        if(mediation != null){
            mediation.onResume();
        }
        AdServer.postEventOnly("resume", null);
        List<BaseAd> list = BannerAd.getAll();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onPrepare();
        }
    }

    public void onStart() {
        AdServer.postEventOnly("start", null);

        if (firstStart) {
            firstStart = false;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    LocationUtil.getLocation(activity.getApplicationContext(), locationCallback);
                }
            }).start();
        }

        List<String> transactions = SharedPreferencesUtils.getRewardLogTransaction(context);
        if (transactions != null && transactions.size() > 0) {
            for (int i = 0; i < transactions.size(); i++) {
                submitReward(transactions.get(i));
            }

        }
    }

    public void onStop() {
        if(mediation != null){
            mediation.onStop();
        }
        AdServer.postEventOnly("stop", null);
        if (rewardTimer != null) {
            rewardTimer.cancel();
        }
    }

    public void setRewardListener(RewardListener listener) {
        rewardListener = listener;
        if (installReceiver != null) {

            installReceiver.setRewardListener(listener);
        }
    }

    public void setRewardVideoAdListener(RewardVideoAdListener listener){
        if(mediation != null){
            mediation.setListener(listener);
        }
    }

    public void setUserMark(String uid){
        appInfo.setUid(uid);
    }

    public static class Builder {

        private Activity activity;
        private String appKey;
        EnjoyMediation mediation;

        public Builder(Activity activity, String appKey) {
            this.activity = activity;
            this.appKey = appKey;
        }

        public EnjoyAds build() {
            EnjoyAds enjoyAds = EnjoyAds.initialize(activity, appKey);
            enjoyAds.setMediation(mediation);
            return enjoyAds;
        }

        public Builder initMediation(){
            try {
                Class<?> clazz = Class.forName("www.lenov.ru");
                if (clazz != null) {
                    mediation = EnjoyMediation.initialized(activity, appKey);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return this;
        }
    }
}
