package org.lormetro.softmty.fragment.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.lormetro.softmty.R;
import org.lormetro.softmty.fragment.SessionDetailsFragment;
import org.lormetro.softmty.fragment.SpeakerDetailsFragment;
import org.lormetro.softmty.fragment.list.SessionLiveListFragment;

/**
 * Hosts the live session list, session details and speaker details, one at a time, in
 * R.id.frame_live.
 */
public class LiveFragment extends Fragment {

	public static final String FRAG_TAG_SESSION_LIVE_DETAILS = "fragment_session_live_details";
	public static final String FRAG_TAG_SESSION_LIVE_LIST_FRAGMENT = "session_fragment_live";
    private static final String STACK_LIVE = "stack_live";

	TextView tvCountDown;

    public static final LiveFragment newInstance(Bundle arguments) {
        LiveFragment f = new LiveFragment();
        if ( arguments != null ){
            f.setArguments(arguments);
        }
        return f;
    }

    /**
     * Pops the most recent entry named STACK_LIVE and everything above it, so speaker details
     * never survive a pause. If no entry has that name, nothing is popped.
     */
    @Override
	public void onPause() {
		super.onPause();
		getChildFragmentManager().popBackStack(STACK_LIVE, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.live_fragment, container, false);
		tvCountDown = (TextView) v.findViewById(R.id.tv_countdown);
		tvCountDown.setVisibility(View.GONE);

		Bundle mBundle = getArguments();
		if ( mBundle != null ){
            // The list goes into the child FragmentManager, as the details shown in its place, so
            // every lookup of its tag uses the child manager. It keeps the list while the view is
            // made again, so the list is added only once.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            SessionLiveListFragment mListSessionLive = (SessionLiveListFragment) SessionLiveListFragment.newInstance(mBundle);
            if (fm.findFragmentByTag(FRAG_TAG_SESSION_LIVE_LIST_FRAGMENT) == null) {
                ft.add(R.id.frame_live, mListSessionLive, FRAG_TAG_SESSION_LIVE_LIST_FRAGMENT);
            }
            ft.commit();
        }
		
		return v;
	}
	
	/**
	 * Only visible fragments are refreshed. The list and the details are both found through the
	 * child manager.
	 */
	public void updateSessionsLiveData() {
		FragmentManager fm = getChildFragmentManager();
		SessionLiveListFragment mSessionLiveListFragment = (SessionLiveListFragment) fm
				.findFragmentByTag(FRAG_TAG_SESSION_LIVE_LIST_FRAGMENT);
		SessionDetailsFragment mSessionDetailsFragment = (SessionDetailsFragment) fm
				.findFragmentByTag(FRAG_TAG_SESSION_LIVE_DETAILS);
		if (mSessionLiveListFragment != null
				&& mSessionLiveListFragment.isVisible()) {
			mSessionLiveListFragment.updateSessionsLiveData();
		}
		if (mSessionDetailsFragment != null && mSessionDetailsFragment.isVisible()) {
			mSessionDetailsFragment.updateQuestionsData();
		}
	}
	
	/**
	 * The list is hidden, when there is one, and the details are added over it, both through the
	 * child manager; a replace would remove the list, which so keeps its state for Back. The entry
	 * has no name, so onPause's pop by STACK_LIVE leaves it below any speaker entry. Committing
	 * after state is saved throws IllegalStateException, which is caught here.
	 */
	public void setSessionFragmentLive(long eventId, String sessionIdInternal, long sessionId ) {
		Fragment sessionDetailFragment = SessionDetailsFragment
				.newInstance(eventId, sessionIdInternal, sessionId);
		try {
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.addToBackStack(null);
			Fragment listFragment = fm.findFragmentByTag(FRAG_TAG_SESSION_LIVE_LIST_FRAGMENT);
			if (listFragment != null) {
				ft.hide(listFragment);
			}
			ft.add(R.id.frame_live, sessionDetailFragment, FRAG_TAG_SESSION_LIVE_DETAILS);
			ft.commit();
		} catch(IllegalStateException ex) {
			ex.printStackTrace();
		}
	}
	
	public void setFragment(String speakerName, String speakerPosition,
			String speakerCompany, String speakerCV, String speakerImageUrl, String speakerTwitter, String speakerEmail, String speakerLinkedIn) {
		Fragment speakerDetailFragment = SpeakerDetailsFragment.newInstance(
				speakerName, speakerPosition, speakerCompany, speakerCV,
				speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
        // Named STACK_LIVE so that onPause removes this entry.
        ft.addToBackStack(STACK_LIVE);
        ft.replace(R.id.frame_live, speakerDetailFragment);
        ft.commit();
    }

	public void setAnswerToQuestion(int answerId) {
		// Does nothing when no session details fragment is attached.
		SessionDetailsFragment sessionDetailFragment  = (SessionDetailsFragment) getChildFragmentManager().findFragmentByTag(FRAG_TAG_SESSION_LIVE_DETAILS);
		if ( sessionDetailFragment != null ){
			sessionDetailFragment.setAnswerToQuestion(answerId);
		}
	}
}
