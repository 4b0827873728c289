/*
 * A cast button whose three-argument constructor wraps its context in AppCompat and MediaRouter
 * themes before the button is built. The one- and two-argument constructors pass the context
 * through unwrapped, so only the three-argument path gets those themes.
 */
package com.ralvivo.hdplayer.cast;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.mediarouter.app.MediaRouteButton;

import com.ralvivo.hdplayer.R;

public class MediaRouteButtonWhite extends MediaRouteButton {
    public MediaRouteButtonWhite(Context context) {
        super(context);
    }

    public MediaRouteButtonWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaRouteButtonWhite(Context context, AttributeSet attrs, int defStyle) {
        super(getThemedContext(context), attrs, defStyle);
    }

    /**
     * Static because it must run before super is called. The MediaRouter theme is layered on top
     * of AppCompat, so its values win wherever both themes define the same attribute.
     */
    private static Context getThemedContext(Context context) {
        Context contextThemeWrapper = new ContextThemeWrapper(context, R.style.Theme_AppCompat);
        return new ContextThemeWrapper(contextThemeWrapper, R.style.Theme_MediaRouter);
    }
}
