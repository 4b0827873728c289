/*
 * Immutable holder for one listed video, filled once by the constructor and read through getters,
 * with no setters.
 */
package com.ralvivo.hdplayer.models;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One video found in the device's MediaStore.
 */
public class Video {
    private Uri uri;
    private String name;
    private String title;
    /**
     * May be null. MainActivityTest expects a row bound to such a video to show no image.
     */
    private Bitmap thumb;
    private int duration;
    private long size;

    public Video(Uri uri, String name, String title, Bitmap thumb, int duration, long size) {
        this.uri = uri;
        this.name = name;
        this.title = title;
        this.thumb = thumb;
        this.duration = duration;
        this.size = size;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getThumb() {
        return thumb;
    }
}
