/*
 * Shows an about page with the client version and channel name from GlobalConfig, plus a build
 * label chosen by App's debug flag. The service agreement, privacy policy and contact rows each
 * open PrprWebViewActivity, passing the page address in the "link" extra and the heading in the
 * "title" extra; that activity reads both to load and label its WebView. The left title bar button
 * closes the screen.
 */
package com.dorvolio.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolio.GlobalConfig;
import com.dorvolio.R;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;

public class PrprAboutUsActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView left_btn;
	private TextView title;
	private TextView app_version;
	private TextView app_channel;
	private TextView app_server;  //服务器版本
	private View service_agreement;
	private View privacy_policies;
	private View contact_us;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prpr_about_us_activity);
		
		left_btn = (ImageView)findViewById(R.id.title_bar_left_btn);
		title = (TextView)findViewById(R.id.title_bar_text);
		title.setText("关于我们");
		left_btn.setOnClickListener(this);
		
		app_version = (TextView)findViewById(R.id.app_version);
		app_channel = (TextView)findViewById(R.id.app_channel);
		app_server = (TextView)findViewById(R.id.app_server);
		// Debug builds show the internal-test label and other builds the release label, so this
		// describes the app build and is not read from the server.
		app_server.setText(App.getInstance().isDebug()?"内测版":"正式版");
		
		service_agreement = findViewById(R.id.service_agreement);
		privacy_policies = findViewById(R.id.privacy_policies);
		contact_us = findViewById(R.id.contact_us);
		service_agreement.setOnClickListener(this);
		privacy_policies.setOnClickListener(this);
		contact_us.setOnClickListener(this);
		
		
		app_version.setText("版本号:"+GlobalConfig.instance().getClientVersion());
		app_channel.setText("渠道号:"+GlobalConfig.instance().getChannelName());
		
		
		
	}

	@Override
	public void onClick(View v) {
		// The intent stays null for the back button; only the three link rows build one.
		Intent intent = null;
		
		switch (v.getId()) {
		case R.id.title_bar_left_btn:
			finish();
			break;
		case R.id.service_agreement:
			intent = new Intent(this, PrprWebViewActivity.class);
			intent.putExtra("link", "http://vendor-site.example/privacyservice.html");
			intent.putExtra("title", "服务协议");
			startActivity(intent);
			break;
		case R.id.privacy_policies:
			intent = new Intent(this, PrprWebViewActivity.class);
			intent.putExtra("link", "http://vendor-site.example/privacypolicy.html");
			intent.putExtra("title", "隐私政策");
			
			startActivity(intent);
			break;
		case R.id.contact_us:
			intent = new Intent(this, PrprWebViewActivity.class);
			intent.putExtra("link", "http://vendor-site.example/contactus.html");
			intent.putExtra("title", "联系我们");
			
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
