/*
 * Drives MainActivity under Robolectric against a temporary folder served by MediaStoreStub. It
 * checks the permission flow, the video list with its search and refresh, row taps, the drawer
 * actions, intents arriving from other apps and ad loading. setUp mounts storage, registers the
 * provider and creates three files whose creation order differs from their name order. launch
 * grants permissions, builds the activity and drains the main looper before any assertion. titles
 * lays the list out by hand, and startedStream decodes the StreamInfo sent to PlayerActivity.
 */
package com.ralvivo.hdplayer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.ralvivo.hdplayer.common.GlobalTempSpace;
import com.ralvivo.hdplayer.adapters.ListVideoFromStorageAdapter;
import com.ralvivo.hdplayer.constants.Constants;
import com.ralvivo.hdplayer.models.StreamInfo;
import com.ralvivo.hdplayer.models.Video;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Order matters: the permission test compares the requested array to this one position by
     * position, and its result arrays index into it.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Set before any activity is built, so it holds for every launch in every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered on each test's fresh folder. Files added later in a test are still seen,
        // because the provider lists the folder on every call.
        MediaStoreStub.register(folder.getRoot());
        video("b clip.mp4");
        video("A Movie.mp4");
        video("c cartoon.mkv");
    }

    /**
     * The stand-in numbers files in modification order, so ids follow creation here and the name
     * order the app asks for differs from it.
     */
    private void video(String name) throws Exception {
        File file = folder.newFile(name);
        // Each file is stamped one second after the previous one: a minute ago plus one second per
        // file now present. The setUp files get 59, 58 and 57 seconds ago, so MediaStoreStub ids
        // 1, 2 and 3 go to "b clip", "A Movie" and "c cartoon". Whole-second steps keep that order
        // where file times are stored in seconds.
        file.setLastModified(System.currentTimeMillis() - 60000 + folder.getRoot().list().length * 1000);
    }

    private static MainActivity launch(Intent intent) {
        // Granted before the activity is built, unlike the permission test, which starts without
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work the activity posted to the main looper during setup, so assertions see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> titles(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list_video);
        // RecyclerView creates row views only while laying out, so the list is measured and laid
        // out by hand at 480 by 800 pixels before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children are read in layout order, top row first, which matches adapter position for
            // these short lists.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return titles;
    }

    private static StreamInfo startedStream(Activity activity) {
        // Takes the next started intent from the shadow's queue, so repeated calls walk through
        // the starts in order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        return new Gson().fromJson(next.getStringExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA), StreamInfo.class);
    }

    private static void drawerItem(Activity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.left_side_bar_nav);
        // Runs the menu item's action as a tap would, without the drawer having to be open.
        nav.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void deniedPermissionsAreAskedAgainAndGrantingSetsUpTheScreen() {
        // Built without granted permissions, so setup is expected to request them and leave the
        // list without an adapter.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertNull(((RecyclerView) activity.findViewById(R.id.list_video)).getAdapter());

        // A rationale is due for the denied storage permission, so the result below, with the
        // second of three denied, is expected to bring a new request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // The codes 0 and -1 are PackageManager's granted and denied values.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, -1, 0});
        // Compared by reference: a different request object shows that another request was made.
        assertTrue(request != shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0, 0});
        controller.pause().resume();
        assertNotNull(activity.getSupportActionBar());
        // Titles are the file names without their extension, in name order rather than the id
        // order b, A, c from setUp.
        assertEquals(List.of("A Movie", "b clip", "c cartoon"), titles(activity));

        // Denied for good (don't ask again, or by the system): no dialog comes, so setup goes on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        // A fresh activity with the permissions denied makes its own first request, which is read
        // back on the next line.
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        request = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, -1, -1});
        // The same request object remains afterwards, so no further request was made.
        assertTrue(request == shadowOf(refused).getLastRequestedPermission());
        assertNotNull(refused.getSupportActionBar());
    }

    @Test
    public void listShowsTitlesInNameOrderWithThumbnails() {
        MainActivity activity = launch(null);
        assertEquals(List.of("A Movie", "b clip", "c cartoon"), titles(activity));
        RecyclerView list = activity.findViewById(R.id.list_video);
        // The first row's image comes from the image answer of MediaStoreStub's
        // openTypedAssetFile.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imageView)).getDrawable());

        // A hand-built adapter over two videos, one with a bitmap and one without, is bound into
        // one holder in turn.
        ListVideoFromStorageAdapter adapter = new ListVideoFromStorageAdapter(activity, List.of(
                new Video(Uri.parse("content://media/external/video/media/8"), "x.mp4", "x", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, 0),
                new Video(Uri.parse("content://media/external/video/media/9"), "y.mp4", "y", null, 0, 0)));
        ListVideoFromStorageAdapter.ListVideoFromStorageViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // The holder was last bound to the video with a null thumb, so the image left from the
        // first bind must have been cleared.
        assertNull(row.videoThumb.getDrawable());
    }

    @Test
    public void emptyFolderGivesEmptyList() {
        // Empties the folder, so the provider's query returns no rows, yet the adapter must still
        // exist and report zero items.
        for (File file : folder.getRoot().listFiles()) {
            file.delete();
        }
        MainActivity activity = launch(null);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list_video)).getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersByNameAndCollapsingRestoresAll() {
        MainActivity activity = launch(null);
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        android.view.MenuItem search = toolbar.getMenu().findItem(R.id.main_toolbar_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("MOV", true);
        // Case is ignored: the upper-case query "MOV" still finds "A Movie" and nothing else.
        assertEquals(List.of("A Movie"), titles(activity));
        search.collapseActionView();
        // Collapsing the search view brings back the full list in its original order.
        assertEquals(List.of("A Movie", "b clip", "c cartoon"), titles(activity));
    }

    @Test
    public void refreshReloadsWithTheCurrentQuery() throws Exception {
        MainActivity activity = launch(null);
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        android.view.MenuItem search = toolbar.getMenu().findItem(R.id.main_toolbar_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("c", true);
        // "c" matches "b clip" and "c cartoon" but not "A Movie".
        assertEquals(List.of("b clip", "c cartoon"), titles(activity));
        // Added after launch. Only "d comedy" contains a c, so after the refresh it joins the
        // filtered list and "e drama" stays hidden.
        video("d comedy.mp4");
        video("e drama.mp4");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_to_refresh);
        // The stored refresh listener is read by reflection and called directly, which mimics a
        // swipe. This ties the test to that private field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(List.of("b clip", "c cartoon", "d comedy"), titles(activity));
        // The spinner is expected to be turned off once the reload has finished.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void tappingARowOpensThePlayerOrRejectsTheExtension() throws Exception {
        // A fourth file with an upper-case extension, stamped newest, so it gets id 4 and sorts
        // last by name.
        video("d show.MP4");
        MainActivity activity = launch(null);
        RecyclerView list = activity.findViewById(R.id.list_video);
        // Called only to lay out the list, so that rows exist to be clicked.
        titles(activity);
        list.getChildAt(0).performClick();
        StreamInfo info = startedStream(activity);
        // Row 0 is "A Movie", the second file created in setUp, hence id 2 in the content URI.
        assertEquals("content://media/external/video/media/2", info.url);
        assertEquals("mp4", info.extension);
        assertTrue(info.localFile);
        // Row 3 is "d show.MP4", and its extension is expected in lower case.
        list.getChildAt(3).performClick();
        assertEquals("mp4", startedStream(activity).extension);

        // Row 2 is "c cartoon.mkv", whose extension is expected to be refused with a toast and no
        // start.
        list.getChildAt(2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.invalid_video_extension), ShadowToast.getTextOfLatestToast());

        // A video with a null display name has no extension to check, and the test expects a
        // refusal toast here too rather than a start.
        ListVideoFromStorageAdapter adapter = new ListVideoFromStorageAdapter(activity, List.of(
                new Video(Uri.parse("content://media/external/video/media/9"), null, "untitled", null, 0, 0)));
        ListVideoFromStorageAdapter.ListVideoFromStorageViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        row.videoItem.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Two toasts in all: the one for the mkv row and the one for the nameless video.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void homeButtonOpensDrawerWithVersionHeader() {
        MainActivity activity = launch(null);
        // Fires the toolbar's home button through the shadow's menu click.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // The drawer opens by animation, and DrawerLayout advances it from computeScroll, which
        // runs during draw. Time is therefore moved on in 20 ms steps and a frame is drawn after
        // each step: 50 frames, or one second in all.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.draw(canvas);
        }
        assertTrue(((DrawerLayout) activity.findViewById(R.id.main_drawer)).isDrawerOpen(GravityCompat.START));
        NavigationView nav = activity.findViewById(R.id.left_side_bar_nav);
        // The drawer header is expected to be a single TextView holding the version label, a colon
        // and the version name.
        assertEquals(activity.getString(R.string.left_nav_app_version) + ": 1.0",
                ((TextView) nav.getHeaderView(0)).getText().toString());
    }

    @Test
    public void openByUrlDialogValidatesResetsAndOpensThePlayer() {
        MainActivity activity = launch(null);
        drawerItem(activity, R.id.open_video_by_url);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText url = dialog.findViewById(R.id.open_video_by_url_edt);
        // Pressing OK with an empty field is expected to show the invalid-url toast and start
        // nothing.
        dialog.findViewById(R.id.open_video_by_url_ok).performClick();
        assertEquals(activity.getString(R.string.invalid_video_url), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The earlier dialog and field references are reused below, so reopening the item is
        // expected to show the same dialog again.
        drawerItem(activity, R.id.open_video_by_url);
        url.setText("https://cdn.example/live/index.m3u8");
        // Reset is expected to empty the field, and cancel then dismisses the dialog.
        dialog.findViewById(R.id.open_video_by_url_reset).performClick();
        assertEquals("", url.getText().toString());
        dialog.findViewById(R.id.open_video_by_url_cancel).performClick();
        assertFalse(dialog.isShowing());

        drawerItem(activity, R.id.open_video_by_url);
        url.setText("https://cdn.example/live/index.m3u8");
        dialog.findViewById(R.id.open_video_by_url_ok).performClick();
        StreamInfo info = startedStream(activity);
        assertEquals("https://cdn.example/live/index.m3u8", info.url);
        // The m3u8 ending of the url is expected to set the stream's extension.
        assertEquals("m3u8", info.extension);
    }

    @Test
    public void contactRateAndShareStartTheirIntents() {
        MainActivity activity = launch(null);
        drawerItem(activity, R.id.contact_us);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The email intent must carry the app-email category and exactly one recipient, the
        // address in R.string.email.
        assertTrue(email.hasCategory(Intent.CATEGORY_APP_EMAIL));
        assertArrayEquals(new String[]{activity.getString(R.string.email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        drawerItem(activity, R.id.rate_us_5_stars);
        // Rating is expected to open the store details page for BuildConfig.APPLICATION_ID.
        assertEquals("market://details?id=com.ralvivo.hdplayer", shadowOf(activity).getNextStartedActivity().getDataString());

        drawerItem(activity, R.id.tell_to_your_friend);
        // Sharing is wrapped in a chooser; the actual send intent travels as its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.ralvivo.hdplayer"));
    }

    @Test
    public void contactAndRateFallBackWhenNoAppHandlesTheirIntent() {
        MainActivity activity = launch(null);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no registered activity resolves. That makes the app's fallbacks observable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "android";
        handler.activityInfo.name = "Handler";
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // Only a chooser and the view intent built from Constants.CH_PLAY_OPEN_URL can resolve, so
        // the plain email intent and the market-scheme rate intent cannot.
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), handler);
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.CH_PLAY_OPEN_URL + BuildConfig.APPLICATION_ID)), handler);
        drawerItem(activity, R.id.contact_us);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // With no email app to resolve, contact is expected to fall back to a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        drawerItem(activity, R.id.rate_us_5_stars);
        // Rating is expected to fall back from the store app link to the store's web page.
        assertEquals("https://play.google.com/store/apps/details?id=com.ralvivo.hdplayer", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void intentsFromOtherAppsOpenThePlayerOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("YOUTUBE_URL", "https://video.example/watch?v=abc"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity activity = controller.setup().get();
        StreamInfo info = startedStream(activity);
        assertEquals("youtube", info.extension);
        assertEquals("https://video.example/watch?v=abc", info.url);
        // A further resume must start nothing, so the incoming intent is acted on only once.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());

        StreamInfo sent = new StreamInfo("", "https://cdn.example/movie.mp4", "", "mp4", "movie", new ArrayList<>(), new ArrayList<>());
        // newIntent hands a second intent to the running activity, carrying JSON in the same form
        // PlayerActivity reads.
        controller.pause().newIntent(new Intent().putExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA, new Gson().toJson(sent))).resume();
        info = startedStream(activity);
        assertEquals("https://cdn.example/movie.mp4", info.url);
        // The forwarded stream has the source flag set, although the sent one did not.
        assertTrue(info.fromMovieBoxHDApp);
        // The extra is expected to be removed from the activity's intent, so a later resume has
        // nothing left to forward.
        assertNull(activity.getIntent().getStringExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA));

        // With an empty url the stream is expected to be ignored, and nothing is started.
        sent.url = "";
        controller.pause().newIntent(new Intent().putExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA, new Gson().toJson(sent))).resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bannerIsRequestedAndRewardedAdOnlyBelowTheAllowedViewCount() throws Exception {
        // Read by reflection to see whether a rewarded ad was set up on launch.
        Field rewardedAd = MainActivity.class.getDeclaredField("mRewardedAd");
        rewardedAd.setAccessible(true);
        // The view count is static state that outlives a launch, so it is set before each one. At
        // the allowed limit, no rewarded ad is expected, but the banner still loads.
        GlobalTempSpace.setRewardAdsViewCount(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.rewardAdsViewCountAllow));
        MainActivity activity = launch(null);
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
        assertNull(rewardedAd.get(activity));

        // Below the limit, a fresh launch is expected to set the rewarded-ad field.
        GlobalTempSpace.setRewardAdsViewCount(0);
        assertNotNull(rewardedAd.get(launch(null)));
    }
}
