/*
 * Sends a user's profile, read from a Bundle, to the server and then writes the same fields into
 * the local user row. The constructor keeps the bundle, and loadInBackground reads it on each
 * load. When offline it returns SERVER_ERROR without reading the bundle. An IOException from the
 * network call returns FAIL and leaves the local row unchanged; otherwise it returns SUCCESS.
 */
package org.lormetro.softmty.data.loaders;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;

/**
 * Loader used to Save User Data
 * Based on {@link org.lormetro.softmty.data.loaders.BaseDataLoader}
 *
 * @see org.lormetro.softmty.data.loaders.BaseDataLoader
 */
public class SaveUserLoader extends BaseDataLoader {

    /**
     * Its keys are read by loadInBackground, and the same key strings name the local columns that
     * are written back.
     */
    private Bundle bundle;

    public SaveUserLoader(Context context, Bundle dataBundle) {
        super(context);
        bundle = dataBundle;
    }

    @Override
    public Register loadInBackground() {
        final Register register;
        if (!Utils.isOnline(mContext)) {
            register = Register.SERVER_ERROR;
        } else {
            String name = bundle.getString("user_name");
            String lastName = bundle.getString("user_last_name");
            String company = bundle.getString("user_company");
            String position = bundle.getString("user_position");
            String email = bundle.getString("user_email");
            String phonePrefix = bundle.getString("user_phone_prefix");
            String phone = bundle.getString("user_phone");
            String country = bundle.getString("user_country");
            String mEventId = bundle.getString("fk_event_id");
            // Bundle.getLong gives 0 when "id_user" is absent, so both the server call and the
            // local update would then use 0.
            long mUserId = bundle.getLong("id_user");

            try {
                // The server call comes before the local write, so a failed request never changes
                // the stored profile. The event id is sent to the server but is not stored
                // locally.
                NetworkOperations.registerUser(name, lastName, company, position
                        , email, phonePrefix, phone, country, mEventId, mUserId);

                final String where = "id_user = " + mUserId;
                ContentValues values = new ContentValues();
                values.put("user_name", name);
                values.put("user_last_name", lastName);
                values.put("user_company", company);
                values.put("user_position", position);
                values.put("user_email", email);
                values.put("user_phone_prefix", phonePrefix);
                values.put("user_phone", phone);
                values.put("user_country", country);

                // The row is picked by both the item URI and the id_user selection. The user id
                // and event id are not among the updated values.
                mContext.getContentResolver().update(EventtoContract.User.buildItemUri(mUserId),
                        values,
                        where,
                        null);

            } catch (IOException e) {
                e.printStackTrace();

                return Register.FAIL;
            }

            register = Register.SUCCESS;
        }

        return register;

    }

}
