/*
 * Shows a news message passed in the launching intent, with an optional image and link. The extras
 * keys below are what the sender must use. The image is shown and loaded through Picasso only when
 * its URL extra is present. When a link extra is present, tapping the message, or the image if
 * shown, opens the link with ACTION_VIEW.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrato.fartdroidlibrary.R;
import com.squareup.picasso.Picasso;

public class NewsActivity extends Activity {


    public static final String EXTRA_NEWS_MESSAGE = "newsmessage";
    public static final String EXTRA_NEWS_IMAGE_URL = "newsimageurl";
    public static final String EXTRA_NEWS_LINK_URL = "newslinkurl";

    private TextView mNewsMessage;
    private ImageView mNewsImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // Hiding the action bar gives the news content the whole screen.
        getActionBar().hide();

        if (getIntent().hasExtra(EXTRA_NEWS_IMAGE_URL)) {
            mNewsImage = (ImageView) findViewById(R.id.news_image);
            mNewsImage.setVisibility(View.VISIBLE);
            // Picasso loads asynchronously, and the error drawable replaces the image if loading
            // fails.
            Picasso.with(this)
                    .load(getIntent().getStringExtra(EXTRA_NEWS_IMAGE_URL))
                    .error(R.drawable.error)
                    .into(mNewsImage);

        }

        mNewsMessage = (TextView) findViewById(R.id.news_message);
        mNewsMessage.setText(getIntent().getStringExtra(EXTRA_NEWS_MESSAGE));

        if (getIntent().hasExtra(EXTRA_NEWS_LINK_URL)) {
            // The link is read once into a final local so both click listeners can capture it.
            final String newsLinkUrl = getIntent().getStringExtra(EXTRA_NEWS_LINK_URL);

            mNewsMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open the web site.

                    Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsLinkUrl));
                    startActivity(newIntent);
                }
            });

            // mNewsImage is assigned only in the image branch above, so it stays null when no
            // image extra was sent.
            if (mNewsImage != null)
                mNewsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Open the web site.

                        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsLinkUrl));
                        startActivity(newIntent);
                    }
                });

        }


        mNewsMessage = (TextView) findViewById(R.id.news_message);
    }
}
