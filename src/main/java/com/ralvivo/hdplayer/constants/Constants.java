/*
 * Shared app values. None of the fields are final, so any code can reassign them at runtime.
 */
package com.ralvivo.hdplayer.constants;

public class Constants {
    public static String BASE_URL = "https://media-service.example";
    /**
     * Intent extra key under which the adapter passes the JSON StreamInfo to PlayerActivity.
     */
    public static String PLAYER_RECEIVE_EXTRA_DATA = "MovieDetails";
    public static String MARKET_OPEN_URL = "market://details?id=";
    public static String CH_PLAY_OPEN_URL = "https://play.google.com/store/apps/details?id=";

    public static String DEFAULT_EMAIL = "default.user@mail.example";

    public static String DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";

    public static int MINUTE_START_REWARDED_AD = 15;
}
