package org.lormetro.softmty.fragment.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.lormetro.softmty.R;
import org.lormetro.softmty.util.Utils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * In-app tweet composer, used when no Twitter client is installed. The text passed to newInstance
 * is prefilled (a bare handle as a mention). Without a stored login, Send starts Twitter's OAuth
 * login in the browser with the callback given to newInstance (by default oauth://eventto, which
 * MainActivity takes). The activity that the callback comes back to hands it to postLogin, which
 * stores the access token (preferences "twitter_access_token" and "twitter_access_token_secret",
 * read by Utils.isTwitterLoggedInAlready) and posts the tweet.
 * twitter4j takes its consumer key and endpoints from twitter4j.properties.
 */
public class SendTweetDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String CALLBACK_URL = "oauth://eventto";
    private static final String PREF_ACCESS_TOKEN = "twitter_access_token";
    private static final String PREF_ACCESS_TOKEN_SECRET = "twitter_access_token_secret";
    private static final String KEY_REQUEST_TOKEN = "request_token";
    private static final String KEY_REQUEST_TOKEN_SECRET = "request_token_secret";
    private static final String KEY_CALLBACK_URL = "callback_url";

    private Context mContext;
    private EditText etTweet;
    private Button btnSendTweet;

    /** The request token of a login in progress, kept until postLogin. */
    private RequestToken mRequestToken;

    public static SendTweetDialogFragment newInstance(String text) {
        return newInstance(text, CALLBACK_URL);
    }

    /** The login's callback URL must resolve to the activity that shows this dialog, and to it alone. */
    public static SendTweetDialogFragment newInstance(String text, String callbackUrl) {
        SendTweetDialogFragment f = new SendTweetDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("tweet_text", text);
        arguments.putString(KEY_CALLBACK_URL, callbackUrl);
        f.setArguments(arguments);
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

        // The browser login may outlive this activity instance.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_REQUEST_TOKEN) != null) {
            mRequestToken = new RequestToken(savedInstanceState.getString(KEY_REQUEST_TOKEN),
                    savedInstanceState.getString(KEY_REQUEST_TOKEN_SECRET));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_send_tweet, container, false);

        TextView tvHeader = (TextView) v.findViewById(R.id.tv_tweet_header);
        etTweet = (EditText) v.findViewById(R.id.et_tweet);
        btnSendTweet = (Button) v.findViewById(R.id.btn_send_tweet);
        btnSendTweet.setOnClickListener(this);

        Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
        tvHeader.setTypeface(arialBold);
        btnSendTweet.setTypeface(arialBold);
        etTweet.setTypeface(arial);

        if (savedInstanceState == null) {
            String text = getArguments().getString("tweet_text");
            if (text == null) {
                text = "";
            }
            // A bare handle becomes a mention, as the Twitter-client path in the hosts does.
            String tweet = text.contains("@") ? text : getString(R.string.mention, text);
            etTweet.setText(tweet + " ");
            etTweet.setSelection(etTweet.getText().length());
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRequestToken != null) {
            outState.putString(KEY_REQUEST_TOKEN, mRequestToken.getToken());
            outState.putString(KEY_REQUEST_TOKEN_SECRET, mRequestToken.getTokenSecret());
        }
    }

    @Override
    public void onClick(View v) {
        String text = etTweet.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(mContext, R.string.screens_tweet_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        btnSendTweet.setEnabled(false);
        if (Utils.isTwitterLoggedInAlready(mContext)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            AccessToken accessToken = new AccessToken(prefs.getString(PREF_ACCESS_TOKEN, ""),
                    prefs.getString(PREF_ACCESS_TOKEN_SECRET, ""));
            new PostTweetTask(mContext.getApplicationContext(), null, null, accessToken, text).execute();
        } else {
            new RequestTokenTask().execute(getArguments().getString(KEY_CALLBACK_URL));
        }
    }

    /**
     * Finishes the login with the callback URI (callback?oauth_token=…&oauth_verifier=…):
     * gets and stores the access token, then posts the text being edited.
     */
    public void postLogin(Uri uri) {
        String verifier = uri.getQueryParameter("oauth_verifier");
        RequestToken requestToken = mRequestToken;
        // Used once: a later onResume with the same callback intent does not repeat it.
        mRequestToken = null;

        if (verifier == null || requestToken == null) {
            // The user denied access, or no login was started here.
            Toast.makeText(mContext, R.string.screens_tweet_login_failed, Toast.LENGTH_SHORT).show();
            if (btnSendTweet != null) {
                btnSendTweet.setEnabled(true);
            }
            return;
        }

        String text = etTweet != null ? etTweet.getText().toString().trim() : "";
        new PostTweetTask(mContext.getApplicationContext(), requestToken, verifier, null, text).execute();
    }

    /** Gets a request token and opens Twitter's authorization page in the browser. */
    private class RequestTokenTask extends AsyncTask<String, Void, RequestToken> {
        @Override
        protected RequestToken doInBackground(String... callbackUrl) {
            try {
                Twitter twitter = new TwitterFactory().getInstance();
                return twitter.getOAuthRequestToken(callbackUrl[0]);
            } catch (TwitterException | IllegalStateException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(RequestToken requestToken) {
            if (!isAdded()) {
                return;
            }
            btnSendTweet.setEnabled(true);

            if (requestToken == null) {
                Toast.makeText(mContext, R.string.screens_tweet_login_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            mRequestToken = requestToken;
            Intent login = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL()));
            try {
                startActivity(login);
            } catch (ActivityNotFoundException e) {
                mRequestToken = null;
                Toast.makeText(mContext, R.string.screens_tweet_login_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the tweet. With a request token and verifier it first gets the access token and
     * stores it; otherwise it uses the stored access token.
     */
    private class PostTweetTask extends AsyncTask<Void, Void, Integer> {
        private static final int RESULT_SENT = 0;
        private static final int RESULT_LOGIN_FAILED = 1;
        private static final int RESULT_SEND_FAILED = 2;

        private final Context mAppContext;
        private final RequestToken mLoginRequestToken;
        private final String mVerifier;
        private final AccessToken mAccessToken;
        private final String mText;

        PostTweetTask(Context appContext, RequestToken requestToken, String verifier,
                AccessToken accessToken, String text) {
            mAppContext = appContext;
            mLoginRequestToken = requestToken;
            mVerifier = verifier;
            mAccessToken = accessToken;
            mText = text;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Twitter twitter;
            if (mLoginRequestToken != null) {
                try {
                    twitter = new TwitterFactory().getInstance();
                    AccessToken accessToken = twitter.getOAuthAccessToken(mLoginRequestToken, mVerifier);
                    PreferenceManager.getDefaultSharedPreferences(mAppContext).edit()
                            .putString(PREF_ACCESS_TOKEN, accessToken.getToken())
                            .putString(PREF_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret())
                            .commit();
                } catch (TwitterException | IllegalStateException e) {
                    e.printStackTrace();
                    return RESULT_LOGIN_FAILED;
                }
            } else {
                twitter = null;
            }

            if (mText.length() == 0) {
                return RESULT_SEND_FAILED;
            }

            try {
                if (twitter == null) {
                    twitter = new TwitterFactory().getInstance(mAccessToken);
                }
                twitter.updateStatus(mText);
                return RESULT_SENT;
            } catch (TwitterException | IllegalStateException e) {
                e.printStackTrace();
                return RESULT_SEND_FAILED;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            int message;
            switch (result) {
                case RESULT_SENT:
                    message = R.string.screens_tweet_sent;
                    break;
                case RESULT_LOGIN_FAILED:
                    message = R.string.screens_tweet_login_failed;
                    break;
                default:
                    message = R.string.screens_tweet_send_failed;
                    break;
            }
            Toast.makeText(mAppContext, message, Toast.LENGTH_SHORT).show();

            if (!isAdded()) {
                return;
            }
            if (result == RESULT_SENT) {
                dismissAllowingStateLoss();
            } else {
                btnSendTweet.setEnabled(true);
            }
        }
    }
}
