/*
 * Lists the events from the event content URI sorted by start date, opens an event on tap and
 * deletes events chosen through a long-press selection mode. Each onResume restarts the event
 * cursor loader, and onLoadFinished swaps the cursor into the adapter and sets the empty-state
 * text. A tap reports the event id to the host activity, which must implement
 * OnEventSelectedListener and, for selection, be an EventsActivity; it then starts MainActivity
 * with the row's event and location values. Long presses toggle adapter selection and drive an
 * ActionMode whose delete item starts one EventDeleteLoader per selected row, and each successful
 * deletion restarts the event loader.
 */
package org.lormetro.softmty.fragment.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.EventCursorAdapter;
import org.lormetro.softmty.data.loaders.BaseDataLoader;
import org.lormetro.softmty.data.loaders.EventDataLoader;
import org.lormetro.softmty.data.loaders.EventDeleteLoader;
import org.lormetro.softmty.ui.EventsActivity;
import org.lormetro.softmty.ui.MainActivity;

public class EventListFragment extends ListFragment implements 
	LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Loader ids: 0 is the event list, and delete loaders are numbered from 2 (this value plus
	 * one) upward so they never collide with 0 or 1.
	 */
	private static final int LOADER_ADD_BASE_EVENT = 1;
	private static final int LOADER_EVENTS = 0;
	private static final String[] COLS_EVENT = new String[] 
    {
        "event._id",
        "event_id",
        "event_name",
        "event_start_date",
        "event_end_date",
        "event_description",
        "event_image_url",
        "event_imagen_thumb",
        "location_latitude",
        "location_longitude",
        "location.location_id"
    };

	private EventCursorAdapter mEventAdapter;
	private ActionMode mActionMode;
	
	private Context mContext;
	
	public static Fragment newInstance(){
		return new EventListFragment();
	}
	
	/**
	 * Implemented by the host activity; onAttach enforces it.
	 */
	public interface OnEventSelectedListener {
		public void onEventSelected(long id);
	}
	
	private OnEventSelectedListener mOnEventSelectedListener;
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		mContext = activity;
		
		// Fails at attach time with a message naming the activity, instead of at the first tap.
		try {
		    mOnEventSelectedListener = (OnEventSelectedListener) activity;
		} catch (ClassCastException e) {
		    throw new ClassCastException(activity + " must implement OnEventSelectedListener!");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		
		super.onActivityCreated(savedInstanceState);
		
		//Initialize cursor adapter
		mEventAdapter = new EventCursorAdapter(mContext, null, 0);
		
		//Configure list view
		getListView().setCacheColorHint(0);
		
		ColorDrawable mColorDrawable = new ColorDrawable(Color.TRANSPARENT);
        getListView().setDivider(mColorDrawable);
        getListView().setDividerHeight(0);
        
        getListView().setSelector(mColorDrawable);
        
        setListAdapter(mEventAdapter);
        // Returning true consumes the long press, so it toggles selection without also firing
        // onListItemClick.
        getListView().setOnItemLongClickListener((parent, view, position, id) -> { onListItemSelect(position); return true; });
        
        setListShown(false);
	}

	@Override
	public void onResume() {
		// Restarting the loader on every resume, instead of only initialising it, re-queries the
		// events, so changes made while another screen was in front show up.
		super.onResume();
		
		// Load Events
		getLoaderManager().restartLoader(LOADER_EVENTS, null, this).forceLoad();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		
		Cursor mCursor = (Cursor) mEventAdapter.getItem(position);

		int mEventNameIndex = mCursor.getColumnIndexOrThrow("event_name");
	    int mEventIdIndex = mCursor.getColumnIndexOrThrow("event_id");
		
	    String eventName = mCursor.getString(mEventNameIndex);
	    String eventId = mCursor.getString(mEventIdIndex);
	    
	    int locationIdIndex = mCursor.getColumnIndexOrThrow("location_id");
	    int locationLatitudeIndex = mCursor.getColumnIndexOrThrow("location_latitude");
	    int locationLongitudeIndex = mCursor.getColumnIndexOrThrow("location_longitude");
	    
	    double mLatitude = mCursor.getDouble(locationLatitudeIndex);
	    double mLongitude = mCursor.getDouble(locationLongitudeIndex);
	    long mLocationId = mCursor.getLong(locationIdIndex);
	    
	    // A non-numeric event_id only skips the listener call; MainActivity is still started
	    // below.
	    try{
	    	mOnEventSelectedListener.onEventSelected(Long.parseLong(eventId));
	    }catch(NumberFormatException ex){
	    	ex.printStackTrace();
	    }
	    
        // MainActivity receives the event id as the row's string and the location id, latitude and
        // longitude as typed numbers.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("event_name", eventName);
        intent.putExtra("event_id", eventId);
        intent.putExtra("location_id", mLocationId);
        intent.putExtra("location_latitude", mLatitude);
        intent.putExtra("location_longitude", mLongitude);
        startActivity(intent);
    }

	/**
	 * Toggles the row's selection and keeps the ActionMode in step: the first selected row starts
	 * it, and deselecting the last one finishes it. Its title shows the count, for example "3"
	 * after long presses on three different rows.
	 */
	private void onListItemSelect(int position) {
		
		mEventAdapter.toggleSelection(position);   
		boolean hasCheckedItems = mEventAdapter.getSelectedCount() > 0;
		
		if(hasCheckedItems && mActionMode == null){
			mActionMode = ((EventsActivity)getActivity()).startSupportActionMode(new ActionModeCallback());
		}else if(!hasCheckedItems && mActionMode != null){
			// finish() runs onDestroyActionMode, which clears the selection and sets mActionMode
			// back to null.
			mActionMode.finish();
		}
		
		if(mActionMode != null){
			mActionMode.setTitle(String.valueOf(mEventAdapter.getSelectedCount()));
		}
	}
	
	// Callback to load event registers
	LoaderManager.LoaderCallbacks<BaseDataLoader.Register> callbackRegister= new LoaderManager.LoaderCallbacks<BaseDataLoader.Register>(){

		@Override
		public Loader<BaseDataLoader.Register> onCreateLoader(int loaderId,
				Bundle bundle) {
			
			return new EventDataLoader(mContext,
					"EVCS");
		}

		// Whatever the result holds, this only restarts the event list loader, so the list is read
		// again from the database.
		@Override
		public void onLoadFinished(
				Loader<BaseDataLoader.Register> loader,
				BaseDataLoader.Register result) {
			
			// Reload the event list from the database
			getLoaderManager().restartLoader(LOADER_EVENTS, null, EventListFragment.this).forceLoad();
		}

		@Override
		public void onLoaderReset(Loader<BaseDataLoader.Register> loader) {}
	};
	
	/**
	 * Deletes one event by the "event_id" in the bundle built in onActionItemClicked; on success
	 * the list reloads, otherwise a toast is shown.
	 */
	private LoaderManager.LoaderCallbacks<Boolean> mEventDeleteLoader = new LoaderManager.LoaderCallbacks<Boolean>() {
		@Override
		public Loader<Boolean> onCreateLoader(int id, Bundle params) {
			String eventId = params.getString("event_id");
			return new EventDeleteLoader(mContext, eventId);		
		}
	
		@Override
		public void onLoadFinished(Loader<Boolean> loader, Boolean successful) {
			if(successful){
				getLoaderManager().restartLoader(LOADER_EVENTS, null, EventListFragment.this).forceLoad();
			}else{
				Toast.makeText(mContext, "Error deleting", Toast.LENGTH_SHORT).show();
			}
		}
	
		@Override
		public void onLoaderReset(Loader<Boolean> loader) {}
	};

	// Loader
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Sorting by datetime(event_start_date) orders rows by the normalised date and time
        // instead of the raw text of the column.
        return new CursorLoader(mContext,
        		EventtoContract.Event.CONTENT_URI, COLS_EVENT,
                null, null, "datetime(event_start_date) ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
		mEventAdapter.swapCursor(cursor);	
		
		//The list should now be shown.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        
        // A non-empty result clears the empty text. An empty one shows the list, which then shows
        // its empty view, together with the no-events message.
        if(cursor != null){
	        //Validate content empty initial state
	        if(cursor.moveToFirst()){
	        	setEmptyText("");
	        	TextView empty = (TextView) getListView().getEmptyView();
	            empty.setTextColor(getResources().getColor(R.color.list_color_empty_events));
	        }else{
	        	setListShown(true);
	            setEmptyText(getString(R.string.no_code_event_registered));
	        }
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mEventAdapter.swapCursor(null);
	}
	
	private class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			
			mode.getMenuInflater().inflate(R.menu.context_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		       
			if (item.getItemId() == R.id.delete) {   
		    	   
		    	// Delete item
		    	SparseBooleanArray selected = mEventAdapter.getSelectedIds();
		    	   
		        // Walks the selected positions from the last entry down, skipping entries stored
		        // as false. Each selected row gets its own loader id, 2 + i, so restartLoader does
		        // not replace one pending delete with another: three selected rows use ids 4, 3
		        // and 2.
		        for (int i = (selected.size() - 1); i >= 0; i--) {
		            if (selected.valueAt(i)) {
		                
		            	Cursor cursor = (Cursor) mEventAdapter.getItem(selected.keyAt(i));
		            	
		            	int eventIdIndex = cursor.getColumnIndexOrThrow("event_id");
		            	String eventId = cursor.getString(eventIdIndex);
		            	
		            	Bundle params = new Bundle();
		            	params.putString("event_id", eventId);
		            	
		            	getLoaderManager().restartLoader(LOADER_ADD_BASE_EVENT + 1 + i, params, mEventDeleteLoader).forceLoad();
		            }
		        }
		                    
		        // The event ids are already copied into the bundles, so finishing, which clears
		        // the selection, does not affect the deletes in flight.
		        mode.finish(); // Action picked, so close the CAB
		        return true;
		        
		    } else {
		    	return false;
		    }
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs on every exit from the mode, including the finish() calls in onListItemSelect
			// and onActionItemClicked.
			mEventAdapter.removeSelection();  // remove selection
			mActionMode = null;
		}	
	}	
}
