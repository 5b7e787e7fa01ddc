/*
 * requestPermissions hands its arguments to a new fragment without a view and adds it to the
 * activity; the fragment does the rest in onCreate and onRequestPermissionsResult. It splits the
 * map's permissions into already granted and missing, may explain them in a dialog, and asks the
 * system. Then it retries, explains the final denial or finishes. Finishing removes the fragment
 * and reports the granted, denied and never-again lists to the callback once.
 */
package com.wellevia.global.core.moudle.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.wellevia.global.base.commom.ResourceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions through a fragment without a view, which hears the system's answer.
 */
public class PermissionHelper {

    private static final String TAG = "global_permission_request";
    private static final int REQUEST_CODE = 0x51;

    public interface PermissionCallback {
        /**
         * deniedAndNotRetry: the denied permissions the system will not ask for again.
         */
        void onPermissionResult(List<String> granted, List<String> denied, List<String> deniedAndNotRetry);
    }

    /**
     * With showTips, texts[0] and each missing permission's rationale are shown before the request;
     * after a denial texts[1] offers to ask again, or texts[2] says the permission stays denied.
     */
    public static void requestPermissions(Activity activity, boolean showTips, String[] texts,
                                          LinkedHashMap<String, String> permissions, PermissionCallback callback) {
        // The fields are set before the commit, so they are in place when the fragment's onCreate
        // runs.
        RequestFragment fragment = new RequestFragment();
        fragment.mShowTips = showTips;
        fragment.mTexts = texts;
        fragment.mPermissions = permissions;
        fragment.mCallback = callback;
        // commitAllowingStateLoss lets the request start even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * Public for the framework, which creates fragments by reflection.
     */
    public static class RequestFragment extends Fragment {
        private boolean mShowTips;
        private String[] mTexts;
        private LinkedHashMap<String, String> mPermissions;
        private PermissionCallback mCallback;
        /**
         * Grows across retries: permissions granted before the request and in each round are added
         * here.
         */
        private final List<String> mGranted = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            List<String> missing = new ArrayList<>();
            // texts[0] starts the tip and each missing permission's map value goes on its own line
            // in map order, e.g. "Needed:" and a camera reason give "Needed:\n" followed by that
            // reason.
            StringBuilder tips = new StringBuilder(mTexts[0]);
            for (Map.Entry<String, String> permission : mPermissions.entrySet()) {
                if (isGranted(permission.getKey())) {
                    mGranted.add(permission.getKey());
                } else {
                    missing.add(permission.getKey());
                    tips.append('\n').append(permission.getValue());
                }
            }
            // Nothing is missing, so the result is reported at once with empty denied lists, no
            // dialog and no system prompt.
            if (missing.isEmpty()) {
                finish(new ArrayList<>(), new ArrayList<>());
            } else if (mShowTips) {
                showDialog(tips.toString(), "global_lib_ok", () -> request(missing), null);
            } else {
                request(missing);
            }
        }

        private boolean isGranted(String permission) {
            // Before Android 6.0 permissions are granted at install, so every one counts as
            // granted.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        private void request(List<String> permissions) {
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            final List<String> denied = new ArrayList<>();
            final List<String> deniedAndNotRetry = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mGranted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // After a denial, a false rationale flag means the system will not show its
                    // prompt again, so the permission is listed as deniedAndNotRetry.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedAndNotRetry.add(permissions[i]);
                    }
                }
            }
            // Worked case with tips: camera granted and storage denied but still askable leads to
            // the retry dialog, which asks only for storage; if storage is also never-again, the
            // texts[2] dialog just finishes. Without tips, or with no denial, the result is
            // reported directly.
            if (denied.isEmpty() || !mShowTips) {
                finish(denied, deniedAndNotRetry);
            } else if (deniedAndNotRetry.isEmpty()) {
                showDialog(mTexts[1], "global_lib_retry", () -> request(denied), () -> finish(denied, deniedAndNotRetry));
            } else {
                showDialog(mTexts[2], "global_lib_ok", () -> finish(denied, deniedAndNotRetry), null);
            }
        }

        /**
         * onCancel null: the dialog has only the positive button.
         */
        private void showDialog(String message, String positiveName, Runnable onPositive, Runnable onCancel) {
            // The dialog cannot be cancelled, so the player must pick a button, and one of the
            // runnables always runs.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(ResourceUtil.getString(getActivity(), positiveName), (dialog, which) -> onPositive.run());
            if (onCancel != null) {
                builder.setNegativeButton(ResourceUtil.getString(getActivity(), "global_lib_confirm_cancel"),
                        (dialog, which) -> onCancel.run());
            }
            builder.show();
        }

        private void finish(List<String> denied, List<String> deniedAndNotRetry) {
            // Removes the fragment before calling back; mGranted is passed as it stands, so it
            // includes permissions granted in every round.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            mCallback.onPermissionResult(mGranted, denied, deniedAndNotRetry);
        }
    }
}
