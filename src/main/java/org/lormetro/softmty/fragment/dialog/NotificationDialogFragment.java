/*
 * Shows the details of one notification in a titled dialog and starts a loader that updates that
 * notification by its id. The factory packs the id, title, description and an epoch time in
 * milliseconds into the arguments. onCreateDialog puts the title in the window title bar, and
 * onCreateView formats the time and fills the text views. The same arguments bundle is handed to
 * the loader, so onCreateLoader reads the id from it. The loader's Boolean result is not used.
 */
package org.lormetro.softmty.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.loaders.UpdateNotificationLoader;

public class NotificationDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Boolean> {
	
	/**
	 * Loader id, passed to initLoader in onCreateView.
	 */
	private static final int LOADER_UPDATE_NOTIFICATION = 0;

	private Context mContext;

	/**
	 * notificationDate is a count of milliseconds since the epoch, which is how new Date(long)
	 * reads it later.
	 */
	public static final NotificationDialogFragment newInstance(long notificationId, String notificationTitle,
			String notificationDescription, long notificationDate) {
		NotificationDialogFragment f = new NotificationDialogFragment();
		Bundle b = new Bundle();
		b.putLong("_id", notificationId);
		b.putString("notification_message", notificationTitle);
		b.putString("notification_description", notificationDescription);
		b.putLong("notification_time_ago", notificationDate);
		f.setArguments(b);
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
		// STYLE_NORMAL keeps a window title, so the title set in onCreateDialog is visible, unlike
		// the dialogs here that use STYLE_NO_TITLE.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.NotificationDialog);
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Creates the dialog with the style information we've given it
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is stored under the "notification_message" key.
        String title = getArguments().getString("notification_message");
        dialog.setTitle(title);
        // return the complete dialog to be shown
        return dialog;
        
        
    }
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.notification_dialog_fragment, container, false);
		
		Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		TextView tvNotificationDetailHeader = (TextView) view.findViewById(R.id.tv_notification_detail_header);
		TextView tvNotificationDetail = (TextView) view.findViewById(R.id.tv_notification_detail);
		TextView tvNotificationDateHeader = (TextView) view.findViewById(R.id.tv_notification_date_header);
		TextView tvNotificationDate = (TextView) view.findViewById(R.id.tv_notification_date);
		
		Bundle arguments = getArguments();
		String notificationDescription = arguments.getString("notification_description");
		tvNotificationDetail.setText(notificationDescription);
		long notificationDate = arguments.getLong("notification_time_ago");
		// The stored milliseconds are read as an epoch instant. A missing value reads as 0 and
		// formats as the epoch start in the device time zone.
		Date date = new Date(notificationDate);
		
		// The pattern gives hours 01-12 with the locale's AM/PM marker, followed by day, month and
		// four-digit year separated by dashes. The default locale decides the text of the marker.
		SimpleDateFormat format = new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale.getDefault());
		String dateNotification = format.format(date);
		tvNotificationDate.setText(dateNotification);
		
		
		tvNotificationDetail.setTypeface(arial);
		tvNotificationDetailHeader.setTypeface(arial);
		tvNotificationDateHeader.setTypeface(arial);
		tvNotificationDate.setTypeface(arial);
		
		// initLoader reuses a loader already registered under this id, for example after a
		// configuration change. forceLoad then makes it run again, so the update happens each time
		// the view is created.
		getLoaderManager().initLoader(LOADER_UPDATE_NOTIFICATION, arguments, this).forceLoad();
		
		return view;
	}
	
	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		
		// args is the arguments bundle passed to initLoader. A missing id reads as 0.
		long notificationId = args.getLong("_id");
				
		return new UpdateNotificationLoader(mContext, notificationId);
	}

	/**
	 * The update result is ignored, so neither success nor failure changes anything in the dialog.
	 */
	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean data) {

		
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
		
	}
}
