/*
 * Loads a single build-configured URL into a WebView and shows a progress overlay while pages
 * load. The only effect of the intent extra is the action bar title, since both titles load the
 * same address.
 */
package com.dallator.armourkey.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dallator.armourkey.BuildConfig;
import com.dallator.armourkey.R;
import com.dallator.armourkey.util.CommonUtil;

/**
 * The support page (BuildConfig.WEB_SUPPORT) in a WebView. The drawer opens it with "index" 1
 * for help and 2 for the support guidelines; the index picks the title.
 */
public class HelpActivity extends AppCompatActivity {

    private WebView webView;
    private LinearLayout progressLayout;
    private TextView Message;
    private CommonUtil commonUtil;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());

        // A missing extra defaults to 1, so the help title is used.
        int index = getIntent().getIntExtra("index", 1);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Any value other than 2, not only 1, gets the help title.
        if (index == 2) {
            actionBar.setTitle(getString(R.string.SupportGuidelines));
        } else {
            actionBar.setTitle(getString(R.string.help));
        }

        webView = findViewById(R.id.webView);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);

        Message.setText(getString(R.string.PleaseWaitWhile));
        // With a WebViewClient set, links open inside this WebView instead of in another app, and
        // its callbacks drive the overlay.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown again for each page that starts, including links followed inside the
                // WebView.
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden when each page finishes, so the overlay is visible only while a load is
                // running.
                progressLayout.setVisibility(View.GONE);
            }
        });
        // Shown before loadUrl so the overlay covers the gap before the first onPageStarted
        // callback arrives.
        progressLayout.setVisibility(View.VISIBLE);
        webView.loadUrl(BuildConfig.WEB_SUPPORT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
