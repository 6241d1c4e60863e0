/*
 * Shows a bundled help page named by the HelpModel in the intent, in Chinese or English depending
 * on the device locale.
 */
package com.bradelin.hdwificambrazil.setting;

import android.os.Build;
import android.os.LocaleList;
import android.view.View;
import android.webkit.WebView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.setting.model.HelpModel;

import java.util.Locale;

/**
 * 帮助
 */
public class WebViewActivity extends BaseActivity {

    private WebView webview;
    private String language;
    private HelpModel helpModel;
    @Override
    public void initView() {
        setContentView(R.layout.activity_webview);
        setLeftImageVisibility(View.VISIBLE);
        helpModel=(HelpModel) getIntent().getSerializableExtra("helpModel");
        setTitle(helpModel.getTitle());
        webview =findViewById(R.id.webview);
        // From Android N the first entry of the locale list is used; before that, the single
        // default locale.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            language = LocaleList.getDefault().get(0).toString();
        } else {
            language = Locale.getDefault().toString();
        }
    }

    @Override
    public void initData() {
        // Any locale text containing zh, such as zh_CN, selects the Chinese asset folder, and
        // every other locale falls back to English. The model's url is a path inside that folder.
        if(language.contains("zh")){
            webview.loadUrl("file:///android_asset/html_zh/" + helpModel.getUrl());
        } else {
            webview.loadUrl("file:///android_asset/html_en/" + helpModel.getUrl());
        }
    }
}
