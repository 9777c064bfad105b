/*
 * Hosts the sponsor grid for the event named by the intent's "event_id" and handles the social
 * links clicked in it. Web-style links open a WebFragment over the grid on the back stack, and
 * back removes it first. Email opens a mail chooser. Twitter handles go to an installed client, or
 * else to a tweet dialog that signs in through OAuth. That sign-in comes back through onNewIntent
 * with a URI starting with TWITTER_CALLBACK_URL, and onResume hands it to the dialog found by its
 * tag.
 */
package org.lormetro.softmty.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.List;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.adapter.SpeakerCursorAdapter;
import org.lormetro.softmty.fragment.WebFragment;
import org.lormetro.softmty.fragment.dialog.SendTweetDialogFragment;
import org.lormetro.softmty.fragment.list.SponsorGridFragment;
import org.lormetro.softmty.util.Utils;

public class SponsorsActivity extends AppCompatActivity
        implements SpeakerCursorAdapter.OnSocialClickListener {
    /**
     * Tag of the grid fragment added in onCreate.
     */
    private static final String FRAG_TAG_SPONSORS = "frag_tag_soponsors";
    // The Twitter login of the tweet dialog comes back here (see the manifest), not to MainActivity.
    private static final String TWITTER_CALLBACK_URL = "oauth://sponsors";

    protected ActionBar mActionBar;

    /**
     * Stays null when the intent carries no extras, and is passed to the grid as it is.
     */
    private String mEventId;

    private String[] abs_titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sponsors_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.menu_sponsors);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mEventId = extras.getString("event_id");
        }

        // The grid gets the event id in its own argument bundle.
        Bundle bundle = new Bundle();
        bundle.putString("event_id", mEventId);

        // After recreation the FragmentManager restores the grid.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SponsorGridFragment mSponsorGridFragment = SponsorGridFragment.newInstance(
                    bundle);
            ft.add(R.id.frame_sponsors_list, mSponsorGridFragment,
                    FRAG_TAG_SPONSORS);
            ft.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the callback URI through getIntent();
        // otherwise it would still see the launch intent.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Utils.isTwitterLoggedInAlready(this)) {
            // Finish the Twitter login of the tweet dialog when returning from the OAuth callback.
            // The dialog is gone if it was dismissed after a failed login.
            Uri uri = getIntent().getData();
            SendTweetDialogFragment tweetDialogFragment = (SendTweetDialogFragment) getFragmentManager()
                    .findFragmentByTag("post_tweet_dialog_fragment");
            // The login is completed only for a URI under this screen's callback prefix, and only
            // while the dialog that started it still exists.
            if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL) && tweetDialogFragment != null) {
                tweetDialogFragment.postLogin(uri);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen outright, even with a web page on top, unlike back.
                finish();
                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        Fragment webFragment = fm.findFragmentByTag("social_fragment");

        // Back first pops the web page added by onSocialNetworkClicked and only then leaves the
        // screen.
        if (webFragment != null && webFragment.isVisible()) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSocialNetworkClicked(String socialString, int socialType) {
        switch (socialType) {
            // These three buttons share one path: the link opens in a WebFragment over the grid.
            case R.id.btn_linkedin:
            case R.id.btn_facebook:
            case R.id.btn_web:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment webFragment = WebFragment.newInstance(socialString, false, 0L);
                ft.add(R.id.frame_sponsors_list, webFragment,
                        "social_fragment");
                // Adding to the back stack lets onBackPressed's popBackStack remove the page and
                // show the grid again.
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.btn_twitter:
                Intent twitterIntent = findTwitterClient();
                if (twitterIntent != null) {
                    twitterIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            !socialString.contains("@") ?
                                    getString(R.string.mention, socialString) :
                                    socialString
                    );
                    startActivity(twitterIntent);
                } else {
                    FragmentTransaction twitterTransaction = getFragmentManager().beginTransaction();
                    // The dialog gets the same callback URL that onResume later matches, and the
                    // tag it is shown under is the one onResume looks up.
                    SendTweetDialogFragment twitterFragment = SendTweetDialogFragment.newInstance(socialString, TWITTER_CALLBACK_URL);
                    twitterFragment.show(twitterTransaction, "post_tweet_dialog_fragment");
                }
                break;
            case R.id.btn_mail:
                Intent emailIntent = new Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", socialString, null)
                );
                // ACTION_SENDTO with a mailto URI lets the chooser offer mail apps with the
                // address filled in. Social types not listed above do nothing.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                break;
        }
    }

    private Intent findTwitterClient() {
        // package name prefixes of Twitter clients, in order of preference
        final String[] twitterApps = {
                "com.twitter.android",
                "com.twidroid",
                "com.handmark.tweetcaster",
                "com.thedeck.android",
                "com.levelup.touiteur",
                "com.levelup.touiteurpremium",
        };
        Intent tweetIntent = new Intent();
        tweetIntent.setType("text/plain");
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(
                tweetIntent,
                PackageManager.MATCH_DEFAULT_ONLY
        );

        // The outer loop runs over the preference list, so the earliest listed client that is
        // installed wins, whatever order queryIntentActivities returns.
        for (int i = 0; i < twitterApps.length; i++) {
            for (ResolveInfo resolveInfo : list) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName != null && packageName.startsWith(twitterApps[i])) {
                    // Setting the package sends the intent to that client only; a null return
                    // sends the caller to the tweet dialog instead.
                    tweetIntent.setPackage(packageName);
                    return tweetIntent;
                }
            }
        }
        return null;
    }
}
