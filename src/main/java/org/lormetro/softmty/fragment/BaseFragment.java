package org.lormetro.softmty.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import org.lormetro.softmty.R;

/**
 * Base of the app's framework fragments: a progress dialog and error snacks.
 */
public abstract class BaseFragment extends Fragment {

    private ProgressDialog mProgressDialog;

    /**
     * Shows a non-cancelable progress dialog, created on first use.
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle(R.string.loading);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.please_wait));
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the message on a long snack over this fragment's view, or as a toast when there is no
     * view.
     */
    protected void showSnackError(int stringRes) {
        View view = getView();
        // A snack needs the view in a hierarchy to find its parent.
        if (view != null && view.getParent() != null) {
            Snackbar.make(view, stringRes, Snackbar.LENGTH_LONG).show();
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), stringRes, Toast.LENGTH_LONG).show();
        }
    }

    protected void showSnackNoInternet() {
        showSnackError(R.string.no_internet);
    }

    protected void showSnackServerError() {
        showSnackError(R.string.service_unavailable);
    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
