/*
 * Base fragment that switches between a progress container and a grid, with an empty text shown
 * when the grid has nothing to list. Subclasses set an adapter through setGridViewAdapter after
 * onCreateView, then call setGridViewShown to leave the loading state, and the adapter's count
 * decides whether the empty text appears. The shown flag is saved and restored with the instance
 * state, but it only decides whether the next show call fades; the visibilities themselves change
 * only inside setGridViewShown.
 */
package org.lormetro.softmty.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.lormetro.softmty.R;

public abstract class GridViewFragment extends Fragment {
    private static final String INSTANCE_STATE_GRID_VIEW_SHOWN = "instance_state_gridview_shown";
    private ListAdapter mAdapter;
    private TextView mEmptyTextView;
    private ViewGroup mProgressContainer;
    private ViewGroup mGridViewContainer;
    private boolean mGridViewShown;
    protected GridView mGridView;
    protected TextView tvGridHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_content, container, false);
        mGridView = (GridView) v.findViewById(R.id.grid_view);
        tvGridHeader = (TextView) v.findViewById(R.id.tv_header_grid);

        mEmptyTextView = (TextView) v.findViewById(android.R.id.empty);
        mProgressContainer = (ViewGroup) v.findViewById(R.id.progress_container);
        mGridViewContainer = (ViewGroup) v.findViewById(R.id.grid_view_container);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation in which the grid was already shown, the next show call skips the
            // fade.
            mGridViewShown = savedInstanceState.getBoolean(INSTANCE_STATE_GRID_VIEW_SHOWN, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INSTANCE_STATE_GRID_VIEW_SHOWN, mGridViewShown);
    }

    public void setGridViewShown(boolean shown) {
        setGridViewShown(shown, true);
    }

    public void setGridViewShownNoAnimation(boolean shown) {
        setGridViewShown(shown, false);
    }

    private void setGridViewShown(boolean shown, boolean animate) {
        Context context = getActivity();
        if (shown) {
            // Fading only on a hidden-to-shown change keeps repeated show calls from replaying it;
            // becomesShown equals wasHidden here because shown is already true.
            boolean wasHidden = !mGridViewShown;
            boolean becomesShown = wasHidden && shown;
            boolean shouldAnimate = becomesShown && animate;
            if (shouldAnimate) {
                mProgressContainer.startAnimation(
                        AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                mGridViewContainer.startAnimation(
                        AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            } else {
                // Clearing stops any fade still running so the visibilities set below apply at
                // once.
                mProgressContainer.clearAnimation();
                mGridViewContainer.clearAnimation();
                mEmptyTextView.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mGridViewContainer.setVisibility(View.VISIBLE);
            // A null adapter counts as empty, e.g. showing before setGridViewAdapter displays the
            // empty text.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                if (shouldAnimate)
                    mEmptyTextView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                mEmptyTextView.setVisibility(View.VISIBLE);
            } else {
                if (shouldAnimate)
                    mEmptyTextView.startAnimation(AnimationUtils.loadAnimation
                            (context, android.R.anim.fade_out));
                mEmptyTextView.setVisibility(View.GONE);
            }
        } else {
            // Hiding fades whenever animate is true, even if the grid is already hidden, unlike
            // the show branch.
            if (animate) {
                mProgressContainer.startAnimation(
                        AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                mGridViewContainer.startAnimation(
                        AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                mEmptyTextView.startAnimation(
                        AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mGridViewContainer.clearAnimation();
                mEmptyTextView.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mGridViewContainer.setVisibility(View.GONE);
            mEmptyTextView.setVisibility(View.GONE);
        }
        // Stored last so the next show call can tell whether it is a real change.
        mGridViewShown = shown;
    }

    /**
     * mEmptyTextView is found in onCreateView, so this must be called after the view exists.
     */
    public void setEmptyText(CharSequence emptyText) {
        mEmptyTextView.setText(emptyText);
    }

    public void setEmptyText(int emptyTextId) {
        setEmptyText(getString(emptyTextId));
    }

    public ListAdapter getGridViewAdapter() {
        return mAdapter;
    }
    public GridView getGridView() {
        return mGridView;
    }

    public void setGridViewAdapter(ListAdapter listAdapter) {
        // The adapter is kept here so the empty check in setGridViewShown can count its items.
        // mGridView must exist, so call this after onCreateView.
        mAdapter = listAdapter;
        mGridView.setAdapter(listAdapter);
    }
}
