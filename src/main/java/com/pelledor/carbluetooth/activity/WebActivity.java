/*
 * Shows web content in a WebView, either a URL or an inline HTML string. start() puts exactly one
 * of the "url" and "body" extras. initData reads both, and initView loads the body when present,
 * otherwise the URL. The title bar shows a placeholder until the page supplies a title. The right
 * button moves forward in history and is shown only when forward history exists. The back key
 * walks back through web history before closing. Location requests from pages are asked through a
 * dialog, and downloads are handed to other apps.
 */
package com.pelledor.carbluetooth.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

public class WebActivity extends BaseActivity {

    private MyTitleBar titleBar;
    private ProgressBar progressBar;
    private WebView webView;

    private String url;
    private String body;
    private String title;

    /**
     * isLink chooses which extra carries data. FLAG_ACTIVITY_NEW_TASK lets callers start this
     * screen from a non-activity context.
     */
    public static void start(Context context, String data, boolean isLink) {
        Intent intent = new Intent(context, WebActivity.class);
        if (isLink) {
            intent.putExtra("url", data);
        } else {
            intent.putExtra("body", data);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        initData();
        initView();
    }

    @Override
    protected void initData() {
        Intent data = getIntent();
        url = data.getStringExtra("url");
        body = data.getStringExtra("body");
        // Placeholder title, replaced when the page reports its title or finishes loading.
        title = "打开网页中";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_bar);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.web_view);
        // The forward button starts hidden. onProgressChanged shows it at 100% only when
        // canGoForward() is true.
        titleBar.getRightButton().setVisibility(View.GONE);
        titleBar.setTitle(title);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
        titleBar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        // JavaScript, DOM storage and geolocation are enabled for the page. Geolocation requests
        // still go through the dialog below.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.logDebug("Open url: %s", url);
                // The case-insensitive "http" prefix covers both http and https. Such links load
                // in this same WebView, and returning true marks them as handled.
                if (url.toLowerCase().startsWith("http")) {
                    // 处理http及https请求
                    view.loadUrl(url);
                    return true;
                } else {
                    // 处理自定义scheme协议
                    AppLogger.logError("Unsupported url: %s\nJumping to system default browser", url);
                }
                // Any other scheme is only logged. Returning false lets the WebView carry on with
                // its own default loading.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(WebActivity.this)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The third argument, retain=false, means the choice is not
                                // remembered, so the dialog appears again on the next request from
                                // that origin.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog counts as a refusal, so the pending
                                // geolocation callback is always answered.
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% the progress bar is hidden, the page title replaces the placeholder, and
                // the forward button visibility is recomputed. Lower values show the bar with the
                // current percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    title = view.getTitle();
                    titleBar.setTitle(title);
                    titleBar.getRightButton().setVisibility(webView.canGoForward() ? View.VISIBLE : View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The parameter shadows the field, so the outer field is named explicitly.
                WebActivity.this.title = title;
                titleBar.setTitle(WebActivity.this.title);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                try {
                    // The download URL goes to whichever app handles ACTION_VIEW for it. If no app
                    // can, the ActivityNotFoundException is caught and logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    AppLogger.logError("No app opens the download: %s", url);
                }
            }
        });

        // An inline body takes precedence over the URL. It is loaded as UTF-8 HTML with no base
        // URL.
        if (body == null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
        }

    }

    @Override
    public void onBackPressed() {
        // Back first steps through page history and refreshes the title. The activity closes only
        // when no history remains.
        if (webView.canGoBack()) {
            webView.goBack();
            titleBar.setTitle(webView.getTitle());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup)webView.getParent()).removeView(webView);
        webView.destroy();
    }

    @Override
    public void onClick(View v) {

    }
}
