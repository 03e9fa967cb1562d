// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {
    Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);

    void submitScore(GoogleApiClient client, String leaderboardId, long score);

    void submitScore(GoogleApiClient client, String leaderboardId, long score, String scoreTag);

    PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score);

    PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score, String scoreTag);

    interface SubmitScoreResult extends Result {
        /** leaderboard id, score and tag of the submission */
        String getScoreData();
    }
}
