/*
 * Lists the documents of one event and opens PDF documents in a web view. onActivityCreated sets
 * up a cursor adapter with no cursor and hides the list behind the progress indicator. When
 * fragment arguments are present, it starts the cursor loader with them, and onCreateLoader reads
 * their "event_id" to query that event's documents. onLoadFinished hands the cursor to the adapter
 * and reveals the list. onListItemClick reads the tapped row's "archivo" value to decide between
 * opening the viewer and showing a toast.
 */
package org.lormetro.softmty.fragment.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.DocumentAdapter;
import org.lormetro.softmty.fragment.WebFragmentDocument;

public class DocumentListFragment extends ListFragment implements 
	LoaderManager.LoaderCallbacks<Cursor>{
	
	private static final int LOADER_DOCUMENTS = 0;
	/**
	 * Projection for the documents query; "archivo" must stay in it because onListItemClick reads
	 * it with getColumnIndexOrThrow.
	 */
	private static final String[] COLS_DOCUMENTS = new String[]
    {
       "document._id", "fk_event_id", "nombre", "desc", "archivo"
    };

	private DocumentAdapter mDocumentAdapter;
	private Context mContext;
	
	public static final Fragment newInstance(){
		return new DocumentListFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Initialize cursor adapter
		mDocumentAdapter = new DocumentAdapter(mContext, null, 0);
		
		// Configure list view
		getListView().setCacheColorHint(0);
        
        ColorDrawable eventtodiv = new ColorDrawable(getResources().getColor(R.color.documents_divider));
        getListView().setDivider(eventtodiv);
        getListView().setDividerHeight(1);
        
        getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        setListAdapter(mDocumentAdapter);
        
        // The list stays hidden behind the progress indicator until onLoadFinished shows it, so
        // when there are no arguments no loader starts and the list is never shown.
        setListShown(false);
        
        // Load Documents
        Bundle bundle = getArguments();
        if(bundle != null){
    		getLoaderManager().initLoader(LOADER_DOCUMENTS, bundle, this).forceLoad();
        }
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		Cursor cursor = (Cursor) mDocumentAdapter.getItem(position);
		int baseURLDocumentIndex = cursor.getColumnIndexOrThrow("archivo");
		String baseURLDocument = cursor.getString(baseURLDocumentIndex);

		// The match is case-sensitive: "guide.pdf" opens the viewer, while "guide.PDF" or
		// "guide.pdf?x=1" does not end with ".pdf" and falls to the toast.
		Boolean isPDF = baseURLDocument.endsWith(".pdf");
		Fragment pdfReaderFragment;

		if (isPDF) {
			FragmentManager fm = getActivity().getFragmentManager();
			FragmentTransaction mft = fm.beginTransaction();
			pdfReaderFragment = WebFragmentDocument.newInstance(baseURLDocument, true);
			// The viewer is added over the list in the same container and put on the back stack,
			// so Back removes it and returns to the list.
			mft.add(R.id.frame_documents_list, pdfReaderFragment);
			mft.addToBackStack(null);
			mft.commit();
		} else {
			Toast.makeText(mContext, R.string.error_no_documents, Toast.LENGTH_SHORT).show();
		}
	}

	// Loader
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The "event_id" argument is a numeric string, parsed to a long for the document item URI;
		// rows come back in document._id order.
		String mEventId = args.getString("event_id");
		return new CursorLoader(mContext, 
                EventtoContract.Document.buildItemUri(Long.parseLong(mEventId)), 
                COLS_DOCUMENTS, null, null, "document._id ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mDocumentAdapter.swapCursor(cursor);
		
		// The list should now be shown.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        
        //Validate content empty initial state
     	if(!cursor.moveToFirst()) {
            // Reached only when the cursor is empty. ListFragment's own empty view is a TextView,
            // which the cast below relies on to recolor the message.
            setEmptyText(getString(R.string.error_no_documents));
            TextView empty = (TextView) getListView().getEmptyView();
            empty.setTextColor(getResources().getColor(R.color.list_color_empty_documents));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is about to close.
		mDocumentAdapter.swapCursor(null);
	}
}
