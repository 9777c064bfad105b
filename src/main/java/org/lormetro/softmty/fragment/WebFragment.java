package org.lormetro.softmty.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.lormetro.softmty.R;
import org.lormetro.softmty.util.NetworkOperations;

/**
 * A full-screen web view added over the current screen, for social links and session
 * presentations. A PDF is shown through the Google Docs viewer. The host removes it with its back
 * stack.
 */
public class WebFragment extends Fragment {
    static final String ARG_URL = "url";
    static final String ARG_IS_PDF = "is_pdf";
    static final String ARG_SESSION_ID = "session_id";

    private WebView mWebView;

    /**
     * sessionId is kept in the arguments; social links pass 0.
     */
    public static Fragment newInstance(String url, boolean isPdf, long sessionId) {
        Fragment f = new WebFragment();

        Bundle arguments = new Bundle();
        arguments.putString(ARG_URL, url);
        arguments.putBoolean(ARG_IS_PDF, isPdf);
        arguments.putLong(ARG_SESSION_ID, sessionId);
        f.setArguments(arguments);

        return f;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, container, false);

        final ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress_web);
        mWebView = (WebView) v.findViewById(R.id.web_view);
        // The Google Docs viewer and most social pages need JavaScript.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links keep opening inside this view.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });

        Bundle arguments = getArguments();
        String url = arguments != null ? arguments.getString(ARG_URL) : null;
        if (url != null) {
            boolean isPdf = arguments.getBoolean(ARG_IS_PDF);
            mWebView.loadUrl(isPdf ? NetworkOperations.buildGoogleDocURL(url) : url);
        } else {
            progress.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
