package com.yy.bi.videoeditor.widget;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Refuses an edit that would leave text the pattern does not match as a whole.
 */
public class RegexInputFilter implements InputFilter {

    private final Pattern pattern;

    public RegexInputFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return pattern.matcher(result).matches() ? null : "";
    }
}
