package link.enjoy.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallSuccessReceiver extends BroadcastReceiver {
    private RewardListener rewardListener;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("InstallSuccessReceiver", "onReceive: " );
        if (action != null && action.equals("enjoy.install.success")) {
            EnjoyAds.context = context;
            EnjoyAds.getInstance().checkRewardLogs();
        }
    }
    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;

    }
}
