/*
 * Shows one client visit and collects the user's answer to it. onCreate reads the client_visit_id
 * extra and starts five cursor loaders, for the visit row, its checks, success images, customer
 * info and developments. Each result is routed by loader id through the shared mCursorLoader
 * callbacks into an adapter, or hides that section when empty. Photos picked from the gallery or
 * camera are staged with a comment in ChooserAdapter. Save sends rating, comment and checked items
 * through a Bundle loader run by the activity itself, and only once that succeeds does onSuccess
 * start the photo upload with the id the visit response returned.
 */
package org.lormetro.softmty.ui;

import android.Manifest;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ClipData;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.ChooserAdapter;
import org.lormetro.softmty.data.adapter.DevelopmentAdapter;
import org.lormetro.softmty.data.adapter.MarketVisitOptionsAdapter;
import org.lormetro.softmty.data.loaders.UploadVisitLoader;
import org.lormetro.softmty.data.loaders.UploadVisitPhotoLoader;
import org.lormetro.softmty.fragment.dialog.DevelopmentDialogFragment;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;
import org.lormetro.softmty.widget.CursorPagerAdapter;
import org.lormetro.softmty.widget.NestedListView;

/**
 * The activity is its own Bundle loader callback: restartLoader(..., this) for the two upload
 * loaders lands in onCreateLoader(int, Bundle) below, with results reported through onSuccess.
 * Cursor loaders use the separate mCursorLoader object, since one class cannot implement the same
 * generic callback interface for both Cursor and Bundle.
 */
public class MarketVisitDetailsActivity extends AbstractLoadingActivity implements View.OnClickListener,
        ChooserAdapter.onPhotoTagsChangedListener {

    private final String TAG = MarketVisitDetailsActivity.class.getSimpleName();

    /**
     * Intent extra holding the image URL that PhotoActivity is started with from the visit photo
     * and both pager adapters.
     */
    public static final String EXTRA_PHOTO_URL = "extra_photo_url";
    /**
     * Keys of each staged-photo map handed to ChooserAdapter: one holds the local file path, the
     * other the comment typed when the photo was staged.
     */
    public static final String PREFIX_NEW_FILE_PATH_STRING = "prefix_new_file_path_string";
    public static final String PREFIX_COMMENT_STRING = "prefix_comment_string";

    private static final String PREFIX_FILE = "file://";
    /**
     * Bundle key that carries the tapped development's id into LOADER_DEVELOPMENT_IMAGE.
     */
    private static final String PREFIX_DEVELOPMENT_ID = "prefix_development_id";

    /**
     * Ids 0 to 4 and 7 are cursor loaders handled by mCursorLoader; 5 and 6 are upload loaders
     * created by the activity. They share one LoaderManager, so every id must differ.
     */
    private static final int LOADER_CLIENT_VISIT = 0;
    private static final int LOADER_VISIT_CHECKS = 1;
    private static final int LOADER_SUCCESS_IMAGES = 2;
    private static final int LOADER_CUSTOMER_INFO = 3;
    private static final int LOADER_DEVELOPMENTS = 4;
    private static final int LOADER_UPLOAD_VISIT = 5;
    private static final int LOADER_UPLOAD_PHOTOS = 6;
    private static final int LOADER_DEVELOPMENT_IMAGE = 7;

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_LOAD_IMAGE = 100;
    private static final int REQUEST_IMAGE_CAPTURE = 101;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the storage prompt.
     */
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 1;

    private Button btnCameraRoll;
    private Button btnCamera;
    private Button btnSaveMarketVisit;

    /**
     * Captured from the tapped development row and read later, when its image query finishes, to
     * fill the details dialog.
     */
    private String mDevelopmentName;
    private String mDevelopmentDescription;

    private TextView mClientVisitName;
    private TextView mClientVisitDescription;
    private TextView tvAlreadyAnswered;

    private EditText mEvalComment;
    private EditText mInputComment;

    private ImageView thumbnailView;

    /**
     * Paths from multi-select gallery picks waiting for the upload button. Each pick appends to
     * it, so several picks build up until the upload press stages them and clears it.
     */
    private List<String> imagesFromGallery;

    /**
     * The single pending photo. For the camera it is set before launch so the capture writes
     * there; for a one-image gallery pick it is set on return. Upload stages it and resets it to
     * null.
     */
    private String newFilePath;
    /**
     * Kept as the raw extra string and parsed to a long only when the visit is saved.
     */
    private String mEventId;
    /**
     * Remote URL of the visit's main image, set when the visit row loads and passed to
     * PhotoActivity when the photo is tapped.
     */
    private String visitImageUrl;

    /**
     * Read once from the extras; it also feeds the photo upload loader.
     */
    private long mVisitId;

    private MarketVisitOptionsAdapter mMarketVisitOptionsAdapter;
    private ChooserAdapter mChooserAdapter;
    private SuccessPagerAdapter mSuccessPagerAdapter;
    private InfoPagerAdapter mInfoPagerAdapter;
    private DevelopmentAdapter mDevelopAdapter;

    private RatingBar ratingBar;
    private RelativeLayout infoView;
    private NestedListView developmentList;

    /**
     * Set only in the animation end listeners, so a tap during the 200 ms fade still sees the
     * previous state.
     */
    private boolean developIsExpanded;
    private boolean infoIsExpanded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_visit_details);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Must exist before onActivityResult can append gallery paths.
        imagesFromGallery = new ArrayList<>();

        // Fonts are loaded from the app's assets and applied by hand to the headers and texts
        // below.
        final Typeface arial = Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf");
        final Typeface arialBold = Typeface.createFromAsset(getAssets(), "fonts/ArialBold.ttf");
        final Typeface arialItalic = Typeface.createFromAsset(getAssets(), "fonts/ArialItalic.ttf");

        TextView tvCustomerPhotos = (TextView) findViewById(R.id.tv_photos_header_text);
        TextView tvCustomerPhotosWarning = (TextView) findViewById(R.id.tv_photos_header_warning);
        TextView tvCustomerPhotosDescription = (TextView) findViewById(R.id.photos_subheader_text);
        TextView tvCheckSectionHeader = (TextView) findViewById(R.id.tv_mark_options_text);
        TextView tvPictureSuccessHeader = (TextView) findViewById(R.id.tv_picture_success_text);

        TextView tvCustomerInformationHeader = (TextView) findViewById(R.id.tv_information_header_text);
        TextView tvCustomerDevelopmentProgramHeader = (TextView) findViewById(R.id.tv_development_header_text);
        TextView tvEvaluationHeader = (TextView) findViewById(R.id.evaluation_header_text);

        TextView tvRateHeader = (TextView) findViewById(R.id.tv_feedback_text);

        tvAlreadyAnswered = (TextView) findViewById(R.id.tv_visit_already_answered);

        tvRateHeader.setTypeface(arialBold);
        tvCustomerPhotos.setTypeface(arialBold);
        tvPictureSuccessHeader.setTypeface(arialBold);
        tvEvaluationHeader.setTypeface(arialBold);

        tvCustomerInformationHeader.setTypeface(arialBold);
        tvCustomerDevelopmentProgramHeader.setTypeface(arialBold);

        tvCustomerPhotosWarning.setTypeface(arialItalic);
        tvCustomerPhotosDescription.setTypeface(arialItalic);
        tvCheckSectionHeader.setTypeface(arialItalic);

        developmentList = (NestedListView) findViewById(R.id.development_list);
        final NestedListView marketVisitOptionsList = (NestedListView) findViewById(R.id.options_list);
        final NestedListView photoupList = (NestedListView) findViewById(R.id.photoup_list);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        final TextView tvGroupName = (TextView) findViewById(R.id.group_name_text);

        infoView = (RelativeLayout) findViewById(R.id.customer_information_child_view);
        thumbnailView = (ImageView) findViewById(R.id.thumbnail);
        ViewPager successViewPager = (ViewPager) findViewById(R.id.viewpager_picture_success);
        CirclePageIndicator successIndicator = (CirclePageIndicator) findViewById(R.id.success_indicator);

        ViewPager infoViewPager = (ViewPager) findViewById(R.id.viewpager_information);
        CirclePageIndicator infoIndicator = (CirclePageIndicator) findViewById(R.id.information_indicator);

         /* Efecto Ratingbar */

        if (ratingBar.getProgressDrawable() instanceof LayerDrawable) {
            // With a layered progress drawable, layer 0 (empty stars) gets the empty colour and
            // layers 1 and 2 (the filled layers) get the full colour; any other drawable is tinted
            // entirely with the full colour.
            LayerDrawable ratingBarDrawables = (LayerDrawable) ratingBar.getProgressDrawable();
            Resources res = getResources();

            DrawableCompat.setTint(
                    DrawableCompat.wrap(ratingBarDrawables.getDrawable(0)),
                    res.getColor(R.color.rating_bar_empty));

            DrawableCompat.setTint(
                    DrawableCompat.wrap(ratingBarDrawables.getDrawable(1)),
                    res.getColor(R.color.rating_bar_full));
            DrawableCompat.setTint(
                    DrawableCompat.wrap(ratingBarDrawables.getDrawable(2)),
                    res.getColor(R.color.rating_bar_full));

        } else {
            DrawableCompat.setTint(ratingBar.getProgressDrawable(), ContextCompat.getColor(this, R.color.rating_bar_full));
        }

        mClientVisitDescription = (TextView) findViewById(R.id.client_visit_description);
        mClientVisitName = (TextView) findViewById(R.id.client_visit_name);

        mInputComment = (EditText) findViewById(R.id.comment);
        mEvalComment = (EditText) findViewById(R.id.evaluation_comment);

        mClientVisitName.setTypeface(arialBold);
        tvGroupName.setTypeface(arial);
        mClientVisitDescription.setTypeface(arial);

        // The screen cannot work without its extras, so it fails at once. A missing
        // client_visit_id reads as 0, because Bundle.getLong defaults to 0.
        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new IllegalArgumentException("extras cannot be null");
        }
        mVisitId = extras.getLong("client_visit_id");

        // Adapters start with no cursor; the loaders started at the end of onCreate swap data in.
        mMarketVisitOptionsAdapter = new MarketVisitOptionsAdapter(this, null, 0);
        mChooserAdapter = new ChooserAdapter(this, null);
        // ChooserAdapter reports its count back through onPhotoTagsChanged, which turns the photo
        // inputs on or off.
        mChooserAdapter.setOnPhotoTagsChangedListener(this);

        mSuccessPagerAdapter = new SuccessPagerAdapter(this);
        mInfoPagerAdapter = new InfoPagerAdapter(this);

        mDevelopAdapter = new DevelopmentAdapter(this, null, 0);

        marketVisitOptionsList.setAdapter(mMarketVisitOptionsAdapter);
        developmentList.setAdapter(mDevelopAdapter);
        photoupList.setAdapter(mChooserAdapter);

        successViewPager.setAdapter(mSuccessPagerAdapter);
        successIndicator.setViewPager(successViewPager);

        infoViewPager.setAdapter(mInfoPagerAdapter);
        infoIndicator.setViewPager(infoViewPager);

        developmentList.setFocusable(false);
        marketVisitOptionsList.setFocusable(false);
        photoupList.setFocusable(false);

        developmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the cursor moved to the tapped row, so the column reads
                // below come from that development.
                Cursor cursor = ((Cursor) mDevelopAdapter.getItem(position));

                if (cursor != null) {
                    String development_id = cursor.getString(Query.DEVELOPMENT_ID);

                    // Name and description are cached now because the dialog is built only after
                    // the image query, which returns only image columns.
                    mDevelopmentName = cursor.getString(Query.DEVELOPMENT_NAME);
                    mDevelopmentDescription = cursor.getString(Query.DEVELOPMENT_DESCRIPTION);

                    Bundle params = new Bundle();
                    params.putString(PREFIX_DEVELOPMENT_ID, development_id);

                    // restartLoader drops any earlier image query, so each tap runs a fresh one
                    // for its own development id. forceLoad starts it at once.
                    getLoaderManager().restartLoader(LOADER_DEVELOPMENT_IMAGE, params, mCursorLoader)
                            .forceLoad();
                }
            }
        });

        String groupName = extras.getString("group_name");
        // event_id may be absent here; it is only parsed at save time.
        mEventId = extras.getString("event_id");

        tvGroupName.setText(groupName);

        btnCameraRoll = (Button) findViewById(R.id.btn_use_docs);
        btnSaveMarketVisit = (Button) findViewById(R.id.btn_save);
        btnCameraRoll.setOnClickListener(this);
        btnCamera = (Button) findViewById(R.id.btn_use_camera);
        btnCamera.setOnClickListener(this);
        findViewById(R.id.btn_upload_photo).setOnClickListener(this);
        btnSaveMarketVisit.setOnClickListener(this);

        findViewById(R.id.development_toggle).setOnClickListener(this);
        findViewById(R.id.information_toggle).setOnClickListener(this);
        findViewById(R.id.photo_view).setOnClickListener(this);

     /*
      * Initialize content.
      */

        LoaderManager loaderManager = getLoaderManager();
        // The full extras bundle is each loader's args, so onCreateLoader can read client_visit_id
        // from it. The five queries run independently, and their results can arrive in any order.
        loaderManager.restartLoader(LOADER_VISIT_CHECKS, extras, mCursorLoader).forceLoad();
        loaderManager.restartLoader(LOADER_CLIENT_VISIT, extras, mCursorLoader).forceLoad();
        loaderManager.restartLoader(LOADER_SUCCESS_IMAGES, extras, mCursorLoader).forceLoad();
        loaderManager.restartLoader(LOADER_CUSTOMER_INFO, extras, mCursorLoader).forceLoad();
        loaderManager.restartLoader(LOADER_DEVELOPMENTS, extras, mCursorLoader).forceLoad();
    }

    /**
     * Checks the dynamically-controlled permission and requests it if it does not appear to be
     * granted.
     */
    public boolean checkHasStoragePermission() {
        // Returns true only if write access is already granted. Otherwise it asks for both write
        // and read access and returns false, and the user's answer arrives later in
        // onRequestPermissionsResult. Read access alone is never checked.
        boolean hasPermission = false;
        String[] PERMISSIONS_WRITE_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        int permissionWriteExternal =
                ActivityCompat
                        .checkSelfPermission(
                                this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionWriteExternal != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_WRITE_STORAGE,
                    REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE
            );
        } else {
            hasPermission = true;
        }

        return hasPermission;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so revoking the permission in settings triggers a new prompt on
        // return; the returned flag is not used.
        checkHasStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For this request code, a denied write permission leads straight to another check, which
        // prompts again. An interrupted request arrives with empty arrays, and then the loop does
        // nothing.
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        checkHasStoragePermission();
                    }
                }
            }
        }
    }

    /**
     * Disables the input views once the visit has been sent
     */
    private void disableViews() {
        // Called both when the loaded visit row is already marked sent and after a successful
        // upload. It also shows the already-answered notice.
        ratingBar.setEnabled(false);
        btnSaveMarketVisit.setEnabled(false);
        mEvalComment.setEnabled(false);

        btnCameraRoll.setEnabled(false);
        btnCamera.setEnabled(false);
        mInputComment.setEnabled(false);
        mMarketVisitOptionsAdapter.setEnableChecks(false);
        tvAlreadyAnswered.setVisibility(View.VISIBLE);
    }

    /**
     * Null-safe, and only turns a VISIBLE view GONE; an INVISIBLE view is left as it is.
     */
    private void hideView(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or captures change nothing. The 5 caps one gallery pick: choosing 8
        // images adds the first 5, choosing 3 adds all 3.
        if (resultCode == RESULT_OK) {
            int imageCount = 5;
            String thumbnailUrl = null;

            // The thumbnail is shown before the branches, so it appears for any successful result.
            showThumbnailView();

            if (requestCode == REQUEST_LOAD_IMAGE && data != null) {

                final ClipData clipData = data.getClipData();

                // Multi-select returns its images as ClipData. Since no single thumbnail fits, a
                // placeholder is shown, and the paths wait in imagesFromGallery.
                if (clipData != null) {
                    if (clipData.getItemCount() <= imageCount) {
                        imageCount = clipData.getItemCount();
                    }

                    for (int i = 0; i < imageCount; i++) {

                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        String path = Utils.getPath(this, uri);

                        imagesFromGallery.add(path);
                    }
                    thumbnailView.setImageResource(R.drawable.placeholder_multiple_img);
                } else {

                    // A single pick comes back as the intent's data URI; its path becomes the
                    // pending single photo.
                    Uri uri = data.getData();

                    newFilePath = Utils.getPath(this, uri);
                    thumbnailUrl = PREFIX_FILE + newFilePath;
                }

            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {

                // The capture result is read from newFilePath, set in onClick before launch, not
                // from the returned intent. The media scan makes the new file visible to the media
                // store; its callback only logs.
                thumbnailUrl = PREFIX_FILE + newFilePath;

                MediaScannerConnection.scanFile(this,
                        new String[]{newFilePath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                            }
                        });
            }

            // Stays null after a multi-select, so the placeholder is not replaced.
            if (thumbnailUrl != null) {
                Picasso.with(this)
                        .load(thumbnailUrl)
                        .fit()
                        .centerCrop()
                        .into(thumbnailView);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // All buttons and toggles share this handler, dispatched by view id; an id without a case
        // throws and names the resource.
        switch (v.getId()) {
            case R.id.photo_view:
                // visitImageUrl is still null if the visit row has not loaded yet.
                Intent preview = new Intent(this, PhotoActivity.class);
                preview.putExtra(EXTRA_PHOTO_URL, visitImageUrl);
                startActivity(preview);
                break;
            case R.id.development_toggle:
                // Chooses fade-out or fade-in from the flag, which the animation end listener
                // updates.
                if (developIsExpanded) {
                    peekDevelopmentSheet();
                } else {
                    expandDevelopmentSheet();
                }
                break;
            case R.id.information_toggle:
                if (infoIsExpanded) {
                    peekInfoSheet();
                } else {
                    expandInfoSheet();
                }
                break;

            case R.id.btn_use_docs:
                // Asks any app able to open local images, allowing multiple selection, and wraps
                // the request in a chooser.
                final Intent galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                galleryIntent.setType("image/*");
                galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

                startActivityForResult(Intent.createChooser(galleryIntent, "Select Images"), REQUEST_LOAD_IMAGE);
                break;

            case R.id.btn_use_camera:
                final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // With no camera app to handle the intent, the tap does nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                    // The path is stored before launch because the camera writes to EXTRA_OUTPUT
                    // and onActivityResult reads newFilePath to find the file.
                    File imageFile = Utils.getCameraPhotoFile();

                    newFilePath = imageFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));

                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
                break;

            case R.id.btn_upload_photo:
                // One comment applies to every photo staged by this press.
                final String comment = mInputComment.getText().toString();

                // A pending single photo wins: if both a single path and gallery paths are
                // pending, only the single one is staged now and the gallery paths wait for the
                // next press.
                if (!TextUtils.isEmpty(newFilePath)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put(PREFIX_NEW_FILE_PATH_STRING, newFilePath);
                    params.put(PREFIX_COMMENT_STRING, comment);

                    mChooserAdapter.add(params);

                    newFilePath = null;
                    hideThumbnailView();
                } else if (imagesFromGallery != null && imagesFromGallery.size() > 0) {
                    for (int i = 0; i < imagesFromGallery.size(); i++) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(PREFIX_NEW_FILE_PATH_STRING, imagesFromGallery.get(i));
                        params.put(PREFIX_COMMENT_STRING, comment);

                        mChooserAdapter.add(params);
                    }
                    imagesFromGallery.clear();
                }

                // The comment is cleared even when nothing was staged.
                mInputComment.setText(null);

                break;

            case R.id.btn_save:
                showProgressDialog();

                final Bundle params = new Bundle();
                // parseLong throws NumberFormatException when mEventId is null or not numeric.
                params.putLong("event_id", Long.parseLong(mEventId));
                params.putLong("client_visit_id", mVisitId);

                String evalComment = mEvalComment.getText().toString();
                final String checkedItems = mMarketVisitOptionsAdapter.getCheckedItems();

                // The comment key is always written, holding an empty string when nothing was
                // typed.
                if (TextUtils.isEmpty(evalComment)) {
                    evalComment = "";
                }

                params.putString("prefix_client_visit_comment", evalComment);
                // The float rating is cut to an int, so 3.5 stars is sent as 3.
                params.putInt("prefix_client_visit_rating", (int) ratingBar.getRating());
                params.putString("prefix_client_visit_checks", checkedItems);

                // The activity is the callback, so the result returns through the base class to
                // onSuccess with LOADER_UPLOAD_VISIT.
                getLoaderManager().restartLoader(LOADER_UPLOAD_VISIT, params, this).forceLoad();

                break;

            default:
                throw new UnsupportedOperationException("OnClick has not been implemented for "
                        + getResources().getResourceName(v.getId()));
        }
    }

    /**
     * Switches only between VISIBLE and GONE; an INVISIBLE thumbnail stays as it is.
     */
    private void hideThumbnailView() {
        if (thumbnailView.getVisibility() == View.VISIBLE) {
            thumbnailView.setVisibility(View.GONE);
        }
    }

    private void showThumbnailView() {
        if (thumbnailView.getVisibility() == View.GONE) {
            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles every cursor query. Each id in onCreateLoader has a matching branch in
     * onLoadFinished that feeds an adapter or view.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mCursorLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            CursorLoader loader = null;
            // For LOADER_DEVELOPMENT_IMAGE the args hold only the development id, so visitId reads
            // 0 there and goes unused.
            final long visitId = bundle.getLong("client_visit_id");

            switch (id) {
                case LOADER_CLIENT_VISIT:
                    // The visit table is filtered on its own id column, the others on
                    // fk_client_visit_id; visit 42 gives "client_visit_id=42".
                    final String CLIENT_VISIT_WHERE = "client_visit_id=" + visitId;

                    loader = new CursorLoader(getContext(),
                            EventtoContract.ClientVisit.CONTENT_URI,
                            Query.CLIENT_VISIT_PROJECTION,
                            CLIENT_VISIT_WHERE,
                            null,
                            null);
                    break;

                case LOADER_VISIT_CHECKS:
                    final String VISIT_CHECKS_WHERE = "fk_client_visit_id="
                            + visitId;

                    loader = new CursorLoader(getContext(),
                            EventtoContract.VisitCheck.CONTENT_URI,
                            Query.VISIT_CHECKS_PROJECTION,
                            VISIT_CHECKS_WHERE,
                            null,
                            null);

                    break;

                case LOADER_SUCCESS_IMAGES:

                    final String SUCCESS_WHERE = "fk_client_visit_id="
                            + visitId;

                    loader = new CursorLoader(getContext(),
                            EventtoContract.SuccessImage.CONTENT_URI,
                            Query.SUCCESS_IMAGES_PROJECTION,
                            SUCCESS_WHERE,
                            null,
                            null);
                    break;

                case LOADER_CUSTOMER_INFO:
                    final String INFO_WHERE = "fk_client_visit_id="
                            + visitId;

                    loader = new CursorLoader(getContext(),
                            EventtoContract.CustomerInfo.CONTENT_URI,
                            Query.CUSTOMER_INFO_PROJECTION,
                            INFO_WHERE,
                            null,
                            null);
                    break;

                case LOADER_DEVELOPMENTS:
                    final String DEVELOP_WHERE = "fk_client_visit_id="
                            + visitId;

                    loader = new CursorLoader(getContext(),
                            EventtoContract.CustomerDevelopment.CONTENT_URI,
                            Query.DEVELOP_PROJECTION,
                            DEVELOP_WHERE,
                            null,
                            null);
                    break;

                case LOADER_DEVELOPMENT_IMAGE:
                    final String developId = bundle.getString(PREFIX_DEVELOPMENT_ID);

                    // Development "7" gives "fk_customer_development_id=7".
                    final String DEVELOP_IMAGE_WHERE = "fk_customer_development_id"
                            + "="
                            + developId;

                    loader = new CursorLoader(getContext(),
                            EventtoContract.CustomerDevelopmentImages.CONTENT_URI,
                            Query.DEVELOP_IMAGE_PROJECTION,
                            DEVELOP_IMAGE_WHERE,
                            null,
                            null);
                    break;
            }
            // An id without a case returns null.
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loaderCursor, Cursor cursor) {

            switch (loaderCursor.getId()) {

                case LOADER_CLIENT_VISIT:
                    // Only the first row is read. Columns are looked up by name here, so this
                    // branch does not depend on the projection order.
                    if (cursor != null && cursor.moveToFirst()) {
                        final int clientVisitNameIndex = cursor.getColumnIndexOrThrow("client_visit_name");
                        final int clientVisitDescriptionIndex = cursor.getColumnIndexOrThrow("client_visit_description");
                        final int clientVisitImageUUIDIndex = cursor.getColumnIndexOrThrow("client_visit_image_uuid");
                        final int clientVisitImageNameIndex = cursor.getColumnIndexOrThrow("client_visit_image");

                        final String clientVisitName = cursor.getString(clientVisitNameIndex);
                        final String clientVisitDesc = cursor.getString(clientVisitDescriptionIndex);
                        final String imageUUID = cursor.getString(clientVisitImageUUIDIndex);
                        final String imageName = cursor.getString(clientVisitImageNameIndex);

                        final int visitSentIndex = cursor.getColumnIndexOrThrow("client_visit_visit_info_sent_status");
                        final int visitSentStatus = cursor.getInt(visitSentIndex);

                        // A positive sent status means the visit was already submitted, so inputs
                        // are locked as soon as it loads.
                        if (visitSentStatus > 0) {
                            disableViews();
                        }

                        visitImageUrl = NetworkOperations.buildVisitImageURL(imageUUID, imageName);

                        mClientVisitName.setText(clientVisitName);
                        mClientVisitDescription.setText(clientVisitDesc);

                        if (visitImageUrl != null && visitImageUrl.startsWith("http://")) {
                            Picasso.with(getContext()).load(visitImageUrl)
                                    .fit()
                                    .centerCrop()
                                    .into((ImageView) findViewById(R.id.photo_view));
                        }
                    }
                    break;

                case LOADER_VISIT_CHECKS:
                    // An empty check list is swapped in too, so the adapter keeps no cursor that the
                    // loader has closed; unlike the other sections this one is never hidden.
                    mMarketVisitOptionsAdapter.swapCursor(cursor);
                    break;

                case LOADER_SUCCESS_IMAGES:
                    // An empty result hides the whole success-photo section instead of showing an
                    // empty pager; the same pattern holds for the info and development sections
                    // below.
                    if (cursor != null && cursor.moveToFirst()) {
                        mSuccessPagerAdapter.swapCursor(cursor);
                    } else {
                        hideView(findViewById(R.id.picture_success_container));
                    }
                    break;

                case LOADER_CUSTOMER_INFO:
                    if (cursor != null && cursor.moveToFirst()) {
                        mInfoPagerAdapter.swapCursor(cursor);
                    } else {
                        hideView(findViewById(R.id.customer_information_container));
                    }
                    break;

                case LOADER_DEVELOPMENTS:
                    if (cursor != null && cursor.moveToFirst()) {
                        mDevelopAdapter.swapCursor(cursor);
                    } else {
                        hideView(findViewById(R.id.development_container));
                    }
                    break;

                case LOADER_DEVELOPMENT_IMAGE:
                    final String imageUrl;

                    // With no image row the URL becomes "", so the dialog still opens with the
                    // cached name and description.
                    if (cursor != null && cursor.moveToFirst()) {
                        final String imageUUID = cursor.getString(Query.DEVELOPMENT_IMAGE_UUID);
                        final String imageName = cursor.getString(Query.DEVELOPMENT_IMAGE_NAME);

                        imageUrl = NetworkOperations.buildVisitImageURL(imageUUID, imageName);
                    } else {
                        imageUrl = "";
                    }

                    // Showing a fragment inside onLoadFinished is not allowed by the framework, so
                    // the dialog is posted to run after this callback returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            final DevelopmentDialogFragment developDetails
                                    = DevelopmentDialogFragment.newInstance(mDevelopmentName,
                                    mDevelopmentDescription,
                                    imageUrl);
                            developDetails.show(getFragmentManager().beginTransaction(), "develop");
                        }
                    });
                    break;

            }

        }

        // Left empty, so the adapters keep the cursors they were given.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    public void onPhotoTagsChanged(int tags) {
        // Below 5 the photo inputs are enabled: 4 keeps them on, 5 turns the gallery, camera and
        // upload buttons and the comment field off.
        boolean isEnabled = (tags < 5) ? true : false;

        findViewById(R.id.btn_use_docs).setEnabled(isEnabled);
        findViewById(R.id.btn_use_camera).setEnabled(isEnabled);
        findViewById(R.id.btn_upload_photo).setEnabled(isEnabled);
        findViewById(R.id.comment).setEnabled(isEnabled);
    }

    /* Loader Handler */

    @Override
    public Loader<Bundle> onCreateLoader(int id, Bundle params) {
        // Builds the two upload loaders; any other id, or photos with no ChooserAdapter, yields
        // null.
        AsyncTaskLoader<Bundle> loader = null;

        if (id == LOADER_UPLOAD_VISIT) {
            loader = new UploadVisitLoader(getContext(), params);
        } else if (id == LOADER_UPLOAD_PHOTOS && mChooserAdapter != null) {
            // The staged list is read when the loader is created, together with the id returned by
            // the visit upload and mVisitId.
            List<HashMap<String, String>> list = mChooserAdapter.getItems();
            String encuestaId = params.getString("prefix_encuesta_id");

            loader = new UploadVisitPhotoLoader(getContext(), list, encuestaId, mVisitId);
        }
        return loader;
    }

    @Override
    protected void onSuccess(Bundle response, int loaderId) {
        // Only the visit upload is acted on; a successful photo upload comes back here and matches
        // nothing.
        if (loaderId == LOADER_UPLOAD_VISIT) {
            // The photo upload needs this id from the visit response, which is why photos go up
            // only after the visit succeeds.
            final String encuestaId = response.getString("prefix_encuesta_id");
            final Bundle params = new Bundle();
            params.putString(
                    "prefix_encuesta_id",
                    encuestaId);

            if (mChooserAdapter != null && mChooserAdapter.getItems().size() > 0) {
                // Shown on a later pass: the visit's dialog is still open here and its closing is
                // posted, so showing it now would do nothing and the photos would run without it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
                getLoaderManager().restartLoader(LOADER_UPLOAD_PHOTOS, params, this).forceLoad();
            }
            // Inputs are locked whether or not photos were staged.
            disableViews();
        }
    }

    @Override
    protected void onNetworkFailure(Bundle response, int loaderId) {

    }

    @Override
    protected void onServerFailure(Bundle response, int loaderId) {

    }

    @Override
    protected void onFailure(Bundle response, int loaderId) {

    }

    /* Cursor Adapter */

    static class SuccessPagerAdapter extends CursorPagerAdapter {

        /**
         * Starts with no cursor; swapCursor supplies the success images.
         */
        public SuccessPagerAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            final ImageView photoView = (ImageView) view.findViewById(R.id.photoview);

            final String imageUUID = cursor.getString(Query.SUCCESS_IMAGE_UUID);
            final String imageName = cursor.getString(Query.SUCCESS_IMAGE_NAME);
            final String imageUrl = NetworkOperations.buildVisitImageURL(imageUUID, imageName);

            if (imageUrl != null && imageUrl.startsWith("http://")) {
                Picasso.with(photoView.getContext()).load(imageUrl)
                        .into(photoView);

                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent preview = new Intent(context, PhotoActivity.class);
                        preview.putExtra(EXTRA_PHOTO_URL, imageUrl);
                        context.startActivity(preview);
                    }
                });
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup container) {
            return LayoutInflater.from(context)
                    .inflate(R.layout.visit_image_pager_item, container, false);
        }

        /**
         * Pages match by identity, which holds only while the page object kept for a position is
         * the inflated view.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    static class InfoPagerAdapter extends CursorPagerAdapter {

        /**
         * Starts with no cursor; swapCursor supplies the customer info images.
         */
        public InfoPagerAdapter(Context context) {
            super(context, null, 0);
        }

        /**
         * Same flow as the success pager but with the info columns, and the image is fitted inside
         * the page instead of drawn at its own size.
         */
        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            final ImageView photoView = (ImageView) view.findViewById(R.id.photoview);
            final String imageUUID = cursor.getString(Query.CUSTOMER_INFO_IMAGE_UUID);
            final String imageName = cursor.getString(Query.CUSTOMER_INFO_IMAGE_NAME);
            final String imageUrl = NetworkOperations.buildVisitImageURL(imageUUID, imageName);

            if (imageUrl != null && imageUrl.startsWith("http://")) {
                Picasso.with(photoView.getContext())
                        .load(imageUrl)
                        .fit()
                        .centerInside()
                        .into(photoView);

                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent preview = new Intent(context, PhotoActivity.class);
                        preview.putExtra(EXTRA_PHOTO_URL, imageUrl);
                        context.startActivity(preview);
                    }
                });
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup container) {
            return LayoutInflater.from(context)
                    .inflate(R.layout.visit_image_pager_item, container, false);
        }

        /**
         * Pages match by identity, as in SuccessPagerAdapter.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Makes the list visible at alpha 0, then fades it in over 200 ms; the arrow and flag change
     * only when the fade ends. A cancelled fade leaves the flag as it was.
     */
    private void expandDevelopmentSheet() {
        developmentList.setVisibility(View.VISIBLE);

        ViewCompat.setAlpha(developmentList, 0);

        ViewCompat.animate(developmentList)
                .alpha(1)
                .setDuration(200)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        ((ImageButton) findViewById(R.id.development_toggle))
                                .setImageResource(R.drawable.btn_flecha_arriba);
                        developIsExpanded = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                });
    }

    /**
     * Fades the list out over 200 ms and only then sets it GONE, clears the flag and flips the
     * arrow down.
     */
    private void peekDevelopmentSheet() {
        ViewCompat.animate(developmentList)
                .alpha(0)
                .setDuration(200)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        developmentList.setVisibility(View.GONE);
                        developIsExpanded = false;
                        ((ImageButton) findViewById(R.id.development_toggle))
                                .setImageResource(R.drawable.btn_flecha_abajo);
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                });
    }

    /**
     * Same fade-in sequence as the development list, applied to the info section and its toggle.
     */
    private void expandInfoSheet() {
        infoView.setVisibility(View.VISIBLE);

        ViewCompat.setAlpha(infoView, 0);

        ViewCompat.animate(infoView)
                .alpha(1)
                .setDuration(200)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        ((ImageButton) findViewById(R.id.information_toggle))
                                .setImageResource(R.drawable.btn_flecha_arriba);
                        infoIsExpanded = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                });
    }

    /**
     * Same fade-out sequence as the development list, applied to the info section and its toggle.
     */
    private void peekInfoSheet() {
        ViewCompat.animate(infoView)
                .alpha(0)
                .setDuration(200)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        infoView.setVisibility(View.GONE);
                        infoIsExpanded = false;
                        ((ImageButton) findViewById(R.id.information_toggle))
                                .setImageResource(R.drawable.btn_flecha_abajo);
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                });
    }

    /**
     * Projections and the positional column indices read from them. Each index must match its
     * array position: reordering or inserting a column shifts every getString(index) that reads
     * it.
     */
    interface Query {

        /* Event Checks Query */

        String[] VISIT_CHECKS_PROJECTION = {
                "_id",
                "check_id",
                "fk_client_visit_id",
                "check_name",
        };

        /* Client Visit Query */

        String[] CLIENT_VISIT_PROJECTION = {
                "client_visits._id",
                "client_visit_id",
                "client_visit_name",
                "client_visit_description",
                "client_visit_image_uuid",
                "client_visit_image",
                "client_visit_visit_info_sent_status"
        };

        /**
         * SUCCESS_IMAGE_UUID 2 and SUCCESS_IMAGE_NAME 3 point at the third and fourth columns
         * here.
         */
        String[] SUCCESS_IMAGES_PROJECTION = {
                "_id",
                "fk_client_visit_id",
                "success_image_uudi",
                "success_image_name"
        };

        /**
         * CUSTOMER_INFO_IMAGE_UUID 2 and CUSTOMER_INFO_IMAGE_NAME 3 index this array.
         */
        String[] CUSTOMER_INFO_PROJECTION = {
                "_id",
                "fk_client_visit_id",
                "customer_info_image_uudi",
                "customer_info_image_name"
        };

        /**
         * DEVELOPMENT_ID 1, DEVELOPMENT_NAME 3 and DEVELOPMENT_DESCRIPTION 4 index this array in
         * the item-click handler.
         */
        String[] DEVELOP_PROJECTION = {
                "_id",
                "customer_development_id",
                "fk_client_visit_id",
                "customer_development_name",
                "customer_development_description"
        };

        /**
         * These indices serve two projections: ID, NAME and DESCRIPTION read DEVELOP_PROJECTION,
         * while IMAGE_UUID and IMAGE_NAME read DEVELOP_IMAGE_PROJECTION. That is why two of them
         * share the value 3.
         */
        final static int DEVELOPMENT_ID = 1;
        final static int DEVELOPMENT_IMAGE_UUID = 2;
        final static int DEVELOPMENT_IMAGE_NAME = 3;
        final static int DEVELOPMENT_NAME = 3;
        final static int DEVELOPMENT_DESCRIPTION = 4;

        /**
         * Read by the development image branch of onLoadFinished at indices 2 and 3.
         */
        String[] DEVELOP_IMAGE_PROJECTION = {
                "_id",
                "fk_customer_development_id",
                "customer_development_image_uudi",
                "customer_development_image_name"
        };

        /* Photo Image Projection Columns */

        int SUCCESS_IMAGE_UUID = 2;
        int SUCCESS_IMAGE_NAME = 3;

        /**
         * Used by InfoPagerAdapter to pick the image columns of CUSTOMER_INFO_PROJECTION.
         */
        int CUSTOMER_INFO_IMAGE_UUID = 2;
        int CUSTOMER_INFO_IMAGE_NAME = 3;
    }

}
