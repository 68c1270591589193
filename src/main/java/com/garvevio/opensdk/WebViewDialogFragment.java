/*
 * Builds a dialog entirely in code. A row centers a vertical column, and the column holds a header
 * with a Close button above a frame that stacks a WebView, a centered spinner and a hidden error
 * panel with a message and a Retry button. Subclasses decide in handleWebViewCallback whether each
 * navigation is stopped, and supply cancelPayment for the Close button. loadUrl, showLoading and
 * showError switch which stacked view is shown, and canReload reports whether the error panel is
 * up. onCreateView must run before any helper, since they all use the views it creates.
 */
package com.garvevio.opensdk;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a header, a WebView and its loading and error views, built in code. Every
 * navigation of the page goes to handleWebViewCallback.
 */
public abstract class WebViewDialogFragment extends DialogFragment {
    protected Context context;
    protected String paymentUrl;
    /**
     * Set from the current orientation every time the view is created.
     */
    protected boolean landscapeMode;
    protected boolean isCreated;
    protected LinearLayout rootLayout;
    protected LinearLayout headerView;
    protected LinearLayout errorView;
    /**
     * The Retry button gets no listener here; the field is protected so a subclass can attach one.
     */
    protected Button actionButton;
    /**
     * Package-private, so code in the same package can reach the WebView directly.
     */
    WebView webView;
    private ProgressBar loadingView;
    private TextView errorText;

    public abstract boolean handleWebViewCallback(String url, Uri uri, String requestPath);

    public abstract void cancelPayment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Read on each onCreateView, so a rotation that recreates the view refreshes it.
        landscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(rootLayout);

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.END);
        Button closeButton = new Button(context);
        closeButton.setText("Close");
        closeButton.setOnClickListener(v -> cancelPayment());
        headerView.addView(closeButton);
        rootLayout.addView(headerView);

        FrameLayout content = new FrameLayout(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // The subclass's boolean is returned as is: true stops the WebView from loading the URL,
        // false lets it load. For example, ".../pay?callback_type=x" reaches the subclass with
        // path "/pay".
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return handleWebViewCallback(url, uri, uri.getPath());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the spinner is hidden here; an error panel shown meanwhile stays visible.
                loadingView.setVisibility(View.GONE);
            }
        });
        content.addView(webView);
        loadingView = new ProgressBar(context);
        // -2 is WRAP_CONTENT, so the spinner keeps its natural size centered over the page.
        content.addView(loadingView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);
        errorText = new TextView(context);
        errorText.setTextColor(Color.WHITE);
        errorView.addView(errorText);
        actionButton = new Button(context);
        actionButton.setText("Retry");
        errorView.addView(actionButton);
        errorView.setVisibility(View.GONE);
        content.addView(errorView);
        // A width of -1 (MATCH_PARENT), a height of 0 and a weight of 1 make the content take all
        // the height left under the header.
        rootLayout.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));
        return layout;
    }

    protected void loadUrl(String url) {
        // showLoading first hides any error panel, so a retry starts without the old message.
        showLoading();
        webView.loadUrl(url);
    }

    protected void showLoading() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void showError(String message) {
        loadingView.setVisibility(View.GONE);
        errorText.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    protected boolean canReload() {
        // True only while showError's panel is visible; loadUrl and showLoading hide it again.
        return errorView.getVisibility() == View.VISIBLE;
    }

    protected boolean canGoBack() {
        return webView.canGoBack();
    }

    protected void goBack() {
        webView.goBack();
    }

    protected void destroyWebView() {
        // After destroy the WebView must not be used again.
        webView.destroy();
    }
}
