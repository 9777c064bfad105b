/*
 * Binds comment rows from a cursor into a RecyclerView, each item showing an author and date title
 * line and the comment body. onCreateViewHolder inflates the row and assigns the bold and regular
 * fonts once per holder. onBindViewHolderCursor then only replaces the text, reading four named
 * columns from the row the cursor currently points at.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.lormetro.softmty.R;
import org.lormetro.softmty.util.CursorRecyclerAdapter;

/**
 * CommentsAdapter
 */

public class CommentsAdapter extends CursorRecyclerAdapter<CommentsAdapter.ViewHolder> {

    // Fonts
    final Typeface mArial;
    /**
     * Both fonts are created once in the constructor and shared by every holder.
     */
    final Typeface mArialBold;

    public CommentsAdapter( Context mContext, Cursor cursor)
    {
        super(cursor);
        mArial = Typeface.createFromAsset(mContext.getAssets(),  "fonts/Arial.ttf");
        mArialBold = Typeface.createFromAsset(mContext.getAssets(),  "fonts/ArialBold.ttf");
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvCommentTitle;
        public TextView tvCommentContent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCommentTitle = (TextView)itemView.findViewById(R.id.tv_comment_title);
            tvCommentContent = (TextView)itemView.findViewById(R.id.tv_comment_content);

        }
    }




    @Override
    public void onBindViewHolderCursor(ViewHolder viewHolder, Cursor cursor)
    {
        // getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is missing
        // from the cursor, rather than returning -1.
        int commentNameIndex = cursor.getColumnIndexOrThrow("comment_name");
        int commentLastNameIndex = cursor.getColumnIndexOrThrow("comment_last_name");
        int commentDateIndex = cursor.getColumnIndexOrThrow("comment_date");
        int commentDescriptionIndex = cursor.getColumnIndexOrThrow("comment_description");
        String commentName = cursor.getString(commentNameIndex);
        String commentLastName = cursor.getString(commentLastNameIndex);
        String commentDate = cursor.getString(commentDateIndex);
        String commentDescription = cursor.getString(commentDescriptionIndex);

        // Name, last name and date are joined with single spaces; a null column shows up as the
        // text "null" through string concatenation.
        viewHolder.tvCommentTitle.setText(commentName + " "+commentLastName+" "+commentDate);
        viewHolder.tvCommentContent.setText(commentDescription);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // Fonts are set here rather than in binding because a holder keeps them while it is reused
        // for other rows.
        viewHolder.tvCommentTitle.setTypeface(mArialBold);
        viewHolder.tvCommentContent.setTypeface(mArial);

        return viewHolder;
    }




}
