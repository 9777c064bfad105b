/*
 * Shows one session's details from a content provider, and lets the user rate it, open its slides,
 * keep and share notes, answer its poll and post questions or comments. onAttach sets the context
 * and the two host-activity listeners, onCreateView binds the views and reads the ids from the
 * arguments, and onResume starts the session loader. When the session row arrives, its values fill
 * the views and updateQuestionsData starts the question and comment loaders. Question rows are
 * grouped into mData and shown in a pager dialog only after the poll button was pressed. The
 * rating is sent through a separate loader with its own callbacks, and notes are written back to
 * the provider on share and on destroy.
 */
package org.lormetro.softmty.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.CommentsAdapter;
import org.lormetro.softmty.data.loaders.BaseDataLoader;
import org.lormetro.softmty.data.loaders.SendSessionRateLoader;
import org.lormetro.softmty.fragment.dialog.CommentDialogFragment;
import org.lormetro.softmty.fragment.dialog.QuestionDialogFragment;
import org.lormetro.softmty.fragment.list.SpeakersListFragment;
import org.lormetro.softmty.util.WrapContentLinearLayoutManager;
import org.lormetro.softmty.widget.Sticker;

/**
 * Serves as the click listener for every button it binds and as the callbacks for the three cursor
 * loaders; the rate loader uses callbackRateSession instead.
 */
public class SessionDetailsFragment extends BaseFragment implements View.OnClickListener,
    LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Loader ids; onCreateLoader has no case for LOADER_SEND_SESSION_RATE, because that one is only
   * started with callbackRateSession.
   */
  private static final int LOADER_SESSION_DATA = 0;
  private static final int LOADER_QUESTION_DATA = 1;
  private static final int LOADER_SEND_SESSION_RATE = 2;
  private static final int LOADER_COMMENTS = 3;

  /**
   * Tag used to look up the pager in the child fragment manager, so a second poll result does not
   * open another pager while one is present.
   */
  private static final String QUESTIONS_PAGER_FRAGMENT = "questions_pager_fragment";

  private static final String POST_QUESTION_DIALOG_FRAGMENT = "post_question_dialog_fragment";
  private static final String POST_COMMENT_DIALOG_FRAGMENT = "post_question_dialog_fragment";

  /**
   * Each row pairs one question with one of its answers, so a question with three answers comes
   * back as three rows; the grouping in onLoadFinished relies on rows of one question being
   * adjacent, which the "question._id ASC" order provides.
   */
  private static final String[] COLS_QUESTION = {

      "question._id",
      "question.fk_event_id",
      "question_id",
      "question_description",
      "answer_id",
      "answer_description",
  };

  /**
   * Projection for the single session row; onLoadFinished reads every column by name with
   * getColumnIndexOrThrow, so dropping a name here makes that load throw IllegalArgumentException.
   */
  private static final String[] COLS_SESSION = {

      "session._id",
      "session_id",
      "session_name",
      "session_start",
      "session_end",
      "session_room",
      "session_date",
      "session_description",
      "speaker_name",
      "speaker_position",
      "speaker_company",
      "speaker_cv",
      "session_pdf",
      "speaker_picture",
      "speaker_twitter",
      "speaker_email",
      "speaker_linkedin",
      "session_rate",
      "session_notes"
  };

  /**
   * Projection for the comments cursor handed unchanged to CommentsAdapter.
   */
  private static final String[] COLS_COMMENTS = {

      "comments._id",
      "comment_date",
      "comment_name",
      "comment_last_name",
      "comment_description",
  };

  /**
   * One inner list per question: its id and text, then id and text for each answer. For example,
   * question 7 with answers 21 "Yes" and 22 "No" becomes ["7", text, "21", "Yes", "22", "No"]. It
   * is cleared and rebuilt on each question load.
   */
  private ArrayList<ArrayList<String>> mData = new ArrayList<>();

  private Typeface arial, arialBold;

  /**
   * Kept from onCreateView and passed to initLoader in onResume; the session loader itself ignores
   * the bundle.
   */
  private Bundle arguments;

  /**
   * Set from the activity in onAttach and used by the loaders, the adapter and the notes
   * AsyncTask, so none of them may run before attach.
   */
  private Context mContext;

  private TextView tvSessionNumber,
      tvSessionName,
      tvSessionRoom,
      tvSessionHour,
      tvSpeakerName,
      tvSpeakerPosition,
      tvSessionDescription;

  /**
   * Filled from the session row; idInternal comes from the "_id" argument instead. The speaker
   * values are passed unchanged to onSpeakerSelected and stay null until the first session load.
   */
  private String idInternal,
      speakerName,
      speakerImageUrl,
      speakerPosition,
      speakerCompany,
      speakerCV,
      speakerTwitter,
      speakerEmail,
      speakerLinkedIn,
      sessionPDF;

  private Button btnSeePresentation, btnAnswerPoll, btnSendRate;

  private RatingBar mRatingBar;

  private OnSessionDetailButtonClickListener onSessionDetailButtonClicked;

  private SpeakersListFragment.OnSpeakerSelectedListener onSpeakerSelected;

  /**
   * Read from the arguments in onCreateView; every loader URI and the rate loader depend on them,
   * so they must be set before onResume starts loading.
   */
  private long mEventId, mSessionId;

  private RecyclerView mRecyclerView;

  private CommentsAdapter mCommentsAdapter;

  private ScrollView mScrollView;

  private RelativeLayout speakerWrapper, llNotesWrapper;

  private Sticker mSticker;

  private EditText etNotes;

  /**
   * Set by the poll button and switched back to false once the pager is shown or the fragment
   * pauses; question loads while it is false only update the poll button.
   */
  private boolean mClickedPoll;

  /**
   * Packs the three keys that onCreateView reads back; the fragment expects to be created this
   * way, since onCreateView calls getArguments() without a null check.
   */
  public static Fragment newInstance(long eventId, String sessionIdInternal, long sessionId) {

    Fragment sessionDetailFragment = new SessionDetailsFragment();
    Bundle arguments = new Bundle();
    arguments.putString("_id", sessionIdInternal);
    arguments.putLong("fk_event_id", eventId);
    arguments.putLong("session_id", sessionId);

    sessionDetailFragment.setArguments(arguments);

    return sessionDetailFragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    mContext = activity;

    // The fonts are loaded from assets again on every attach.
    arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
    arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");

    try {
      onSpeakerSelected = (SpeakersListFragment.OnSpeakerSelectedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity
          + " must implement OnSpeakerSelectedListener!");
    }

    try {
      onSessionDetailButtonClicked = (SessionDetailsFragment.OnSessionDetailButtonClickListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity
          + " must implement OnSessionDetailButtonClickListener!");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.session_details, container, false);

    final TextView tvSessionDescriptionHeader =
        (TextView) v.findViewById(R.id.tv_session_description_header);

    ImageButton ibShare = (ImageButton)  v.findViewById(R.id.btn_share);
    ibShare.setOnClickListener(this);

    tvSessionNumber = (TextView) v.findViewById(R.id.tv_session_number);

    tvSessionName = (TextView) v.findViewById(R.id.tv_session_name);

    tvSessionRoom = (TextView) v.findViewById(R.id.tv_session_room);

    tvSessionHour = (TextView) v.findViewById(R.id.tv_session_hour);

    tvSpeakerName = (TextView) v.findViewById(R.id.tv_speaker_name);

    tvSpeakerPosition = (TextView) v.findViewById(R.id.tv_speaker_position);

    tvSessionDescription = (TextView) v.findViewById(R.id.tv_session_description);

    speakerWrapper = (RelativeLayout) v.findViewById(R.id.rl_speaker_wrapper);

    mScrollView = (ScrollView) v.findViewById(R.id.scroll_session_details);

    RecyclerView mRecyclerViewComments = (RecyclerView) v.findViewById(R.id.recycler_comments);

    mRecyclerViewComments.setHasFixedSize(false);

    WrapContentLinearLayoutManager llmgr =
        new WrapContentLinearLayoutManager(mContext);
    mRecyclerViewComments.setLayoutManager(llmgr);

    // The adapter starts without a cursor; the comments loader swaps one in later.
    mCommentsAdapter = new CommentsAdapter(mContext, null);

    mRecyclerViewComments.setAdapter(mCommentsAdapter);

    mRatingBar = (RatingBar) v.findViewById(R.id.rating_session);

    mSticker = (Sticker) v.findViewById(R.id.btn_notes);

    // The sticker stays fixed; restorePosition is still called when the notes panel is hidden.
    mSticker.setMovable(false);

    mSticker.setOnClickListener(this);

    llNotesWrapper = (RelativeLayout) v.findViewById(R.id.notes_wrapper);

    etNotes = (EditText) v.findViewById(R.id.et_notes);

    // With a LayerDrawable, layer 0 (the empty stars) gets the empty colour and layers 1 and 2 get
    // the full colour; any other progress drawable is tinted as a whole with the full colour.
    if (mRatingBar.getProgressDrawable() instanceof LayerDrawable) {
      LayerDrawable ratingBarDrawables = (LayerDrawable) mRatingBar.getProgressDrawable();
      Resources res = getResources();

      DrawableCompat.setTint(DrawableCompat.wrap(ratingBarDrawables.getDrawable(0)),
          res.getColor(R.color.rating_bar_empty));
      DrawableCompat.setTint(DrawableCompat.wrap(ratingBarDrawables.getDrawable(1)),
          res.getColor(R.color.rating_bar_full));
      DrawableCompat.setTint(DrawableCompat.wrap(ratingBarDrawables.getDrawable(2)),
          res.getColor(R.color.rating_bar_full));
    } else {
      DrawableCompat.setTint(mRatingBar.getProgressDrawable(),
          ContextCompat.getColor(mContext, R.color.rating_bar_full));
    }

    TextView tvRatingTitle = (TextView) v.findViewById(R.id.tv_rate_session_title);

    btnSendRate = (Button) v.findViewById(R.id.btn_send_session_rate);

    btnSeePresentation = (Button) v.findViewById(R.id.btn_see_presentation);
    btnAnswerPoll = (Button) v.findViewById(R.id.btn_answer_poll);
    Button btnComment = (Button) v.findViewById(R.id.btn_comment);
    Button btnAskSomething = (Button) v.findViewById(R.id.btn_ask_question);

    btnSeePresentation.setOnClickListener(this);
    btnAnswerPoll.setOnClickListener(this);
    btnComment.setOnClickListener(this);
    btnAskSomething.setOnClickListener(this);

    tvSessionNumber.setTypeface(arialBold);
    tvSessionName.setTypeface(arialBold);
    tvSessionDescriptionHeader.setTypeface(arialBold);
    tvSessionDescription.setTypeface(arial);

    btnSeePresentation.setTypeface(arialBold);
    btnAnswerPoll.setTypeface(arialBold);
    btnAskSomething.setTypeface(arialBold);

    tvSessionRoom.setTypeface(arial);
    tvSessionHour.setTypeface(arial);
    tvSpeakerName.setTypeface(arialBold);
    tvSpeakerPosition.setTypeface(arial);

    tvRatingTitle.setTypeface(arial);
    btnSendRate.setTypeface(arial);
    btnSendRate.setOnClickListener(this);

    // Arguments are read here, so mSessionId, mEventId and idInternal are valid from view creation
    // onward.
    arguments = getArguments();
    mSessionId = arguments.getLong("session_id");
    mEventId = arguments.getLong("fk_event_id");
    idInternal = arguments.getString("_id");

    return v;
  }

  //Reloads questions and comments, then reloads questions once more after a short delay.
  public void updateQuestionsData() {

    // restartLoader drops any earlier loader with the same id and builds a new one through
    // onCreateLoader; forceLoad starts the query at once.
    getLoaderManager().restartLoader(LOADER_QUESTION_DATA, null, this).forceLoad();
    getLoaderManager().restartLoader(LOADER_COMMENTS, null, this).forceLoad();

    // The Handler is created on the calling thread, the main thread when reached from a click or a
    // load result, so the delayed reload runs there after 1000 ms.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // If the fragment is detached by then, getLoaderManager throws IllegalStateException; it
        // is printed and the reload is dropped.
        try {

          getLoaderManager().restartLoader(LOADER_QUESTION_DATA, null, SessionDetailsFragment.this).forceLoad();
        } catch (IllegalStateException ex) {
          ex.printStackTrace();
        }
      }
    }, 1000);
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      // This case can only fire when onLoadFinished found a non-empty speaker name and registered
      // the listener.
      case R.id.rl_speaker_wrapper:

        Bundle arguments = getArguments();

        if (arguments != null) {
          onSpeakerSelected.onSpeakerSelected(speakerName,
              speakerPosition,
              speakerCompany,
              speakerCV,
              speakerImageUrl,
              speakerTwitter,
              speakerEmail,
              speakerLinkedIn);
        }
        break;

      case R.id.btn_answer_poll:
        // The flag is set before reloading, so the question result opens the pager; if no
        // questions come back, it stays true until onPause.
        mClickedPoll = true;
        updateQuestionsData();
        break;

      case R.id.btn_send_session_rate:
        // The float rating is truncated: 0.5 becomes 0 and shows the error, while 3.5 is sent as
        // 3.
        int rating = (int) mRatingBar.getRating();
        if (rating < 1) {

          showSnackError(R.string.please_rate_session);

        } else {
          showProgressDialog();
          // The progress dialog shown here is dismissed in callbackRateSession.onLoadFinished.
          getLoaderManager().restartLoader(LOADER_SEND_SESSION_RATE, null, callbackRateSession);
        }
        break;

      case R.id.btn_notes:

        // Toggles the notes panel; INVISIBLE keeps its space in the layout, and hiding it also
        // hides the keyboard.
        if(llNotesWrapper.getVisibility() != View.VISIBLE) {
          llNotesWrapper.setVisibility(View.VISIBLE);
        } else {
          mSticker.restorePosition();
          llNotesWrapper.setVisibility(View.INVISIBLE);
          hideKeyboard();
        }
        break;

      case R.id.btn_share:

        // The save runs in the background, but the shared text is read straight from etNotes, so
        // sharing does not wait for it.
        saveNotes();

        String notes = etNotes.getText().toString();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, notes);
        sendIntent.setType("text/plain");
        // Starting only when some app resolves ACTION_SEND for text/plain avoids
        // ActivityNotFoundException.
        if (sendIntent.resolveActivity(mContext.getPackageManager()) != null) {
          startActivity(sendIntent);
        }
        break;

      case R.id.btn_comment:

        // This button opens QuestionDialogFragment for the session id from the arguments.
        FragmentTransaction ftQf = getFragmentManager().beginTransaction();

        long sessionId = getArguments().getLong("session_id");

        QuestionDialogFragment.newInstance(sessionId).show(ftQf, POST_QUESTION_DIALOG_FRAGMENT);
        break;

      case R.id.btn_see_presentation:

        // The check is case-insensitive in the default locale, so "SLIDES.PDF" passes. The button
        // is enabled for any value longer than two characters, so it can be enabled and still show
        // the toast.
        if (sessionPDF != null && sessionPDF.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
          onSessionDetailButtonClicked.onSeePresentationClicked(sessionPDF, mSessionId);
        } else {
          Toast.makeText(mContext, R.string.no_found_typefile, Toast.LENGTH_SHORT).show();
        }
        break;

      case R.id.btn_ask_question:

        // This button opens CommentDialogFragment with both the event id and the session id.
        FragmentTransaction ftComment = getFragmentManager().beginTransaction();
        long sessionIdComment = getArguments().getLong("session_id");
        CommentDialogFragment.newInstance(mEventId, sessionIdComment).show(ftComment, POST_COMMENT_DIALOG_FRAGMENT);
        break;
    }
  }

  @Override
  public void onDestroy() {

    // Notes are saved before the super call while mContext and the views are still set; the write
    // itself runs later in an AsyncTask.
    saveNotes();
    super.onDestroy();
  }

  /**
   * etNotes is null before onCreateView, and then nothing is written. The text is captured on the
   * UI thread, because the background task must not touch the view.
   */
  private void saveNotes() {

    if(etNotes != null) {

      final String notes = etNotes.getText().toString();

      AsyncTask<Void, Void, Boolean> updateNotes = new AsyncTask<Void, Void, Boolean>() {

        @Override
        protected Boolean doInBackground(Void... params) {

          ContentResolver mContentResolver = mContext.getContentResolver();

          ContentValues element = new ContentValues();
          element.put("session_notes", notes);

          // Updates only the session_notes column of the session row addressed by mSessionId.
          int rows =
              mContentResolver.update(EventtoContract.Session.buildItemUri(mSessionId), element, null, null);

          return rows > 0;
        }
      };

      updateNotes.execute();
    }

    // Runs whether or not a save was started.
    hideKeyboard();
  }

  /**
   * getActivity returns null once detached, and the resulting NullPointerException is caught and
   * printed; a null view just skips the call.
   */
  private void hideKeyboard() {

    try {

      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      View view = getView();

      if (view != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    } catch (NullPointerException ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    hideKeyboard();

    // Cleared so that a question load finishing after the user comes back does not open the pager
    // unasked.
    mClickedPoll = false;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

    CursorLoader loader = null;

    switch (id) {

      case LOADER_SESSION_DATA:

        loader = new CursorLoader(mContext,
            EventtoContract.Session.buildItemUri(mSessionId),
            COLS_SESSION,
            null,
            null, null);

        break;

      case LOADER_QUESTION_DATA:

        loader = new CursorLoader(mContext,
            EventtoContract.Question.buildItemUri(mSessionId),
            COLS_QUESTION,
            null,
            null, "question._id ASC");
        break;

      case LOADER_COMMENTS:

        String WHERE = "fk_session_id = " + mSessionId;

        loader = new CursorLoader(mContext,
            EventtoContract.SessionComment.CONTENT_URI,
            COLS_COMMENTS,
            WHERE,
            null, null);
        break;
    }

    return loader;
  }

  /**
   * Both scroll calls move to the top, then focus goes to the description so it is not left on a
   * lower view such as the notes field.
   */
  private void scrollToTop() {

    mScrollView.fullScroll(ScrollView.FOCUS_UP);
    mScrollView.scrollTo(0, 0);
    tvSessionDescription.requestFocus();
  }

  @Override
  public void onResume() {
    super.onResume();

    scrollToTop();

    // initLoader reuses an existing loader with this id, and forceLoad requeries it, so each
    // resume reloads the session and, through its result, the questions and comments.
    getLoaderManager().initLoader(LOADER_SESSION_DATA, arguments, this).forceLoad();
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    switch (loader.getId()) {

      case LOADER_SESSION_DATA:

        // An empty cursor leaves every view as it was.
        if (cursor != null && cursor.moveToFirst()) {

          int sessionNameIndex =
              cursor.getColumnIndexOrThrow("session_name");

          String sessionName = cursor.getString(sessionNameIndex);

          int sessionStartIndex =
              cursor.getColumnIndexOrThrow("session_start");

          String sessionStart = cursor.getString(sessionStartIndex);

          int sessionEndIndex =
              cursor.getColumnIndexOrThrow("session_end");

          String sessionEnd = cursor.getString(sessionEndIndex);

          int sessionRoomIndex =
              cursor.getColumnIndexOrThrow("session_room");

          String sessionRoom = cursor.getString(sessionRoomIndex);

          int sessionDescriptionIndex =
              cursor.getColumnIndexOrThrow("session_description");

          String sessionDescription = cursor.getString(sessionDescriptionIndex);

          int sessionPDFIndex =
              cursor.getColumnIndexOrThrow("session_pdf");

          sessionPDF = cursor.getString(sessionPDFIndex);

          int sessionRateIndex =
              cursor.getColumnIndexOrThrow("session_rate");

          // A rate of 0, meaning not yet rated, leaves the bar enabled; any positive stored rate
          // locks it.
          int sessionRate = cursor.getInt(sessionRateIndex);

          int speakerNameIndex =
              cursor.getColumnIndexOrThrow("speaker_name");

          int speakerImageIndex =
              cursor.getColumnIndexOrThrow("speaker_picture");

          int speakerPositionIndex =
              cursor.getColumnIndexOrThrow("speaker_position");

          int speakerCompanyIndex =
              cursor.getColumnIndexOrThrow("speaker_company");

          int speakerCVIndex =
              cursor.getColumnIndexOrThrow("speaker_cv");

          int speakerTwitterIndex =
              cursor.getColumnIndexOrThrow("speaker_twitter");

          int speakerEmailIndex =
              cursor.getColumnIndexOrThrow("speaker_email");

          int speakerLinkedInIndex =
              cursor.getColumnIndexOrThrow("speaker_linkedin");

          speakerName = cursor.getString(speakerNameIndex);
          speakerPosition = cursor.getString(speakerPositionIndex);
          speakerCompany = cursor.getString(speakerCompanyIndex);
          speakerCV = cursor.getString(speakerCVIndex);
          speakerImageUrl = cursor.getString(speakerImageIndex);
          speakerTwitter = cursor.getString(speakerTwitterIndex);
          speakerEmail = cursor.getString(speakerEmailIndex);
          speakerLinkedIn = cursor.getString(speakerLinkedInIndex);

          // The session number shown comes from the "_id" argument, not from the row.
          String sessionNumber = getString(R.string.session_number, idInternal);

          // With no speaker name the area is hidden and gets no listener, so the speaker-click
          // case cannot fire.
          if (speakerName == null || speakerName.length() == 0) {

            speakerWrapper.setVisibility(View.INVISIBLE);

          } else {

            speakerWrapper.setOnClickListener(this);
          }

          mRatingBar.setRating(sessionRate);

          if (sessionRate > 0) {
            mRatingBar.setEnabled(false);
          }

          //If the session has a presentation, enable its button
          if (sessionPDF == null || sessionPDF.length() <= 2) {

            btnSeePresentation.setEnabled(false);
          } else {
            btnSeePresentation.setEnabled(true);
          }

          // For example, "14:30:00" is turned into "2:30 PM" in an English locale. Both parses
          // share one try, so if the start fails, both raw strings are shown unchanged.
          SimpleDateFormat formatoDelTexto =
              new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

          SimpleDateFormat outputDateFormat =
              new SimpleDateFormat("h:mm a", Locale.getDefault());

          try {

            Date dateSessionStart = formatoDelTexto.parse(sessionStart);
            sessionStart = outputDateFormat.format(dateSessionStart);

            Date dateSessionEnd = formatoDelTexto.parse(sessionEnd);
            sessionEnd = outputDateFormat.format(dateSessionEnd);
          } catch (ParseException e) {
            e.printStackTrace();
          }

          tvSessionNumber.setText(sessionNumber);
          tvSessionName.setText(sessionName);
          tvSessionRoom.setText(sessionRoom);
          tvSessionHour.setText(String.format(getString(R.string.to_hour_details), sessionStart, sessionEnd));
          tvSpeakerName.setText(speakerName);
          tvSpeakerPosition.setText(speakerPosition);
          tvSessionDescription.setText(sessionDescription);

          //Notes
          int notesIndex =
              cursor.getColumnIndexOrThrow("session_notes");

          String notesStr = cursor.getString(notesIndex);

          // Stored notes replace whatever is in the field on every session load, including each
          // resume.
          etNotes.setText(notesStr);

          //Questions
          updateQuestionsData();

          scrollToTop();
        }

        break;

      case LOADER_QUESTION_DATA:

        mData.clear();

        // The pager gets fk_event_id as a String from the first question row, and it stays null
        // when there are no rows.
        String eventId = null;

        if (cursor != null && cursor.moveToFirst()) {

          // -1 marks "no question yet", which only works while no question id is -1. Trace: rows
          // (7,21), (7,22), (8,30) give ["7",q,"21",a,"22",b] and ["8",q,"30",c]; the last group
          // is added after the loop.
          int baseQuestionId = -1;

          ArrayList<String> internal = new ArrayList<>();

          while (!cursor.isAfterLast()) {

            // The event id is read from the first row only and passed to the pager as a String.
            if (eventId == null) {

              int eventIdIndex =
                  cursor.getColumnIndexOrThrow("fk_event_id");

              eventId = cursor.getString(eventIdIndex);
            }

            int questionidIndex =
                cursor.getColumnIndexOrThrow("question_id");

            int questionDescriptionIndex =
                cursor.getColumnIndexOrThrow("question_description");

            int answeridIndex =
                cursor.getColumnIndexOrThrow("answer_id");

            int answerDescriptionIndex =
                cursor.getColumnIndexOrThrow("answer_description");

            int questionId = cursor.getInt(questionidIndex);

            String questionDescription = cursor.getString(questionDescriptionIndex);

            int answerId = cursor.getInt(answeridIndex);

            String answerDescription = cursor.getString(answerDescriptionIndex);

            if (baseQuestionId != questionId) {

              baseQuestionId = questionId;

              if (internal.size() > 0) {
                mData.add(internal);
              }

              internal = new ArrayList<>();

              internal.add(String.valueOf(questionId));
              internal.add(questionDescription);
            }

            internal.add(String.valueOf(answerId));
            internal.add(answerDescription);

            cursor.moveToNext();
          }

          if (internal.size() > 0) {
            mData.add(internal);
          }
        }

        // The poll button is only ever made visible here; it is never hidden again.
        if (!mData.isEmpty()) {
          btnAnswerPoll.setVisibility(View.VISIBLE);
        }

        if (mClickedPoll && mData != null && !mData.isEmpty()) {

          FragmentManager fm = getChildFragmentManager();

          QuestionsPagerFragment questionsPagerFragment =
              (QuestionsPagerFragment) fm.findFragmentByTag(QUESTIONS_PAGER_FRAGMENT);

          // The flag is switched to false only when a new pager is shown, so the delayed second
          // question load does not open a second one; if a pager already exists, the flag stays
          // true.
          if (questionsPagerFragment == null) {

            mClickedPoll = !mClickedPoll;

            FragmentTransaction ft = fm.beginTransaction();
            questionsPagerFragment = QuestionsPagerFragment.newInstance(eventId, mData, mSessionId);
            questionsPagerFragment.show(ft, QUESTIONS_PAGER_FRAGMENT);
          }
        }

        scrollToTop();
        break;

      case LOADER_COMMENTS:

        // An empty result is shown too: the loader closes the previous cursor once it delivers.
        mCommentsAdapter.swapCursor(cursor);

        scrollToTop();
        break;
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

  }

  /**
   * A separate callbacks object, because this loader yields a BaseDataLoader.Register rather than
   * a Cursor.
   */
  private LoaderManager.LoaderCallbacks<BaseDataLoader.Register> callbackRateSession
      = new LoaderManager.LoaderCallbacks<BaseDataLoader.Register>() {

    @Override
    public Loader<BaseDataLoader.Register> onCreateLoader(int id, Bundle args) {

      // The rating is read again when the loader is created, so it is the bar's value at send
      // time.
      int rating = (int) mRatingBar.getRating();

      return new SendSessionRateLoader(mContext, mSessionId, mEventId, rating);
    }

    @Override
    public void onLoadFinished(Loader<BaseDataLoader.Register> loader, BaseDataLoader.Register data) {

      dismissProgressDialog();

      // The button is disabled whatever the returned Register holds, so each visit allows a single
      // send.
      btnSendRate.setEnabled(false);
    }

    @Override
    public void onLoaderReset(Loader<BaseDataLoader.Register> loader) {

    }
  };

  /**
   * Passes the chosen answer to the pager when one is showing under its tag; otherwise the call
   * has no effect.
   */
  public void setAnswerToQuestion(int answerId) {

    FragmentManager fm = getChildFragmentManager();

    QuestionsPagerFragment questionsPagerFragment =
        (QuestionsPagerFragment) fm.findFragmentByTag(QUESTIONS_PAGER_FRAGMENT);

    if (questionsPagerFragment != null) {
      questionsPagerFragment.setAnswerToQuestion(answerId);
    }
  }

  /**
   * Implemented by the host activity and called with the session's PDF URL and id once that URL
   * ends in ".pdf".
   */
  public interface OnSessionDetailButtonClickListener {

    public void onSeePresentationClicked(String presentationUrl, long sessionId);
  }
}
