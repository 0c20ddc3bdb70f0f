package com.zentazo.drawcast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.zentazo.drawcast.utils.Action;

public class CastPadActivity extends FragmentActivity {

    /**
     * Answers come back with this code; an answer with any other code is handed to super and
     * otherwise left alone.
     */
    private static final int PERMISSION_REQUEST = 1;

    /**
     * A runtime permission with the text that explains why it is needed, and what to do once it
     * is granted or refused.
     */
    public static class Permission {
        private final String mPermission;
        private final String mExplanation;
        private final Action mOnGranted;
        private final Action mOnDenied;

        public Permission(String permission, String explanation, Action onGranted, Action onDenied) {
            mPermission = permission;
            mExplanation = explanation;
            mOnGranted = onGranted;
            mOnDenied = onDenied;
        }
    }

    /**
     * The permission that was requested and whose answer has not come yet.
     */
    private Permission mPendingPermission;

    /**
     * Runs onGranted at once if the permission is held. Otherwise asks for it, first showing the
     * explanation where the system says a rationale is due, and the answer runs onGranted or
     * onDenied.
     */
    public void checkPermissions(final Permission permission) {
        if (checkSelfPermission(permission.mPermission) == PackageManager.PERMISSION_GRANTED) {
            permission.mOnGranted.call();
            return;
        }
        // Kept until the answer arrives. A second request before then replaces it, so only the
        // latest permission's actions run.
        mPendingPermission = permission;
        if (shouldShowRequestPermissionRationale(permission.mPermission)) {
            // Not cancelable, so the explanation can only end with OK, which always goes on to the
            // request.
            new AlertDialog.Builder(this)
                    .setMessage(permission.mExplanation)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{permission.mPermission}, PERMISSION_REQUEST);
                        }
                    })
                    .show();
        } else {
            requestPermissions(new String[]{permission.mPermission}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A second answer, or one that arrives with nothing pending, does nothing.
        if (requestCode != PERMISSION_REQUEST || mPendingPermission == null) return;
        Permission permission = mPendingPermission;
        // Cleared before the action runs, so an action that asks again keeps its new pending
        // permission.
        mPendingPermission = null;
        // Only the first result is read, and an empty result counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permission.mOnGranted.call();
        } else {
            permission.mOnDenied.call();
        }
    }
}
