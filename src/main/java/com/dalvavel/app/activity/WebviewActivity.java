/*
 * Shows a web page whose URL comes from the webview_url extra, titling the toolbar for three
 * bundled HTML pages. Links clicked inside the page pass through UrlWebViewClient, which hands
 * mailto links to an e-mail app and lets the WebView load every other link in place, updating the
 * title when a bundled page is reached. The client shows a progress dialog when a page starts and
 * dismisses it when the page finishes. Back presses walk the WebView history before the screen
 * closes.
 */
package com.dalvavel.app.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pitzop.app.R;
import com.dalvavel.app.util.MessageUtils;

public class WebviewActivity extends BaseActivity
{
    private WebView webView;

    /**
     * The match is exact but ignores case; any other URL leaves the toolbar untouched, and
     * setupToolbar is not called for it.
     */
    private void showTitleForUrl(String url)
    {
        int resId = -1;
        if (url.equalsIgnoreCase("file:///android_asset/html/PrivacyPolicy.html"))
        {
            resId = R.string.title_privacy_policy;
        } else if (url.equalsIgnoreCase("file:///android_asset/html/TermsAndConditions.html"))
        {
            resId = R.string.title_terms_and_conditions;
        } else if (url.equalsIgnoreCase("file:///android_asset/html/FAQs.html"))
        {
            resId = R.string.title_help_faq;
        }
        if (resId != -1)
        {
            setupToolbar(getResources().getString(resId));
        }
    }

    public void onBackPressed()
    {
        if (webView.canGoBack())
        {
            webView.goBack();
        } else
        {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new UrlWebViewClient());

        // Without extras or a webview_url value nothing is loaded.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            String url = bundle.getString("webview_url");
            if (url != null)
            {
                showTitleForUrl(url);
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Shared by onPageStarted and onPageFinished; nothing in this class sets it back to null, so
     * at most one dialog is created.
     */
    private Dialog loadingDialog = null;

    private final class UrlWebViewClient extends WebViewClient
    {
        private UrlWebViewClient()
        {
        }

        /**
         * Both overloads route to handleUrl, the request form for newer platform versions and the
         * string form for older ones.
         */
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return handleUrl(view, request.getUrl().toString());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return handleUrl(view, url);
        }

        private boolean handleUrl(WebView view, String url)
        {
            // A null URL leaves handled true, so the WebView does not load it.
            boolean handled = true;
            if (url != null)
            {
                if (url.startsWith("mailto:"))
                {
                    // Hand mail links over to an e-mail app instead of loading them
                    MailTo mt = MailTo.parse(url);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    // Only the recipient address is kept from the parsed link.
                    Uri data = Uri.fromParts("mailto", mt.getTo(), null);

                    emailIntent.setData(data);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    try
                    {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e)
                    {
                        // No app on the device handles mail, so the link does nothing.
                    }
                } else
                {
                    showTitleForUrl(url);
                    // The default WebViewClient answer lets the WebView load the page itself.
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return handled;
        }

        public final void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            MessageUtils.dismissDialog(loadingDialog);
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Creates a dialog only while none exists, so repeated page starts do not stack
            // dialogs.
            if (loadingDialog == null)
            {
                loadingDialog = MessageUtils.showProgressDialog(WebviewActivity.this);
            }
        }
    }
}
