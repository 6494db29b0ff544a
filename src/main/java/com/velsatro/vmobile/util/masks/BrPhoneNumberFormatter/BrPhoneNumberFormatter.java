package com.velsatro.vmobile.util.masks.BrPhoneNumberFormatter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Masks a Brazilian phone number while it is typed: area code in parentheses, then the number
 * split by a dash, "(11) 3456-7890" for 10 digits and "(11) 93456-7890" for 11. Anything that is
 * not a digit is dropped and digits beyond 11 are ignored.
 */
public class BrPhoneNumberFormatter implements TextWatcher {

    private static final int MAX_DIGITS = 11;

    private final WeakReference<EditText> editTextRef;
    private boolean formatting;

    public BrPhoneNumberFormatter(WeakReference<EditText> editTextRef) {
        this.editTextRef = editTextRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = format(s.toString());
        if (formatted.equals(s.toString())) {
            return;
        }
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        EditText editText = editTextRef.get();
        if (editText != null) {
            editText.setSelection(s.length());
        }
    }

    /**
     * The partial mask grows with the digits, so deleting a digit also drops the separator before
     * it: "(11) 3" less one digit is "(11".
     */
    static String format(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length() && digits.length() < MAX_DIGITS; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        int n = digits.length();
        if (n == 0) {
            return "";
        }
        if (n <= 2) {
            return "(" + digits;
        }
        String area = "(" + digits.substring(0, 2) + ") ";
        // 11 digits carry the mobile ninth digit, so the first group has five digits instead of four.
        int split = n == MAX_DIGITS ? 7 : 6;
        if (n <= split) {
            return area + digits.substring(2);
        }
        return area + digits.substring(2, split) + "-" + digits.substring(split);
    }
}
