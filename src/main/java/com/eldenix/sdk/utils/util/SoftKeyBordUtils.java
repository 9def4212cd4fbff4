/*
 * Hides the soft keyboard through InputMethodManager, using the field's window token. If the
 * service is unavailable, nothing happens.
 */
package com.eldenix.sdk.utils.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyBordUtils {

    /**
     * Hides the soft keyboard shown for the given field.
     */
    public static void closeKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 sets no extra hide conditions.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
