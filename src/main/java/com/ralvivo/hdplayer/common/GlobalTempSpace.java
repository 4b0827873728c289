/*
 * Process-wide static holder for an API token, the current StreamInfo and a reward-ad view count.
 * Any class can read or replace these values with plain getters and setters. Nothing is
 * synchronized or saved, so the values last only as long as the process.
 */
package com.ralvivo.hdplayer.common;

import com.ralvivo.hdplayer.models.StreamInfo;

public class GlobalTempSpace {
    /**
     * The token starts as an empty string, the stream info as null and the count as zero.
     */
    private static String apiToken = "";
    private static StreamInfo streamInfo;
    private static int rewardAdsViewCount;

    public static String getApiToken() {
        return apiToken;
    }

    public static void setApiToken(String apiToken) {
        GlobalTempSpace.apiToken = apiToken;
    }

    public static StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public static void setStreamInfo(StreamInfo streamInfo) {
        GlobalTempSpace.streamInfo = streamInfo;
    }

    public static int getRewardAdsViewCount() {
        return rewardAdsViewCount;
    }

    public static void setRewardAdsViewCount(int rewardAdsViewCount) {
        GlobalTempSpace.rewardAdsViewCount = rewardAdsViewCount;
    }
}
