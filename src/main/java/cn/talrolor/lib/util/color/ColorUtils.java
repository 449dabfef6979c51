/*
 * Blends two ARGB colors channel by channel. blendColorResources resolves two color resource ids
 * and passes them to interpolateColor, which moves each of alpha, red, green and blue linearly
 * from start toward end.
 */
package cn.talrolor.lib.util.color;

import android.content.Context;

public class ColorUtils {
    public static int blendColorResources(Context context, float ratio, int colorId1, int colorId2) {
        return interpolateColor(ratio, context.getResources().getColor(colorId1), context.getResources().getColor(colorId2));
    }

    /**
     * This evaluator can be used to perform type interpolation between integer
     * values that represent ARGB colors.代码解释： "value>>24"是什么（表示什么），"0xff"是2进制的8个1(即：11111111). "value>>16"表示将value右移16位，"value>>16 & 0xff"表示右移之后与8个1做与运算（即：提取后面8位）
     */
    public static int interpolateColor(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        // Each channel's step is truncated toward zero. For example, fraction 0.5 from 0xFF000000
        // to 0xFFFFFFFF gives red 0 + (int)127.5 = 127, so the result is 0xFF7F7F7F. A fraction of
        // 0 returns the start color.
        return (startA + (int) (fraction * (endA - startA))) << 24 |
                (startR + (int) (fraction * (endR - startR))) << 16 |
                (startG + (int) (fraction * (endG - startG))) << 8 |
                (startB + (int) (fraction * (endB - startB)));
    }
}
