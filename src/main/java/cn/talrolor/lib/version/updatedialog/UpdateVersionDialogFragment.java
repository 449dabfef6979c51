/*
 * Shows a non-resizable update dialog whose window size is fixed when the instance is created, and
 * that cannot be dismissed when the version is a forced update. newInstance stores the VersionBean
 * in the arguments and computes width and height into fields. onCreateView inflates the layout,
 * fills the text view with fixed HTML and applies that size to the dialog window.
 * onActivityCreated later reads the bean back from the arguments to decide cancelability.
 */
package cn.talrolor.lib.version.updatedialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.talrolor.lib.util.compatible.SimpleDialogFragment;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.version.R;
import cn.talrolor.lib.version.model.VersionBean;

public class UpdateVersionDialogFragment extends SimpleDialogFragment {
    private int dialogWidth, dialogHeight;

    public static UpdateVersionDialogFragment newInstance(VersionBean versionBean) {
        UpdateVersionDialogFragment dialogFragment = new UpdateVersionDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("versionInfo", versionBean);
        dialogFragment.setArguments(bundle);

        // The size is computed once, here, from the application context, and kept in fields rather
        // than in the arguments Bundle.
        dialogFragment.dialogWidth = getDialogWidth();
        dialogFragment.dialogHeight = getDialogHeight();

        return dialogFragment;
    }

    private static int getDialogWidth() {
        // Screen width minus twice the value dp2px returns for 45: with a width of 1080 and dp2px
        // returning 135, the dialog is 1080 - 270 = 810 wide.
        return DevicesUtils.getScreenWidth(AppContext.getApplication()) - DevicesUtils.dp2px(AppContext.getApplication(), 45.0F) * 2;
    }

    private static int getDialogHeight() {
        // Division happens before multiplication, so with a height of 1920 this gives 213 * 5 =
        // 1065 rather than 1066.
        return DevicesUtils.getScreenHeight(AppContext.getApplication()) / 9 * 5;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lib_version_update, container, false);

        setContent(rootView);

        // DialogFragment creates its dialog before onCreateView, so getDialog() already has a
        // window to size here; the null check skips sizing when there is none.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(dialogWidth, dialogHeight);
        }

        return rootView;
    }

    private void setContent(View rootView) {
        TextView contentTv = rootView.findViewById(R.id.content_textview);
        String html = "<p>\n" +
                "\t1,请输入<span style=\"color:#006600;\">要编</span><span style=\"color:#E56600;\">辑的内</span>容\n" +
                "</p>\n" +
                "<p>\n" +
                "\t<span style=\"background-color:#FF9900;\">2,请容</span>\n" +
                "</p>\n" +
                "<p>\n" +
                "\t<span><strong>3,请输入</strong></span>\n" +
                "</p>";
        // Removes the newline and tab characters that only lay out the literal, leaving just the
        // markup for Html.fromHtml.
        html = html.replace("\n", "").replace("\t", "");
        contentTv.setText(Html.fromHtml(html));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        Parcelable parcelable = bundle.getParcelable("versionInfo");
        if (parcelable != null && parcelable instanceof VersionBean) {
            VersionBean versionInfo = (VersionBean) parcelable;
            // A forced update makes the dialog non-cancelable, so back presses and outside touches
            // no longer dismiss it.
            if (versionInfo.isForceUpdate()) {
                setCancelable(false);
            }
        }
    }
}
