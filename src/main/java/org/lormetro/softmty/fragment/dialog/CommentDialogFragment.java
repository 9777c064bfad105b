/*
 * Shows a title-less dialog where the user types a comment on an event, sends it through a loader,
 * and then replaces itself with a MessageDialogFragment that reports the outcome. The factory
 * stores the event and session ids in the arguments, and onCreateView copies them into fields.
 * onCreateView also keeps the text field, which onCreateLoader reads once the send button restarts
 * the loader. onLoadFinished posts the dismissal and the follow-up dialog to the main thread's
 * queue. onAttach must run before onCreateView, because the fonts are loaded through the stored
 * context.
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
import org.lormetro.softmty.data.loaders.SendCommentLoader;

public class CommentDialogFragment extends DialogFragment implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<BaseDataLoader.Register> {

	/**
	 * Tag under which the result MessageDialogFragment is added.
	 */
	private static final String MESSAGE_DIALOG_FRAGMENT = "message_dialog_fragment";
	/**
	 * Loader id. onCreateLoader and onLoadFinished both switch on it, so any other id gives a null
	 * loader and no result handling.
	 */
	private static final int LOADER_SEND_COMMENT = 0;

	private EditText etComment;
	/**
	 * Set from the arguments in onCreateView, so it holds 0 until the view has been created.
	 * onCreateLoader reads it.
	 */
	private long eventId;
	private Context mContext;
	private long mSessionId;
	
	/**
	 * Both ids go into the arguments bundle so they are restored with the fragment. The keys must
	 * match the reads in onCreateView.
	 */
	public static final CommentDialogFragment newInstance(long eventId, long sessionId) {
		CommentDialogFragment f = new CommentDialogFragment();
		Bundle b = new Bundle();
		b.putLong("session_id", sessionId);
		b.putLong("fk_event_id", eventId);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Holds the activity itself and serves font assets, the loader and the toast.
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
		View v = inflater.inflate(R.layout.comment_dialog_fragment, container, false);
		
		TextView tvHeader = (TextView) v.findViewById(R.id.tv_comment_header);
		etComment = (EditText) v.findViewById(R.id.et_comment);
		Button btnSendComment = (Button) v.findViewById(R.id.btn_send_comment);
		btnSendComment.setOnClickListener(this);

		// Both typefaces are created from assets every time the view is built. createFromAsset
		// throws if either file is missing under assets/fonts.
		Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
		
		Bundle bundle = getArguments();
		// getLong returns 0 when the key is absent.
		eventId = bundle.getLong("fk_event_id");
		
		tvHeader.setTypeface(arialBold);
		btnSendComment.setTypeface(arialBold);
		etComment.setTypeface(arial);

		mSessionId = getArguments().getLong("session_id");
		
		return v;
	}
	
	@Override
	public Loader<BaseDataLoader.Register> onCreateLoader(int id, Bundle args) {
		Loader<BaseDataLoader.Register> loader = null;
		String comment = "";
		switch (id) {
		case LOADER_SEND_COMMENT:
			// The text is read when the loader is created, that is at the moment of the button
			// tap, not when the dialog opened.
			comment = etComment.getText().toString();
			loader = new SendCommentLoader(mContext, eventId, comment, mSessionId);
			break;

		default:
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<BaseDataLoader.Register> loader, final BaseDataLoader.Register result) {
		int id = loader.getId();
		switch (id) {
		case LOADER_SEND_COMMENT:

			// Posting moves dismiss() and the new dialog out of the loader callback. The framework
			// does not allow fragment transactions to be committed inside that callback.
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					dismiss();
					
					String title = "";
					String content = "";	
					
					// FAIL says the comment was not sent. Any other result leaves title and content
					// as empty strings, and the message dialog is still shown.
					switch (result) {
					case SUCCESS:
						title = getResources().getString(R.string.success_question_sent_title_ok);
						content = getResources().getString(R.string.question_correctly_sent);
						break;
					case INTERNET_ERROR:
						title = getResources().getString(R.string.success_question_sent_title_fail);
						content = getResources().getString(R.string.success_question_sent_content_fail);
						break;
					case FAIL:
						title = getResources().getString(R.string.success_question_sent_title_fail);
						content = getResources().getString(R.string.service_unavailable);
						break;
					default: break;
					}
					// show() adds the message dialog to this fresh transaction and commits it.
					FragmentTransaction ftComment = getFragmentManager().beginTransaction();
					MessageDialogFragment.newInstance(title, content).show(ftComment, MESSAGE_DIALOG_FRAGMENT);
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Needs at least two characters, and spaces count. For example, "a" only shows the toast,
		// while "ok" starts the send.
		if (etComment.getText().toString().length() > 1) {
			// The disabled button blocks a second restart while the first send is running. It is
			// never re-enabled, because the dialog is dismissed when the result arrives.
			v.setEnabled(false);
			// restartLoader drops any earlier loader so onCreateLoader runs again with fresh text.
			// The new loader starts the work itself; a forceLoad on top would send it twice.
			getLoaderManager().restartLoader(LOADER_SEND_COMMENT, null, this);
		} else {
			Toast.makeText(mContext, R.string.no_empty_comment, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Nothing to release, since the fragment keeps no reference to the loader's data.
	 */
	@Override
	public void onLoaderReset(Loader<BaseDataLoader.Register> loader) {
		
	}
}
