package org.lormetro.softmty.util;

/**
 * One row of a schedule filter list: its label (a day or a track) and the id it selects.
 */
public class RowItemSchedule {
    private final String mDateSchedule;
    private final int mItemId;

    public RowItemSchedule(String dateSchedule, int itemId) {
        mDateSchedule = dateSchedule;
        mItemId = itemId;
    }

    public String getDateSchedule() {
        return mDateSchedule;
    }

    public int getItemID() {
        return mItemId;
    }
}
