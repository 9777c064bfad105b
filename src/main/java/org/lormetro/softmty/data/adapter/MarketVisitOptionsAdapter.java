/*
 * Lists checkable options from a cursor and keeps the ids of the checked ones in memory, apart
 * from the cursor. bindView shows each row's check_name and sets its check mark from checkedIds;
 * tapping a row toggles the mark and adds or removes its check_id, unless setEnableChecks(false)
 * was called. getCheckedItems joins the checked ids into one comma-separated string in the order
 * they were first checked.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lormetro.softmty.R;
import org.lormetro.softmty.widget.CheckableImageView;

public class MarketVisitOptionsAdapter extends CursorAdapter {
    private final Typeface arial;
    /**
     * Ids in the order they were checked; addToArrayList keeps each id at most once, so repeated
     * taps never duplicate an entry.
     */
    private final ArrayList<Long> checkedIds = new ArrayList<>();
    private boolean enableChecks = true;

    public MarketVisitOptionsAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        arial = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final CheckableImageView check = (CheckableImageView) view.findViewById(R.id.check);
        TextView itemText = (TextView) view.findViewById(android.R.id.text1);
        int visitCheckIdIndex = cursor.getColumnIndexOrThrow("check_id");
        int visitCheckNameIndex = cursor.getColumnIndexOrThrow("check_name");
        String visitCheckName = cursor.getString(visitCheckNameIndex);
        final long visitCheckId = cursor.getLong(visitCheckIdIndex);
        itemText.setTypeface(arial);
        itemText.setText(visitCheckName);
        // A recycled row shows this option's own check mark, not that of the option it last showed.
        check.setChecked(checkedIds.contains(visitCheckId));
        // A new listener is attached on every bind so it captures this row's id and check view,
        // replacing the listener left from the option the view showed before; enableChecks is read
        // at click time, so disabling checks also affects rows already on screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableChecks) {
                    check.toggle();
                    if (check.isChecked()) {
                        addToArrayList(visitCheckId);
                    } else {
                        removeFromArrayList(visitCheckId);
                    }
                }
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.market_visit_options_item, parent, false);
    }

    private void addToArrayList(long id){
        if(!checkedIds.contains(id)){
            checkedIds.add(id);
        }
    }

    private void removeFromArrayList(long id){
        if(checkedIds.contains(id)){
            // Boxing to Long selects remove(Object), so the id is matched by equals and never used
            // as a list index.
            checkedIds.remove(Long.valueOf(id));
        }
    }

    public String getCheckedItems(){
        StringBuilder sb = new StringBuilder();
        int checkedIdSize = checkedIds.size();
        for (int i = 0; i < checkedIdSize; i++) {
            sb.append(checkedIds.get(i));
            // A comma goes only between ids: checked ids 7 then 3 give "7,3", and no checked ids
            // give an empty string.
            if(i + 1 < checkedIdSize) sb.append(",");
        }
        return sb.toString();
    }

    public void setEnableChecks(boolean enableChecks){
        this.enableChecks = enableChecks;
    }
}
