/*
 * Plain data carrier whose public fields Gson reads and writes directly. The constructor fills the
 * descriptive fields, while the two boolean flags start false and are set only through their
 * setters, so the JSON sent carries whatever flags were set before sending.
 */
package com.ralvivo.hdplayer.models;

import java.util.List;

/**
 * What PlayerActivity plays. It travels between activities as Gson JSON under
 * Constants.PLAYER_RECEIVE_EXTRA_DATA.
 */
public class StreamInfo {
    public String id;
    public String url;
    public String title;
    /**
     * PlayerActivity compares this literally against "youtube" and "m3u8"; any other value plays
     * as progressive media.
     */
    public String extension;
    public String name;
    public List<Person> actors;
    public List<Person> directors;
    public boolean fromMovieBoxHDApp;
    public boolean localFile;

    public StreamInfo(String id, String url, String title, String extension, String name,
                      List<Person> actors, List<Person> directors) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.extension = extension;
        this.name = name;
        this.actors = actors;
        this.directors = directors;
    }

    public void setFromMovieBoxHDApp(boolean fromMovieBoxHDApp) {
        this.fromMovieBoxHDApp = fromMovieBoxHDApp;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }
}
