/*
 * Shows a WebView whose title and content come from the launch extras: dataType 1 renders an HTML
 * string resource, dataType 2 loads a URL, and any other value, including a missing one that reads
 * as 0, leaves the view empty.
 */
package com.nortero.beauty360;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class WebSimpleActivity extends BaseActivity {
    public TextView titleView;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_webview);
        titleView = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webview);

        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            String title = bundle.getString("title");
            setTitleText(title);
            int dataType = bundle.getInt("dataType");
            if(1 == dataType) {
                int res = bundle.getInt("resStringId");
                String data = getResources().getString(res);
                // With a null base URL, the resource is loaded as about:blank content.
                webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            }
            else if(2 == dataType) {
                String url = bundle.getString("url");
                webView.loadUrl(url);
            }
        }
    }
}
