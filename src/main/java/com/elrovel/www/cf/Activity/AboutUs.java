/*
 * Shows the app's label and its installed versionName on an about screen whose back button closes
 * it.
 */
package com.elrovel.www.cf.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;

/**
 * 关于我们: 应用名称和版本号.
 */
public class AboutUs extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        BarTintManager.addbar(this);
        ((TextView) findViewById(R.id.app_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        // If the package lookup fails, the version view keeps its layout text and only a stack
        // trace is printed.
        try {
            ((TextView) findViewById(R.id.version)).setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the goback id finishes the activity; any other view passed in does nothing.
     */
    public void go(View view) {
        if (view.getId() == R.id.goback) {
            finish();
        }
    }
}
