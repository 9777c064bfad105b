/*
 * Shows a title-less dialog where the user types a question for a session, sends it through a
 * loader, and then replaces itself with a MessageDialogFragment that reports the result. The
 * session id travels in the arguments. It is read when the loader is created, together with the
 * current text. The send button restarts the loader, and onLoadFinished posts the dismissal and
 * the follow-up dialog to the main thread's queue. onAttach must run before onCreateView, because
 * the fonts are loaded through the stored context.
 */
package org.lormetro.softmty.fragment.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.loaders.BaseDataLoader;
import org.lormetro.softmty.data.loaders.SendQuestionLoader;

public class QuestionDialogFragment extends DialogFragment implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<BaseDataLoader.Register> {

	/**
	 * Tag under which the result MessageDialogFragment is added.
	 */
	private static final String MESSAGE_DIALOG_FRAGMENT = "message_dialog_fragment";

	/**
	 * Assigned in onCreateView. onCreateLoader needs it, so a loader can only be created after the
	 * view exists.
	 */
	private EditText etQuestion;
	private Context mContext;

	/**
	 * The session id is the only argument, and onCreateLoader reads it back under the same key.
	 */
	public static final QuestionDialogFragment newInstance(long sessionId) {
		QuestionDialogFragment f = new QuestionDialogFragment();
		Bundle b = new Bundle();
		b.putLong("session_id", sessionId);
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
		View v = inflater.inflate(R.layout.question_dialog_fragment, container, false);
		
		TextView tvHeader = (TextView) v.findViewById(R.id.tv_question_header);
		etQuestion = (EditText) v.findViewById(R.id.et_question);
		Button btnSendQuestion = (Button) v.findViewById(R.id.btn_send_question);
		btnSendQuestion.setOnClickListener(this);

		// The typefaces are rebuilt from assets each time the view is created, and a missing font
		// file throws.
		Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
		
		tvHeader.setTypeface(arialBold);
		btnSendQuestion.setTypeface(arialBold);
		etQuestion.setTypeface(arial);

		return v;
	}

	@Override
	public Loader<BaseDataLoader.Register> onCreateLoader(int id, Bundle args) {
		
		// The text is taken at the moment the loader is created, which is the button tap.
		String question = etQuestion.getText().toString();
		Bundle arguments = getArguments();
		// getLong returns 0 if the key is absent.
		long sessionId = arguments.getLong("session_id");
		return new SendQuestionLoader(mContext, question, sessionId);
	}

	@Override
	public void onLoadFinished(Loader<BaseDataLoader.Register> loader, final BaseDataLoader.Register data) {
		// Posting moves dismiss() and the new dialog out of the loader callback. The framework
		// does not allow fragment transactions to be committed inside that callback.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				dismiss();
				FragmentTransaction ftMessage = getFragmentManager().beginTransaction();
				
				// The success texts are the default. Every result other than FAIL shows them,
				// including a null result.
				String title = getResources().getString(R.string.success_question_sent_title_ok);
				String content = getResources().getString(R.string.success_comment_sent_content_ok);
				// A queued question (INTERNET_ERROR) is sent later; only FAIL means it was not sent.
				if (data == BaseDataLoader.Register.FAIL) {
					title = getResources().getString(R.string.success_question_sent_title_fail);
					content = getResources().getString(R.string.service_unavailable);
				}
				MessageDialogFragment.newInstance(title, content).show(ftMessage, MESSAGE_DIALOG_FRAGMENT);
			}
		});
	}

	/**
	 * Nothing to release, since the fragment keeps no reference to the loader's data.
	 */
	@Override
	public void onLoaderReset(Loader<BaseDataLoader.Register> loader) {
		
	}

	@Override
	public void onClick(View v) {
		// Needs at least two characters, and spaces count. For example, "?" only shows the toast,
		// while "ok" starts the send.
		if (etQuestion.getText().toString().length() > 1) {
			// The disabled button blocks a second restart while a send is running. It is never
			// re-enabled, because the dialog is dismissed when the result arrives.
			v.setEnabled(false);
			// restartLoader drops any earlier loader so onCreateLoader reads the text again.
			// The new loader starts the send itself; a forceLoad on top would send it twice.
			getLoaderManager().restartLoader(0, null, this);
		} else {
			Toast.makeText(mContext, R.string.no_empty_question, Toast.LENGTH_SHORT).show();
		}
	}
}
