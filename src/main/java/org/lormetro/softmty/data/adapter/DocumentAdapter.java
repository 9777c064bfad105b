/*
 * Lists documents from a cursor as one text row per record, showing its nombre column.
 * CursorAdapter calls newView to inflate a row only when none can be reused, then calls bindView
 * to fill it from the current cursor row.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.lormetro.softmty.R;

public class DocumentAdapter extends CursorAdapter {


    private LayoutInflater mLayoutInflater;

    public DocumentAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView( View view,  Context context,  Cursor cursor) {

        TextView tvDocumentName = (TextView) view.findViewById(R.id.tv_document_name);
        // Throws IllegalArgumentException if the cursor has no nombre column.
        int documentNameIndex = cursor.getColumnIndexOrThrow("nombre");
        String documentName = cursor.getString(documentNameIndex);

        tvDocumentName.setText(documentName);

    }

    @Override
    public View newView( Context context,  Cursor cursor,  ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.document_item, parent, false);
    }
}
