package org.lormetro.softmty.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.lormetro.softmty.R;

/**
 * Shows one visit photo full screen. The photo URL comes in the extra
 * MarketVisitDetailsActivity.EXTRA_PHOTO_URL ("extra_photo_url"), an http:// or file:// URL; it
 * may be null while the visit photo has not been chosen, and then nothing is shown.
 */
public class PhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        ImageView ivPhoto = (ImageView) findViewById(R.id.iv_photo);

        String photoUrl = getIntent().getStringExtra(MarketVisitDetailsActivity.EXTRA_PHOTO_URL);
        // Picasso rejects an empty path.
        if (photoUrl != null && photoUrl.trim().length() > 0) {
            Picasso.with(this)
                    .load(photoUrl)
                    .fit()
                    .centerInside()
                    .into(ivPhoto);
        }
    }
}
