package org.lormetro.softmty.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.design.widget.Snackbar;

import org.lormetro.softmty.util.NetworkUtils;

/**
 * Loader results arrive as a Bundle whose "app_status" entry selects which callback runs.
 */
public abstract class BaseLoadingFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Bundle> {
    /** Will show snacks when receiving an error operation **/
    private boolean mWillShowSnacksOnError;
    /** Will show snacks on failure **/
    private boolean mWillShowSnacksOnFailure = true;
    /** Failure listener **/
    private OnFailureListener mFailureListener;

    /**
     * Sets if snacks will be shown on failure operation
     *
     * @param showSnacksOnFailure To show snacks on failure
     */
    protected void setShowSnacksOnFailure(boolean showSnacksOnFailure) {
        mWillShowSnacksOnFailure = showSnacksOnFailure;
    }

    /**
     * Sets the listener of failure operations in order to handle it on different ways.
     *
     * @param failureListener The failure listener
     */
    protected void setFailureListener(OnFailureListener failureListener) {
        mFailureListener = failureListener;
    }

    /**
     * Sets if snacks will be shown on error operation
     *
     * @param showSnacksOnError To show snacks on error
     */
    protected void setShowSnacksOnError(boolean showSnacksOnError) {
        mWillShowSnacksOnError = showSnacksOnError;
    }

    /**
     * On success loading operation
     *
     * @param loadedData The loaded data
     * @param id The loader id
     */
    protected abstract void onSuccess(Bundle loadedData, int id);

    /**
     * On server error operation
     *
     * @param loadedData The loaded data
     * @param id The loader id
     */
    protected abstract void onFailureServer(Bundle loadedData, int id);

    /**
     * On network error operation
     *
     * @param loadedData The loaded data
     * @param id The loader id
     */
    protected abstract void onFailureNetwork(Bundle loadedData, int id);


    @Override
    public void onLoadFinished(Loader<Bundle> loader, Bundle data) {
        // A null result is dropped: no callback runs and any progress dialog stays up.
        if (data != null) {
            NetworkUtils.NetworkOperationStatus operationStatus =
                    (NetworkUtils.NetworkOperationStatus) data.get("app_status");
            // The Bundle must hold "app_status" as a NetworkOperationStatus. A missing entry gives
            // null, and switching on null throws NullPointerException.
            switch (operationStatus) {
                // FAIL goes to the failure listener if one is set, otherwise to a long snack with
                // "error_message" unless setShowSnacksOnFailure(false) was called. Neither
                // onFailureServer nor onFailureNetwork runs for it.
                case FAIL:
                    dismissProgressDialog();
                    if (mFailureListener != null) {
                        mFailureListener.onFailure(data, loader.getId());
                    } else if (mWillShowSnacksOnFailure) {
                        String message = data.getString("error_message");
                        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                    }
                    break;
                case NETWORK_ERROR:
                    dismissProgressDialog();
                    if (mWillShowSnacksOnError) {
                        showSnackNoInternet();
                    }
                    onFailureNetwork(data, loader.getId());
                    break;
                // The error snack is shown only if setShowSnacksOnError(true) was called.
                // onFailureServer runs either way.
                case SERVER_ERROR:
                    if (mWillShowSnacksOnError) {
                        showSnackServerError();
                    }
                    dismissProgressDialog();
                    onFailureServer(data, loader.getId());
                    break;
                // SUCCESS leaves the progress dialog as it is. Dismissing it is up to onSuccess.
                case SUCCESS:
                    onSuccess(data, loader.getId());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Bundle> loader) {}

    /**
     * When set through setFailureListener, this replaces the default snack for FAIL results.
     */
    public interface OnFailureListener {
        /**
         * On failure operation
         *
         * @param data The retrieved data
         * @param id The loader id
         */
        void onFailure(Bundle data, int id);
    }
}
