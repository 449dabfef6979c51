/*
 * Builds styled CharSequences for TextViews by attaching TextAppearanceSpans. Each span resolves a
 * color resource as a ColorStateList and a dimension resource as a pixel text size. The two public
 * span factories differ only in typeface style, and the private createDefaultSpan always uses
 * R.dimen.text_size_second for the size. The strikethrough builders join a name and a source with
 * one space, style each part, and strike through only the source; buildColoredText colors a whole
 * string.
 */
package cn.talrolor.lib.util.span;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.text2.ViewUtils;

public class SpanUtils {
    /**
     * Family and link color are null, so only style, size and color are set; the size is in pixels
     * from getDimensionPixelSize.
     */
    public static TextAppearanceSpan createNormalSpan(Context context, int colorStateListId, int textSizeResId) {
        ColorStateList colorStateList = ContextCompat.getColorStateList(context, colorStateListId);
        return new TextAppearanceSpan(null, Typeface.NORMAL,
            context.getResources().getDimensionPixelSize(textSizeResId),
            colorStateList,
            null);
    }

    public static TextAppearanceSpan createBoldSpan(Context context, int colorStateListId, int textSizeResId) {
        ColorStateList colorStateList = ContextCompat.getColorStateList(context, colorStateListId);
        return new TextAppearanceSpan(null, Typeface.BOLD,
            context.getResources().getDimensionPixelSize(textSizeResId),
            colorStateList,
            null);
    }

    /**
     * Example: name "Tea" and source "12" give "Tea 12"; the name span covers 0–3, the space at
     * index 3 gets no span, and the source and strike spans cover 4–6.
     */
    public static CharSequence buildStrikethroughText(Context context, String name, String source, int nameColor, int sourceColor) {
        String text = name + " " + source;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(createDefaultSpan(context, nameColor), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(createDefaultSpan(context, sourceColor), name.length() + 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // An empty source makes this a zero-length SPAN_EXCLUSIVE_EXCLUSIVE span, which
        // SpannableStringBuilder rejects with an exception.
        builder.setSpan(new StrikethroughSpan(), name.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static CharSequence buildStrikethroughTextWithSizes(Context context, String name, String source, int nameColor, int sourceColor, int nameSizeResId, int sourceSizeResId) {
        String text = name + " " + source;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(createNormalSpan(context, nameColor, nameSizeResId), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(createNormalSpan(context, sourceColor, sourceSizeResId), name.length() + 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StrikethroughSpan(), name.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Returns null, not an empty sequence, when ViewUtils.isEmpty holds for text, so callers must
     * handle null.
     */
    public static CharSequence buildColoredText(Context context, String text, int colorResId) {
        SpannableStringBuilder builder = null;
        if (!ViewUtils.isEmpty(text)) {
            builder = new SpannableStringBuilder(text);
            builder.setSpan(createDefaultSpan(context, colorResId), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static TextAppearanceSpan createDefaultSpan(Context context, int colorStateListId) {
        ColorStateList colorStateList = ContextCompat.getColorStateList(context, colorStateListId);
        return new TextAppearanceSpan(null, Typeface.NORMAL,
            context.getResources().getDimensionPixelSize(R.dimen.text_size_second),
            colorStateList,
            null);
    }

}
