/*
 * Shows a list of pending uploads, one row per map of strings, each with a thumbnail from a local
 * file path, a comment line and a remove button. getView recycles rows through a ViewHolder kept
 * as the view tag. Each row's remove button calls the inherited remove with that row's position.
 * Whatever size the base class passes to onDataChanged is forwarded to the listener registered
 * through setOnPhotoTagsChangedListener, so the owner can react when the list grows or shrinks.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.lormetro.softmty.R;

public class ChooserAdapter extends ActualArrayAdapter<HashMap<String,String>> {

    private final Context context;
    /**
     * Optional; while it is null, size changes are simply not reported.
     */
    private onPhotoTagsChangedListener listener;
    private final Typeface arial;


    public ChooserAdapter(Context context, List<HashMap<String,String>> items) {
        super(items);
        this.context = context;
        // Loaded once here, so binding a row only assigns this shared Typeface instead of reading
        // the asset for every row.
        arial = Typeface.createFromAsset(context.getAssets(),  "fonts/Arial.ttf");

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder caches the three
        // child views so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_upload, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HashMap<String, String> item = getItem(position);
        String comment = item.get("prefix_comment_string");
        String newFilePath = item.get("prefix_new_file_path_string");

        holder.mInfoView.setTypeface(arial);

        // The text is reset to empty when there is no comment, because a recycled row would
        // otherwise keep the previous item's comment.
        if (!TextUtils.isEmpty(comment)) holder.mInfoView.setText(comment);
        else holder.mInfoView.setText("");

        if (!TextUtils.isEmpty(newFilePath)) {
            final String filePath = "file://" + newFilePath;
            Picasso.with(context)
                    .load(filePath)
                    .fit()
                    .centerCrop()
                    .into(holder.mPhotoView);
        } else {
            // A recycled row neither keeps nor later gets the previous item's thumbnail.
            Picasso.with(context).cancelRequest(holder.mPhotoView);
            holder.mPhotoView.setImageDrawable(null);
        }

        // The click listener is replaced on every bind, so it removes the position this view was
        // most recently bound to.
        holder.mRemoveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(position);
            }
        });

        return convertView;
    }

    public void setOnPhotoTagsChangedListener(onPhotoTagsChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDataChanged(int size) {
        if (listener != null) listener.onPhotoTagsChanged(size);
    }

    static class ViewHolder {

        final ImageView mPhotoView;
        final TextView mInfoView;
        final ImageButton mRemoveView;

        public ViewHolder(View container) {
            mPhotoView = (ImageView) container.findViewById(R.id.thumbnail);
            mInfoView = (TextView) container.findViewById(R.id.info_view);
            mRemoveView = (ImageButton) container.findViewById(R.id.btn_remove);
        }

    }

    public interface onPhotoTagsChangedListener {
        void onPhotoTagsChanged(int size);
    }
}
