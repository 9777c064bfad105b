package org.lormetro.softmty.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.lormetro.softmty.data.EventtoContract;

/**
 * Static helpers: connectivity, the user of an event, and the values kept in the default
 * SharedPreferences.
 */
public final class Utils {

    private static final String KEY_USER_READ_PRIVACY_POLICY = "user_read_privacy_policy";
    private static final String KEY_IMAGES_DOWNLOADED = "images_downloaded";
    private static final String KEY_OTHERS_LOADING = "others_loading";
    private static final String KEY_TWITTER_ACCESS_TOKEN = "twitter_access_token";
    private static final String KEY_LAST_EVENT_ID = "last_event_id";
    private static final String KEY_LAST_EVENT_NAME = "last_event_name";
    private static final String KEY_ERROR_MESSAGE = "error_message";

    private static final String[] USER_COLS = {
            "_id",
            "id_user"};

    private Utils() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return true when the active network is connected; no active network counts as offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * @return The id_user of the user row stored for the event, or 0 when there is none.
     */
    public static long getUserID(Context context, String eventId) {
        if (eventId == null) {
            return 0;
        }
        long userId = 0;
        Cursor cursor = context.getContentResolver().query(EventtoContract.User.CONTENT_URI,
                USER_COLS, "fk_event_id = ?", new String[]{eventId.trim()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userId = cursor.getLong(cursor.getColumnIndexOrThrow("id_user"));
            }
            cursor.close();
        }
        return userId;
    }

    /**
     * @return The id_user of the user row stored for the event, or 0 when there is none.
     */
    public static long getUserID(Context context, long eventId) {
        return getUserID(context, String.valueOf(eventId));
    }

    /**
     * @return The push token of this device, or "" when there is none.
     */
    public static String getFCMKey(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        return token == null ? "" : token;
    }

    public static boolean userReadPrivacyPolicy(Context context) {
        return getPreferences(context).getBoolean(KEY_USER_READ_PRIVACY_POLICY, false);
    }

    public static void setUserReadPrivacyPolicy(Context context, boolean read) {
        getPreferences(context).edit().putBoolean(KEY_USER_READ_PRIVACY_POLICY, read).apply();
    }

    /**
     * Stores the last opened event.
     */
    public static void setLastEventData(Context context, String eventId, String eventName) {
        getPreferences(context).edit()
                .putString(KEY_LAST_EVENT_ID, eventId)
                .putString(KEY_LAST_EVENT_NAME, eventName)
                .apply();
    }

    public static boolean getImagesDownloaded(Context context) {
        return getPreferences(context).getBoolean(KEY_IMAGES_DOWNLOADED, false);
    }

    public static void setImagesDownloaded(Context context, boolean downloaded) {
        getPreferences(context).edit().putBoolean(KEY_IMAGES_DOWNLOADED, downloaded).apply();
    }

    /**
     * @return true when a Twitter access token is stored.
     */
    public static boolean isTwitterLoggedInAlready(Context context) {
        return !TextUtils.isEmpty(getPreferences(context).getString(KEY_TWITTER_ACCESS_TOKEN, null));
    }

    public static boolean isOthersLoading(Context context) {
        return getPreferences(context).getBoolean(KEY_OTHERS_LOADING, false);
    }

    public static void setOthersLoading(Context context, boolean loading) {
        getPreferences(context).edit().putBoolean(KEY_OTHERS_LOADING, loading).apply();
    }

    /**
     * Stores the last message reported by the server.
     */
    public static void setErrorMessage(Context context, String message) {
        getPreferences(context).edit().putString(KEY_ERROR_MESSAGE, message).apply();
    }

    /**
     * @return The stored server message, or "" when there is none.
     */
    public static String getErrorMessage(Context context) {
        return getPreferences(context).getString(KEY_ERROR_MESSAGE, "");
    }

    public static void removeErrorMessage(Context context) {
        getPreferences(context).edit().remove(KEY_ERROR_MESSAGE).apply();
    }

    /**
     * Resolves a picked image to a file path.
     *
     * @return The path of the file, or null when the Uri has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            // A document id of the media provider is "<type>:<row id>"
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if (split.length == 2 && "image".equals(split[0])) {
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "_id = ?", new String[]{split[1]});
                }
            }
            return null;
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (dataIndex >= 0) {
                    path = cursor.getString(dataIndex);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * @return A new, uniquely named JPEG file in the external Pictures directory. The caller
     * handles no exception, so a file is returned even when it could not be created yet.
     */
    public static File getCameraPhotoFile() {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String prefix = "JPEG_" + timeStamp + "_";
        try {
            return File.createTempFile(prefix, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return new File(storageDir, prefix + System.nanoTime() + ".jpg");
        }
    }
}
