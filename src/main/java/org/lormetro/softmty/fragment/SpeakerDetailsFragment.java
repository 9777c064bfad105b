/*
 * Shows one speaker's profile. A static factory packs name, position, company, CV, picture URL and
 * three social handles into the argument Bundle, and onCreateView reads them back under the same
 * keys to fill the layout. onAttach must run before onCreateView, because it stores the host
 * Activity both as the Context used for fonts and Picasso and as the listener that receives social
 * taps. Each visible social button carries its target string in its view tag, and onClick hands
 * that tag and the button id to the host.
 */
package org.lormetro.softmty.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.adapter.SpeakerCursorAdapter;

public class SpeakerDetailsFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Set in onAttach and used afterwards to reach the assets for the fonts and as the Picasso
	 * context.
	 */
	private Context mContext;
	/**
	 * The host activity seen through the adapter's listener interface; it receives every tap on
	 * the three social buttons.
	 */
	private SpeakerCursorAdapter.OnSocialClickListener onSocialClickListener;
	
	/**
	 * The keys written here must match the getString keys in onCreateView; the image URL travels
	 * under "speaker_picture".
	 */
	public static final Fragment newInstance(String speakerName, String speakerPosition, String speakerCompany,
			String speakerCV, String speakerImageUrl, String speakerTwitter, String speakerEmail, 
			String speakerLinkedIn)
	{
		Fragment f = new SpeakerDetailsFragment();
		
		Bundle arguments = new Bundle();
		
		arguments.putString("speaker_name", speakerName);
		arguments.putString("speaker_position", speakerPosition);
		arguments.putString("speaker_company", speakerCompany);
		arguments.putString("speaker_cv", speakerCV);
		arguments.putString("speaker_picture", speakerImageUrl);
		
		arguments.putString("speaker_twitter", speakerTwitter);
		arguments.putString("speaker_email", speakerEmail);
		arguments.putString("speaker_linkedin", speakerLinkedIn);
		
		f.setArguments(arguments);
		
		return f;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		mContext = activity;
		
		try
		{
			// Casting here makes a host that lacks the interface fail at attach time rather than
			// on the first social tap.
			onSocialClickListener = (SpeakerCursorAdapter.OnSocialClickListener) activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(mContext + " must implement OnSocialClickListener!");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v =  inflater.inflate(R.layout.speaker_details, container, false);
		
		ImageView ivSpeakerPhoto = (ImageView) v.findViewById(R.id.iv_speaker_photo);
		TextView tvSpeakerName = (TextView) v.findViewById(R.id.tv_speaker_name);
		TextView tvSpeakerCompany = (TextView) v.findViewById(R.id.tv_speaker_company);
		TextView tvSpeakerPosition = (TextView) v.findViewById(R.id.tv_speaker_position);
		
		ImageButton btnTwitter = (ImageButton) v.findViewById(R.id.btn_twitter);
		ImageButton btnEmail = (ImageButton) v.findViewById(R.id.btn_mail);
		ImageButton btnLinkedIn = (ImageButton) v.findViewById(R.id.btn_linkedin);
		
		LinearLayout socialWrapper = (LinearLayout) v.findViewById(R.id.wrapper_social);
		
		// One listener serves all three buttons; onClick tells them apart by view id.
		btnTwitter.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnLinkedIn.setOnClickListener(this);
		
		TextView tvSpeakerCV = (TextView) v.findViewById(R.id.tv_speaker_cv);
		
		Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
		
		tvSpeakerCV.setTypeface(arial);
		tvSpeakerName.setTypeface(arialBold);
		tvSpeakerCompany.setTypeface(arialBold);
		tvSpeakerPosition.setTypeface(arial);
		
		Bundle arguments = getArguments();
		
		if(arguments != null)
		{
			String speakerName = arguments.getString("speaker_name");
			String speakerCompany = arguments.getString("speaker_company");
			String speakerTitle = arguments.getString("speaker_position");
			String speakerCV = arguments.getString("speaker_cv");
			
			String speakerImageURL = arguments.getString("speaker_picture");
			
			String mSpeakerTwitter = arguments.getString("speaker_twitter");
			String mSpeakerEmail = arguments.getString("speaker_email");
			String mSpeakerLinkedIn = arguments.getString("speaker_linkedin");
			
			tvSpeakerName.setText(speakerName);
			tvSpeakerCompany.setText(speakerCompany);
			tvSpeakerPosition.setText(speakerTitle);
			tvSpeakerCV.setText(speakerCV);
			
			// length() is called directly on each handle, so newInstance must be given non-null
			// strings for all three.
			int speakerTwitterLength = mSpeakerTwitter.length();
			int speakerMailLength = mSpeakerEmail.length();
			int speakerLinkedInLength= mSpeakerLinkedIn.length();
			
			// A handle needs at least two characters for its button to stay; for example "ab"
			// keeps it and "a" or "" hides it with GONE, so the remaining buttons close up.
			if(speakerTwitterLength > 1)
			{
				// Only the Twitter tag is formatted through the R.string.mention resource; the
				// mail and LinkedIn tags hold the raw strings.
				btnTwitter.setTag(getString(R.string.mention, mSpeakerTwitter));
			}
			else
			{
				btnTwitter.setVisibility(View.GONE);
			}
			
			if(speakerMailLength > 1)
			{
				btnEmail.setTag(mSpeakerEmail);
			}
			else
			{
				btnEmail.setVisibility(View.GONE);
			}
			
			if(speakerLinkedInLength > 1)
			{
				btnLinkedIn.setTag(mSpeakerLinkedIn);
			}
			else
			{
				btnLinkedIn.setVisibility(View.GONE);
			}
			
			// Hides the social row only when all three handles are empty; INVISIBLE still keeps
			// its space in the layout.
			if(speakerTwitterLength < 1 && speakerLinkedInLength < 1 && speakerMailLength < 1)
			{
				socialWrapper.setVisibility(View.INVISIBLE);
			}
			
			// Picasso loads the picture asynchronously and shows the same default drawable while
			// loading and if the load fails.
			Picasso.with(mContext)
				.load(speakerImageURL)
				.placeholder(R.drawable.default_ponente)
				.error(R.drawable.default_ponente)
				.into(ivSpeakerPhoto);
		}
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v)
	{
		int vId = v.getId();
		
		switch(vId)
		{
			// The three cases fall through to one branch, since the tag and the id already tell
			// the host which network was tapped.
			case R.id.btn_twitter:
			case R.id.btn_mail:
			case R.id.btn_linkedin:
			
				// Reads the string stored as this button's tag in onCreateView.
				String socialString = (String) v.getTag();
				
				onSocialClickListener.onSocialNetworkClicked(socialString, vId);
			
		}
	}
}
