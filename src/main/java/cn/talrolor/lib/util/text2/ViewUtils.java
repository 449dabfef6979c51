/*
 * Wraps TextView and View updates so that a null view is ignored, and validates form input. The
 * validation covers empty checks that show a toast through ToastUtils, plus regex and length
 * checks for codes, phone numbers and emails. Validators built on matchesPattern test the whole
 * input against a freshly compiled Pattern. The two toast checks return opposite booleans:
 * showToastIfEmpty reports that a toast was shown, while checkNotEmptyWithToast reports that the
 * value passed.
 */
package cn.talrolor.lib.util.text2;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.talrolor.lib.util.x.ToastUtils;

/**
 * 视图控件帮助类
 */
public class ViewUtils {
    private static final String emailRegex = "^[0-9a-zA-Z]([-_.~]?[0-9a-zA-Z])*@[0-9a-zA-Z]([-.]?[0-9a-zA-Z])*\\.[a-zA-Z]{2,4}$";
    /**
     * Used with matches, so the whole code must be 6 to 12 ASCII letters or digits.
     */
    private static final String codeRegex = "[a-zA-Z0-9]{6,12}";

    public static boolean isEmpty(@Nullable CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    public static void setTextColorRes(Context context, TextView textView, @ColorRes int resId) {
        if (textView != null) {
            textView.setTextColor(ContextCompat.getColor(context, resId));
        }
    }

    /**
     * When the lookup fails, the numeric resource id itself is shown as text instead of the
     * exception propagating.
     */
    public static void setTextRes(TextView textView, @StringRes int resId) {
        if (textView == null) {
            return;
        }
        try {
            // 防止因资源ID错乱导致崩溃
            String text = textView.getContext().getString(resId);
            setText(textView, text);

        } catch (Exception e) {
            setText(textView, "" + resId);
            e.printStackTrace();
        }
    }

    public static void setText(TextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
    }

    /**
     * Hiding leaves the old text in place. The view only becomes visible again after a call with
     * non-empty text.
     */
    public static void setTextOrHide(TextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        if (isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public static void setVisibilityByText(View view, CharSequence text) {
        if (view == null) {
            return;
        }
        if (isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The message is resolved before the check, so an invalid resId throws even when field is
     * non-empty. Returns true when a toast was shown.
     */
    public static boolean showResToastIfEmpty(Context context, String field, @StringRes int resId) {
        String msg = context.getString(resId);
        return showToastIfEmpty(context, field, msg);
    }

    public static boolean showToastIfEmpty(Context context, String field, String msg) {
        if (ViewUtils.isEmpty(field)) {
            ToastUtils.showToast(context, msg, false);
            return true;
        }
        return false;
    }

    public static boolean isValidCode(String code) {
        return matchesPattern(codeRegex, code);
    }

    /**
     * Only spaces are removed, and only the length and the leading '1' are checked. So "138 0013
     * 8000" passes, and so does any 11-char string starting with '1'.
     */
    public static boolean isMobileNumber(String phoneNumber) {
        if (ViewUtils.isEmpty(phoneNumber)) return false;

        String format = phoneNumber.replace(" ", "");
        if (11 == format.length() &&
                format.startsWith("1")) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isFourCharLength(String ca) {
        return !isEmpty(ca) && ca.length() == 4;
    }

    public static boolean isValidEmail(String email) {
        return matchesPattern(emailRegex, email);
    }

    private static boolean matchesPattern(String regex, String input) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    public static boolean checkNotEmptyWithToast(Context context, String value, String toastMsg) {
        if (ViewUtils.isEmpty(value)) {
            ToastUtils.showToast(context, toastMsg, false);
            return false;
        }
        return true;
    }

    /**
     * Only the exact "<br/>" is replaced, while "<br>" and "<br />" are left alone.
     */
    public static String replaceBrTags(String body) {
        try {
            if (!ViewUtils.isEmpty(body)) {
                int indexBr = body.indexOf("<br/>");
                if (indexBr != -1) {
                    body = body.replaceAll("<br/>", "\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * A color of 0 counts as failure, so a resource resolving to fully transparent 0x00000000 is
     * never applied. Lookup exceptions are printed, and the current text color is kept.
     */
    public static void setTextColorSafe(Context context, TextView textView, @ColorRes int id) {
        if (null == context) {
            return;
        }
        if (null == textView) {
            return;
        }
        int color = 0;
        try {
            color = ContextCompat.getColor(context, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (0 != color) {
            textView.setTextColor(color);
        }
    }
}
