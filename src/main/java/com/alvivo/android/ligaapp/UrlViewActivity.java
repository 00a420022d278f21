/*
 * Displays a web page whose address arrives in the launching intent's "data" extra, in a WebView
 * with JavaScript enabled and with back and reload buttons. Links load in the same WebView instead
 * of being passed elsewhere. When the page asks for a fullscreen custom view, the chrome client
 * moves it into a separate container and hides the main content, restoring both when the view is
 * hidden. The fields mCustomView and mCustomViewCallback carry that fullscreen state from one
 * callback to the other.
 */
package com.alvivo.android.ligaapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alvivo.android.ligaapp.utils.UiUtils;

public class UrlViewActivity extends ActionBarActivity {
	
	private WebView webView;
	private Button goBack, refresh;

    private String url;
    
    private FrameLayout mContentView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_url_view);
		
		View view = UiUtils.setActionBar(getActionBar(), getLayoutInflater(), true, this);
		UiUtils.setBackActionBar(view, this);
		
		// No default is supplied when the extra is absent; the value goes unchanged to loadUrl at
		// the end of onCreate.
		url=getIntent().getStringExtra("data");
		
		mContentView = (FrameLayout)findViewById(R.id.main_content);
		mCustomViewContainer = (FrameLayout)findViewById(R.id.fullscreen_custom_content);
		
		webView=(WebView)findViewById(R.id.webView);
		// The chrome client handles fullscreen custom views; the page client is the anonymous one
		// below.
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebViewClient(){
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url){
		        view.loadUrl(url);
		        return true;
		    }
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		goBack=(Button)findViewById(R.id.goBack);
		refresh=(Button)findViewById(R.id.refresh);
		
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back through the WebView's own history; it does not leave the activity.
				webView.goBack();
			}
		});
		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		
		webView.loadUrl(url);
		
	}
	
	@Override
	public void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    // The WebView is released once the window is detached and must not be used after this
	    // call.
	    webView.destroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	private class MyWebChromeClient extends WebChromeClient {
		
        /**
         * A wrap-content size centred in the container, used for each fullscreen view added below.
         */
        FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = 
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT,
											Gravity.CENTER);

        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback)
        {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null)
            {
                // Reporting the new view as hidden lets the WebView drop it, while the view
                // already on screen stays in place.
                callback.onCustomViewHidden();
                return;
            }

            mCustomViewContainer.addView(view, COVER_SCREEN_GRAVITY_CENTER);
            mCustomView = view;
            mCustomViewCallback = callback;
            // The main content is hidden and the container raised so the custom view is the only
            // visible layer.
            mContentView.setVisibility(View.GONE);
            mCustomViewContainer.setVisibility(View.VISIBLE);
            mCustomViewContainer.bringToFront();
        }

        @Override
        public void onHideCustomView()
        {
            // With nothing shown, a repeated or stray hide call returns without touching any view.
            if (mCustomView == null)
                return;
            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            // Clearing the field lets the next onShowCustomView be accepted instead of rejected.
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomViewCallback.onCustomViewHidden();
            mContentView.setVisibility(View.VISIBLE);
        }
    }

}
