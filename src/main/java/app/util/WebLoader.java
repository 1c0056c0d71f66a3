/*
 * Loads a URL into a given WebView, skipping null or empty URLs; loadUrl never reads the stored
 * context.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

public class WebLoader {

    public Context context;

    public WebLoader(Context context) {
        this.context = context;
    }

    public void loadUrl(String url, WebView webView) {

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
