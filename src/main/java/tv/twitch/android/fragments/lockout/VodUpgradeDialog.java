/*
 * VOD variant of the mandatory upgrade dialog, with its own frameless full-screen layout and
 * default text. While it is up on a phone, the activity is held in portrait, and the lock is
 * released when the view is destroyed. On each resume it checks whether the package in packageName
 * is installed and, if so, offers to open it through an alert whose yes button uses
 * LaunchNewAppListener. It reports UpgradeType.VOD, so showMandatoryUpgrade can tell it apart from
 * the base dialog.
 */
package tv.twitch.android.fragments.lockout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.twitch.android.viewer.R;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;

public class VodUpgradeDialog extends MandatoryUpgradeDialog {

    public VodUpgradeDialog() {

    }

    private boolean isNewAppInstalled(Context context) {
        boolean newAppInstalled = false;

        // A null name, or the name tv.twitch.android.viewer, counts as not installed without
        // asking the package manager.
        if (packageName != null && !packageName.equals("tv.twitch.android.viewer")) {

            PackageManager packageManager = context.getPackageManager();
            try {
                // Only whether the package exists matters. The returned info is discarded, and
                // NameNotFoundException means the package is not installed.
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                newAppInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                newAppInstalled = false;
            }
        }

        return newAppInstalled;
    }

    /**
     * Mirrors the base method with the VOD default text. It does not call super, so the base
     * default string is never set here.
     */
    @Override
    public void setUpgradeData(String packageName, String customText) {
        this.packageName = packageName;
        this.customText = customText;

        if (getActivity() != null && upgradeText != null) {
            if (this.customText != null) {
                upgradeText.setText(this.customText);
            } else {
                upgradeText.setText(getActivity().getString(R.string.require_upgrade_vod_text));
            }
        }
    }

    @Override
    public UpgradeType getUpgradeType() {
        return UpgradeType.VOD;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Restoring comes before customText is read below, so a recreated dialog keeps its saved
        // message.
        restoreState(savedInstanceState);

        View v = inflater.inflate(R.layout.vod_upgrade_dialog_fragment, container, false);

        TextView vodUpgradeHeader = ((TextView) v.findViewById(R.id.vod_upgrade_header));
        vodUpgradeHeader.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        upgradeText = ((TextView) v.findViewById(R.id.vod_upgrade_text));
        getAppButton = ((Button) v.findViewById(R.id.vod_upgrade_button));

        if (customText != null) {
            upgradeText.setText(customText);
        } else {
            upgradeText.setText(getString(R.string.require_upgrade_vod_text));
        }

        setupGetAppButton(getAppButton);

		/* If the device is a phone, lock the activity to portrait while the
		 * full-screen dialog is shown.
		 */
        if (DeviceDetector.getDeviceType(getActivity()) == DeviceType.Phone) {
            // USER_PORTRAIT needs API 18 (JELLY_BEAN_MR2) and allows either portrait direction.
            // Older versions fall back to fixed portrait.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        return v;
    }

    @Override
    public void onDestroyView() {
		/* If the device is a phone, hand orientation back to the user. */
        if (DeviceDetector.getDeviceType(getActivity()) == DeviceType.Phone) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // This undoes the lock set in onCreateView. FULL_USER also needs API 18, and older
                // versions use USER.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        // The check runs on every resume, so the prompt can appear again each time the fragment
        // resumes while the package is installed. The no button only closes the alert and leaves
        // the upgrade dialog up.
        if ( activity != null && isNewAppInstalled(activity) ) {
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(R.string.new_app_installed_header)
                    .setMessage(getString(R.string.new_app_installed))
                    .setPositiveButton(getString(R.string.yes_prompt), new LaunchNewAppListener(this))
                    .setNegativeButton(getString(R.string.no_prompt), null)
                    .show();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (getActivity() != null) {
            if (getDialog() != null && getDialog().getWindow() != null) {
                // Stretches the window to fill the screen. super is not called, so the fixed modal
                // size from the base onShow is never applied.
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // super sets STYLE_NO_TITLE, and STYLE_NO_FRAME replaces it here. The frameless style
        // takes effect only if the dialog is created after this call, which happens when the
        // committed transaction runs later.
        int backStackId = super.show(transaction, tag);
        setStyle(STYLE_NO_FRAME, 0);
        return backStackId;
    }
}
