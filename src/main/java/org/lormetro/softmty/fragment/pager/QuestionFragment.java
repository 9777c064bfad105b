/*
 * Displays one question with up to five radio-button answers, all taken from a flat string list
 * passed to newInstance, and reports the chosen answer to the host activity. The list holds the
 * question id and text, then an id and text pair for each answer. onCreateView stores each answer
 * id as its button's tag, and onCheckedChanged reads it back. onAttach requires the activity to
 * implement OnAnswerSelectedListener, which receives that id.
 */
package org.lormetro.softmty.fragment.pager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lormetro.softmty.R;

public class QuestionFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Constants
     ***********************************************************************************************
     */
    private static final String KEY_DATA = "data";
    /**
     * Modifiable Attributes
     ***********************************************************************************************
     */
    private Context context;
    /**
     * The host activity, cast in onAttach; onCheckedChanged calls it without a null check.
     */
    private OnAnswerSelectedListener onAnswerSelected;

    /**
     * Public Methods and Functions
     ***********************************************************************************************
     */

    public QuestionFragment() {
    }

    /**
     * Expected layout of data, for example ["7", "Rate the talk", "31", "Good", "32", "Bad"],
     * meaning question 7 with answers 31 and 32; every id must parse as an int, or onCreateView
     * throws NumberFormatException.
     */
    public static final QuestionFragment newInstance(ArrayList<String> data) {
        QuestionFragment f = new QuestionFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(KEY_DATA, data);
        f.setArguments(arguments);
        return f;
    }

    /**
     * Overwritten Methods
     ***********************************************************************************************
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        try {
            onAnswerSelected = (OnAnswerSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so a host lacking the interface fails
            // at attach time rather than on the first answer.
            throw new ClassCastException(activity + " must implement OnAnswerSelectedListener!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_question, container, false);
        TextView tvQuestionTitle = (TextView) v.findViewById(R.id.tv_question_title);
        RadioButton question1 = (RadioButton) v.findViewById(R.id.question_one);
        RadioButton question2 = (RadioButton) v.findViewById(R.id.question_two);
        RadioButton question3 = (RadioButton) v.findViewById(R.id.question_three);
        RadioButton question4 = (RadioButton) v.findViewById(R.id.question_four);
        RadioButton question5 = (RadioButton) v.findViewById(R.id.question_five);
        question1.setOnCheckedChangeListener(this);
        question2.setOnCheckedChangeListener(this);
        question3.setOnCheckedChangeListener(this);
        question4.setOnCheckedChangeListener(this);
        question5.setOnCheckedChangeListener(this);

        Bundle arguments = getArguments();

        Typeface arial = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
        Typeface arialBold = Typeface.createFromAsset(context.getAssets(), "fonts/ArialBold.ttf");
        tvQuestionTitle.setTypeface(arialBold);
        question1.setTypeface(arial);
        question2.setTypeface(arial);
        question3.setTypeface(arial);
        question4.setTypeface(arial);
        question5.setTypeface(arial);

        if (arguments != null) {
            final ArrayList<String> mData = arguments.getStringArrayList(KEY_DATA);


            if (mData != null) {
                final int dataSize = mData.size();
                // At least the question id and its text are needed; with one item or none, nothing
                // is filled and the view keeps its layout defaults.
                if (dataSize > 1) {
                    final int questionId = Integer.parseInt(mData.get(0));
                    final String questionDescription = mData.get(1);
                    //Sets question
                    tvQuestionTitle.setTag(questionId);
                    tvQuestionTitle.setText(questionDescription);

                    // Answers follow as (id, text) pairs; missing ones stop the filling
                    try {
                        // Each pair is read before its button is touched, so a list ending early
                        // fills only the buttons before it: six items fill answers one and two,
                        // get(6) throws and the other buttons keep their layout visibility. With
                        // an odd count the last lone id is dropped, as reading its text throws
                        // first.
                        int answerId = Integer.parseInt(mData.get(2));
                        String answer = mData.get(3);
                        question1.setTag(answerId);
                        question1.setVisibility(View.VISIBLE);
                        question1.setText(" " + answer);

                        answerId = Integer.parseInt(mData.get(4));
                        answer = mData.get(5);
                        question2.setTag(answerId);
                        question2.setVisibility(View.VISIBLE);
                        question2.setText(" " + answer);

                        answerId = Integer.parseInt(mData.get(6));
                        answer = mData.get(7);
                        question3.setTag(answerId);
                        question3.setVisibility(View.VISIBLE);
                        question3.setText(" " + answer);

                        answerId = Integer.parseInt(mData.get(8));
                        answer = mData.get(9);
                        question4.setTag(answerId);
                        question4.setVisibility(View.VISIBLE);
                        question4.setText(" " + answer);

                        answerId = Integer.parseInt(mData.get(10));
                        answer = mData.get(11);
                        question5.setTag(answerId);
                        question5.setVisibility(View.VISIBLE);
                        question5.setText(" " + answer);
                    } catch (IndexOutOfBoundsException e) {

                    }
                }
            }
        }
        return v;
    }

    /**
     * Listeners and Events Methods
     ***********************************************************************************************
     */

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener also fires when a button becomes unchecked; only a check is reported.
        if (isChecked) {
            // The tag is the Integer set in onCreateView and is unboxed by this cast; only the
            // buttons filled there carry one.
            int answerId = (int) buttonView.getTag();
            onAnswerSelected.onAnswerSelected(answerId);
        }
    }

    /**
     * Listeners
     ***********************************************************************************************
     */

    public interface OnAnswerSelectedListener {
        /**
         * Receives the id taken from the checked answer's tag.
         */
        public void onAnswerSelected(int answerId);
    }
}
