/*
 * Builds a title-less sponsor dialog from values that newInstance packs into the arguments.
 * onAttach keeps the host as the click listener and fails at once if the host is not one.
 * onCreateView reads the arguments to fill the name and description, loads the logo with Picasso
 * and sets up four social buttons, each carrying its trimmed value as its tag. onClick reads that
 * tag back, closes the dialog, then passes the value and the button id to the host. The whole
 * social row is hidden when none of the buttons is shown.
 */
package org.lormetro.softmty.fragment.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.adapter.SpeakerCursorAdapter;

/**
 * Shows one sponsor: logo, name, description and a button for each social value it has. A button
 * click is passed to the hosting activity's OnSocialClickListener with the raw value and the
 * button's id (btn_twitter, btn_mail, btn_web, btn_facebook), and closes the dialog.
 */
public class SponsorDetailDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The host activity, kept from onAttach and used for font assets and Picasso in onCreateView.
     */
    private Context mContext;
    /**
     * The host cast to the listener in onAttach; onClick calls it after dismissing.
     */
    private SpeakerCursorAdapter.OnSocialClickListener onSocialClickListener;

    /**
     * category and eventId are kept in the arguments; nothing reads them.
     */
    public static final SponsorDetailDialogFragment newInstance(String sponsorName,
            String sponsorDescription, long sponsorCategory, String sponsorImageUrl,
            String sponsorTwitter, String sponsorMail, String sponsorWeb, String sponsorFacebook,
            long eventId) {
        SponsorDetailDialogFragment f = new SponsorDetailDialogFragment();

        // These keys must match the ones read in onCreateView; a mismatched key reads back as
        // null, which shows empty text or hides that button.
        Bundle arguments = new Bundle();
        arguments.putString("sponsor_name", sponsorName);
        arguments.putString("sponsor_description", sponsorDescription);
        arguments.putLong("sponsor_category", sponsorCategory);
        arguments.putString("sponsor_image", sponsorImageUrl);
        arguments.putString("sponsor_twitter", sponsorTwitter);
        arguments.putString("sponsor_mail", sponsorMail);
        arguments.putString("sponsor_web", sponsorWeb);
        arguments.putString("sponsor_facebook", sponsorFacebook);
        arguments.putLong("fk_event_id", eventId);
        f.setArguments(arguments);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        try {
            // The activity hosting the sponsor grid handles the social buttons.
            onSocialClickListener = (SpeakerCursorAdapter.OnSocialClickListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the host named in the message, because the dialog cannot route button
            // clicks without the listener.
            throw new ClassCastException(mContext + " must implement OnSocialClickListener!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme, while STYLE_NO_TITLE removes the title bar
        // so the sponsor name serves as the heading.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_sponsor_detail, container, false);

        ImageView ivSponsorLogo = (ImageView) v.findViewById(R.id.iv_sponsor_logo);
        TextView tvSponsorName = (TextView) v.findViewById(R.id.tv_sponsor_name);
        TextView tvSponsorDescription = (TextView) v.findViewById(R.id.tv_sponsor_description);
        View socialWrapper = v.findViewById(R.id.wrapper_sponsor_social);

        // Loaded from assets each time the view is created; the bold face is passed on to every
        // visible social button.
        Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
        tvSponsorName.setTypeface(arialBold);
        tvSponsorDescription.setTypeface(arial);

        Bundle arguments = getArguments();

        tvSponsorName.setText(arguments.getString("sponsor_name"));
        tvSponsorDescription.setText(arguments.getString("sponsor_description"));

        // Counts the visible buttons. For example, a sponsor with only web and mail values gives
        // 2, and a sponsor with all four values empty stays at 0, so the wrapper is hidden.
        int shown = 0;
        shown += setUpSocialButton((Button) v.findViewById(R.id.btn_twitter),
                arguments.getString("sponsor_twitter"), arialBold);
        shown += setUpSocialButton((Button) v.findViewById(R.id.btn_mail),
                arguments.getString("sponsor_mail"), arialBold);
        shown += setUpSocialButton((Button) v.findViewById(R.id.btn_web),
                arguments.getString("sponsor_web"), arialBold);
        shown += setUpSocialButton((Button) v.findViewById(R.id.btn_facebook),
                arguments.getString("sponsor_facebook"), arialBold);
        if (shown == 0) {
            socialWrapper.setVisibility(View.GONE);
        }

        String imageUrl = arguments.getString("sponsor_image");
        // Picasso rejects an empty path; the placeholder stays then.
        if (imageUrl != null && imageUrl.trim().length() > 0) {
            // The placeholder shows while the logo loads, and the error image replaces a failed
            // load, so both cases end on the default logo.
            Picasso.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.default_sponsor)
                    .error(R.drawable.default_sponsor)
                    .into(ivSponsorLogo);
        } else {
            // With no usable URL the default logo is set directly, without calling Picasso.
            ivSponsorLogo.setImageResource(R.drawable.default_sponsor);
        }

        return v;
    }

    /**
     * Shows the button with the value as its tag when the value is non-empty, hides it otherwise.
     * Returns 1 when shown.
     */
    private int setUpSocialButton(Button button, String value, Typeface typeface) {
        // Whitespace-only values count as empty, so a value of "  " hides its button.
        if (value != null && value.trim().length() > 0) {
            // The trimmed value is what onClick later passes to the host.
            button.setTag(value.trim());
            button.setTypeface(typeface);
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
            return 1;
        } else {
            button.setVisibility(View.GONE);
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        // Only the four social ids are handled; a click from any other view does nothing.
        switch (vId) {
            case R.id.btn_twitter:
            case R.id.btn_mail:
            case R.id.btn_web:
            case R.id.btn_facebook:
                // Only buttons shown by setUpSocialButton get this listener, and each of them had
                // its tag set to a non-empty string there.
                String socialString = (String) v.getTag();
                // Closed first, so a web view or a tweet dialog opened by the host is not hidden
                // behind it.
                dismiss();
                // The button id tells the host which kind of value socialString holds.
                onSocialClickListener.onSocialNetworkClicked(socialString, vId);
                break;
        }
    }
}
