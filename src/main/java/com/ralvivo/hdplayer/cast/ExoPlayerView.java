package com.ralvivo.hdplayer.cast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ui.PlayerView;
import com.ralvivo.hdplayer.R;

/**
 * A {@link PlayerView} that applies the app's drawable to its buffering indicator.
 */
public class ExoPlayerView extends PlayerView {
    /**
     * Creates a new instance.
     *
     * @param context A {@link Context}.
     */
    public ExoPlayerView(Context context) {
        super(context);
        setBufferedColor();
    }
    /**
     * Creates a new instance.
     *
     * @param context A {@link Context}.
     * @param attrs An attribute set.
     */
    @SuppressWarnings("unused")
    public ExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBufferedColor();
    }

    /**
     * Creates a new instance.
     *
     * @param context A {@link Context}.
     * @param attrs An attribute set.
     * @param defStyleAttr The default style to apply to this view. If 0, no style will be applied
     *     beyond what is included in the theme. This may either be an attribute resource, whose
     *     value
     *     will be retrieved from the current theme, or an explicit style resource.
     */
    @SuppressWarnings("unused")
    public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBufferedColor();
    }

    /**
     * Every constructor calls this after super, because the exo_buffering child exists only once
     * the superclass has inflated its layout. A layout without that id makes findViewById return
     * null, and the next call throws.
     */
    private void setBufferedColor(){
        ProgressBar progressBar = findViewById(R.id.exo_buffering);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.exo_player_circular_progress_bar_color));
    }
}
