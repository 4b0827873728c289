package com.ralvivo.hdplayer;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ralvivo.hdplayer";
}
