/*
 * Shows a privacy notice that cannot be closed with the back button or an outside touch, so only
 * the accept button closes it. Accepting records through Utils that the user has read the policy,
 * disables the button and dismisses the dialog 500 ms later. The title and body text are not set
 * in code, so they come from the layout.
 */
package org.lormetro.softmty.fragment.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.lormetro.softmty.R;
import org.lormetro.softmty.util.Utils;

public class PrivacyDialogFragment extends DialogFragment implements View.OnClickListener {

	private Context mContext;

	public static PrivacyDialogFragment newInstance() {
		return new PrivacyDialogFragment();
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
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.privacy_dialog_fragment, container, false);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_message_title);
		TextView tvContent = (TextView) v.findViewById(R.id.tv_message_content);
		Button btnAccept = (Button) v.findViewById(R.id.btn_accept);
		
		btnAccept.setOnClickListener(this);

		Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
		
		tvTitle.setTypeface(arialBold);
		btnAccept.setTypeface(arialBold);
		tvContent.setTypeface(arial);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		// The flag is saved before the delay starts, so it is recorded even if the delayed dismiss
		// never runs.
		Utils.setUserReadPrivacyPolicy(mContext, true);
		Handler handler = new Handler();
		// Disabling the button stops repeated taps during the wait before dismissal.
		v.setEnabled(false);
		// The delay is given in milliseconds.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dismiss();				
			}
		}, 500);
	}
}
