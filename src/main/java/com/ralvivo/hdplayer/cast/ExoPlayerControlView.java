/*
 * Subclasses ExoPlayer's PlayerControlView and forwards each constructor unchanged to the matching
 * super constructor. It adds no behaviour of its own; it only gives layouts a control view class
 * inside this package.
 */
package com.ralvivo.hdplayer.cast;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerControlView;

public class ExoPlayerControlView extends PlayerControlView {

    public ExoPlayerControlView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public ExoPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public ExoPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * playbackAttrs is forwarded to super as a separate attribute set, apart from attrs.
     */
    public ExoPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr,
                                AttributeSet playbackAttrs) {
        super(context, attrs, defStyleAttr, playbackAttrs);
    }


}
