/*
 * A plain dialog with no content view or listener; it only forwards the context.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * PDF 分享底部弹框（阅读页只持有该字段，未展示）
 */
public class SharePdfBottomDialog extends Dialog {

    public SharePdfBottomDialog(Context context) {
        super(context);
    }
}
