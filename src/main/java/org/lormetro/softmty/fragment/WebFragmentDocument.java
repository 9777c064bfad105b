package org.lormetro.softmty.fragment;

import android.app.Fragment;
import android.os.Bundle;

/**
 * The web view for event documents, added over the document list. It behaves as WebFragment: a
 * PDF is shown through the Google Docs viewer.
 */
public class WebFragmentDocument extends WebFragment {

    public static Fragment newInstance(String url, boolean isPdf) {
        Fragment f = new WebFragmentDocument();

        Bundle arguments = new Bundle();
        arguments.putString(ARG_URL, url);
        arguments.putBoolean(ARG_IS_PDF, isPdf);
        f.setArguments(arguments);

        return f;
    }
}
