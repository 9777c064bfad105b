package org.lormetro.softmty.fragment.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lormetro.softmty.R;
import org.lormetro.softmty.fragment.SessionDetailsFragment;
import org.lormetro.softmty.fragment.SpeakerDetailsFragment;
import org.lormetro.softmty.fragment.list.SessionListFragment;

/**
 * Hosts the session list and swaps session or speaker details into the same frame, all under one
 * back stack name.
 */
public class SessionsFragment extends Fragment {
    /**
     * Constants
     ***********************************************************************************************
     */
    private static final String STACK_SESSIONS = "sessions_stack";
    private static final String FRAG_TAG_SESSION_LIST_FRAGMENT = "fragment_session_list";
    private static final String FRAG_TAG_SESSION_DETAILS = "fragment_session_details";
    private static final String FRAG_TAG_SESSIONS_SPEAKER = "sessions_speaker";

    /**
     * Public Methods and Functions
     ***********************************************************************************************
     */
    public SessionsFragment() {
    }

    /**
     * Null arguments leave the fragment without arguments, and those null arguments are passed on
     * to the list.
     */
    public static final SessionsFragment newInstance(final Bundle arguments) {
        SessionsFragment f = new SessionsFragment();
        if (arguments != null) {
            f.setArguments(arguments);
        }
        return f;
    }

    /**
     * Overwritten Methods
     ***********************************************************************************************
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.program_fragment, container, false);

        FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        SessionListFragment mSessionListFragment =
                (SessionListFragment) SessionListFragment.newInstance(getArguments());
        // Added through the child manager, as the details shown in its place, so the lookups of
        // the list tag below use the child manager as well. It keeps the list while the view is
        // made again, so the list is added only once.
        if (fm.findFragmentByTag(FRAG_TAG_SESSION_LIST_FRAGMENT) == null) {
            ft.add(R.id.frame_program_list, mSessionListFragment, FRAG_TAG_SESSION_LIST_FRAGMENT);
        }
        ft.commit();

        return v;
    }

    /**
     * Sets a Speaker Fragment and adds the FragmentTransaction to the back stack.
     *
     * @param speakerName
     * @param speakerPosition
     * @param speakerCompany
     * @param speakerCV
     * @param speakerImageUrl
     */
    public void setSpeakerFragment(String speakerName, String speakerPosition, String speakerCompany,
                                   String speakerCV, String speakerImageUrl, String speakerTwitter,
                                   String speakerEmail, String speakerLinkedIn) {

        final Fragment
                speakerDetailFragment = SpeakerDetailsFragment.newInstance(speakerName, speakerPosition,
                speakerCompany, speakerCV, speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        //Don't hide the Session List Fragment just replace with new Speaker Fragment
        ft.addToBackStack(STACK_SESSIONS);
        ft.replace(R.id.frame_program_list, speakerDetailFragment, FRAG_TAG_SESSIONS_SPEAKER);
        ft.commit();
    }

    /**
     * Reset the state of the Fragment
     */
    @Override
    public void onPause() {
        super.onPause();
        // Popping inclusively removes every detail screen pushed under this name. The list is
        // shown again after the fragment is paused.
        getChildFragmentManager().popBackStack(STACK_SESSIONS,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Sets a Session Fragment and adds the FragmentTransaction to the back stack.
     *  @param eventId
     * @param sessionIdInternal
     * @param sessionId
     */
    public void setSessionFragment(long eventId, String sessionIdInternal, long sessionId) {

        // A NullPointerException anywhere here is printed, and no transaction is committed. So is
        // the IllegalStateException of a commit on a fragment that is not added.
        try {
            final Fragment sessionDetailFragment = SessionDetailsFragment.newInstance(eventId,
                    sessionIdInternal, sessionId);
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            final Fragment listFragment =
                    getChildFragmentManager().findFragmentByTag(FRAG_TAG_SESSION_LIST_FRAGMENT);
            ft.addToBackStack(STACK_SESSIONS);
            // Added over the hidden list, which so keeps its dates and tracks for Back; a replace
            // would remove the list, as both are in the child manager.
            ft.hide(listFragment);
            ft.add(R.id.frame_program_list, sessionDetailFragment, FRAG_TAG_SESSION_DETAILS);
            ft.commit();
        } catch (NullPointerException | IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void scrollSessionToDay(int dayToGo) {
        SessionListFragment mSessionListFragment =
                (SessionListFragment) getChildFragmentManager().findFragmentByTag(
                        FRAG_TAG_SESSION_LIST_FRAGMENT);
        // Throws if the list fragment with that tag is not present.
        mSessionListFragment.scrollSessionToDay(dayToGo);
    }

    public void reloadingData() {
        SessionListFragment mSessionListFragment =
                (SessionListFragment) getChildFragmentManager().findFragmentByTag(
                        FRAG_TAG_SESSION_LIST_FRAGMENT);
        mSessionListFragment.reloadingData();
    }

    /**
     * Main controller to manage UI refresh.
     */
    public void updateSessionsData() {
        final FragmentManager childFragmentManager = getChildFragmentManager();
        final SessionListFragment
                mSessionListFragment =
                (SessionListFragment) childFragmentManager.findFragmentByTag(FRAG_TAG_SESSION_LIST_FRAGMENT);
        final SessionDetailsFragment
                mSessionDetailsFragment=
                (SessionDetailsFragment) childFragmentManager.findFragmentByTag(FRAG_TAG_SESSION_DETAILS);

        // Each child is refreshed only while it is visible. A hidden or missing fragment is
        // skipped.
        if (mSessionListFragment != null && mSessionListFragment.isVisible()) {
            mSessionListFragment.updateSessionsData();
        }
        if (mSessionDetailsFragment != null && mSessionDetailsFragment.isVisible()) {
            mSessionDetailsFragment.updateQuestionsData();
        }
    }

    public void setAnswerToQuestion(int answerId) {
        final FragmentManager childFragmentManager = getChildFragmentManager();
        final SessionDetailsFragment
                sessionDetailFragment=
                (SessionDetailsFragment) childFragmentManager.findFragmentByTag(FRAG_TAG_SESSION_DETAILS);

        // The answer is dropped when no session details are shown.
        if (sessionDetailFragment != null) {
            sessionDetailFragment.setAnswerToQuestion(answerId);
        }
    }
}
