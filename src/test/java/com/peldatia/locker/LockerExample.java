package com.peldatia.locker;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.TextView;

import com.peldatia.locker.theme.core.ApplyThemeDialog;
import com.peldatia.locker.theme.core.R;
import com.peldatia.locker.theme.core.ThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: starts the theme app as Android does and prints what it shows. Run it with
 * mvn -B test -Dtest=LockerExample
 */
@RunWith(RobolectricTestRunner.class)
public class LockerExample {

    @Test
    public void startThemeApp() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ApplyThemeDialog.class.getSimpleName())).getDialog();

        System.out.println("Apply dialog: " + ((TextView) dialog.findViewById(R.id.theme_title)).getText()
                + " [" + ((Button) dialog.findViewById(R.id.dialog_negative_button)).getText() + "]"
                + " [" + ((Button) dialog.findViewById(R.id.dialog_positive_button)).getText() + "]");
    }
}
