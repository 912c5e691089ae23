/*
 * Attaches a watcher that strips from an EditText every character outside printable ASCII '!' to
 * '~', including spaces. The whole text is checked after each change, and the cursor moves to the
 * end whenever something was removed. A null EditText is ignored.
 */
package com.norridor.android.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.PatternSyntaxException;

public class EditTextFilter {

    public static void addInputFilter(final EditText editText) {
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {

                String removeWhitespace(String str) throws PatternSyntaxException {
                    String ret = "";
                    for (char ch : str.toCharArray()) {
                        // 32 为space键,值为127为DEL, 得到相关的ASCII characters表
                        if (ch > ' ' & ch <= '~') {
                            ret += ch;  // 不追加空格
                        }
                    }
                    return ret;
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Reads the whole current text rather than only the changed range, so pasted
                    // text is cleaned as well.
                    String text = editText.getText().toString();
                    String newString = removeWhitespace(text);
                    // The equality check ends the recursion: setText fires onTextChanged again,
                    // but the cleaned text then matches and nothing more is set.
                    if (!text.equals(newString)) {
                        editText.setText(newString);
                        editText.setSelection(newString.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

        }
    }

}
