/*
 * Lists the device's local videos in a RecyclerView and starts PlayerActivity with a
 * Gson-serialised StreamInfo for any stream the user picks, types in or receives through the
 * launching intent. onCreate either runs setup directly or leaves it to the permission callback,
 * and init() must run before initAds() and before any list reload, because both use views it looks
 * up. Each onResume first forwards any stream carried by the current intent, then reloads the list
 * with the current filter. The search box, its collapse handler and swipe-to-refresh share mQuery
 * as the active filter and check mIsQuery before starting a reload. The navigation drawer offers
 * contact, open-by-URL, rate and share actions.
 */
package com.ralvivo.hdplayer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.ralvivo.hdplayer.adapters.ListVideoFromStorageAdapter;
import com.ralvivo.hdplayer.common.GlobalTempSpace;
import com.ralvivo.hdplayer.constants.Constants;
import com.ralvivo.hdplayer.models.Person;
import com.ralvivo.hdplayer.models.StreamInfo;
import com.ralvivo.hdplayer.models.Video;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private String mTAG = MainActivity.class.getCanonicalName();
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mListVideo;
    private Toolbar mToolbar;
    private ListVideoFromStorageAdapter mListVideoFromStorageAdapter;
    /**
     * Holds the result of the latest load and is replaced on every successful reload; a failed
     * reload leaves the previous list in place.
     */
    private List<Video> mVideosFromStorage;
    private int mRequestPermissionCode = 1;
    /**
     * The order matters: onRequestPermissionsResult checks grant results by index 0, 1 and 2
     * against this array.
     */
    private String[] mPermissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * The active filter, where empty means every video is shown. Swipe refresh and onResume reuse
     * it, so a search survives both.
     */
    private String mQuery = "";
    /**
     * Busy flag checked before a reload starts. Each caller's start and complete runnables set it
     * back to false.
     */
    private boolean mIsQuery = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Gates the rewarded ad load in initAds; a failed ad load sets it back to false.
     */
    private boolean mIsRewardedAdPlayed = false;

    private AlertDialog mAskBackToAppInfo;
    private RewardedAd mRewardedAd;
    private AdView mAdView;

    private final String FROM_NATIVE_MOVIE = "FROM_NATIVE_MOVIE";
    /**
     * Intent extra key that onResume reads as a YouTube link.
     */
    private final String YOUTUBE_URL = "YOUTUBE_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // When permissions are missing, checkPermission() has already issued the request, so setup
        // is left to the system callback.
        if (!checkPermission()) {
            return;
        }
        // Three PERMISSION_GRANTED results run init() and initAds() directly when everything is
        // already granted. Otherwise the system callback for the request made in
        // checkPermission() drives setup later.
        onRequestPermissionsResult(mRequestPermissionCode, mPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Returns true only when all three permissions are granted. Otherwise it issues the request as
     * a side effect and returns false, so callers must not request a second time.
     */
    private boolean checkPermission() {
        int resultINTERNET = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int resultREAD_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int resultWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (resultINTERNET == PackageManager.PERMISSION_GRANTED && resultREAD_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED && resultWRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            requestPermission();
            return false;
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, mPermissions, mRequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system can deliver empty arrays when a request is interrupted; with fewer than three
        // results setup is skipped for now.
        if (grantResults.length < 3)
            return;
        // Each denial calls checkPermission() again, which asks for all three permissions again,
        // while the system would still show its dialog for that permission. Once it would not
        // (don't ask again, or denied by the system), setup goes on with what was granted.
        if (!(grantResults[0] == PackageManager.PERMISSION_GRANTED) && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            checkPermission();
            return;
        }
        if (!(grantResults[1] == PackageManager.PERMISSION_GRANTED) && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
            checkPermission();
            return;
        }
        if (!(grantResults[2] == PackageManager.PERMISSION_GRANTED) && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])) {
            checkPermission();
            return;
        }
        // Reached when everything is granted, or when each denied permission can no longer be
        // asked for. init() comes first because initAds() loads the banner into the view that
        // init() finds.
        init();
        initAds();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mAdView stays null until init() has run, so the lifecycle calls here and below are
        // guarded.
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (!TextUtils.isEmpty(data.getString(Constants.PLAYER_RECEIVE_EXTRA_DATA))) {
            }
        }
        // A YouTube link becomes a StreamInfo with the link in two fields and "youtube" in a
        // third. The extra is removed before the player opens, so a later resume does not open the
        // player again.
        Intent intent = getIntent();
        if (intent != null) {
            String youtubeURL = intent.getStringExtra(YOUTUBE_URL);
            if (youtubeURL != null) {
                StreamInfo info = new StreamInfo("", youtubeURL, "", "youtube", youtubeURL, new ArrayList<Person>(), new ArrayList<Person>());
                getIntent().removeExtra(YOUTUBE_URL);
                openPlayerActivity(info);
            }
        }
        // A null argument makes openPlayerActivity forward any serialised stream carried in this
        // activity's intent under PLAYER_RECEIVE_EXTRA_DATA.
        openPlayerActivity(null);
        mIsQuery = true;
        // TextUtils.isEmpty is true for null as well, so a null filter becomes "" and any other
        // value is kept.
        mQuery = TextUtils.isEmpty(mQuery) ? "" : mQuery;
        // Reloads with the current filter on every resume, so files added while the activity was
        // away show up.
        initLoadAllLocalVideo(mQuery, () -> {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            mIsQuery = false;
        }, () -> {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            mIsQuery = false;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_toolbar_menu, menu);
        // The menu is read back from mToolbar, which init() assigned and initActionBar() made the
        // support action bar.
        MenuItem searchMenuItem = mToolbar.getMenu().findItem(R.id.main_toolbar_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.main_toolbar_search));
        searchView.setIconifiedByDefault(false);
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(Color.WHITE);
        ImageView searchMagIcon = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        // A zero-size layout hides the magnifier icon inside the always-expanded search field.
        searchMagIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close_white);
        // Filtering happens only on submit; onQueryTextChange returns false, so typing alone never
        // reloads the list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // While a reload is busy, returning false leaves the submit to SearchView's
                // default handling.
                if (mIsQuery)
                    return false;
                mIsQuery = true;
                // The assignment stores the submitted text so later refreshes and resumes keep
                // filtering by it.
                initLoadAllLocalVideo(mQuery = query, () -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    mIsQuery = false;
                }, () -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mIsQuery = false;
                });
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Returning false here keeps the action view expanded. Otherwise the filter is
                // cleared and the full list is reloaded.
                if (mIsQuery)
                    return false;
                mIsQuery = true;
                initLoadAllLocalVideo(mQuery = "", () -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    mIsQuery = false;
                }, () -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mIsQuery = false;
                });
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home button shows the menu icon set in initActionBar, so it opens the drawer instead
        // of navigating up.
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs synchronously on the calling thread: onStart, the MediaStore query, a new adapter,
     * onComplete, and only then attaching the adapter. If anything throws, the exception is logged
     * and onComplete still runs, so the spinner and mIsQuery are reset. The adapter from the
     * previous load stays attached.
     */
    private void initLoadAllLocalVideo(String query, Runnable onStart, Runnable onComplete) {
        try {
            onStart.run();
            mVideosFromStorage = getAllVideoFromStorage(query);
            // getAllVideoFromStorage always returns a list, so in practice the else branch covers
            // an empty result.
            if (mVideosFromStorage != null && mVideosFromStorage.size() > 0) {
                mListVideoFromStorageAdapter = new ListVideoFromStorageAdapter(this, mVideosFromStorage);
            } else {
                mListVideoFromStorageAdapter = new ListVideoFromStorageAdapter(this, new ArrayList<>());
            }
            onComplete.run();
            mListVideo.setAdapter(mListVideoFromStorageAdapter);
            // A fresh LinearLayoutManager is set on every reload, which resets the list's layout
            // state.
            mListVideo.setLayoutManager(new LinearLayoutManager(this));
        } catch (Exception e) {
            Log.e(mTAG, e.getMessage(), e);
            onComplete.run();
        }
    }

    /**
     * Returns an empty list unless storage is in the MEDIA_MOUNTED state. The query has no
     * selection, so every video row is read, sorted by display name ascending, and the filter is
     * applied in Java afterwards.
     */
    private List<Video> getAllVideoFromStorage(String query) throws Exception {
        List<Video> videos = new ArrayList<>();
        if (isExternalStorageAvailable()) {
            String[] projections = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.TITLE,
            };
            // try-with-resources closes the cursor even when a thumbnail load throws.
            try (Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projections, null, null, MediaStore.Video.Media.DISPLAY_NAME + " ASC")) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    String name = cursor.getString(nameColumn);
                    String title = cursor.getString(titleColumn);
                    int duration = cursor.getInt(durationColumn);
                    long size = cursor.getLong(sizeColumn);
                    // Case-insensitive substring match on the display name, e.g. query "Cat" keeps
                    // "my_cat.mp4" and drops "dog.mp4". Rows with a null name are skipped only
                    // while a filter is set.
                    if (!TextUtils.isEmpty(query)) {
                        if (name == null || !name.toLowerCase().contains(query.toLowerCase())) {
                            continue;
                        }
                    }
                    // Builds the per-item content URI from the row id; the player and the
                    // thumbnail loader both address the video this way.
                    Uri contentUri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    Bitmap bitmapVideoMiniThumb = null;
                    // Thumbnails are loaded only on API 29 and above; older versions get a null
                    // bitmap. loadThumbnail can throw IOException, which aborts the whole load and
                    // ends in initLoadAllLocalVideo's catch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Size widthHeightThumb = new Size(150, 120);
                        bitmapVideoMiniThumb = getApplicationContext().getContentResolver().loadThumbnail(contentUri, widthHeightThumb, null);
                    }
                    videos.add(new Video(contentUri, name, title, bitmapVideoMiniThumb, duration, size));
                }
            }
        }
        return videos;
    }

    private boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    /**
     * A read-only mount counts as unavailable here, so it yields an empty list.
     */
    private boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    /**
     * Looks up the views that reloads, the menu and the ads depend on; until this runs, those
     * fields are null.
     */
    private void init() {
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        // Swipe refresh reloads with the current filter and is ignored while a reload is busy.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (!mIsQuery) {
                mIsQuery = true;
                initLoadAllLocalVideo(mQuery, () -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    mIsQuery = false;
                }, () -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mIsQuery = false;
                });
            }
        });
        mDrawerLayout = findViewById(R.id.main_drawer);
        mListVideo = findViewById(R.id.list_video);
        mToolbar = findViewById(R.id.main_toolbar);
        mAdView = findViewById(R.id.adView);
        initActionBar();
        initLeftNavBar();
    }

    private void initLeftNavBar() {
        // The dialog is built once and reused on every open. Back cancels it, but a touch outside
        // does not.
        Dialog openVideoByUrlDialog = new Dialog(MainActivity.this);
        openVideoByUrlDialog.setCancelable(true);
        openVideoByUrlDialog.setCanceledOnTouchOutside(false);
        openVideoByUrlDialog.setContentView(R.layout.open_video_by_url_dialog);
        Window openVideoByUrlDialogWindow = openVideoByUrlDialog.getWindow();
        openVideoByUrlDialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        EditText openVideoByUrlEdt = openVideoByUrlDialog.findViewById(R.id.open_video_by_url_edt);
        Button openVideoByUrlCancelBtn = openVideoByUrlDialog.findViewById(R.id.open_video_by_url_cancel);
        Button openVideoByUrlResetBtn = openVideoByUrlDialog.findViewById(R.id.open_video_by_url_reset);
        Button openVideoByUrlOkBtn = openVideoByUrlDialog.findViewById(R.id.open_video_by_url_ok);
        openVideoByUrlCancelBtn.setOnClickListener((e) -> {
            imm.hideSoftInputFromWindow(openVideoByUrlEdt.getWindowToken(), 0);
            if (openVideoByUrlDialog.isShowing()) {
                openVideoByUrlDialog.cancel();
            }
        });
        openVideoByUrlResetBtn.setOnClickListener((e) -> {
            openVideoByUrlEdt.setText("");
        });
        // Accepts a URL only if it contains ".mp4" or ".m3u8" anywhere. ".m3u8" is checked first,
        // so "a.mp4?x.m3u8" is tagged m3u8.
        openVideoByUrlOkBtn.setOnClickListener((e) -> {
            imm.hideSoftInputFromWindow(openVideoByUrlEdt.getWindowToken(), 0);

            // The text is read only while the dialog is showing; otherwise url stays empty and the
            // invalid-URL toast is shown.
            String url = "";
            if (openVideoByUrlDialog.isShowing()) {
                url = openVideoByUrlEdt.getText() != null ? openVideoByUrlEdt.getText().toString() : "";
                openVideoByUrlDialog.cancel();
            }
            if (url.length() > 0 && (url.contains(".mp4") || url.contains(".m3u8"))) {
                StreamInfo streamInfo = new StreamInfo("", url, "", "", url, new ArrayList<>(), new ArrayList<>());
                if (url.contains(".m3u8")) {
                    streamInfo.extension = "m3u8";
                } else if (url.contains(".mp4")) {
                    streamInfo.extension = "mp4";
                } else {
                    Toast.makeText(this, getResources().getString(R.string.invalid_video_extension), Toast.LENGTH_SHORT).show();
                    return;
                }
                openPlayerActivity(streamInfo);
            } else {
                Toast.makeText(this, getResources().getString(R.string.invalid_video_url), Toast.LENGTH_SHORT).show();
            }
        });
        // Both the cancel and the dismiss paths hide the keyboard, since the dialog can close
        // through back, the buttons or show/cancel cycles.
        openVideoByUrlDialog.setOnCancelListener((e) -> {
            imm.hideSoftInputFromWindow(openVideoByUrlEdt.getWindowToken(), 0);
            if (openVideoByUrlDialog.isShowing()) {
                openVideoByUrlDialog.cancel();
            }
        });
        openVideoByUrlDialog.setOnDismissListener((e) -> {
            imm.hideSoftInputFromWindow(openVideoByUrlEdt.getWindowToken(), 0);
            if (openVideoByUrlDialog.isShowing()) {
                openVideoByUrlDialog.cancel();
            }
        });

        mNavigationView = findViewById(R.id.left_side_bar_nav);
        mNavigationView.setItemIconTintList(null);
        mNavigationView.setItemIconPadding(20);
        // Every item closes the drawer afterwards. Returning false means NavigationView does not
        // mark the tapped item as selected.
        mNavigationView.setNavigationItemSelectedListener((item) -> {
            switch (item.getItemId()) {
                case R.id.contact_us:
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        emailIntent.setType("text/plain");
                        // The recipient comes from the email string resource.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getBaseContext().getResources().getString(R.string.email)});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "BluePlayer");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        try {
                            emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
                            startActivity(emailIntent);
                        } catch (ActivityNotFoundException anfe) {
                            // No dedicated mail app: fall back to a chooser without the category
                            if (emailIntent.hasCategory(Intent.CATEGORY_APP_EMAIL)) {
                                emailIntent.removeCategory(Intent.CATEGORY_APP_EMAIL);
                            }
                            startActivity(Intent.createChooser(emailIntent, "Send Email"));
                        }
                    } catch (Exception e) {
                        Log.e(mTAG, e.getMessage(), e);
                    }
                    break;
                case R.id.open_video_by_url:
                    // Cancels any showing instance first, then shows the dialog, focuses the field
                    // and forces the soft keyboard open.
                    imm.hideSoftInputFromWindow(openVideoByUrlEdt.getWindowToken(), 0);
                    if (openVideoByUrlDialog.isShowing()) {
                        openVideoByUrlDialog.cancel();
                    }
                    openVideoByUrlDialog.show();
                    openVideoByUrlEdt.requestFocus();
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    break;
                case R.id.rate_us_5_stars:
                    try {
                        try {
                            // Tries the market URL first; if no app handles it, falls back to the
                            // second store URL. Both URLs end with the application id.
                            Intent openLinkMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MARKET_OPEN_URL + BuildConfig.APPLICATION_ID));
                            openLinkMarketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(openLinkMarketIntent);
                        } catch (ActivityNotFoundException anfe) {
                            Intent openLinkChPlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.CH_PLAY_OPEN_URL + BuildConfig.APPLICATION_ID));
                            openLinkChPlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(openLinkChPlayIntent);
                        }
                    } catch (Exception e) {
                        Log.e(mTAG, e.getMessage(), e);
                    }
                    break;
                case R.id.tell_to_your_friend:
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        // The share text embeds a store link built from
                        // BuildConfig.APPLICATION_ID.
                        String shareMessage =
                                "\nLet me recommend you this application\n\n" +
                                        "https://play.google.com/store/apps/details?id=" +
                                        BuildConfig.APPLICATION_ID + "\n\n";
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(sendIntent, "choose one"));
                    } catch (Exception e) {
                        Log.e(mTAG, e.getMessage(), e);
                    }
                    break;
            }
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return false;
        });
    }

    /**
     * The toolbar becomes the support action bar. Its home-as-up slot shows the menu icon that
     * onOptionsItemSelected maps to opening the drawer.
     */
    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_white));
        actionBar.setTitle(getString(R.string.app_name));
    }

    /**
     * MobileAds.initialize has an empty completion callback, and the ad loads below are issued
     * straight after it.
     */
    private void initAds() {
        MobileAds.initialize(this, initializationStatus -> {
        });
        // The rewarded ad is loaded only while GlobalTempSpace's view count is below the
        // rewardAdsViewCountAllow resource. The banner is loaded regardless.
        if (!mIsRewardedAdPlayed) {
            if (GlobalTempSpace.getRewardAdsViewCount() < getResources().getInteger(R.integer.rewardAdsViewCountAllow)) {
                mRewardedAd = new RewardedAd(this,
                        getResources().getString(R.string.rewarded_ads_id));
                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        if (mRewardedAd.isLoaded()) {
                        }
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(int errorCode) {
                        // On failure the flag is reset so a later initAds call may try the
                        // rewarded ad again.
                        mIsRewardedAdPlayed = false;
                    }
                };
                mRewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
            }
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new extras visible to onResume, which runs after this and reads
        // getIntent().
        setIntent(intent);
    }

    /**
     * With a non-null argument, serialises it and starts the player. With null, forwards a stream
     * found in this activity's own intent. In both branches the extra is removed from this
     * activity's intent before the start, so a later resume does not replay it.
     */
    private void openPlayerActivity(StreamInfo streamInfo) {
        if (streamInfo != null) {
            Intent playerActivity = new Intent(this, PlayerActivity.class);
            Gson gson = new Gson();
            String sendStreamInfo = gson.toJson(streamInfo);
            playerActivity.putExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA, sendStreamInfo);
            getIntent().removeExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA);
            startActivity(playerActivity);
        } else {
            Bundle dataReceived = getIntent().getExtras();
            if (dataReceived != null) {
                String streamInfoJson = dataReceived.getString(Constants.PLAYER_RECEIVE_EXTRA_DATA);
                if (!TextUtils.isEmpty(streamInfoJson)) {
                    Gson gson = new Gson();
                    streamInfo = gson.fromJson(streamInfoJson, StreamInfo.class);
                    // Forwards only when the JSON decodes to a StreamInfo with a non-empty url;
                    // anything else is ignored silently.
                    if (streamInfo != null && !TextUtils.isEmpty(streamInfo.url)) {
                        // Marks the decoded stream as received from an intent before it is
                        // serialised again for the player.
                        streamInfo.setFromMovieBoxHDApp(true);
                        Intent playerActivity = new Intent(this, PlayerActivity.class);
                        String sendStreamInfo = gson.toJson(streamInfo);
                        playerActivity.putExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA, sendStreamInfo);
                        getIntent().removeExtra(Constants.PLAYER_RECEIVE_EXTRA_DATA);
                        startActivity(playerActivity);
                    }
                }
            }
        }
    }
}
