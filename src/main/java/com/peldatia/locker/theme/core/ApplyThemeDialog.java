/*
 * Shows an undimmed dialog with the hosting app's label and icon. On confirm, it launches an
 * activity in the locker package with an extra holding this package's name. Both buttons and the
 * back key also finish the hosting activity, so the dialog is that activity's whole visible flow.
 * onCreateDialog registers this fragment as the click listener for both buttons, and onClick tells
 * them apart by reference against the stored fields.
 */
package com.peldatia.locker.theme.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ApplyThemeDialog extends DialogFragment implements View.OnClickListener {
    private static final String LOCKER_URI_SCHEME = "dodollocker://";
    public static final String PACKAGE_LOCKER = "com.peldatia.locker";
    /**
     * The receiving activity has to read the extra under this same key to learn which package sent
     * it.
     */
    private static final String KEY_APPLY_THEME_PACKAGE = "theme.package.name";

    /**
     * Kept as fields so that onClick can match the clicked view by reference.
     */
    private Button positiveButton;
    private Button negativeButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialog);
        // Removes the dimming that dialogs put behind their window by default.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touching outside does nothing, so the dialog closes only through paths that also finish
        // the activity.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog, finishes the host and consumes the event; other keys
                // return false and keep their default handling.
                switch(keyCode){
                    case KeyEvent.KEYCODE_BACK:
                        dismiss();
                        getActivity().finish();
                        return true;
                }
                return false;
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the view becomes the dialog's entire content at
        // setContentView.
        View theme_dialog = inflater.inflate(R.layout.alert_dialog, null);

        positiveButton = theme_dialog.findViewById(R.id.dialog_positive_button);
        positiveButton.setOnClickListener(this);

        negativeButton = theme_dialog.findViewById(R.id.dialog_negative_button);
        negativeButton.setOnClickListener(this);

        // The label and icon come from the hosting app's own ApplicationInfo, so the dialog shows
        // whichever app embeds this fragment.
        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();

        TextView titleTextView = theme_dialog.findViewById(R.id.theme_title);
        titleTextView.setText(applicationInfo.loadLabel(getActivity().getPackageManager()));

        ImageView iconImageView = theme_dialog.findViewById(R.id.theme_icon_launcher);
        iconImageView.setImageDrawable(applicationInfo.loadIcon(getActivity().getPackageManager()));

        dialog.setContentView(theme_dialog);

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog does not outlive a pause; the state-loss variant does not throw if the host's
        // state has already been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v == positiveButton) {
            Intent intent = new Intent(Intent.ACTION_MAIN,
                    Uri.parse(LOCKER_URI_SCHEME));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Restricts intent resolution to activities inside that one package.
            intent.setPackage(PACKAGE_LOCKER);
            // With CLEAR_TOP and SINGLE_TOP, an existing instance at the top gets the intent
            // through onNewIntent instead of being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(KEY_APPLY_THEME_PACKAGE, getActivity().getPackageName());
            startActivity(intent);
            // Finishing the host means going back does not return to this dialog.
            getActivity().finish();
        } else if (v == negativeButton) {
            dismiss();
            getActivity().finish();
        }
    }

}
