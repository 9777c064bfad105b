/*
 * Shows the sponsors of one event in a grid and opens a detail dialog when one is tapped. The
 * event id is read from the arguments as a numeric string, parsed to a long and used to build the
 * sponsor URI for a single CursorLoader. Each result is swapped into a SponsorGridAdapter, and the
 * grid is then revealed. After the grid is laid out, the column count is worked out once from its
 * width and the thumbnail dimensions. The grid view, its adapter and its shown state are handled
 * through methods inherited from GridViewFragment.
 */
package org.lormetro.softmty.fragment.list;

import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import java.util.Locale;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.SponsorGridAdapter;
import org.lormetro.softmty.fragment.GridViewFragment;
import org.lormetro.softmty.fragment.dialog.SponsorDetailDialogFragment;

public class SponsorGridFragment extends GridViewFragment
									implements AdapterView.OnItemClickListener, 
									LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Tag for the detail dialog in the child fragment manager.
	 */
	private static final String SPONSOR_DETAIL_DIALOG_FRAGMENT = "sponsor_detail_dialog_fragment";
    
    private SponsorGridAdapter mSponsorGridAdapter;
    private Context mContext;
    /**
     * Parsed in onActivityCreated; builds the loader URI and is passed on to the detail dialog.
     */
    private long mEventId;
   
    /** Creates a new instance of the fragment with the given arguments.
     */
    public static final SponsorGridFragment newInstance(Bundle arguments) {
    	// The arguments must hold "event_id" as a string of digits, because onActivityCreated
    	// parses it with Long.parseLong.
    	SponsorGridFragment f = new SponsorGridFragment();
        f.setArguments(arguments);
        return f;
    }
    
    /**
	 * Projection for the sponsors query
	 */
    private static final String[] COLS_SPONSORS = new String[] { 
                    "sponsor._id",
                    "fk_event_id",
                    "nombre",
                    "desc",
                    "imagen",
                    "fk_categoria",                  
                    "twitter",
                    "email",
                    "url",
                    "facebook"
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Kept for the CursorLoader created in onCreateLoader.
        mContext = getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
    	final int width;
    	final int spacing;
    	
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        final Resources res = getActivity().getResources();

        // Thumbnail size and spacing in pixels, captured in final locals for the layout listener.
        width = res.getDimensionPixelSize(R.dimen.image_thumbnail_size);
        spacing = res.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        
        // Kept in the inherited field that the layout listener reads.
        mGridView = getGridView();
        
        // Once the GridView is laid out, derive the number of columns from its width
        // and set the item height to the thumbnail size.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The adapter is created in onActivityCreated, before the first layout
                        // pass. A count of 0 means it is not yet set, so later passes skip this
                        // block. For example, a 1080-pixel-wide grid with 200-pixel thumbnails and
                        // 16-pixel spacing gets 1080 / 216 = 5 columns. A grid narrower than one
                        // cell yields 0, so the check runs again on the next pass.
                        if (mSponsorGridAdapter.getNumColumns() == 0) {
                            final int numColumns = (int) Math.floor(
                            		mGridView.getWidth() / (width + spacing));
                            mSponsorGridAdapter.setNumColumns(numColumns);
                            // Item height equals the thumbnail width, which makes the cells
                            // square.
                            mSponsorGridAdapter.setItemHeight(width);
                        }
                    }
                });
        
        return v;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setHasOptionsMenu(true);

        mSponsorGridAdapter = new SponsorGridAdapter(getActivity(), null, 0);
        
        mGridView.setOnItemClickListener(this);
		
		String eventId = getArguments().getString("event_id");
		// Throws NumberFormatException if "event_id" is not a whole number.
		mEventId = Long.parseLong(eventId);

        // Define a custom empty text
        setEmptyText(R.string.no_sponsors);
		
        setGridViewAdapter(mSponsorGridAdapter);
        // The grid stays hidden until the first load finishes.
        setGridViewShown(false);
        
        // Loader id 0 with no arguments, because the event id is already in mEventId.
        getLoaderManager().initLoader(0, null, this);
	}
	 @Override
	 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        // The adapter's item is its cursor, moved to the tapped position.
	        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
	        
	        if (cursor != null) {
	        	
		        // get the cursor column indices
		        int sponsorNameIndex = cursor.getColumnIndexOrThrow("nombre");
		        int sponsorDescriptionIndex = cursor.getColumnIndexOrThrow("desc");
		        int sponsorCategoryIndex = cursor.getColumnIndexOrThrow("fk_categoria");
		        int sponsorImageURLIndex = cursor.getColumnIndexOrThrow("imagen");
		        int sponsorTwitterIndex = cursor.getColumnIndexOrThrow("twitter");
		        int sponsorMailIndex = cursor.getColumnIndexOrThrow("email");
		        int sponsorWebIndex= cursor.getColumnIndexOrThrow("url");
		        int sponsorFacebookIndex= cursor.getColumnIndexOrThrow("facebook");
		        
		        // use those indices to grab the data
		        String sponsorName = cursor.getString(sponsorNameIndex).toUpperCase(Locale.getDefault());
		        String sponsorDescription = cursor.getString(sponsorDescriptionIndex);
		        long sponsorCategory = cursor.getLong(sponsorCategoryIndex);
		        String sponsorImageURL = cursor.getString(sponsorImageURLIndex);
		        String sponsorTwitter = cursor.getString(sponsorTwitterIndex);
		        String sponsorMail = cursor.getString(sponsorMailIndex);
		        String sponsorWeb = cursor.getString(sponsorWebIndex);
		        String sponsorFacebook = cursor.getString(sponsorFacebookIndex);
		    
				// Show the dialog with the sponsor's details
		        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		        // Create and show the dialog.
		        SponsorDetailDialogFragment.newInstance(sponsorName, sponsorDescription,  
		        		sponsorCategory, sponsorImageURL, sponsorTwitter, sponsorMail,
		        		sponsorWeb, sponsorFacebook, mEventId).show(ft, SPONSOR_DETAIL_DIALOG_FRAGMENT);
	        }
	 }
    

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		// The event id is built into the URI instead of a selection, and rows are sorted by
		// sponsor._id in ascending order.
		return new CursorLoader(mContext, EventtoContract.Sponsor.buildItemUri(mEventId),
				COLS_SPONSORS, null, null,
				"sponsor._id ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// As in the speakers list, any result is swapped in, even an empty one, and the grid's
		// empty text handles the no-row case.
		mSponsorGridAdapter.swapCursor(cursor);
		
		// The grid fades in only while resumed; results delivered before then reveal it without
		// animation.
		if (isResumed()) {
			setGridViewShown(true);
		} else {
			setGridViewShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader's data goes away.
		mSponsorGridAdapter.swapCursor(null);
	}

}
