/*
 * Shows one fixed remote document inside a WebView, opened through an online document viewer page,
 * with a progress bar that stays visible until the page finishes loading.
 */
package com.zenledor.apps.raotradersretail;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    private WebView wvMain;
    private ProgressBar pbLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        wvMain=findViewById(R.id.wvMain);
        pbLoading=findViewById(R.id.pbLoading);


        // With a WebViewClient set, page loads stay inside this WebView instead of going to a
        // separate browser app.
        wvMain.setWebViewClient(new MyBrowserClient());
        wvMain.getSettings().setJavaScriptEnabled(true);
        wvMain.loadUrl("https://docs.google.com/gview?embedded=true&url=" + "https://app.example/index.php/doc/pdf_ledger/2018-10-01/2018-12-12/1/1/-1/admin");
    }

    /**
     * Hides the progress bar once a page finishes loading; this is the only place its visibility
     * changes.
     */
    private class MyBrowserClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pbLoading.setVisibility(View.GONE);
        }
    }
}
