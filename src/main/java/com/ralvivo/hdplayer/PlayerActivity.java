/*
 * Builds one playback screen from an intent extra. onCreate decodes the stream description and
 * finishes at once when it is missing or has no url. Some streams are handed to another app.
 * Otherwise onCreate binds one ExoPlayer to both the video view and the control bar, picks a media
 * source by extension and starts playback. The player is created in onCreate and released in
 * onDestroy, so mPlayer is set only between those calls and only when onCreate got past its early
 * exits.
 */
package com.ralvivo.hdplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.gson.Gson;
import com.ralvivo.hdplayer.cast.ExoPlayerControlView;
import com.ralvivo.hdplayer.cast.ExoPlayerView;
import com.ralvivo.hdplayer.cast.MediaRouteButtonWhite;
import com.ralvivo.hdplayer.constants.Constants;
import com.ralvivo.hdplayer.models.StreamInfo;

/**
 * Plays the StreamInfo sent as JSON under Constants.PLAYER_RECEIVE_EXTRA_DATA: m3u8 as HLS,
 * anything else (mp4, local content URIs) as progressive media. A "youtube" stream is handed to
 * whatever app views its url.
 */
public class PlayerActivity extends AppCompatActivity {
    /**
     * Owned by this activity. It stays null when onCreate finishes early, which is why onDestroy
     * checks it before releasing.
     */
    private SimpleExoPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String streamInfoJson = getIntent().getStringExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA);
        // A missing or empty extra gives null here, and the next check then ends the activity the
        // same way as a stream with no url.
        StreamInfo streamInfo = TextUtils.isEmpty(streamInfoJson) ? null : new Gson().fromJson(streamInfoJson, StreamInfo.class);
        if (streamInfo == null || TextUtils.isEmpty(streamInfo.url)) {
            finish();
            return;
        }
        // The literal comes first, so a null extension is allowed and falls through to the
        // progressive branch below.
        if ("youtube".equals(streamInfo.extension)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(streamInfo.url)));
            finish();
            return;
        }
        setContentView(R.layout.activity_player);
        MediaRouteButtonWhite mediaRouteButton = findViewById(R.id.player_media_route_button);
        // Limits the cast button's route chooser to routes that offer remote playback, as
        // PlayerActivityTest checks on the opened chooser.
        mediaRouteButton.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build());

        mPlayer = new SimpleExoPlayer.Builder(this).build();
        ExoPlayerView playerView = findViewById(R.id.player_view);
        ExoPlayerControlView controlView = findViewById(R.id.player_control_view);
        // Both views hold the same player, so pausing from the control bar stops what the view
        // shows.
        playerView.setPlayer(mPlayer);
        controlView.setPlayer(mPlayer);

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this);
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(streamInfo.url));
        MediaSource mediaSource;
        // Only the exact lower-case m3u8 is played as HLS. For example "M3U8", "mp4" or null all
        // take the progressive branch.
        if ("m3u8".equals(streamInfo.extension)) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        mPlayer.setMediaSource(mediaSource);
        // With playWhenReady set before prepare, playback starts as soon as enough media is
        // buffered, with no later call needed.
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            // Frees the player's decoders and loaders, and clearing the field drops the activity's
            // reference to the released player.
            mPlayer.release();
            mPlayer = null;
        }
    }
}
