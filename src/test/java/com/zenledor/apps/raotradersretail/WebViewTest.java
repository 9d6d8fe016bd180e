package com.zenledor.apps.raotradersretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The web view screen: it loads its page with the progress bar showing and hides the bar when the page has loaded. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void progressBarHidesWhenThePageFinishes() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView wvMain = activity.findViewById(R.id.wvMain);
        View pbLoading = activity.findViewById(R.id.pbLoading);
        ShadowWebView web = shadowOf(wvMain);
        // The viewer page and the document it shows both go over https.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches("https://[^&]*&url=https://.*"));
        assertEquals(View.VISIBLE, pbLoading.getVisibility());

        // Robolectric's WebView loads nothing: the page's end is reported to the screen's client as a browser would.
        web.getWebViewClient().onPageFinished(wvMain, web.getLastLoadedUrl());
        assertEquals(View.GONE, pbLoading.getVisibility());
    }
}
