package com.duowan.bi.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.dralavo.commonutil.util.Method;

/**
 * Texts made of coloured (or linked) parts.
 */
public class SpanUtils {

    /**
     * A part of a text in a colour (ARGB), or carrying a span of its own (a link) instead.
     */
    public static class ColorText {
        public final CharSequence text;
        public final int color;
        public final Object span;

        public ColorText(CharSequence text, int color) {
            this.text = text;
            this.color = color;
            this.span = null;
        }

        public ColorText(CharSequence text, ClickableSpan span) {
            this.text = text;
            this.color = 0;
            this.span = span;
        }
    }

    /**
     * The parts one after another, each in its colour; null parts are left out.
     */
    public static SpannableStringBuilder build(ColorText... parts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (ColorText part : parts) {
            if (part == null || part.text == null) {
                continue;
            }
            int start = builder.length();
            builder.append(part.text);
            builder.setSpan(part.span != null ? part.span : new ForegroundColorSpan(part.color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static SpannableStringBuilder buildSpan(ColorText... parts) {
        return build(parts);
    }

    public static SpannableStringBuilder concat(ColorText... parts) {
        return build(parts);
    }

    public static SpannableStringBuilder join(ColorText... parts) {
        return build(parts);
    }

    /**
     * The text followed by an icon that runs onIconClick when tapped (the view needs a
     * LinkMovementMethod).
     */
    public static SpannableStringBuilder withIcon(CharSequence text, int iconResId, final Method.Func<Void> onIconClick) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text != null ? text : "");
        builder.append("  ");
        int start = builder.length() - 1;
        builder.setSpan(new ImageSpan(AppContextHolder.getContext(), iconResId), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onIconClick != null) {
                    onIconClick.invoke();
                }
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
