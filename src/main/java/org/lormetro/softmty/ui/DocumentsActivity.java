package org.lormetro.softmty.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.lormetro.softmty.R;
import org.lormetro.softmty.fragment.list.DocumentListFragment;

/**
 * Shows the documents of the event whose "event_id" comes in the intent extras. A PDF opens over
 * the list in the same container (R.id.frame_documents_list); Back removes it.
 */
public class DocumentsActivity extends AppCompatActivity {
    private static final String FRAG_TAG_DOCUMENTS = "frag_tag_documents";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.screens_title_documents);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String eventId = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            eventId = extras.getString("event_id");
        }

        FragmentManager fm = getFragmentManager();
        // After recreation the FragmentManager restores the list under its tag.
        if (fm.findFragmentByTag(FRAG_TAG_DOCUMENTS) == null) {
            // newInstance sets no arguments; the fragment reads "event_id" from them.
            // Without an event id the fragment gets no arguments and loads nothing.
            Fragment documentsFragment = DocumentListFragment.newInstance();
            if (eventId != null) {
                Bundle arguments = new Bundle();
                arguments.putString("event_id", eventId);
                documentsFragment.setArguments(arguments);
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.frame_documents_list, documentsFragment, FRAG_TAG_DOCUMENTS);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Back first removes an open document, then leaves the screen.
                onBackPressed();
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
        // An open document was added over the list with a back stack entry.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
