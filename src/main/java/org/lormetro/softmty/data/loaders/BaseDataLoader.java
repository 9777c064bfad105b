/*
 * Base for loaders that produce a Register outcome. deliverResult caches each delivered outcome in
 * mData, and onStartLoading either replays that cached outcome or starts a fresh load.
 * postProgress lets background work move the splash screen's progress bar.
 */
package org.lormetro.softmty.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.lormetro.softmty.R;
import org.lormetro.softmty.ui.SplashActivity;

public abstract class BaseDataLoader extends AsyncTaskLoader<BaseDataLoader.Register> {

    protected final Context mContext;

    private final WeakReference<SplashActivity> mActivity;

    protected Register mData = Register.NONE;


    /**
     * Parses yyyy-MM-dd text to midnight of that day in the default time zone; subclasses turn the
     * result into epoch milliseconds with getTime.
     */
    protected final DateFormat dateFormatItinerary = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public enum Register{
        NONE,
        SUCCESS,
        FAIL,
        SERVER_ERROR,
        APP_ERROR,
        INTERNET_ERROR
    }

    public BaseDataLoader(Context context) {
        super(context);
        mContext = context;
        mActivity = null;
    }

    public BaseDataLoader(Context context, SplashActivity activity) {
        super(context);
        mContext = context;
        mActivity = new WeakReference<>(activity);
    }


    @Override
    public void deliverResult(Register data) {
        // A reset loader drops the result and leaves the cache untouched.
        if (isReset()) {
            return;
        }
        mData = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (mData != null && mData != Register.NONE) {
            deliverResult(mData);
        }

        // A fresh load runs only if content changed or nothing has been delivered yet, so a cached
        // FAIL is replayed rather than retried unless content changed.
        if (takeContentChanged() || mData == null || mData == Register.NONE) {
            forceLoad();
        }
    }


    protected void postProgress(final int progress) {
        final SplashActivity activity = mActivity == null ? null : mActivity.get();
        if (activity == null) {
            return;
        }
        // Posted to the UI thread because subclasses call this from loadInBackground on a worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar);
                bar.setProgress(progress);
            }
        });
    }

}
