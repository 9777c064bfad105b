/*
 * Hosts a five-page view pager with an icon tab strip and routes update and navigation calls from
 * outside to the page fragments. onCreateView builds the pager, its adapter and the indicator;
 * every other public method reaches the pages through HelpPagerAdapter, which keeps the latest
 * instance of each page. The setAnswer, add and scroll forwarders check mViewPager for null and do
 * nothing before the view exists, while getPagerItemPosition, reloadingData and the update
 * forwarders use it directly. Most update calls are passed on only to a page that is currently
 * visible.
 */
package org.lormetro.softmty.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lormetro.softmty.R;
import org.lormetro.softmty.fragment.pager.EventFragment;
import org.lormetro.softmty.fragment.pager.LiveFragment;
import org.lormetro.softmty.fragment.pager.ProfileFragment;
import org.lormetro.softmty.fragment.pager.SessionsFragment;
import org.lormetro.softmty.fragment.pager.SpeakersFragment;
import org.lormetro.softmty.widget.viewpager.SingleTabIconedPageIndicator;
import org.lormetro.softmty.widget.viewpager.SingleTabViewPager;

public class EventtoPagerFragment extends Fragment {

    /** Fragment positions **/
    private static final int FRAG_SUMMARY = 0;
    /**
     * These positions are also the order of the icons array built in onCreateView, and getItem,
     * instantiateItem and every routing switch in the adapter compare against them.
     */
    private static final int FRAG_PROGRAM = 1;
    private static final int FRAG_LIVE = 2;
    private static final int FRAG_SPEAKERS = 3;
    private static final int FRAG_PROFILE = 4;

    /** View components **/
    private SingleTabViewPager mViewPager;
    private SingleTabIconedPageIndicator mTabIndicator;
    /**
     * Made visible when tabs are disabled and invisible when enabled; see enableTabs.
     */
    private View mTabDisabler;

    /**
     * Creates a new instance of EventtoPagerFragment.
     *
     * @param bundle Arguments for this instance
     *
     * @return A new instance of EventtoPagerFragment
     */
    public static final Fragment newInstance(Bundle bundle) {
        // A null bundle leaves the arguments unset, so getArguments() returns null and that null
        // is what the adapter hands to each page's newInstance.
        Fragment f = new EventtoPagerFragment();
        if (bundle != null) {
            f.setArguments(bundle);
        }
        return f;
    }

    /**
     * @return The current pager item position
     */
    public int getPagerItemPosition() {
        // Requires onCreateView to have run, since mViewPager is used without a check.
        return mViewPager.getCurrentItem();
    }

    public void enableTabs(boolean enabled) {
        // Before onCreateView there is no disabler, so the call is ignored and the setting is not
        // remembered for later.
        if (mTabDisabler != null) {
            int viewVisibility;
            // Enabling tabs hides the disabler view; disabling makes it visible.
            if (enabled) {
                viewVisibility = View.INVISIBLE;
            } else {
                viewVisibility = View.VISIBLE;
            }
            mTabDisabler.setVisibility(viewVisibility);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_pager, container, false);

        mViewPager = (SingleTabViewPager) v.findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(0);

        mTabDisabler = v.findViewById(R.id.disabler);
        mTabIndicator = (SingleTabIconedPageIndicator) v.findViewById(R.id.indicator);

        // icons holds one drawable per FRAG_ position in the same order; the pages array is passed
        // alongside it.
        String[] titles = getResources().getStringArray(R.array.pages);
        int[] icons = new int[] {
                R.drawable.tab_summary_selector,
                R.drawable.tab_program_selector,
                R.drawable.tab_live_selector,
                R.drawable.tab_speakers_selector,
                R.drawable.tab_profile_selector
        };

        // The adapter is given the manager this fragment itself is in, not
        // getChildFragmentManager, plus this fragment's arguments for every page it creates.
        HelpPagerAdapter helpPagerAdapter = new HelpPagerAdapter(getFragmentManager(), titles, icons, getArguments());
        mViewPager.setAdapter(helpPagerAdapter);
        mTabIndicator.setIconPosition(
                SingleTabIconedPageIndicator.IconPosition.TOP);
        // Loads the font from assets on every view creation; createFromAsset throws if the file is
        // missing.
        Typeface typeface = Typeface.createFromAsset(
                getActivity().getAssets(), "fonts/ArialBold.ttf");
        mTabIndicator.setTypeface(typeface);
        mTabIndicator.setTextSize(8);
        // Called after setAdapter, so the pager already has its adapter when the indicator is
        // linked to it.
        mTabIndicator.setViewPager(mViewPager);

        return v;
    }

    /**
     * Like the update forwarders below, this casts the pager's adapter with no check on
     * mViewPager, so it must only be called after onCreateView.
     */
    public void reloadingData() {
        ((HelpPagerAdapter) mViewPager.getAdapter()).reloadingData();
    }

    public void updateSummaryData(String eventId) {
        ((HelpPagerAdapter) mViewPager.getAdapter()).updateSummaryData(eventId);
    }

    public void updateSessionsData() {
        ((HelpPagerAdapter) mViewPager.getAdapter()).updateSessionsData();
    }

    public void updateSessionsLiveData() {
        ((HelpPagerAdapter) mViewPager.getAdapter()).updateSessionsLiveData();
    }

    public void updateSpeakersData() {
        ((HelpPagerAdapter) mViewPager.getAdapter()).updateSpeakersData();
    }

    /**
     * The answer goes to the page currently shown; the adapter acts only when that is the program
     * or live position.
     */
    public void setAnswerToQuestion(int answerId) {
        if (mViewPager != null) {
            int page = mViewPager.getCurrentItem();
            ((HelpPagerAdapter) mViewPager.getAdapter()).setAnswerToQuestion(answerId, page);
        }
    }
    /**
     * The current pager position is passed so the adapter can choose which page receives the
     * speaker details.
     */
    public void addSpeakerFragment(String speakerName,
                                   String speakerPosition,
                                   String speakerCompany,
                                   String speakerCV,
                                   String speakerImageUrl,
                                   String speakerTwitter,
                                   String speakerEmail,
                                   String speakerLinkedIn) {
        if (mViewPager != null) {
            ((HelpPagerAdapter) mViewPager.getAdapter())
                    .addSpeakerFragment(speakerName, speakerPosition, speakerCompany, speakerCV, speakerImageUrl,
                            speakerTwitter, speakerEmail, speakerLinkedIn, getPagerItemPosition());
        }
    }

    public void addSessionFragment(long eventId, String dateId, long sessionId) {
        if (mViewPager != null) {
            ((HelpPagerAdapter) mViewPager.getAdapter()).addSessionFragment(eventId, dateId, sessionId);
        }
    }

    public void addSessionLiveFragment(long eventId, String dateId, long sessionId) {
        if (mViewPager != null) {
            ((HelpPagerAdapter) mViewPager.getAdapter()).addSessionLiveFragment(eventId, dateId, sessionId);
        }
    }

    public void scrollSessionToDay(int dayToGo) {
        if (mViewPager != null) {
            ((HelpPagerAdapter) mViewPager.getAdapter()).scrollSessionToDay(dayToGo);
        }
    }

    /**
     * Keeps the last fragment created or restored for each tab so update calls can reach it. Each
     * instantiateItem call for a position replaces that reference.
     */
    public static class HelpPagerAdapter extends EventtoBaseHelpPagerFragment {

        /**
         * Each field is null until getItem or instantiateItem has run for its position;
         * addSpeakerFragment and addSessionFragment may also store a new SessionsFragment here
         * that no manager has added.
         */
        private SessionsFragment mSessionsFragment;
        private LiveFragment mLiveFragment;
        private ProfileFragment mProfileFragment;
        private SpeakersFragment mSpeakersFragment;
        private EventFragment mEventFragment;

        public HelpPagerAdapter(FragmentManager fm,
                                String[] titles,
                                int[] icons, Bundle bundle) {
            super(fm, titles, icons, bundle);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem and the add methods read the inherited bundle field when creating a page.
            Fragment fragment;
            // Each case stores the new page in its field so later calls can reach it; an unknown
            // position, e.g. 5, gets a fresh EventFragment that no field keeps.
            switch (position) {
                case FRAG_SUMMARY:
                    mEventFragment = EventFragment.newInstance(bundle);
                    fragment = mEventFragment;
                    break;
                case FRAG_PROGRAM:
                    mSessionsFragment = SessionsFragment.newInstance(bundle);
                    fragment = mSessionsFragment;
                    break;
                case FRAG_LIVE:
                    mLiveFragment = LiveFragment.newInstance(bundle);
                    fragment = mLiveFragment;
                    break;
                case FRAG_SPEAKERS:
                    mSpeakersFragment = SpeakersFragment.newInstance(bundle);
                    fragment = mSpeakersFragment;
                    break;
                case FRAG_PROFILE:
                    mProfileFragment = ProfileFragment.newInstance(bundle);
                    fragment = mProfileFragment;
                    break;
                default:
                    fragment = EventFragment.newInstance(bundle);
                    break;
            }
            return fragment;
        }

        /**
         * A page that the manager restores, e.g. after a rotation, does not go through getItem, so
         * its reference is kept here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return an existing fragment instead of calling getItem, so the
            // field is overwritten with whatever it returns; each cast assumes the position holds
            // its matching page type.
            Object fragment = super.instantiateItem(container, position);
            switch (position) {
                case FRAG_SUMMARY:
                    mEventFragment = (EventFragment) fragment;
                    break;
                case FRAG_PROGRAM:
                    mSessionsFragment = (SessionsFragment) fragment;
                    break;
                case FRAG_LIVE:
                    mLiveFragment = (LiveFragment) fragment;
                    break;
                case FRAG_SPEAKERS:
                    mSpeakersFragment = (SpeakersFragment) fragment;
                    break;
                case FRAG_PROFILE:
                    mProfileFragment = (ProfileFragment) fragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        public void addSpeakerFragment(String speakerName,
                                       String speakerPosition,
                                       String speakerCompany,
                                       String speakerCV,
                                       String speakerImageUrl,
                                       String speakerTwitter,
                                       String speakerEmail,
                                       String speakerLinkedIn, int position) {
            // position is the page currently shown. On program a missing SessionsFragment is
            // created and given the details, on live or speakers a missing page drops the call,
            // and summary and profile ignore it.
            switch(position) {
                case FRAG_PROGRAM:
                    if (mSessionsFragment != null) {
                        mSessionsFragment.setSpeakerFragment(speakerName, speakerPosition, speakerCompany, speakerCV,
                                speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
                    } else {
                        // The new instance is only stored; nothing here adds it to a manager, and
                        // the next getItem or instantiateItem for the program position replaces
                        // the field.
                        mSessionsFragment = SessionsFragment.newInstance(bundle);
                        mSessionsFragment
                                .setSpeakerFragment(speakerName, speakerPosition, speakerCompany, speakerCV,
                                        speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
                    }
                    break;
                case FRAG_LIVE:
                    if (mLiveFragment != null) {
                        mLiveFragment.setFragment(speakerName, speakerPosition, speakerCompany, speakerCV,
                                speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
                    }
                    break;
                case FRAG_SPEAKERS:
                    if (mSpeakersFragment != null) {
                        mSpeakersFragment.setFragment(speakerName, speakerPosition, speakerCompany, speakerCV,
                                speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
                    }
                    break;
                default:
                    break;
            }
        }

        public void reloadingData() {
            // Only the sessions page is reloaded, and nothing happens if it was never created.
            if (mSessionsFragment != null) {
                mSessionsFragment.reloadingData();
            }
        }

        /**
         * Private, but EventtoPagerFragment can still call it because the adapter is nested inside
         * it. As in addSpeakerFragment, a missing sessions page is created and given the session.
         */
        private void addSessionFragment(long eventId, String dateId, long sessionId) {
            if (mSessionsFragment != null) {
                mSessionsFragment.setSessionFragment(eventId, dateId, sessionId);
            } else {
                mSessionsFragment = SessionsFragment.newInstance(bundle);
                mSessionsFragment.setSessionFragment(eventId, dateId, sessionId);
            }
        }

        /**
         * Unlike the program case, a missing live page drops the request.
         */
        private void addSessionLiveFragment(long eventId, String dateId, long sessionId) {
            if (mLiveFragment != null) {
                mLiveFragment.setSessionFragmentLive(eventId, dateId, sessionId);
            }
        }

        public void scrollSessionToDay(int dayToGo) {
            // Requires the sessions page to exist already, since mSessionsFragment is used without
            // a check.
            mSessionsFragment.scrollSessionToDay(dayToGo);
        }

        public void updateSummaryData(String eventId) {
            // The summary page is updated only while visible; a hidden page is skipped and gets no
            // catch-up from here.
            if (mEventFragment != null && mEventFragment.isVisible()) {
                mEventFragment.updateSummaryData(eventId);
            }
        }

        public void updateSessionsData() {
            if (mSessionsFragment != null && mSessionsFragment.isVisible()) {
                mSessionsFragment.updateSessionsData();
            }
        }

        public void updateSessionsLiveData() {
            if (mLiveFragment != null && mLiveFragment.isVisible()) {
                mLiveFragment.updateSessionsLiveData();
            }
        }

        public void updateSpeakersData() {
            // Unlike the other updates, the speakers page is refreshed whenever it exists, visible
            // or not.
            if (mSpeakersFragment != null) {
                mSpeakersFragment.updateSpeakersData();
            }

        }

        public void setAnswerToQuestion(int answerId, int page) {
            // page is the current pager item; any other position, or a page that is not visible,
            // drops the answer.
            switch(page) {
                case FRAG_PROGRAM:
                    if (mSessionsFragment != null && mSessionsFragment.isVisible()) {
                        mSessionsFragment.setAnswerToQuestion(answerId);
                    }
                    break;
                case FRAG_LIVE:
                    if (mLiveFragment != null && mLiveFragment.isVisible()) {
                        mLiveFragment.setAnswerToQuestion(answerId);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
