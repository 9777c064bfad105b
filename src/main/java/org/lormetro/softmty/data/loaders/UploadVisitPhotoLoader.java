/*
 * Uploads a visit's photos one at a time, each given as a map that holds a comment and a file path
 * under the prefix_ keys. Connectivity is checked for each photo, so if the connection drops
 * midway a list can be partly sent and partly queued. Online photos are sent with encuestaId.
 * Offline photos are queued in the pending images table under visitId, since encuestaId is used
 * only by the send.
 */
package org.lormetro.softmty.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;

public class UploadVisitPhotoLoader extends AsyncTaskLoader<Bundle> {
    private List<HashMap<String, String>> list;
    private Context mContext;
    private String encuestaId;
    private long visitId;

    public UploadVisitPhotoLoader(Context context, List<HashMap<String, String>> list,
                                  String encuestaId, long visitId) {
        super(context);
        mContext = context;
        this.list = list;
        this.encuestaId = encuestaId;
        this.visitId = visitId;
    }

    @Override
    public Bundle loadInBackground() {
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> photo = list.get(i);
            String comment = photo.get("prefix_comment_string");
            String newFilePath = photo.get("prefix_new_file_path_string");

            if (Utils.isOnline(mContext)) {
                try {
                    NetworkOperations.sendPendingImage(newFilePath, comment, encuestaId);
                } catch (IOException e) {
                    // An I/O failure is only logged, and the loop moves on to the next photo.
                    e.printStackTrace();
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("client_image_comment", comment);
                values.put("client_visit_image_file_uri", newFilePath);
                values.put("fk_client_visit_id", visitId);
                mContext.getContentResolver().insert(EventtoContract.PendingVisitImage.CONTENT_URI, values);
            }
        }
        // A Bundle without a status code reads as success, so the progress dialog is closed.
        return new Bundle();
    }
}
