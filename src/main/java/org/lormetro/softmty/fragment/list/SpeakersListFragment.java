/*
 * Shows the speakers of one event in a list, under a header with the event's name and date range.
 * The "event_id" in the arguments feeds two loaders started in onActivityCreated: one queries that
 * event's speakers and the other queries the event row. onLoadFinished routes each result by
 * loader id, either into the speaker adapter or into the header text. The header views and the
 * progress and list containers are found in onCreateView, which the lifecycle runs before
 * onActivityCreated. A tapped row's fields go to the host activity, which onAttach requires to
 * implement OnSpeakerSelectedListener.
 */
package org.lormetro.softmty.fragment.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.SpeakerCursorAdapter;

/**
 * A list fragment representing a list of speakers. 
 */
public class SpeakersListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Define an interface to communicate with the Listener Activity
	 */
	public interface OnSpeakerSelectedListener { 
		/**
		 * Receives every field of the tapped speaker row, with the name already upper-cased in the
		 * default locale.
		 */
		public void onSpeakerSelected(String speakerName, String speakerPosition,
				String speakerCompany, String speakerCV, String speakerImageUrl, 
				String speakerTwitter, String speakerEmail, String speakerLinkedIn);
	}
	
	/**
	 * Loader ids that onCreateLoader and onLoadFinished switch on, so the two values must differ.
	 */
	private static final int LOADER_SPEAKERS = 0;
    private static final int LOADER_EVENT = 1;
	/**
     * Speakers adapter
     */
    private SpeakerCursorAdapter mSpeakerAdapter;
    /**
     * Host activity saved in onAttach, used for the adapter, both CursorLoaders and loading font
     * assets.
     */
    private Context mContext;
    /**
     * Trimmed event id, rewritten each time a loader is created and passed as the query's
     * selection argument.
     */
    private String mEventId;
    /**
     * Arguments kept so updateSpeakersData can restart the speakers loader for the same event.
     */
    private Bundle mBundle;
    /**
     * Header text built from the event row.
     */
    private String eventDate;
    private Date dateFechaInicio;
    private Date dateFechaFin;
    /**
     * The host activity, cast in onAttach and called from onListItemClick.
     */
    private OnSpeakerSelectedListener onSpeakerSelected;

    
    /**
	 * Projection for the speakers query
	 */
    private static final String[] COLS = {
		"speaker._id",
		"speaker_name",
        "speaker_position",
        "speaker_company",
		"speaker_cv",
		"speaker_picture",
		"speaker_email",
		"speaker_twitter",
		"speaker_linkedin"
	};
	
	 /**
     * Projection for the event query
     */
	private static final String[] COLS_EVENT = {
        "event._id",
        "event_name",
        "event_start_date",
        "event_end_date",
        "event_image_url",
        "location_name"
    };
    
	/** 
     * Creates a new instance of the fragment with the given arguments.
     */
	public static final Fragment newInstance(Bundle arguments) {
	    // The arguments should hold "event_id"; with no arguments at all, onActivityCreated starts
	    // no loaders.
	    SpeakersListFragment speakersListFragment = new SpeakersListFragment();
	    speakersListFragment.setArguments(arguments);
	    return speakersListFragment;
	}
	
	/**
	 * Android recreates fragments through this empty public constructor, so state must travel in
	 * the arguments.
	 */
	public SpeakersListFragment() {
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time if the activity lacks the listener, and the rethrow
            // names the activity in the message.
            onSpeakerSelected = (OnSpeakerSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnSpeakerSelectedListener!");
        }

        mContext = activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    // The adapter starts without a cursor and gets rows in onLoadFinished.
	    mSpeakerAdapter = new SpeakerCursorAdapter(mContext, null, 0);
	    
		// Colour 0 gives a fully transparent drawable, so dividers and the pressed selector are
		// invisible.
		ColorDrawable mColorDrawable = new ColorDrawable(0);
		getListView().setDivider(mColorDrawable);
		getListView().setDividerHeight(0);
        getListView().setSelector(mColorDrawable);
        getListView().setBackgroundColor(getResources().getColor(R.color.speaker_list_background));
		
        setListAdapter(mSpeakerAdapter);
      // Goes through this class's override, and because onCreateView set mListShown to true, it
      // shows the progress container and hides the list until data arrives.
      setListShown(false);
      
      // Setup list view attributes
      getListView().setCacheColorHint(Color.TRANSPARENT);
      
      mBundle = getArguments();
      
        if (mBundle != null) {
        	// Both loaders share the same arguments; forceLoad makes each one query now, even when
        	// initLoader returns a loader kept from before.
        	getLoaderManager().initLoader(LOADER_SPEAKERS, mBundle, this).forceLoad();  
        	getLoaderManager().initLoader(LOADER_EVENT, mBundle, this).forceLoad();   
        }
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	        super.onListItemClick(l, v, position, id);

	        // A CursorAdapter returns its cursor already moved to the clicked position.
	        Cursor cursor = (Cursor) mSpeakerAdapter.getItem(position);
	        
	        // get the cursor column indices
	        int speakerNameIndex = cursor.getColumnIndexOrThrow("speaker_name");
	        int speakerPositionIndex = cursor.getColumnIndexOrThrow("speaker_position");
	        int speakerCompanyIndex = cursor.getColumnIndexOrThrow("speaker_company");
			int speakerCVIndex = cursor.getColumnIndexOrThrow("speaker_cv");
			int speakerImageIndex = cursor.getColumnIndexOrThrow("speaker_picture");
			int speakerTwitterIndex = cursor.getColumnIndexOrThrow("speaker_twitter");
			int speakerEmailIndex= cursor.getColumnIndexOrThrow("speaker_email");
			int speakerLinkedInIndex= cursor.getColumnIndexOrThrow("speaker_linkedin");
	        
	        // Only the name is upper-cased; the other fields are passed as stored.
	        String speakerName = cursor.getString(speakerNameIndex).toUpperCase(Locale.getDefault());
	        String speakerCompany = cursor.getString(speakerCompanyIndex);
	        String speakerPosition = cursor.getString(speakerPositionIndex);
	        String speakerCV = cursor.getString(speakerCVIndex);
	        String speakerImageUrl = cursor.getString(speakerImageIndex);
	        String speakerTwitter = cursor.getString(speakerTwitterIndex);
	        String speakerEmail = cursor.getString(speakerEmailIndex);
	        String speakerLinkedIn = cursor.getString(speakerLinkedInIndex);

	        onSpeakerSelected.onSpeakerSelected(speakerName, speakerPosition, speakerCompany, 
	        		speakerCV, speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);      
	    }
	    
	    private TextView tvEmpty;
	    private TextView tvEventName;
	    private TextView tvEventDate;
	
	    /**
	     * Containers swapped by setListShown(boolean, boolean); mListShown records which one is
	     * visible so repeat calls do nothing.
	     */
	    View mProgressContainer;
	    View mListContainer;
	    boolean mListShown;
		
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	    		Bundle savedInstanceState) {
			
	    	// The layout must provide the empty text, listContainer, progressContainer and the two
	    	// header TextViews that are looked up below.
	    	View root = inflater.inflate(
	    			R.layout.speaker_list_content, container, false);
	   	 	
	    	tvEmpty = (TextView) root.findViewById(android.R.id.empty);
            
            mListContainer = root.findViewById(R.id.listContainer);
            mProgressContainer = root.findViewById(R.id.progressContainer);
            // Starting as shown lets the first setListShown(false) call really switch to the
            // progress view.
            mListShown = true;
            
            // Both fonts are loaded from assets each time the view is created.
            Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
            Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
            tvEventName = (TextView) root.findViewById(R.id.tv_program_title);
            tvEventDate = (TextView) root.findViewById(R.id.tv_program_date);
            tvEventName.setTypeface(arialBold);
            tvEventDate.setTypeface(arial);
	    	
	    	return root;
	    }
	    
	    @Override
	    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	    	// An unknown id returns null.
	    	CursorLoader loader = null;
	    	
	    	switch(id) {
			case LOADER_SPEAKERS:
			
				// Speakers are filtered by the trimmed event id and sorted by speaker._id in
				// ascending order.
				mEventId = args.getString("event_id");
				mEventId = mEventId.trim();
				loader = new CursorLoader(mContext, EventtoContract.Speaker.CONTENT_URI, COLS,
				"event_id = ?", 
				new String[] { mEventId },
				"speaker._id ASC");
				break;
            case LOADER_EVENT:
                // The event query uses the same filter and reads only its first row later.
                mEventId = args.getString("event_id");
                mEventId = mEventId.trim();
                loader = new CursorLoader(mContext, EventtoContract.Event.CONTENT_URI, COLS_EVENT,
                        "event_id = ?",
                        new String[] { mEventId },
                        "event._id ASC");
                break;
	    	default: 
	    			break;
	    	 }
	    	 
	    	return loader;
	    }
	    
	    @Override
	    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor){
	    	// Both loaders report here, so the id decides which view receives the cursor.
	    	switch(loader.getId()) {
	    	case LOADER_SPEAKERS:
	    		// An empty result is swapped in too, so speakers removed by a reload leave the list,
	    		// and the empty text is shown.
	    		if (cursor != null && cursor.moveToFirst()){
	    			
	    			mSpeakerAdapter.swapCursor(cursor);
	    			
	    		 } else {
                     mSpeakerAdapter.swapCursor(cursor);
                     // Define a custom empty view
                     setEmptyText(R.string.no_speakers);
	    		 }
	    		 // The list should now be shown.
	           if (isResumed()) {
		               // Animates only when the fragment is resumed; results delivered earlier
		               // switch views without a fade.
		               setListShown(true);
		           } else {
		               setListShownNoAnimation(true);
		           }
	    		break;
            case LOADER_EVENT:
                // An event query with no rows leaves the header unchanged.
                if(cursor.moveToFirst()){
                    int eventNameIndex = cursor.getColumnIndexOrThrow("event_name");
                    int eventStartDateIndex = cursor.getColumnIndexOrThrow("event_start_date");
                    int eventEndDateIndex = cursor.getColumnIndexOrThrow("event_end_date");

                    String eventName = cursor.getString(eventNameIndex).toUpperCase(Locale.getDefault());
                    String strFechaInicio = cursor.getString(eventStartDateIndex);
                    String strFechaFin = cursor.getString(eventEndDateIndex);
                    // Both stored dates are read in the "yyyy-MM-dd HH:mm:ss" layout.
                    SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                    String Lang = Locale.getDefault().getLanguage();
                    // Devices in Spanish get one long pattern with "de" between the parts; any
                    // other language gets the English-style text with an ordinal suffix built
                    // below.
                    if(Lang.equals(C_ES)){
                        SimpleDateFormat outputDateFormat = new SimpleDateFormat("EEEE dd 'de' MMMM 'de' yyyy", Locale.getDefault());
                        try {
                            dateFechaInicio = formatoDelTexto.parse(strFechaInicio);
                            strFechaInicio = outputDateFormat.format(dateFechaInicio);
                            dateFechaFin = formatoDelTexto.parse(strFechaFin);
                            strFechaFin = outputDateFormat.format(dateFechaFin);
                        } catch (ParseException e) {
                            // If parsing fails, any string not yet converted stays as it was read
                            // from the cursor.
                            e.printStackTrace();
                        }
                        // The header reads from_date, start text, to_date, end text, with the
                        // spacing coming from those string resources.
                        eventDate = getString(R.string.from_date) + strFechaInicio + getString(R.string.to_date)+ strFechaFin;

                    } else {
                        try {
                            dateFechaInicio = formatoDelTexto.parse(strFechaInicio);
                            dateFechaFin = formatoDelTexto.parse(strFechaFin);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Separate formats for weekday name, month name, unpadded day and
                        // four-digit year let the suffix go between the day and the comma.
                        SimpleDateFormat outputDateFormatDAY_WEEK = new SimpleDateFormat("EEEE", Locale.getDefault());//DAY OF THE WEEK
                        SimpleDateFormat outputDateFormatMOUNT = new SimpleDateFormat("MMMM", Locale.getDefault());//MONTH
                        SimpleDateFormat outputDateFormatDAY = new SimpleDateFormat("d", Locale.getDefault());
                        SimpleDateFormat outputDateFormatYEAR = new SimpleDateFormat("yyyy", Locale.getDefault());

                        //Formatea fecha Inicio
                        String YEAR = outputDateFormatYEAR.format(dateFechaInicio);
                        String MONTH = outputDateFormatMOUNT.format(dateFechaInicio);
                        String DAY = outputDateFormatDAY.format(dateFechaInicio);
                        // The unpadded day text becomes an int for the suffix lookup, so "22"
                        // gives 22 and then "nd".
                        int startDayOfMonth = Integer.parseInt(DAY);
                        String Suffix = getDayOfMonthSuffix(startDayOfMonth);
                        MONTH = MONTH + " "+ DAY + Suffix;
                        String DAY_WEEK = outputDateFormatDAY_WEEK.format(dateFechaInicio);
                        // Produces "<weekday>, <month> <day><suffix>, <year>".
                        String eventInicio = DAY_WEEK +", " +MONTH+", " + YEAR;

                        //Formatea fecha Fin
                        YEAR = outputDateFormatYEAR.format(dateFechaFin);
                        MONTH = outputDateFormatMOUNT.format(dateFechaFin);
                        DAY = outputDateFormatDAY.format(dateFechaFin);
                        int endDayOfMonth = Integer.parseInt(DAY);
                        String Suffixf = getDayOfMonthSuffix(endDayOfMonth);
                        MONTH = MONTH + " "+ DAY + Suffixf;
                        DAY_WEEK = outputDateFormatDAY_WEEK.format(dateFechaFin);
                        String eventFinal = DAY_WEEK +", " +MONTH+", " + YEAR;
                        eventDate = mContext.getString(R.string.from_date) + eventInicio + mContext.getString(R.string.to_date)+ eventFinal;
                    }
                    // Both header views are set only after a first row is found.
                    tvEventName.setText(eventName);
                    tvEventDate.setText(eventDate);
                }
                break;
            default:
                break;
	    	}
	    	
	    }
	    
	    @Override
	    public void onLoaderReset(Loader<Cursor> loader) {
	    	// Runs for either loader; only the speaker adapter holds a cursor, so it is released
	    	// here.
	    	mSpeakerAdapter.swapCursor(null);
	    }
	    
	    /**
	     * A call that matches the current state returns early. Showing fades the progress out and
	     * the list in, then sets the progress to GONE; hiding does the reverse but leaves the list
	     * INVISIBLE, so it keeps its layout space.
	     */
	    public void setListShown(boolean shown, boolean animate) {
            if (mListShown == shown) {
                return;
            }
            mListShown = shown;
            if (shown) {
                if (animate) {
                    mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_out));
                    mListContainer.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                }
                mProgressContainer.setVisibility(View.GONE);
                mListContainer.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                    mListContainer.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_out));
                }
                mProgressContainer.setVisibility(View.VISIBLE);
                mListContainer.setVisibility(View.INVISIBLE);
            }
		}
    
    /**
     * Takes a string resource id and registers the text view as the ListView's empty view, so it
     * appears while the adapter has no rows. If the layout has no empty view, nothing happens.
     */
    public void setEmptyText(int resource) {
            if(tvEmpty != null){
                tvEmpty.setText(resource);
                getListView().setEmptyView(tvEmpty);
            }
    }
	    
	    /**
	     * Same as the one above, but using the default list animations.
	     */
	    @Override
	    public void setListShown(boolean shown) {
	        // Routes through the two-argument version so this fragment's own containers are
	        // toggled.
	        setListShown(shown, true);
	    }

	    /**
	     * Same as the one above, but no animation.
	     */
	    @Override
	    public void setListShownNoAnimation(boolean shown) {
	        setListShown(shown, false);
	    }
       /**
        * Restarting drops the old speakers loader and queries again with the saved arguments, so
        * it belongs after onActivityCreated; the event header is not reloaded.
        */
       public void updateSpeakersData(){
           getLoaderManager().restartLoader(LOADER_SPEAKERS, mBundle, this).forceLoad();
       }
    /**
     * English ordinal suffix for a day of the month: 1, 21 and 31 give "st", 2 and 22 give "nd", 3
     * and 23 give "rd", and every other day, including 11, 12 and 13, gives "th".
     */
    String getDayOfMonthSuffix(int Day){
        String s_string;
        switch (Day)
        {
            case 1:
            case 21:
            case 31:
                s_string =  C_ST;
                break;
            case 2:
            case 22:
                s_string =  C_ND;
                break;
            case 3:
            case 23:
                s_string=  C_RD;
                break;
            default:
                s_string =  C_TH;
        }
        return s_string;
    }

    private static final String C_ST = "st";
    private static final String C_ND = "nd";
    private static final String C_RD = "rd";
    private static final String C_TH = "th";
    /**
     * Compared with the default locale's language code to pick the Spanish date layout.
     */
    private static final String C_ES = "es";

	}
