package com.jp.powersave.perfects.ui.web

import android.os.Bundle
import android.webkit.WebViewClient

import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJStatusBarUtil

import kotlinx.android.synthetic.main.zh_activity_web.*

/**
 * In-app web page: the title and the URL come in the intent; back goes back in the page first.
 */
class XTWebActivity : XTBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(this, rl_web_top)
        tv_web_title.text = intent.getStringExtra(TITLE)
        tv_web_back.setOnClickListener { finish() }
        // JavaScript is on, and a plain WebViewClient keeps link navigation inside this WebView
        // instead of handing it to a browser.
        wv_web.settings.javaScriptEnabled = true
        wv_web.webViewClient = WebViewClient()
    }

    override fun initData() {
        wv_web.loadUrl(intent.getStringExtra(URL) ?: "")
    }

    override fun onBackPressed() {
        if (wv_web.canGoBack()) wv_web.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is destroyed before super, while the activity still exists.
        wv_web.destroy()
        super.onDestroy()
    }

    companion object {
        const val URL = "url"
        const val TITLE = "title"
    }
}
