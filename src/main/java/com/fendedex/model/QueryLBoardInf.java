package com.fendedex.model;

/**
 * A leaderboard query reports the cached board first (when there is one), then the server's
 * (null when it could not be had).
 */
public interface QueryLBoardInf {
    void cacheCallback(LBoardStatus status);

    void remoteCallback(LBoardStatus status);
}
