/*
 * Shows a web page under a custom title bar, with the URL and title taken from the launching
 * intent's extras. Links open inside the same WebView, and the back key walks its history before
 * closing. A load error is answered by posting a message to the handler, which swaps in a bundled
 * 404 page. Downloads go to another app through an ACTION_VIEW intent, and page scripts can open
 * the about or guide screens through a JavaScript bridge.
 */
package com.obvolia.musicalarm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.SystemConfiguration;
import com.obvolia.musicalarm.ui.TextView;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.utils.Utils;

public class MoreInfoActivity extends Activity {
	
	private WebView mWebView;

	/**
	 * Carries the target WebView and URL through Message.obj to the handler.
	 */
	private class ViewData {
		public String url = "";
		public  WebView webView = null;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewData data = (ViewData)msg.obj;
			WebView webView = data.webView;
			String url = data.url;
			// Only onReceivedError sends messages, always with what 404, so the bundled error page
			// loads; any other what value would load data.url.
			if (msg.what == 404) {
				webView.loadUrl("file:///android_asset/html/404/404.html");
			}else{
				webView.loadUrl(url);
			}
		};
	};
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		Intent intent = getIntent();
		
		Bundle bundle = intent.getExtras();
		// The bundle comes from getExtras(), which is null if the intent has no extras, and the
		// call here would then throw.
		String strDestUrl = bundle.getString("DEST_URL");
		String strTitle = bundle.getString("TITLE");
		
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(0xff1C262F);
		
		//获取屏幕宽高
		int width = SystemConfiguration.getInstance().getScreenWidth();
		int height = SystemConfiguration.getInstance().getScreenHeight();
				
		// 标题栏高度
		int nWhiteRectHeight = (int)(height * 0.09);
		
		// 后退箭头的尺寸
		int nBackImageWidth = width / 3;
		int nBackImageHeight = (int)(height * 0.0635);
		
		//设置后退箭头
		final ImageView backImage = new ImageView(this);
		backImage.setScaleType(ImageView.ScaleType.FIT_XY);
		backImage.setImageResource(R.drawable.album_back);
		
		View viewWhiteRect = new View(this);
		viewWhiteRect.setBackgroundColor(UiConfiguration.MUSIC_LIST_TITLE_COLOR);
		FrameLayout.LayoutParams lParamsWhite = new FrameLayout.LayoutParams(width, nWhiteRectHeight);
		layout.addView(viewWhiteRect, lParamsWhite);
		
		// 设置上边缘
		FrameLayout.LayoutParams lParamsImage = new FrameLayout.LayoutParams(nBackImageWidth, nBackImageHeight);
		lParamsImage.topMargin = (nWhiteRectHeight-nBackImageHeight)/2;
		layout.addView(backImage, lParamsImage);
		
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
					
		//设置标题
		int nTitleHeight = (int)(height * 0.0334);
		TextView textTitle = new TextView(this, width, nTitleHeight);
		
		textTitle.setText(strTitle);
		
		FrameLayout.LayoutParams textParamsTitle = new FrameLayout.LayoutParams(width, nTitleHeight);
		// The title is centred vertically in the bar the same way as the back arrow.
		textParamsTitle.topMargin = (nWhiteRectHeight - nTitleHeight)/2;
		layout.addView(textTitle, textParamsTitle);
		
		
		//-----------------------------------
		
		mWebView = new WebView(this);
		
		
		initWebView(mWebView, strDestUrl);
		
		// The WebView fills the height left under the title bar, starting at the bar's bottom
		// edge.
		FrameLayout.LayoutParams lvlp = new FrameLayout.LayoutParams(width, height - nWhiteRectHeight);
		lvlp.topMargin = nWhiteRectHeight;
		
		layout.addView(mWebView, lvlp);
		
		//----------------------------------------
		
		setContentView(layout);	
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView viewWeb, String strDestUrl) {
		
		final WebView webView = viewWeb;
		final String url = strDestUrl;
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);  
		// Exposes the methods of HelpJsHandler marked @JavascriptInterface to page scripts under
		// the name "jsinteractive".
		webView.addJavascriptInterface(new HelpJsHandler(), "jsinteractive");  
		
		// Disables the cache so each load fetches fresh content.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setDownloadListener(new DownloadListener() {  
			@Override  
			public void onDownloadStart(String url, String userAgent,  
										String contentDisposition, String mimetype,  
										long contentLength) {  
				// The download URL is handed to whatever app handles ACTION_VIEW for it rather
				// than downloaded here.
				Uri uri = Uri.parse(url);  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent);  
				} });  
		
		webView.setWebViewClient(new WebViewClient() {
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    	// Returning true after loading the URL itself keeps navigation inside this
			    	// WebView instead of an external browser.
			    	webView.loadUrl(url);
			    	return true; 
			    }
			    
			    @Override
			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    	view.stopLoading();
			    	// 清除当前显示的内容
		             view.clearView();
			    	
			    	// 通过handler加载错误页面
			    	Message msg = new Message();
			    	ViewData data = new ViewData();
			    	// The message carries the URL first passed to initWebView, not failingUrl;
			    	// with what set to 404 the handler loads the error page and ignores it.
			    	data.url = url;
			    	data.webView = webView;
			    	msg.obj = data;
			    	msg.what = 404;
			    	handler.sendMessage(msg);
			    }
			    
			    
			});
	
		
		webView.setBackgroundColor(0xff1C262F);
		webView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back steps through the WebView history first and closes the screen only when there
			// is no page to return to.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else
				finish();
			break;
		// HOME is reported as handled without any action.
		case KeyEvent.KEYCODE_HOME:
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	private final class HelpJsHandler {
		@JavascriptInterface
		public void showAbout() {
			Log.e("HelpJsHandler", "showAbout");
			// Bridge methods are called on a WebView background thread, so the UI work is posted
			// to the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.showAboutUs();
				}
			});
		}
		
		@JavascriptInterface
		public void showGuide() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.showGuide();
				}
			});
		}
	}

}
