/*
 * An Android activity that shows a full-screen WebView loaded either from an HTML string or from a
 * URL, both taken from the launching intent's extras. A helper object is built on first use from a
 * class name in the extras, or from DefaultWebActivityHelper as a fallback. The helper decides
 * back presses, link navigation and store links, and is told when the first page is ready. Every
 * getter here reads getExtras() directly, so the intent must carry extras.
 */
package com.tapfortap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebActivity extends Activity {

    private static final String TAG = "com.tapfortap.WebActivity";

    private WebView webView;

    private WebActivityHelper helper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // create the root layout
        LinearLayout layout = new LinearLayout(this);

        // initialize the webview
        this.webView = new WebView(this);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setWebViewClient(new MyWebViewClient());
        this.webView.setWebChromeClient(new MyWebChromeClient());
        // The HTML extra wins when present, even if a URL extra is also set.
        if (this.hasHtml()) {
            // With a null base URL the page reports itself as about:blank, which onPageFinished
            // matches to detect readiness in HTML mode.
            this.webView.loadDataWithBaseURL(null, this.getHtml(), "text/html", "UTF-8", null);
        } else {
            this.webView.loadUrl(this.getUrl());
        }
        layout.addView(this.webView);

        // show the layout
        this.setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // The helper returns true when it consumed the back press; otherwise the default behaviour
        // finishes the activity.
        if (!this.getHelper().onBackPressed()) {
            super.onBackPressed();
        }
    }

    public String getUrl() {
        return this.getIntent().getExtras().getString("url");
    }

    public boolean hasHtml() {
        return this.getIntent().getExtras().containsKey("html");
    }

    public String getHtml() {
        return this.getIntent().getExtras().getString("html");
    }

    public String getJson() {
        return this.getIntent().getExtras().getString("json");
    }

    public WebView getWebView() {
        return this.webView;
    }

    /**
     * The helper is built lazily and cached. A named class needs an accessible no-argument
     * constructor, and a lookup or instantiation failure is only logged before the default helper
     * is used. setWebActivity runs on both paths, so every helper is bound to this activity.
     */
    public WebActivityHelper getHelper() {
        if (this.helper == null) {
            String helperClassName = this.getIntent().getExtras().getString("helper-class");
            if (helperClassName != null) {
                try {
                    @SuppressWarnings("rawtypes")
                    Class clazz = Class.forName(helperClassName);
                    this.helper = (WebActivityHelper) clazz.newInstance();
                } catch (InstantiationException e) {
                    Log.d(TAG, "invalid helper class", e);
                } catch (IllegalAccessException e) {
                    Log.d(TAG, "invalid helper class", e);
                } catch (ClassNotFoundException e) {
                    Log.d(TAG, "invalid helper class", e);
                }
            }
            if (this.helper == null) {
                this.helper = new DefaultWebActivityHelper(this);
            }
            this.helper.setWebActivity(this);
        }
        return this.helper;
    }

    public void openMarketUrl(String url) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.startActivity(marketIntent);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link, so store links handed to the
            // helper are consumed by default.
            boolean override = true;
            Log.d(TAG, "shouldOverrideUrlLoading: " + url);

            // Only the starting URL always loads inside this view. For any other non-store link,
            // the helper is asked first, and the WebView's default decision applies only when the
            // helper declines.
            if (url.equals(WebActivity.this.getUrl())) {
                // do not override this url
                override = false;
            } else if (url.startsWith("market://") || url.contains("play.google.com")) {
                // if the url uses the market scheme or is a web url with a play store url
                WebActivity.this.getHelper().openMarketUrl(WebActivity.this, url);
            } else if (!WebActivity.this.getHelper().shouldOverrideUrlLoading(url)) {
                // if the helper did not override the url loading
                override = super.shouldOverrideUrlLoading(view, url);
            }

            return override;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);
            // onReady fires in HTML mode when about:blank finishes, and in URL mode when the
            // finished URL equals the extra exactly. A redirect to a different URL therefore never
            // signals ready, while a reload of the same URL signals it again.
            if (((WebActivity.this.hasHtml() && url.equals("about:blank")) ||
                 (WebActivity.this.getUrl() != null && WebActivity.this.getUrl().equals(url))) &&
                 WebActivity.this.getHelper() != null) {
                WebActivity.this.getHelper().onReady(WebActivity.this, url);
            }
            super.onPageFinished(view, url);
        }

    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(TAG, "JS alert from " + url + ": " + message);
            // Alerts are only logged; display and result handling stay with the default chrome
            // client.
            return super.onJsAlert(view, url, message, result);
        }

    }

}
