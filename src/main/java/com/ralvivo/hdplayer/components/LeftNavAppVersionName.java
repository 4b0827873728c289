/*
 * Reuses AppVersionName's version lookup but writes a localized label, a colon and a space, then
 * the version, as the text. If no version is found, the label ends in ": " with nothing after it.
 */
package com.ralvivo.hdplayer.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvivo.hdplayer.R;

public class LeftNavAppVersionName extends AppVersionName {
    public LeftNavAppVersionName(@NonNull Context context) throws Exception {
        super(context);
    }

    public LeftNavAppVersionName(@NonNull Context context, @Nullable AttributeSet attrs) throws Exception {
        super(context, attrs);
    }

    public LeftNavAppVersionName(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the superclass constructor, so it must use only resources and inherited methods,
     * not fields of this class.
     */
    @Override
    protected void setAppVersionName() throws Exception {
        this.setText(getResources().getString(R.string.left_nav_app_version) + ": " + getAppVersionStr());
    }
}
