/*
 * Binds each row of a speaker cursor into a list item showing the name, company, position, photo
 * and up to three social buttons. The constructor requires the hosting Context to implement the
 * nested OnSocialClickListener and throws if it does not. The adapter is the click listener for
 * every social button, and it passes the clicked view's id and tag to the host. bindView writes
 * each shown button's value into its tag before any click can read it. Buttons whose value is
 * shorter than two characters are hidden. Both typefaces are loaded once in the constructor and
 * reused for every row.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.lormetro.softmty.R;

public class SpeakerCursorAdapter extends CursorAdapter implements View.OnClickListener {

    /**
     * Loaded once from assets in the constructor and applied on each bind, so binding a row does
     * not read the font files again.
     */
    final Typeface arial;
    final Typeface arialBold;
    private LayoutInflater mInflater;
    private OnSocialClickListener onSocialClickListener;

    public SpeakerCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        mInflater = LayoutInflater.from(context);
        try {
            // mContext is the context kept by the CursorAdapter super constructor. The cast runs
            // here so a host that cannot receive clicks is rejected when the adapter is built
            // rather than on the first tap, and the rethrow adds a message that names the context.
            onSocialClickListener = (OnSocialClickListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext + " must implement OnSocialClickListener!");
        }
        arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView ivSpeakerPhoto = (ImageView) view.findViewById(R.id.iv_speaker_photo);
        TextView tvSpeakerName = (TextView) view.findViewById(R.id.tv_speaker_name);
        TextView tvSpeakerCompany = (TextView) view.findViewById(R.id.tv_speaker_company);
        TextView tvSpeakerPosition = (TextView) view.findViewById(R.id.tv_speaker_position);
        ImageView btnTwitter = (ImageView) view.findViewById(R.id.btn_twitter);
        ImageView btnEmail = (ImageView) view.findViewById(R.id.btn_mail);
        ImageView btnLinkedIn = (ImageView) view.findViewById(R.id.btn_linkedin);
        LinearLayout socialWrapper = (LinearLayout) view.findViewById(R.id.wrapper_social);

        // newView only inflates the layout, so the listeners are attached here. Setting them again
        // on a reused row just reassigns the same adapter.
        btnTwitter.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        btnLinkedIn.setOnClickListener(this);

        final int speakerNameIndex = cursor.getColumnIndexOrThrow("speaker_name");
        // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException. The name
        // must be non-null because toUpperCase is called on it directly, and it is upper-cased
        // with the device's default locale.
        final String speakerName = cursor.getString(speakerNameIndex).toUpperCase(Locale.getDefault());

        final int speakerCompanyIndex = cursor.getColumnIndexOrThrow("speaker_company");
        final String speakerCompany = cursor.getString(speakerCompanyIndex);

        final int speakerPositionIndex = cursor.getColumnIndexOrThrow("speaker_position");
        final String speakerPosition = cursor.getString(speakerPositionIndex);

        final int speakerImageURLIndex = cursor.getColumnIndexOrThrow("speaker_picture");
        final String speakerImageURL = cursor.getString(speakerImageURLIndex);

        final int speakerTwitterIndex = cursor.getColumnIndexOrThrow("speaker_twitter");
        final String speakerTwitter = cursor.getString(speakerTwitterIndex);

        final int speakerEmailIndex = cursor.getColumnIndexOrThrow("speaker_email");
        final String speakerEmail = cursor.getString(speakerEmailIndex);

        final int speakerLinkedInIndex = cursor.getColumnIndexOrThrow("speaker_linkedin");
        final String speakerLinkedIn = cursor.getString(speakerLinkedInIndex);

        // A null value counts as length 0, so the checks below treat a missing value and an empty
        // string the same way.
        int speakerTwitterLenght = speakerTwitter == null ? 0 : speakerTwitter.length();
        int speakerMailLenght = speakerEmail == null ? 0 : speakerEmail.length();
        int speakerLinkedLenght = speakerLinkedIn == null ? 0 : speakerLinkedIn.length();

        // Only values of two or more characters show a button, so a one-character value such as
        // "x" hides it. A hidden button is GONE and cannot be clicked.
        if (speakerTwitterLenght > 1) {
            // The tag holds the handle formatted through the mention string resource, so the
            // listener receives the formatted text rather than the raw column value.
            btnTwitter.setTag(mContext.getString(R.string.mention, speakerTwitter));
            btnTwitter.setVisibility(View.VISIBLE);
        } else {
            btnTwitter.setVisibility(View.GONE);
        }

        if (speakerMailLenght > 1) {
            btnEmail.setVisibility(View.VISIBLE);
            btnEmail.setTag(speakerEmail);
        } else {
            btnEmail.setVisibility(View.GONE);
        }

        if (speakerLinkedLenght > 1) {
            btnLinkedIn.setTag(speakerLinkedIn);
            btnLinkedIn.setVisibility(View.VISIBLE);
        } else {
            btnLinkedIn.setVisibility(View.GONE);
        }

        // The wrapper is hidden only when all three values are null or empty. It uses INVISIBLE,
        // so it still takes up space in the row. For example, twitter "a" with the others null
        // gives lengths 1, 0 and 0: no button is shown, but the wrapper stays VISIBLE because this
        // test uses < 1 while the button tests use > 1.
        if (speakerTwitterLenght < 1 && speakerLinkedLenght < 1 && speakerMailLenght < 1) {
            socialWrapper.setVisibility(View.INVISIBLE);
        } else {
            socialWrapper.setVisibility(View.VISIBLE);
        }

        tvSpeakerName.setTypeface(arialBold);
        tvSpeakerCompany.setTypeface(arialBold);
        tvSpeakerPosition.setTypeface(arial);

        tvSpeakerName.setText(speakerName);
        tvSpeakerCompany.setText(speakerCompany);
        tvSpeakerPosition.setText(speakerPosition);

        // Picasso loads the photo asynchronously. The request is tagged with the context, so that
        // context's requests can be paused or cancelled as a group. The default drawable is shown
        // while loading and again if the load fails.
        Picasso.with(context).load(speakerImageURL).tag(context).placeholder(R.drawable.default_ponente).error(R.drawable.default_ponente).into(ivSpeakerPhoto);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false for attachToRoot lets the list attach the row itself, while the parent
        // still supplies the layout params.
        return mInflater.inflate(R.layout.speaker_item,parent,false);
    }

    @Override
    public void onClick(View v) {
        // The id tells the host which network was clicked. The tag cast needs a String tag, which
        // bindView sets on each button it makes visible.
        int vId = v.getId();
        String socialString = (String) v.getTag();

        onSocialClickListener.onSocialNetworkClicked(socialString, vId);
    }

    /**
     * Implemented by the hosting Context and called once for each social button click.
     */
    public interface OnSocialClickListener {

        // Tag of the clicked button (twitter mention, email or linkedin value) and the button's id
        public void onSocialNetworkClicked(String socialNetwork, int viewId);
    }
}
