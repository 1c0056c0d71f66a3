/*
 * Fragment that shows a web page. onCreateView inflates the WebView, turns on JavaScript, keeps
 * link navigation inside the view and loads the url argument. Each page title it receives goes to
 * the host activity if that activity implements the title-change listener.
 */
package com.nortero.beauty360.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.nortero.beauty360.R;
import com.nortero.beauty360.view.TitleBar;

/**
 * 网页，参数url；网页标题告诉宿主
 */
public class WebPageFragment extends Fragment {
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_page, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links loading in this WebView instead of opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Checked on every title, because a detached fragment has a null getActivity() and
                // the instanceof test is then false.
                if (getActivity() instanceof TitleBar.OnTitleChangeListener) {
                    ((TitleBar.OnTitleChangeListener) getActivity()).onTitleChanged(title);
                }
            }
        });
        webView.loadUrl(getArguments().getString("url"));
        return view;
    }

    public void backToTop() {
        webView.scrollTo(0, 0);
    }
}
