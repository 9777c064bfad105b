/*
 * Shows a title-less dialog with a title, a body text and an optional remote image, all passed in
 * through the arguments bundle. onCreateView fills the text views from that bundle and leaves the
 * image to Picasso, which fetches it asynchronously into the ImageView.
 */
package org.lormetro.softmty.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.lormetro.softmty.R;

public class DevelopmentDialogFragment extends DialogFragment {

    /**
     * These keys are shared by newInstance and onCreateView and must stay the same in both.
     */
    private static final String KEY_DIALOG_TITLE = "dialog_title";
    private static final String KEY_DIALOG_CONTENT = "dialog_content";
    private static final String KEY_DIALOG_IMAGE_URL = "dialog_image_url";

    public static DevelopmentDialogFragment newInstance(String title, String content, String imageUrl) {
        DevelopmentDialogFragment f = new DevelopmentDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DIALOG_TITLE, title);
        args.putString(KEY_DIALOG_CONTENT, content);
        args.putString(KEY_DIALOG_IMAGE_URL, imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.development_dialog_fragment, container, false);

        TextView mTitle = (TextView) rootView.findViewById(R.id.dialog_title);
        TextView mContent = (TextView) rootView.findViewById(R.id.dialog_content);
        ImageView mPhotoView = (ImageView) rootView.findViewById(R.id.photoview);

        Bundle arguments = getArguments();
        // A fragment created without newInstance has no arguments, and it fails here with an
        // explicit exception.
        if (arguments == null) {
            throw new IllegalArgumentException("arguments cannot be null");
        } else {
            mTitle.setText(arguments.getString(KEY_DIALOG_TITLE));
            mContent.setText(arguments.getString(KEY_DIALOG_CONTENT));

            final String imageUrl = arguments.getString(KEY_DIALOG_IMAGE_URL);
            if (imageUrl != null && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
                // The ImageView's own context is used, so this class needs no stored activity
                // reference.
                Picasso.with(mPhotoView.getContext()).load(imageUrl).into(mPhotoView);
            }
        }
        return rootView;
    }
}
