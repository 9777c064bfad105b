/*
 * Shows a title-less dialog with a title, a body text and an accept button that only closes it.
 * Other dialogs in this package use it to report results. The two strings arrive through the
 * arguments bundle. The fonts are loaded through the context kept in onAttach, so onAttach must
 * run before onCreateView.
 */
package org.lormetro.softmty.fragment.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.lormetro.softmty.R;

public class MessageDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * These keys must match between newInstance and onCreateView.
	 */
	private static final String KEY_DIALOG_TITLE = "dialog_title";
	private static final String KEY_DIALOG_CONTENT = "dialog_content";
	
	private Context mContext;

	public static final MessageDialogFragment newInstance(String title, String content) {
		MessageDialogFragment f = new MessageDialogFragment();
		Bundle b = new Bundle();
		b.putString(KEY_DIALOG_TITLE, title);
		b.putString(KEY_DIALOG_CONTENT, content);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.message_dialog_fragment, container, false);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_message_title);
		TextView tvContent = (TextView) v.findViewById(R.id.tv_message_content);
		Button btnAccept = (Button) v.findViewById(R.id.btn_accept);
		
		btnAccept.setOnClickListener(this);

		// The typefaces are rebuilt from assets each time the view is created.
		Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
		
		Bundle arguments = getArguments();
		
		// A missing key gives null, and setText(null) leaves the view empty. An empty string, as
		// sent by a caller with no matching case, shows the same way.
		String title = arguments.getString(KEY_DIALOG_TITLE);
		String content = arguments.getString(KEY_DIALOG_CONTENT);
		
		tvTitle.setText(title);
		tvContent.setText(content);
		
		tvTitle.setTypeface(arialBold);
		btnAccept.setTypeface(arialBold);
		tvContent.setTypeface(arial);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Accepting only closes the dialog and passes no result back.
		dismiss();
	}

}
