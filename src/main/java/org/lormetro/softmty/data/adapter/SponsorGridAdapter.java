/*
 * Binds sponsor cursor rows into grid cells, each showing an upper-cased name and an image loaded
 * by Picasso. The grid's owner calls setItemHeight with the cell height it wants. That call builds
 * a shared layout params object and refreshes the adapter, and newView and bindView then apply
 * those params to each image so the images take that height. The column count is only stored and
 * returned for callers.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.lormetro.softmty.R;

public class SponsorGridAdapter extends CursorAdapter {

    private LayoutInflater mInflater;

    // The set number of columns for the GridView
    private int mNumColumns = 0;

    // The set height of the ImageViews
    private int mItemHeight = 0;

    /**
     * A single instance is set on every cell's image and is rebuilt only when the height changes.
     */
    private RelativeLayout.LayoutParams mImageViewLayoutParams;


    public SponsorGridAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = LayoutInflater.from(context);
    }


    public int getNumColumns() {
        return mNumColumns;
    }


    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public void setItemHeight(int _itemHeight) {
        // Passing the current height returns early and skips the refresh. Because mItemHeight
        // starts at 0, calling setItemHeight(0) first leaves the params null.
        if (_itemHeight == mItemHeight) {
            return;
        }
        mItemHeight = _itemHeight;
        mImageViewLayoutParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        mItemHeight);

        // Notify the adapter that the data has changed
        notifyDataSetChanged();

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageView ivSponsorImage = (ImageView) view.findViewById(R.id.iv_sponsor_image);
        TextView tvSponsorName = (TextView) view.findViewById(R.id.tv_sponsor_name);

        // Check the height matches the set item height
        if (ivSponsorImage.getLayoutParams().height != mItemHeight) {
            // If the params were never built, they are created here from the current mItemHeight.
            // For example, before any setItemHeight call mItemHeight is 0, so an image whose
            // layout height is not 0 gets MATCH_PARENT by 0 params.
            if(mImageViewLayoutParams == null) {
                mImageViewLayoutParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                mItemHeight);
            }
            if(mImageViewLayoutParams != null)ivSponsorImage.setLayoutParams(mImageViewLayoutParams);
        }

        // The columns are named "nombre" and "imagen", and a missing column throws
        // IllegalArgumentException. The name must be non-null because it is upper-cased with the
        // default locale.
        final int sponsorNameIndex = cursor.getColumnIndexOrThrow("nombre");
        final int sponsorImageURLIndex = cursor.getColumnIndexOrThrow("imagen");

        String sponsorName = cursor.getString(sponsorNameIndex).toUpperCase(Locale.getDefault());
        String sponsorImageURL = cursor.getString(sponsorImageURLIndex);

        // The default sponsor drawable is shown while the image loads and again if the load fails.
        Picasso.with(context).load(sponsorImageURL).placeholder(R.drawable.default_sponsor).error(R.drawable.default_sponsor).into(ivSponsorImage);

        tvSponsorName.setText(sponsorName);

    }



    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View convertView =  mInflater.inflate(R.layout.sponsor_grid_element,parent,false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_sponsor_image);

        // New cells get the current height at once. While the params are still null, the layout
        // file's own size is kept until bindView checks it.
        if(mImageViewLayoutParams != null)imageView.setLayoutParams(mImageViewLayoutParams);

        return convertView;
    }
}
