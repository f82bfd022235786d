package com.doodlemobile.gamecenter.doodleplus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.doodlemobile.gamecenter.R;

public class DoodlePlusActivity extends Activity {

	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the title bar is removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dm_plus);
		webView = ((WebView)findViewById(R.id.dm_plus));
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAppCacheEnabled(true);
		// The app cache lives in this app's private "cache" directory.
		webSetting.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 1024*1024*8 = 8,388,608 bytes starting quota; the chrome client below raises it on
		// demand.
		webSetting.setAppCacheMaxSize(1024*1024*8);
		
		webView.setWebChromeClient(new WebChromeClient() {

			// Grow the app cache quota to twice the required size when it fills up
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
					WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(requiredStorage*2);
			}

		});
		webView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Returning false keeps links loading inside this WebView instead of another app.
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				Log.e(APP_CACHE, "onLoadResource: " + url);
			}
			
			
		});
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The system property "doodleplus.signin" points the page elsewhere, e.g. at this machine.
		// It is loaded once; on a later start the page the user has reached stays.
		if (webView.getUrl() == null) webView.loadUrl(System.getProperty("doodleplus.signin", "http://203.0.113.10/doodle+/signin.html"));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private static final String APP_CACHE = "AppCache";
	
}
