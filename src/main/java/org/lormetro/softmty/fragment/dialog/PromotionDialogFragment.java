/*
 * Shows promotional HTML in a WebView inside a dialog, with the given title as the window title.
 * The factory stores the title and the HTML in the arguments. onCreateView strips the CDATA
 * markers and loads what remains as inline HTML.
 */
package org.lormetro.softmty.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.lormetro.softmty.R;

public class PromotionDialogFragment extends DialogFragment {

    private static final String KEY_DIALOG_TITLE = "dialog_title";
    private static final String KEY_DIALOG_CONTENT = "dialog_content";

    public static PromotionDialogFragment newInstance(String title, String content) {
        PromotionDialogFragment f = new PromotionDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DIALOG_TITLE, title);
        args.putString(KEY_DIALOG_CONTENT, content);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_promo, container, false);
        WebView mWebView = (WebView) rootView.findViewById(R.id.webView);
        Bundle arguments = getArguments();
        // Without arguments the WebView stays blank and the title is not set.
        if (arguments != null) {
            String title = arguments.getString(KEY_DIALOG_TITLE);
            String content = arguments.getString(KEY_DIALOG_CONTENT);

            // A plain WebViewClient keeps links that are tapped inside this WebView instead of
            // handing them to another app.
            mWebView.setWebViewClient(new WebViewClient());
            // With a null base URL, relative links and image paths in the content have no real
            // origin to resolve against.
            mWebView.loadDataWithBaseURL(null, removeCDATA(content), "text/html", "utf-8", null);

            // The default style keeps a title area, so this title is visible.
            getDialog().setTitle(title);
        }
        return rootView;
    }

    /**
     * Removes every CDATA opening and closing marker wherever it appears. For example,
     * "<![CDATA[<b>Hi</b>]]>" becomes "<b>Hi</b>". A null argument throws.
     */
    private String removeCDATA(String mHtml) {
        return mHtml.replace("<![CDATA[", "").replace("]]>", "");
    }
}
