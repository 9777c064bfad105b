/*
 * Shows the stored profile of the user for one event as a read-only form plus a QR code, and can
 * send edits to the server and the local store. onViewCreated starts a CursorLoader whose query
 * onCreateLoader builds from the "event_id" argument. onLoadFinished fills the fields from the
 * first row, hides each empty field with its header, keeps the user and event ids and draws a QR
 * image from the user id. onClick reads the fields back and shows the progress dialog made in
 * onAttach, and a background task sends them with NetworkOperations.registerUser before writing
 * them into the user row through the content resolver. onAttach must run before onCreateView and
 * onClick, as both use the context and dialog it sets.
 */
package org.lormetro.softmty.fragment.pager;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.KeyListener;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.qr.BarcodeFormat;
import org.lormetro.softmty.util.qr.QRCodeEncoder;
import org.lormetro.softmty.util.qr.WriterException;

public class ProfileFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Projection for the user query; onLoadFinished looks most of these names up with
     * getColumnIndexOrThrow, so removing one of them here makes that call throw
     * IllegalArgumentException.
     */
    private static final String[] COLS = new String[]{
            "user._id",
            "user_company",
            "user_email",
            "id_user",
            "user_name",
            "user_position",
            "fk_event_id",
            "user_last_name",
            "user_country",
            "user_phone",
            "user_phone_prefix"
    };

    /**
     * Root of the inflated layout, kept so onLoadFinished can find the header views it hides.
     */
    private View root;
    private AppCompatEditText etName, etLastName, etCompany, etPosition, etPhonePrefix, etPhone;
    private AppCompatTextView tvEmail;
    private AppCompatSpinner spinnerCountry;
    private ImageView ivQRCode;

    /**
     * Both are set only by onLoadFinished from the first row; until then onClick's task would send
     * null and 0.
     */
    private String mEventId;
    private long mUserId;

    private Context mContext;
    /**
     * Built in onAttach, shown by onClick and cancelled by the task's onPostExecute;
     * setCancelable(false) stops the user from dismissing it while the task runs.
     */
    private ProgressDialog mProgressDialog;

    public ProfileFragment() {
    }

    /**
     * The bundle is passed on as it is; onCreateLoader reads its "event_id" string without a null
     * check, so callers must supply a bundle holding that key.
     */
    public static final ProfileFragment newInstance(final Bundle arguments) {
        ProfileFragment f = new ProfileFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(getString(R.string.loading_update_data));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_fragment, container, false);
        root = v;

        etName = (AppCompatEditText) v.findViewById(R.id.et_name);
        etLastName = (AppCompatEditText) v.findViewById(R.id.et_last_name);
        tvEmail = (AppCompatTextView) v.findViewById(R.id.tv_email);
        etCompany = (AppCompatEditText) v.findViewById(R.id.et_company);
        etPosition = (AppCompatEditText) v.findViewById(R.id.et_position);
        etPhonePrefix = (AppCompatEditText) v.findViewById(R.id.et_phone_prefix);
        etPhone = (AppCompatEditText) v.findViewById(R.id.et_phone);
        spinnerCountry = (AppCompatSpinner) v.findViewById(R.id.spinner_country);
        AppCompatTextView tvProfileTitle = (AppCompatTextView) v.findViewById(R.id.tv_registration_title);

        // The spinner items are the countries string array; the stored user_country is an index
        // into this array, applied with setSelection in onLoadFinished.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                mContext, R.layout.item_profile_country, getResources().getStringArray(R.array.countries));
        spinnerCountry.setAdapter(arrayAdapter);

        AppCompatButton btnSaveChanges = (AppCompatButton) v.findViewById(R.id.btn_save_profile);
        btnSaveChanges.setOnClickListener(this);

        Typeface arialItalic = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialItalic.ttf");
        Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        etName.setTypeface(arialItalic);
        etLastName.setTypeface(arialItalic);
        etCompany.setTypeface(arialItalic);
        etPosition.setTypeface(arialItalic);
        tvEmail.setTypeface(arialItalic);
        etPhonePrefix.setTypeface(arialItalic);
        etPhone.setTypeface(arialItalic);
        tvProfileTitle.setTypeface(arialItalic);
        btnSaveChanges.setTypeface(arial);
        ivQRCode = (ImageView) v.findViewById(R.id.iv_qr_image);
        View spinnerWrapper = v.findViewById(R.id.spinner_wrapper);

        // The profile is read-only here: hide editing controls and disable the fields
        tvProfileTitle.setVisibility(View.GONE);
        enableEditText(false, etName);
        enableEditText(false, etLastName);
        root.findViewById(R.id.tv_country_header).setVisibility(View.GONE);
        spinnerWrapper.setVisibility(View.GONE);
        enableEditText(false, etCompany);
        enableEditText(false, etPosition);
        enableEditText(false, etPhonePrefix);
        enableEditText(false, etPhone);
        btnSaveChanges.setVisibility(View.GONE);
        // The email is a text view rather than an edit text, so only its background is cleared to
        // match the disabled fields.
        tvEmail.setBackgroundResource(android.R.color.transparent);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // forceLoad makes the loader query right away; the fragment's arguments are handed to
        // onCreateLoader as args.
        getLoaderManager().initLoader(0, getArguments(), this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id string is appended without quotes and no selection args are used, so for example
        // "12" gives "fk_event_id = 12"; a null args bundle throws NullPointerException here.
        final String where =
                "fk_event_id = " + args.getString("event_id");
        return new CursorLoader(mContext, EventtoContract.User.CONTENT_URI, COLS, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first row is read; a null or empty cursor leaves every field as the layout made
        // it and draws no QR code.
        if (cursor != null && cursor.moveToFirst()) {
            final int eventIdIndex = cursor.getColumnIndexOrThrow("fk_event_id");
            final int firstNameIndex = cursor.getColumnIndexOrThrow("user_name");
            final int lastNameIndex = cursor.getColumnIndexOrThrow("user_last_name");
            final int emailIndex = cursor.getColumnIndexOrThrow("user_email");
            final int companyIndex = cursor.getColumnIndexOrThrow("user_company");
            final int positionIndex = cursor.getColumnIndexOrThrow("user_position");
            final int userIdIndex = cursor.getColumnIndexOrThrow("id_user");
            final int countryIndex = cursor.getColumnIndexOrThrow("user_country");
            final int phoneIndex = cursor.getColumnIndexOrThrow("user_phone");
            final int phonePrefixIndex = cursor.getColumnIndexOrThrow("user_phone_prefix");

            // user_country holds the spinner position, not the country name; onClick stores
            // getSelectedItemPosition back into the same column.
            int countryPosition = cursor.getInt(countryIndex);
            String firstName = cursor.getString(firstNameIndex);
            String lastName = cursor.getString(lastNameIndex);
            String email = cursor.getString(emailIndex);
            String company = cursor.getString(companyIndex);
            String position = cursor.getString(positionIndex);
            String phone = cursor.getString(phoneIndex);
            String phonePrefix = cursor.getString(phonePrefixIndex);
            // Kept for onClick: mUserId goes into the QR data, the server call and the row update,
            // while mEventId goes only to the server call.
            mUserId = cursor.getLong(userIdIndex);
            mEventId = cursor.getString(eventIdIndex);

            if (etName != null) {
                // A field whose value is an empty string is hidden together with its header
                // instead of being shown blank; the fields below follow the same pattern.
                if (firstName.length() > 0) {
                    etName.setText(firstName);
                } else {
                    TextView tvNameHeader = (TextView) root.findViewById(R.id.tv_name_header);
                    tvNameHeader.setVisibility(View.GONE);
                    etName.setVisibility(View.GONE);
                }
            }
            if (tvEmail != null) {
                if (email.length() > 0) {
                    tvEmail.setText(email);
                } else {
                    TextView tvEmailHeader = (TextView) root.findViewById(R.id.tv_email_header);
                    tvEmailHeader.setVisibility(View.GONE);
                    tvEmail.setVisibility(View.GONE);
                }
            }
            if (etCompany != null) {
                if (company.length() > 0) {
                    etCompany.setText(company);
                } else {
                    TextView tvCompanyHeader = (TextView) root.findViewById(R.id.tv_company_header);
                    tvCompanyHeader.setVisibility(View.GONE);
                    etCompany.setVisibility(View.GONE);
                }
            }
            if (position.length() > 0) {
                etPosition.setText(position);
            } else {
                TextView tvPositionHeader = (TextView) root.findViewById(R.id.tv_position_header);
                tvPositionHeader.setVisibility(View.GONE);
                etPosition.setVisibility(View.GONE);
            }
            if (lastName.length() > 0) {
                etLastName.setText(lastName);
            } else {
                TextView tvLastNameHeader = (TextView) root.findViewById(R.id.tv_last_name_header);
                tvLastNameHeader.setVisibility(View.GONE);
                etLastName.setVisibility(View.GONE);
            }
            // The prefix is shown only when a number exists; with no number, phone_wrapper, which
            // holds both prefix and number, is hidden.
            if (phone.length() > 0) {
                etPhone.setText(phone);
                etPhonePrefix.setText(phonePrefix);
            } else {
                TextView tvPhoneHeader = (TextView) root.findViewById(R.id.tv_phone_header);
                tvPhoneHeader.setVisibility(View.GONE);
                View phoneWrapper = root.findViewById(R.id.phone_wrapper);
                phoneWrapper.setVisibility(View.GONE);
            }
            // Restores the saved index even though the spinner's wrapper is hidden in
            // onCreateView, so onClick still reads back the stored country.
            spinnerCountry.setSelection(countryPosition);

            final String data = NetworkOperations.buildUserQRUrl(mUserId);

            // The QR side is three quarters of the smaller screen dimension; on a 1080 by 1920
            // display 1080 * 3 / 4 gives 810 pixels, and multiplying before dividing keeps the
            // integer result exact here.
            WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            int smallerDimension = width < height ? width : height;
            smallerDimension = smallerDimension * 3 / 4;

            // Encodes the URL from buildUserQRUrl as a QR code of that size; on WriterException
            // the trace is printed and the image view gets no bitmap.
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(
                    data,
                    null,
                    "TEXT_TYPE",
                    BarcodeFormat.QR_CODE.toString(),
                    smallerDimension);

            try {
                Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                ivQRCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onClick(View v) {
        // The values are read and trimmed on the main thread so the background task works only on
        // these final string copies and never touches the views.
        final String name = etName.getText().toString().trim();
        final String lastName = etLastName.getText().toString().trim();
        final String company = etCompany.getText().toString().trim();
        final String position = etPosition.getText().toString().trim();
        final String email = tvEmail.getText().toString().trim();
        final String phonePrefix = etPhonePrefix.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        // The country name is sent to the server, while its spinner position is written to the
        // local row.
        final String country = spinnerCountry.getSelectedItem().toString();

        final int countryPosition = spinnerCountry.getSelectedItemPosition();

        mProgressDialog.show();

        AsyncTask<Void, Void, Boolean> updateProfile = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The local row is updated only if this call returns without IOException; on
                    // IOException the trace is printed, no local update happens and the task still
                    // returns true.
                    NetworkOperations.registerUser(
                            name,
                            lastName,
                            company,
                            position,
                            email,
                            phonePrefix,
                            phone,
                            country,
                            mEventId,
                            mUserId
                    );

                    // Both the item URI and this where clause limit the update to the row of this
                    // user id.
                    final String where = "id_user = " + mUserId;
                    ContentValues values = new ContentValues();
                    values.put("user_name", name);
                    values.put("user_last_name", lastName);
                    values.put("user_company", company);
                    values.put("user_position", position);
                    values.put("user_email", email);
                    values.put("user_phone_prefix", phonePrefix);
                    values.put("user_phone", phone);
                    values.put("user_country", countryPosition);

                    mContext.getContentResolver().update(
                            EventtoContract.User.buildItemUri(mUserId),
                            values,
                            where,
                            null
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The result is always true and onPostExecute does not read it; the task's end
                // only closes the dialog.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // Checked so that cancel runs only on a dialog that exists and is still showing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        };
        updateProfile.execute();
    }

    /**
     * Switches an edit text between editable and read-only.
     *
     * @param enable   whether the field can be edited
     * @param editText edit text
     */
    private void enableEditText(final boolean enable, final AppCompatEditText editText) {
        // For read-only, the key listener is set to null so no keyboard input reaches the field;
        // for editable, a listener taken from a fresh AppCompatEditText restores default text
        // input.
        editText.setFocusable(enable);
        editText.setEnabled(enable);

        if (enable) {
            editText.setBackgroundResource(R.color.white);
        } else {
            editText.setBackgroundResource(android.R.color.transparent);
        }
        editText.setCursorVisible(enable);
        KeyListener listenerInternal = new AppCompatEditText(mContext).getKeyListener();
        editText.setKeyListener(enable ? listenerInternal : null);
    }
}
