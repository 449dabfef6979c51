/*
 * Opens the PDF reader page from the topmost activity. It passes the title, location, size and
 * download address as the extras the reader reads back.
 */
package cn.valvofen.lib.pdf.caltemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.valvofen.lib.pdf.api.PdfOpener;

public class ReaderLauncher implements PdfOpener {

    @Override
    public void openPdf(String title, String url, String size,String downUrl) {
        Context context = ActivityStack.getInstance().getTop();
        if (context == null) {
            context = AppContext.getApplication();
        }

        Intent intent = new Intent(context, CalteMexPDFReaderActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url",  url);
        intent.putExtra("size", size);
        intent.putExtra("down_url", downUrl);
        // Starting an activity from the application context needs the new-task flag, so the flag
        // is added only when no activity was on the stack.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
