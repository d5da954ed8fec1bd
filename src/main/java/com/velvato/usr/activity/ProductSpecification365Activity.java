/*
 * Shows the product description from an HTML file bundled with the app in a WebView titled "产品说明";
 * the title's left button closes the page.
 */
package com.velvato.usr.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.usr.R;

/**
 * 365私人律师的产品说明
 */

public class ProductSpecification365Activity extends GStoneBaseActivity {
    private WebView vb;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(this, R.layout.activity_gstone_webview, null);
    }

    @Override
    protected void initView() {
        setTitle("产品说明");
        setLeftDrawable(R.drawable.back);
        vb = (WebView) findViewById(R.id.activity_gstone_webview_wv);
        vb.loadUrl("file:///android_asset/365_product_specification.html");
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }
}
