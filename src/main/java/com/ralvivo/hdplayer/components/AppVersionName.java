/*
 * A TextView that fills itself with the app's version name when it is constructed. Every
 * constructor calls the overridable setAppVersionName right after super. That method builds the
 * text from getAppVersionStr, which reads versionName through PackageManager. Subclasses change
 * only the format by overriding setAppVersionName.
 */
package com.ralvivo.hdplayer.components;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class AppVersionName extends AppCompatTextView {

    public AppVersionName(@NonNull Context context) throws Exception {
        super(context);
        setAppVersionName();
    }

    public AppVersionName(@NonNull Context context, @Nullable AttributeSet attrs) throws Exception {
        super(context, attrs);
        setAppVersionName();
    }

    public AppVersionName(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);
        setAppVersionName();
    }

    /**
     * Shows "v" followed by the version name. If no version is found, the text is just "v".
     */
    protected void setAppVersionName() throws Exception {
        this.setText("v" + getAppVersionStr());
    }

    /**
     * Returns an empty string as soon as the context, package manager, package name or version
     * name is missing. A failed package lookup throws instead, and that exception propagates out
     * of the constructor.
     */
    protected String getAppVersionStr() throws Exception {
        Context context = getContext();
        if (null == context)
            return "";
        PackageManager packageManager = context.getPackageManager();
        if (null == packageManager)
            return "";
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName))
            return "";
        // Flags of 0 ask for no extra package details; only versionName is read.
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        if (null != packageInfo && !TextUtils.isEmpty(packageInfo.versionName))
            return packageInfo.versionName;
        return "";
    }
}
