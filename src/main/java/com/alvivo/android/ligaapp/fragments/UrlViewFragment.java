/*
 * Shows a web page whose URL comes from the fragment arguments, with JavaScript enabled and link
 * clicks kept inside the same WebView. The layout's back and reload buttons drive the WebView's
 * history and reload. MyWebChromeClient handles fullscreen custom views by hiding the main_content
 * frame and showing the custom view in the fullscreen container, then reversing this on hide. The
 * WebView is destroyed when the fragment detaches.
 */
package com.alvivo.android.ligaapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alvivo.android.ligaapp.R;

public class UrlViewFragment extends Fragment{

    /**
     * Bundle key shared by the URL constructor and onCreateView.
     */
    private static final String ARG_URL = "url";
    private String url;

    private WebView webView;
    private Button goBack;
    private Button refresh;

    // Fullscreen custom view support
    private FrameLayout mCustomViewContainer;
    private FrameLayout mContentView;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;


    /**
     * The framework re-creates fragments through the public no-argument constructor, relying on
     * the saved arguments to carry the URL.
     */
    public UrlViewFragment() {
    }

    /**
     * The URL is kept in the arguments, so a fragment that the framework re-creates loads it.
     */
    public UrlViewFragment(String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_url_view, container, false);

        // These two frames are toggled against each other: one is visible while the other is gone.
        mContentView = (FrameLayout) view.findViewById(R.id.main_content);
        mCustomViewContainer = (FrameLayout) view.findViewById(R.id.fullscreen_custom_content);

        webView = (WebView) view.findViewById(R.id.webView);

        webView.setWebChromeClient(new MyWebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Loading the URL here keeps link navigation inside this WebView instead of
                // handing it to another app; true keeps the WebView from loading it a second time.
                return true;
            }
        });



        // JavaScript is enabled for every page loaded here, including pages reached through links.
        webView.getSettings().setJavaScriptEnabled(true);

        goBack = (Button) view.findViewById(R.id.goBack);
        refresh = (Button) view.findViewById(R.id.refresh);


        /** EVENTS **/

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        /** END EVENTS **/

        url = getArguments().getString(ARG_URL);
        // Loading starts only after the clients and buttons are wired, so the first navigation
        // already goes through the custom WebViewClient.
        webView.loadUrl(url);

        return view;
    }

    /**
     * Swaps the page for a fullscreen custom view and back.
     */
    private class MyWebChromeClient extends WebChromeClient {

        /**
         * Centres the custom view at its own wrapped size inside the fullscreen container.
         */
        FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                // Telling the callback its view is hidden makes the WebView drop the second
                // request. Only one custom view is tracked at a time.
                callback.onCustomViewHidden();
                return;
            }
            // The view is added and recorded before the frames are swapped, so onHideCustomView
            // can always find it.
            mCustomViewContainer.addView(view, COVER_SCREEN_GRAVITY_CENTER);
            mCustomView = view;
            mCustomViewCallback = callback;
            mContentView.setVisibility(View.GONE);
            mCustomViewContainer.setVisibility(View.VISIBLE);
            // Puts the container above its siblings in drawing order.
            mCustomViewContainer.bringToFront();
        }

        @Override
        public void onHideCustomView() {
            // Repeated or unmatched hide calls do nothing.
            if (mCustomView == null)
                return;

            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            // Clearing the field allows the next onShowCustomView to be accepted.
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            // Notifies the WebView that fullscreen has ended, after the view has been removed.
            mCustomViewCallback.onCustomViewHidden();

            mContentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After destroy, this WebView must not be used again. A new view from onCreateView assigns
        // a fresh one.
        webView.destroy();
    }
}
