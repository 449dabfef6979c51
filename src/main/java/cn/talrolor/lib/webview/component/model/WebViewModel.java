package cn.talrolor.lib.webview.component.model;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The page a web screen shows: the fragment argument "url" until setUri replaces it.
 */
public class WebViewModel {
    private Uri uri;

    public WebViewModel(Fragment fragment) {
        Bundle arguments = fragment.getArguments();
        String url = arguments != null ? arguments.getString("url") : null;
        uri = url != null ? Uri.parse(url) : Uri.EMPTY;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
