package org.lormetro.softmty.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.lormetro.softmty.R;
import org.lormetro.softmty.fragment.list.NotificationsListFragment;

/**
 * Shows the notifications of the event whose "event_id" comes in the intent extras.
 */
public class NotificationsActivity extends AppCompatActivity {
    private static final String FRAG_TAG_NOTIFICATIONS = "frag_tag_notifications";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.screens_title_notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String eventId = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            eventId = extras.getString("event_id");
        }

        FragmentManager fm = getFragmentManager();
        // After recreation the FragmentManager restores the list under its tag.
        if (fm.findFragmentByTag(FRAG_TAG_NOTIFICATIONS) == null) {
            Fragment notificationsFragment = NotificationsListFragment.newInstance(eventId);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.frame_notifications_list, notificationsFragment, FRAG_TAG_NOTIFICATIONS);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }
}
