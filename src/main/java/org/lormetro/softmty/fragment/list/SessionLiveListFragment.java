package org.lormetro.softmty.fragment.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.SessionLiveBaseAdapter;

public class SessionLiveListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final int LOADER_SESSIONS_LIVE= 0;
	
	private Context mContext;
	private SessionLiveBaseAdapter mAdapter;
	private ListView mListViewSessionLive;
	private String mEventId;
    private boolean isSigleLiveEvent;
	private boolean onClickOnSingleEvent = true;

    private Bundle bundle;

	private static final String[] COLS = {
	    	   "session._id",
	    	   "session_id",
			   "session_name",
			   "session_start",
			   "session_end",
			   "session_room",
			   "session_date",
			   "session_description",
	    	   "speaker_id",
	    	   "speaker_name",
	    	   "speaker_position",
	    	   "speaker_company",
	    	   "speaker_cv",
	    	   "session_pdf",
	    	   "speaker_picture",
	    	   "speaker_twitter",
	    	   "speaker_email",
	    	   "speaker_linkedin",
                "session_rate"
		};

	/**
	 * The bundle is expected to carry "event_id"; onCreateLoader reads it to filter sessions and
	 * speakers.
	 */
	public static final Fragment newInstance(Bundle mBundle) {
        Fragment f = new SessionLiveListFragment();
        f.setArguments(mBundle);
        return f;
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceStated) {
		super.onActivityCreated(savedInstanceStated);
		
		mAdapter = new SessionLiveBaseAdapter(mContext,null,null);

		mListViewSessionLive = getListView();
		// A transparent cache hint stops the list from painting a solid background while
		// scrolling.
		mListViewSessionLive.setCacheColorHint(0);

		// setDivider resets the divider height, so the height must be set afterwards. With a null
		// divider, rows are separated only by blank space.
		mListViewSessionLive.setDivider(null);
		mListViewSessionLive.setDividerHeight(mContext.getResources().getDimensionPixelSize(R.dimen.divider_height));
		
		setListAdapter(mAdapter);
		// Shows the progress indicator until onLoadFinished reveals the list.
		setListShown(false);
		
		bundle = this.getArguments();
		if(bundle != null) {
			// No loader starts without arguments, and the list then keeps its progress indicator.
			getLoaderManager().initLoader(LOADER_SESSIONS_LIVE, bundle, this).forceLoad();
		}

	}
	
	/**
	 * Restarts the query so sessions are classified again against the current time. It does
	 * nothing if the fragment was created without arguments.
	 */
	public void updateSessionsLiveData() {
		if(bundle != null) {
			getLoaderManager().restartLoader(LOADER_SESSIONS_LIVE, bundle, this).forceLoad();
		}
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Both the session and speaker tables are limited to this one event id.
		mEventId = bundle.getString("event_id");
		String where = "session.fk_event_id=" + mEventId + " AND speaker.fk_event_id=" + mEventId;
        // The order here is what fillData's "next" and "latest" cases depend on. Changing it
        // changes which sessions are picked when none is running.
        return new CursorLoader(mContext, EventtoContract.Session.CONTENT_URI, COLS, where, null, "DATE(session_date)" + " ASC, datetime(session_start) ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		ArrayList<HashMap<String,String>> mData = new ArrayList<HashMap<String,String>>();
		ArrayList<Integer> mArrayPositions = new ArrayList<Integer>();
		ArrayList<Date> mDates = new ArrayList<Date>();
		ArrayList<Date> mDatesEnd = new ArrayList<Date>();
		
		if (cursor != null && cursor.moveToFirst()) {
			
			/**
			 *             _BEFORE SESSION IS ON LIVE LAYOUT
			 *            _WHILE SESSION IS ON LIVE LAYOUT
			 *           _AFTER SESSION IS ON LIVE LAYOUT
			 */
					
			//First we get all the start date and end date of sessions ant pushed into an ArrayList
			while(!cursor.isAfterLast()) { 
				// Records each row's start and end in cursor order, so index i in mDates and
				// mDatesEnd is cursor position i; fillData relies on this when it moves the cursor
				// back to chosen rows.
				int session_date_index = cursor.getColumnIndexOrThrow("session_date");
				String session_date = cursor.getString(session_date_index);
				int session_start_index = cursor.getColumnIndexOrThrow("session_start");
				String session_start = cursor.getString(session_start_index);
				int session_end_index = cursor.getColumnIndexOrThrow("session_end");
				String session_end = cursor.getString(session_end_index);
				String datestart = session_date+" "+session_start;
				String dateend = session_date+" "+session_end;
				Date hfstartsession=getDateStart(datestart);
				Date hfendsession=getDateEnd(dateend);
				mDates.add(hfstartsession);
				mDatesEnd.add(hfendsession);
				
				cursor.moveToNext();
			} 		

			fillData(cursor,mDates,mDatesEnd,mArrayPositions,mData);		

			mAdapter.swapData(mData, mArrayPositions);
			
		} else { 
			// getString, getResources and getListView throw IllegalStateException when the
			// fragment is detached or has no view. In that case only the empty-text styling is
			// skipped.
			try { 
				mAdapter.swapData(mData, mArrayPositions); 
				setEmptyText(getString(R.string.no_sessionslive)); 
				//Color for empty text
				TextView empty = (TextView)getListView().getEmptyView();
                empty.setTextColor(getResources().getColor(R.color.list_color_empty_sessions_live));

            } catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} 
		// Animates the list in only when the fragment is resumed; otherwise it is shown at once.
		if (isResumed()) { 
			setListShown(true); 
		} else { 
			setListShownNoAnimation(true); 
		}

        dataSize = mData.size();
        // With exactly one session shown, a tap on its row is imitated: a plain View tagged with
        // position 0 and carrying the row wrapper id is passed to the adapter's click handler.
        // This repeats on every load until cancelOnClickOnSingleEvent is called.
        if(dataSize == 1  && onClickOnSingleEvent) {
            View view = new View(mContext);
            view.setTag(0);
            view.setId(R.id.rl_session_wrapper_live);
            mAdapter.onClick(view);
            isSigleLiveEvent = true;
        }


    }

	private void fillData(Cursor cursor,ArrayList<Date> mDates,ArrayList<Date> mDatesEnd,ArrayList<Integer> mArrayPositions,ArrayList<HashMap<String,String>> mData){
		
		// Formatting the current time and parsing it back drops seconds and milliseconds. For
		// example, 10:30:45 becomes 10:30, so a session ending at 10:30 still counts as live until
		// 10:31.
		Date now=getDateNowDate(getDateNow());
        int position;

		for(int i=0;i<mDates.size();i++){
			
			Date startDate= mDates.get(i);
			Date endDate = mDatesEnd.get(i);

			/* CASE 1
			 * This section is to get session(s) (only one or many sessions) that are on live
			 * conference's run
			 */
			if((startDate.before(now) && endDate.before(now)) || startDate.after(now)){				
				continue;
			}

			position=i;			
			mArrayPositions.add(position);
		}
		
		/* CASE 2
		 * Now we got to iterate again because there can be the case where there are not
		 * sessions on live at the moment, so we must return/show MINIMUM index sessions
		 * IF THERE IS/ARE/AND MANY SESSIONS which start at same time!
		 */		
		if(mArrayPositions.isEmpty()){//checking if array is empty
			mArrayPositions.clear();
			ArrayList<Date> startDateArray = new ArrayList<Date>();
			startDateArray.clear();

			// Needs the loader's ascending sort by date, then start time. The first future row is
			// then the earliest upcoming start, and the loop stops at the first row whose start
			// differs. Only sessions sharing that earliest start are shown.
			for(int j=0;j<mDates.size();j++){
				Date endDate = null;
				Date startDate = mDates.get(j);
				endDate = mDatesEnd.get(j);
				
				if((startDate.before(now) && endDate.before(now))){ //in the case of already sessions that have run
					continue;
				}else if(startDate.after(now)){ //our targer, next sessions
					position=j;			
					startDateArray.add(startDate);

					if(!startDateArray.get(0).equals(startDate)){ //just want to show minimum index sessions in ArrayList(only for next sessions)				
						break;
					} 
					mArrayPositions.add(position);
				}
			}
		}
		
		/* CASE 3
		 * Now the case where are there are not next sessions at this moment and also
		 * there are no sessions which running... so we just show the latest session
		 * finished at the moment but can be one as well as many sessions which have started
		 * and ended at same time!
		 */
		if(mArrayPositions.isEmpty() && mDates.size() > 0){ //check if last case is empty
			mArrayPositions.clear();
			ArrayList<Date> startDateArray = new ArrayList<Date>();
			ArrayList<Date> endDateArray = new ArrayList<Date>();
			startDateArray.clear();
			endDateArray.clear();
			// The last index is valid because this block runs only when mDates is non-empty.
			int abs_position = mDates.size() - 1;
			Date iDate = mDates.get(abs_position); //we get the object of last day session
			Date fDate = mDatesEnd.get(abs_position);
			
			for(int j=0;j<mDates.size();j++){
				Date startDate = mDates.get(j);
				Date endDate = mDatesEnd.get(j);

				//filter as much as possible
				if(startDate.before(now) && endDate.before(now)){ //sessions that have run
					position=j;
					if(startDate.equals(iDate) && endDate.equals(fDate)){ //sessions that has same start and date of latest session
						/* watch this, here we do NOT check if it belongs to different arrays, we don't
						 * care, we just want that sessions(s) which have same index with start and end date
						 * of last day session
						*/
						mArrayPositions.add(position);
					}				
				}
			}
		}
		
		if(mArrayPositions!=null && mArrayPositions.size()>0){			
			for(int j=0;j<mArrayPositions.size();j++){				
				HashMap<String,String> mHashMap = new HashMap<String, String>();
				mHashMap.clear();

				int pos=mArrayPositions.get(j);
				cursor.moveToPosition(pos);					

				int session_id_index = cursor.getColumnIndexOrThrow("session_id");
				String session_id = cursor.getString(session_id_index);
				int session_name_index = cursor.getColumnIndexOrThrow("session_name");
				String session_name = cursor.getString(session_name_index);
				int session_desc_index = cursor.getColumnIndexOrThrow("session_description");
				String session_desc = cursor.getString(session_desc_index);
				int session_start_index = cursor.getColumnIndexOrThrow("session_start");
				String session_start = cursor.getString(session_start_index);
				int session_end_index = cursor.getColumnIndexOrThrow("session_end");
				String session_end = cursor.getString(session_end_index);
				int session_date_index = cursor.getColumnIndexOrThrow("session_date");
				String session_date = cursor.getString(session_date_index);
				int session_room_index = cursor.getColumnIndexOrThrow("session_room");
				String session_room = cursor.getString(session_room_index);
				int session_pdf_index = cursor.getColumnIndexOrThrow("session_pdf");
				String session_pdf = cursor.getString(session_pdf_index);
				int speaker_id_index = cursor.getColumnIndexOrThrow("speaker_id");
				String speaker_id = cursor.getString(speaker_id_index);
				int speaker_name_index = cursor.getColumnIndexOrThrow("speaker_name");
				String speaker_name = cursor.getString(speaker_name_index);
				int speaker_position_index = cursor.getColumnIndexOrThrow("speaker_position");
				String speaker_position = cursor.getString(speaker_position_index);
				int speaker_company_index = cursor.getColumnIndexOrThrow("speaker_company");
				String speaker_company = cursor.getString(speaker_company_index);
				int speaker_cv_index = cursor.getColumnIndexOrThrow("speaker_cv");
				String speaker_cv = cursor.getString(speaker_cv_index);
				int speaker_url_img_index = cursor.getColumnIndexOrThrow("speaker_picture");
				String speaker_url_img = cursor.getString(speaker_url_img_index);
				int speaker_twitter_index = cursor.getColumnIndexOrThrow("speaker_twitter");
				String speaker_twitter = cursor.getString(speaker_twitter_index);
				int speaker_mail_index = cursor.getColumnIndexOrThrow("speaker_email");
				String speaker_mail = cursor.getString(speaker_mail_index);
				int speaker_linkedin_index = cursor.getColumnIndexOrThrow("speaker_linkedin");
				String speaker_linkedin = cursor.getString(speaker_linkedin_index);
                int session_rate_index = cursor.getColumnIndexOrThrow("session_rate");
                // The rate is read as an int and stored as text, since every value in the row map
                // is a String.
                int session_rate = cursor.getInt(session_rate_index);

                
				mHashMap.put("session_id", session_id);
				mHashMap.put("session_name", session_name);
				mHashMap.put("session_description", session_desc);
				mHashMap.put("session_room",session_room);
				mHashMap.put("session_date",session_date);
				mHashMap.put("session_start",session_start);
				mHashMap.put("session_end",session_end);
				mHashMap.put("session_pdf",session_pdf);
				mHashMap.put("speaker_id",speaker_id);
				mHashMap.put("speaker_name",speaker_name);
				mHashMap.put("speaker_company",speaker_company);
				mHashMap.put("speaker_cv",speaker_cv);
				mHashMap.put("speaker_position",speaker_position);
				mHashMap.put("speaker_picture",speaker_url_img);
				mHashMap.put("speaker_email",speaker_mail);
				mHashMap.put("speaker_twitter",speaker_twitter);
				mHashMap.put("speaker_linkedin", speaker_linkedin);
                mHashMap.put("session_rate",String.valueOf(session_rate));
			
				mData.add(mHashMap);
			}
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mListViewSessionLive.setAdapter(null);
	}

	private String getDateNow(){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
	}
	
	private Date getDateNowDate(String ParseDateNow){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(ParseDateNow, new ParsePosition(0));
	}
	
	private Date getDateStart(String DateStart){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(DateStart, new ParsePosition(0));
	}
	
	private Date getDateEnd(String DateEnd){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(DateEnd, new ParsePosition(0));
	}

    private int dataSize;

    public boolean getIsSigleLiveEvent() {
        return isSigleLiveEvent;
    }

    public void cancelOnClickOnSingleEvent() {
        onClickOnSingleEvent = false;
    }
}
