/*
 * Base activity for loaders that return a Bundle: onLoadFinished reads an integer status from the
 * result and routes it to one of four abstract hooks. Subclasses supply onCreateLoader and call
 * showProgressDialog before starting a load; each handled status schedules the dialog's dismissal
 * before its hook runs. The context field is set in onCreate, so getContext returns null before
 * then.
 */
package org.lormetro.softmty.ui;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import org.lormetro.softmty.R;

public abstract class AbstractLoadingActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Bundle> {

    protected Context context;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        // Built once per activity and not cancelable, so the user cannot dismiss it; only
        // dismissProgressDialog closes it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.loading);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.please_wait));

    }

    @Override
    public void onLoadFinished(Loader<Bundle> loader, Bundle data) {

        // A null bundle reaches no hook and leaves the dialog as it is.
        if (data != null) {
            // A bundle without this key reads as 0 and is routed as success. A code outside 0 to 3
            // matches no case, so no hook runs and the dialog stays open.
            int status_code = data.getInt("prefix_status_code", 0);
            int loaderId = loader.getId();
            switch (status_code) {

                // success
                case 0:
                    // Dismissal is only posted, so the hook below runs first and the dialog closes
                    // once the current message finishes.
                    dismissProgressDialog();
                    onSuccess(data, loaderId);
                    break;

                // server failure
                case 1:
                    dismissProgressDialog();
                    onServerFailure(data, loaderId);
                    break;

                // network failure
                case 2:
                    dismissProgressDialog();
                    onNetworkFailure(data, loaderId);
                    break;

                // generic failure
                case 3:
                    dismissProgressDialog();
                    onFailure(data, loaderId);
                    break;

            }
        }
    }

    /**
     * Called when the connection was managed successfully.
     *
     * @param data Data from server.
     */
    protected abstract void onSuccess(Bundle data, int loaderId);

    /**
     * Called when some server error ocurred.
     *
     * @param data Error information.
     */
    protected abstract void onServerFailure(Bundle data, int loaderId);

    /**
     * Called when some network error ocurred.
     *
     * @param data Error information.
     */
    protected abstract void onNetworkFailure(Bundle data, int loaderId);

    /**
     * Called when some error ocurred that does
     * not fit on any category.
     *
     * @param data Error information.
     */
    protected abstract void onFailure(Bundle data, int loaderId);


    @Override
    public void onLoaderReset(Loader<Bundle> loader) {
    }

    protected void showProgressDialog() {
        // Guards against showing the same dialog twice when loads overlap.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        // The Handler binds to the calling thread's looper; called from onLoadFinished on the main
        // thread, the cancel runs there after the current callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        });
    }

    /**
     * Returns the activity stored in onCreate.
     */
    protected Context getContext() {
        return context;
    }

}
