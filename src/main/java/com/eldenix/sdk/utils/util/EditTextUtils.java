/*
 * Lets a caller run a no-argument Callback whenever an EditText's text changes.
 * addInputTextWatcher attaches a TextWatcher that fires the callback from afterTextChanged, and
 * its before and on-change hooks do nothing.
 */
package com.eldenix.sdk.utils.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextUtils {

    /**
     * Calls callback after every change of the field's text.
     */
    public static void addInputTextWatcher(EditText editText, final Callback callback) {
        // Each call adds another watcher, so calling twice on the same field makes the callback
        // run twice per edit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null callback is accepted: the watcher is still attached but does nothing.
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }

    public interface Callback {
        void callback();
    }
}
