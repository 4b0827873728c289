/*
 * Runs PlayerActivity under Robolectric with real ExoPlayer playback. Its tests cover a local mp4
 * served through MediaStoreStub, an HLS playlist from a local HTTP server, and a youtube stream
 * that must leave the activity at once. start builds the JSON intent the activity reads and moves
 * it to resumed. awaitReady polls the player while advancing the main looper until it reports
 * ready or about five seconds pass. Test media come from the classpath resources tiny.mp4 and
 * tiny.ts.
 */
package com.ralvivo.hdplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.media.MediaControlIntent;

import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.ralvivo.hdplayer.cast.ExoPlayerControlView;
import com.ralvivo.hdplayer.cast.ExoPlayerView;
import com.ralvivo.hdplayer.cast.MediaRouteButtonWhite;
import com.ralvivo.hdplayer.constants.Constants;
import com.ralvivo.hdplayer.models.StreamInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Robolectric clears the framework MediaRouter's statics after each test while androidx's
     * router, which wraps it, lives on; creating the service again restores them.
     */
    @Before
    public void restoreSystemMediaRouter() {
        RuntimeEnvironment.getApplication().getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    private ActivityController<PlayerActivity> start(String url, String extension) {
        // The url also serves as the name. The id, title and credit lists are left empty, and
        // PlayerActivity reads none of them.
        StreamInfo info = new StreamInfo("", url, "", extension, url, new ArrayList<>(), new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA, new Gson().toJson(info));
        // setup() runs create, start and resume, so onCreate has already built the player and
        // begun preparing.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static Player awaitReady(PlayerActivity activity) throws InterruptedException {
        Player player = ((ExoPlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        // ExoPlayer loads on its own threads, so a real sleep gives them time while idleFor runs
        // the main-looper callbacks that update the state. 500 rounds of 10 ms bound the wait.
        for (int i = 0; i < 500 && player.getPlaybackState() != Player.STATE_READY; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        return player;
    }

    private void copyResource(String name, File to) throws Exception {
        // The leading slash resolves from the classpath root. A missing resource gives a null
        // stream, which Files.copy rejects with an exception.
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void localVideoPlaysAndControlBarPausesAndCastButtonOpensChooser() throws Exception {
        // The only file in the folder, so its content URI id is 1.
        copyResource("tiny.mp4", folder.newFile("tiny.mp4"));
        MediaStoreStub.register(folder.getRoot());
        ActivityController<PlayerActivity> controller = start("content://media/external/video/media/1", "mp4");
        PlayerActivity activity = controller.get();
        Player player = awaitReady(activity);
        // The clip lasts about one second, and the 100 ms tolerance allows for rounding in the
        // container's timing.
        assertEquals(1000, player.getDuration(), 100);
        assertTrue(player.getPlayWhenReady());

        ExoPlayerControlView controlView = activity.findViewById(R.id.player_control_view);
        // Compared by identity: the control bar must drive the same player that the view shows.
        assertTrue(controlView.getPlayer() == player);
        // Pausing clears playWhenReady and leaves the loaded media in place.
        controlView.findViewById(R.id.exo_pause).performClick();
        assertFalse(player.getPlayWhenReady());

        MediaRouteButtonWhite castButton = activity.findViewById(R.id.player_media_route_button);
        // performClick returns true when a click handler ran; the chooser dialog appears once the
        // looper has run.
        assertTrue(castButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is expected to be the only fragment, at index 0.
        MediaRouteChooserDialogFragment chooser = (MediaRouteChooserDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(chooser.getRouteSelector().hasControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK));

        // Destroying runs onDestroy, whose release returns the player to the idle state.
        controller.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void m3u8UrlPlaysThroughHls() throws Exception {
        File segment = folder.newFile("seg.ts");
        copyResource("tiny.ts", segment);
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A path ending in .m3u8 gets a finished playlist with one one-second segment named
            // seg.ts, resolved against the playlist's folder. Every other path gets the segment
            // bytes.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".m3u8")
                    ? ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\nseg.ts\n#EXT-X-ENDLIST\n").getBytes()
                    : Files.readAllBytes(segment.toPath());
            // The length is sent up front because the whole body is already in memory.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/index.m3u8";
            Player player = awaitReady(start(url, "m3u8").get());
            assertEquals(1000, player.getDuration(), 100);
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running into later
            // tests.
            server.stop(0);
        }
    }

    @Test
    public void youtubeStreamIsHandedToViewIntent() {
        // No media is loaded for this extension, because the activity hands off before inflating
        // its layout.
        PlayerActivity activity = start("https://video.example/watch?v=abc", "youtube").get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("https://video.example/watch?v=abc"), next.getData());
        // isFinishing reports that finish() was called, even though the lifecycle has not moved
        // on.
        assertTrue(activity.isFinishing());
    }
}
