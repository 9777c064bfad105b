/*
 * Shows a speakers list inside this fragment's own child container and swaps a speaker's details
 * into the same frame when one is chosen. onCreateView inflates the layout and adds the list under
 * its tag. setFragment replaces the list with a details fragment and records the change on a named
 * back stack entry. onPause pops that entry, so the list is back the next time. updateSpeakersData
 * passes a refresh on to the list only while it is found by tag and visible.
 */
package org.lormetro.softmty.fragment.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lormetro.softmty.R;
import org.lormetro.softmty.fragment.SpeakerDetailsFragment;
import org.lormetro.softmty.fragment.list.SpeakersListFragment;

public class SpeakersFragment extends Fragment{

	
	//Tags for fragments
	private static final String STACK_SPEAKERS = "stack_speakers";
	private static final String FRAG_TAG_SPEAKERS_LIST_FRAGMENT = "fragment_speakers_list";
	
	
	/**
	 * When args is null no arguments are set, so getArguments later returns null and the list is
	 * created from a null bundle.
	 */
	public static final SpeakersFragment newInstance(Bundle args){
		SpeakersFragment f = new SpeakersFragment();
		if (args != null)
			f.setArguments(args);

		return f;
	}

	public void setFragment(String speakerName, String speakerPosition, String speakerCompany,
			String speakerCV, String speakerImageUrl, String speakerTwitter, String speakerEmail, String speakerLinkedIn) {
			
		Fragment speakerDetailFragment = SpeakerDetailsFragment.newInstance(speakerName, speakerPosition,
				speakerCompany, speakerCV, speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// The entry is named so onPause can pop exactly this change by name; Back pops it too and
		// restores the list.
		ft.addToBackStack(STACK_SPEAKERS);
		// While replaced, the list stays in the child manager but reports isVisible false, so
		// updateSpeakersData skips it until the entry is popped.
		ft.replace(R.id.frame_speaker_list, speakerDetailFragment);
		ft.commit();
	}
	
	public void updateSpeakersData(){
		
		SpeakersListFragment mSpeakersListFragment = (SpeakersListFragment) getChildFragmentManager().findFragmentByTag(FRAG_TAG_SPEAKERS_LIST_FRAGMENT);
		
		// A null check covers a list not yet added; isVisible is false while details cover it or
		// before its view is attached.
		if (mSpeakersListFragment != null && mSpeakersListFragment.isVisible()){
			mSpeakersListFragment.updateSpeakersData();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View v = inflater.inflate(R.layout.speaker_fragment, container, false);

		Bundle mBundle = getArguments();
		// The list lives in the child manager, as the details that replace it, which keeps it
		// while the view is made again; so it is added only once.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		
		SpeakersListFragment mSpeakersListFragment = (SpeakersListFragment) SpeakersListFragment.newInstance(mBundle);
		if (fm.findFragmentByTag(FRAG_TAG_SPEAKERS_LIST_FRAGMENT) == null) {
			ft.add(R.id.frame_speaker_list, mSpeakersListFragment, FRAG_TAG_SPEAKERS_LIST_FRAGMENT);
		}
		ft.commit();
		
		return v;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		//Here we don't want the back stack to keep the detailed speaker
		getChildFragmentManager().popBackStack(STACK_SPEAKERS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
	}
	
}
