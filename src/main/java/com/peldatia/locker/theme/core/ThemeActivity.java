package com.peldatia.locker.theme.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The theme app's launcher activity: it only shows ApplyThemeDialog, which finishes it.
 */
public class ThemeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ApplyThemeDialog().show(getSupportFragmentManager(), ApplyThemeDialog.class.getSimpleName());
    }
}
