/*
 * Shows or hides the soft keyboard through InputMethodManager, either for whatever view has focus
 * in an activity or for a given EditText. A null activity, context or EditText makes each method
 * do nothing.
 */
package net.melvono.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // The window token of the focused view is what identifies the window, so nothing
            // happens when no view has focus or the view is not attached to a window.
            View currentFocusView = activity.getCurrentFocus();
            if (currentFocusView != null) {
                IBinder iBinder = currentFocusView.getWindowToken();
                if (iBinder != null) {
                    // The application context is used to look up the service, so the activity
                    // itself is not held by the call.
                    InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(iBinder, 0);

                }
            }
        }
    }

    public static void showKeyboard(Context context, EditText mEtContent) {
        if (context != null && mEtContent != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 passes no extra show options.
            imm.showSoftInput(mEtContent, 0);
        }
    }

    public static void hideKeyboard(Context context, EditText mEtContent) {
        if (context != null && mEtContent != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only the EditText's window token is passed, so the keyboard is hidden for that whole
            // window whether or not the EditText has focus.
            imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);

        }
    }
}
