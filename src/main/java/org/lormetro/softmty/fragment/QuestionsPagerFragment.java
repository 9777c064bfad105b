/*
 * A dialog that pages through poll questions, one QuestionFragment per question, and sends every
 * answer at once. onCreateView reads the event id, session id and question lists from the
 * arguments, then fills two parallel lists: the question ids and a starting answer of 0 for each
 * page. setAnswerToQuestion writes an answer at the pager's current position. The send button is
 * refused while any answer is still 0. Otherwise it starts SendAnswersPollLoader with both lists,
 * and onLoadFinished closes the dialog and shows a toast for success or failure.
 */
package org.lormetro.softmty.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.loaders.SendAnswersPollLoader;
import org.lormetro.softmty.fragment.pager.QuestionFragment;

public class QuestionsPagerFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Boolean>,
		View.OnClickListener {

	private static final String KEY_ARRAY_DATA = "array_data";
	private Context mContext;

	private ViewPager mViewPager;
	private CirclePageIndicator mTabIndicator;

	/**
	 * Index i in both lists is page i; an answer of 0 means the question has not been answered
	 * yet.
	 */
	private ArrayList<Integer> mAnswersArray = new ArrayList<Integer>();
	private ArrayList<Integer> mQuestionsIdsArray = new ArrayList<Integer>();
	/**
	 * Stays "0" only when the fragment has no arguments; otherwise it is replaced in onCreateView.
	 */
	private String mEventId = "0";
	private long mSessionId;

	public static QuestionsPagerFragment newInstance(String eventId, ArrayList<ArrayList<String>> questions, long sessionId) {
		QuestionsPagerFragment f = new QuestionsPagerFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ARRAY_DATA, questions);
		bundle.putString("fk_event_id", eventId);
		bundle.putLong("question_session_id", sessionId);
		f.setArguments(bundle);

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_questions_pager, container, false);
		mViewPager = (ViewPager) v.findViewById(R.id.pager);

		Button btnSendAnswers = (Button) v.findViewById(R.id.btn_send_answers);
		btnSendAnswers.setOnClickListener(this);
		Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		btnSendAnswers.setTypeface(arial);

		// This resets the answers and the ids each time the view is built, so repeated builds don't
		// grow the lists.
		mAnswersArray.clear();
		mQuestionsIdsArray.clear();

		mTabIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mEventId = bundle.getString("fk_event_id");
			mSessionId = bundle.getLong("question_session_id");
			int dataSize = 0;
			@SuppressWarnings("unchecked")
			ArrayList<ArrayList<String>> mData = (ArrayList<ArrayList<String>>) bundle.getSerializable(KEY_ARRAY_DATA);

			if (mData != null) {
				dataSize = mData.size();
			}
			// Shows no page dots for a single question. For example, 1 question hides the
			// indicator and 3 questions show it.
			if (dataSize == 1) {
				mTabIndicator.setVisibility(View.INVISIBLE);
			} else {
				mTabIndicator.setVisibility(View.VISIBLE);
			}
			// We fill the array with all questions ids
			for (int i = 0; i < dataSize; i++) {
				ArrayList<String> question_data = mData.get(i);
				// The first string of each question is its id; a value that is not numeric makes
				// parseInt throw.
				String questionId = question_data.get(0);
				mQuestionsIdsArray.add(Integer.parseInt(questionId));
			}
			HelpPagerAdapter helpPagerAdapter = new HelpPagerAdapter(getChildFragmentManager(), mData);
			mViewPager.setAdapter(helpPagerAdapter);

			for (int i = 0; i < dataSize; i++) {
				// Initially set the answers to 0
				mAnswersArray.add(0);
			}
		}
		// Bound even when there are no arguments, in which case the pager has no adapter.
		mTabIndicator.setViewPager(mViewPager);

		return v;
	}

	/**
	 * Every page is built from the list of strings for its question; the page count is the number
	 * of questions.
	 */
	public static class HelpPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<ArrayList<String>> mData = new ArrayList<ArrayList<String>>();

		public HelpPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public HelpPagerAdapter(FragmentManager fm, ArrayList<ArrayList<String>> mData) {
			super(fm);
			this.mData = mData;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for pages whose fragment does not exist yet.
			return QuestionFragment.newInstance(mData.get(position));
		}

		/**
		 * Method to swap data.
		 * 
		 * @param mData
		 *            - the new data to be set.
		 **/
		public void swapData(ArrayList<ArrayList<String>> mData) {
			this.mData = mData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}
	}

	/**
	 * The current page index equals the index of its question in both lists.
	 */
	private int getPagerItemPosition() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * Se llena nuestro array global de respuestas con las respuestas de las
	 * preguntas, en base a la posición de cada pager.
	 * 
	 * @param answer
	 *            - la respuesta
	 **/
	public void setAnswerToQuestion(int answer) {
		int pagerPosition = getPagerItemPosition();
		// For example, with 3 questions, answering 4 on page 1 turns [0,0,0] into [0,4,0]. The
		// position must be below the number of questions.
		mAnswersArray.set(pagerPosition, answer);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send_answers: // Send all answers for current poll
			int answersSize = mAnswersArray.size();
			for (int i = 0; i < answersSize; i++) {
				// Any 0 stops the send. For example, [2,0,3] shows the toast and sends nothing.
				if (mAnswersArray.get(i) == 0) {
					Toast.makeText(mContext, R.string.please_answer_all, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Disabled so that repeated taps cannot start more sends while the loader runs; the
			// dialog is dismissed when it finishes.
			view.setEnabled(false);
			// restartLoader drops any earlier loader with id 0 and builds a new one through
			// onCreateLoader with the current answers, and forceLoad starts that load.
			getLoaderManager().restartLoader(0, null, this).forceLoad();
			break;
		default:
			break;
		}
	}

	/*
	 * Parte correspondiente al uso del loader
	 */

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		// Receives the two lists themselves, so they must keep their page order until the send
		// ends.
		return new SendAnswersPollLoader(mContext, mEventId, mQuestionsIdsArray, mAnswersArray, mSessionId);
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean isAllPollSendSuccesful) {
		// Dismissed first in either case; the toast then tells the user whether every answer was
		// sent.
		dismiss();
		if (isAllPollSendSuccesful) {
			Toast.makeText(mContext, R.string.answers_correctly_sent, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, R.string.service_unavailable, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}

}
