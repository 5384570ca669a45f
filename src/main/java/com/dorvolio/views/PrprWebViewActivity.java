/*
 * Displays a web page in a WebView, taking the address from the "link" extra and the title bar
 * text from the "title" extra. JavaScript is enabled, and the cache is bypassed so that each load
 * fetches fresh content.
 */
package com.dorvolio.views;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolio.R;
import com.dorvolio.base.BaseActivity;

public class PrprWebViewActivity extends BaseActivity {
	
	private WebView webView;
	private CustomWebViewClient webClient;
	private WebSettings webSettings;
	private TextView title_bar_text;
	private ImageView btnLeft;
	private String title= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prpr_webview_activity);
		String link = getIntent().getStringExtra("link");
		title = getIntent().getStringExtra("title");
		
		webView = (WebView)findViewById(R.id.prpr_web_view);
		webClient = new CustomWebViewClient();
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(link);
		webView.setWebViewClient(webClient);
		title_bar_text  = (TextView)findViewById(R.id.title_bar_text);
		title_bar_text.setText(title);
		
		btnLeft = (ImageView)findViewById(R.id.title_bar_left_btn);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * Handles every navigation by loading the new URL into the same WebView and returning true, so
	 * followed links stay inside this screen instead of opening another app.
	 */
	class CustomWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webView.loadUrl(url);
			return true;
		}
		
	}
	

}
