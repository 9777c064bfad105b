/*
 * Shows the notifications of one event as a list, loaded through a CursorLoader. newInstance
 * stores the event id in the arguments, and onActivityCreated styles the list, shows the progress
 * view and starts the loader with those arguments. onCreateLoader filters rows by that id, and
 * onLoadFinished swaps the cursor into the adapter and reveals the list. Tapping a row opens a
 * detail dialog built from that row's columns. The setListShown overrides switch between the
 * progress and list containers found in onCreateView, and mListShown records which one is visible.
 */
package org.lormetro.softmty.fragment.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.NotificationsAdapter;
import org.lormetro.softmty.fragment.dialog.NotificationDialogFragment;

/**
 * 
 * Fragment que muestra las notificaciones.
 *
 */
public class NotificationsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Projection for the query. onListItemClick reads _id, notification_message,
	 * notification_description and notification_time_ago by name with getColumnIndexOrThrow, so
	 * dropping any of them makes a click throw IllegalArgumentException.
	 */
	private static final String[] COLS_NOTIFICATION = {
		"_id",
		"notification_id",
		"notification_message",
		"notification_description",
		"notification_time_ago",
		"notification_read"
	};
	
	/** Tag del dialog fragment */
	private static final String NOTIFICATION_DETAIL_DIALOG_FRAGMENT = "notificatiol_detail_dialog_fragment";
	
	/** Id del loader */
	private static final int LOADER_NOTIFICATIONS = 0;
	
	/** Id interno de la vista vacia que usa ListFragment */
	private static final int INTERNAL_EMPTY_ID = 16711681;
	
	/** Adaptador de las notificaciones */
	private NotificationsAdapter mNotificationsAdapter;
	
	/** Contexto */
	private Context mContext;
	
	//Indica el estado de la list view
	private View mListContainer;
	private View mProgressContainer;
	/**
	 * setListShown returns early when this already equals the requested state, so it must match
	 * what is actually on screen.
	 */
	boolean mListShown;
    
	private TextView tvEmpty;
	
	/**
	 * Crea una nueva instancia de este fragment.
	 * 
	 * @param mEventId Identificador del evento
	 * @return Fragment creado
	 */
	public static final Fragment newInstance(String mEventId) {
		Fragment mNotificationsListFragment = new NotificationsListFragment();
		
		Bundle arguments = new Bundle();
		arguments.putString("fk_event_id", mEventId);
		
		mNotificationsListFragment.setArguments(arguments);
		
		return mNotificationsListFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.fragment_list_notifications, container, false);
		
		// The adapter starts with no cursor; onLoadFinished supplies one and onLoaderReset clears
		// it.
		mNotificationsAdapter = new NotificationsAdapter(mContext, null, 0);
		
		ListView mList = (ListView) root.findViewById(android.R.id.list);
		mList.setAdapter(mNotificationsAdapter);
		
		mListContainer = root.findViewById(R.id.listContainer);
		mProgressContainer = root.findViewById(R.id.progressContainer);
		// Starting at true means the setListShown(false) call in onActivityCreated is not skipped,
		// so the progress view is really shown.
		mListShown = true;
		
		tvEmpty = (TextView) root.findViewById(R.id.internalEmpty);
		tvEmpty.setId(INTERNAL_EMPTY_ID);
		
		Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		tvEmpty.setTypeface(arial);
		
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A transparent cache hint keeps the custom background from turning dark while the list
		// scrolls.
		getListView().setCacheColorHint(0);
		
		ColorDrawable mColorDrawable = new ColorDrawable(getResources().getColor(R.color.notifications_divider));
		getListView().setDivider(mColorDrawable);
		getListView().setBackgroundColor(getResources().getColor(R.color.speaker_list_background));
		getListView().setDividerHeight(mContext.getResources().getDimensionPixelSize(R.dimen.divider_height_notifications));
		
		// The progress view stays up until onLoadFinished calls setListShown(true).
		setListShown(false);
		
		Bundle bundle = getArguments();
		// Without arguments no loader starts, and the progress view remains. forceLoad makes the
		// loader query again even when initLoader reuses a loader that already holds data.
		if(bundle != null) getLoaderManager().initLoader(LOADER_NOTIFICATIONS, bundle, this).forceLoad();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The cast assumes the adapter returns its cursor positioned at the clicked row.
		Cursor cursor = (Cursor) mNotificationsAdapter.getItem(position);
		
		final int notificationIdIndex = cursor.getColumnIndexOrThrow("_id");
		final int notificationIndex = cursor.getColumnIndexOrThrow("notification_message");
		final int notificationDescriptionIndex = cursor.getColumnIndexOrThrow("notification_description");
		final int notificationDateIndex = cursor.getColumnIndexOrThrow("notification_time_ago");
		
		long notificationId = cursor.getLong(notificationIdIndex);
		String notificationTitle = cursor.getString(notificationIndex);
		String notificationDescription = cursor.getString(notificationDescriptionIndex);
		// The time_ago column is read as a long and passed to the dialog unchanged.
		long notificationDate = cursor.getLong(notificationDateIndex);
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		NotificationDialogFragment.newInstance(notificationId,
				notificationTitle, notificationDescription,
				notificationDate).show(ft,
				NOTIFICATION_DETAIL_DIALOG_FRAGMENT);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// If no id was stored, String.valueOf turns the null into the text "null", so the query
		// only matches rows whose fk_event_id is that text.
		String eventId = bundle.getString("fk_event_id");
		String where = "fk_event_id = ?";
		String[] whereArgs = { String.valueOf(eventId) };
		
		// A null sort order leaves row order to the provider.
		return new CursorLoader(mContext, EventtoContract.Notification.CONTENT_URI, COLS_NOTIFICATION, where, whereArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
		// An empty result is swapped in too, so alerts removed by a refresh leave the list, and the
		// empty view's icon and text change.
		if(cursor.moveToFirst()) {
			 mNotificationsAdapter.swapCursor(cursor);
		 } else {
			 mNotificationsAdapter.swapCursor(cursor);
			 tvEmpty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sin_alertas, 0, 0);
			 setEmptyText(R.string.error_no_notifications);
		 }
		
		// The list fades in only when the fragment is resumed; otherwise it is shown at once
		// without animation.
		if(isResumed()) {
        	setListShown(true);
        } else {
        	setListShownNoAnimation(true);
        }
	}
	
	/**
	 * Sets the empty text of the empty View
	 * @param resource
	 */
	public void setEmptyText(int resource) {
		// The null check skips the call before onCreateView has found the view; otherwise it also
		// registers the view as the list's empty view.
		if(tvEmpty != null) {
			tvEmpty.setText(resource);
			getListView().setEmptyView(tvEmpty);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor stops the adapter from reading a cursor that the loader is about to
		// close.
		mNotificationsAdapter.swapCursor(null);
	}
	
	public void setListShown(boolean shown, boolean animate) {
        // Repeated calls with the same state do nothing, so no animation is started twice.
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
            // INVISIBLE rather than GONE keeps the list container's space in the layout while the
            // progress view shows.
            mListContainer.setVisibility(View.INVISIBLE);
        }
    }
	
	@Override
	public void setListShown(boolean shown) {
		// Overrides the ListFragment version so it uses the containers found in onCreateView,
		// animating by default.
		setListShown(shown, true);
	}
	
	@Override
	public void setListShownNoAnimation(boolean shown) {
		// Used by onLoadFinished when the fragment is not resumed, so the list appears without a
		// fade.
		setListShown(shown, false);
	}
	
}
