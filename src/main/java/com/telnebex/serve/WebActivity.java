/*
 * Opens the page given by the "url" extra inside an embedded WebView, with JavaScript enabled and
 * an optional "title" extra shown in the header. The back button closes the screen.
 */
package com.telnebex.serve;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.base.TelneBexBaseActivity;

/**
 * Des 网页, extras: url, title(可选)
 */
public class WebActivity extends TelneBexBaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        webView = findViewById(R.id.web_view);
        setView();
    }

    @Override
    protected void setView() {
        back.setOnClickListener(this);
        // The title is set only when the extra exists; otherwise the header keeps its layout text.
        if (getIntent().hasExtra("title")) {
            title.setText(getIntent().getStringExtra("title"));
        }
        // JavaScript and the client are set before loadUrl, so they already apply to the first
        // page loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        //链接在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
