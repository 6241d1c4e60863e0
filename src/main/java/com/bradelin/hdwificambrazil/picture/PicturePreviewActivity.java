/*
 * Shows one image, from a URL or path in the launching intent, and shares it on a long press. The
 * "isQroImage" extra picks how the string is shared: as a URI through a system chooser, or as a
 * local file through IntentUtils. Sharing reads imageUrl from the field set in initData, so
 * initData must run before any long press.
 */
package com.bradelin.hdwificambrazil.picture;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.IntentUtils;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.io.File;

public class PicturePreviewActivity extends BaseActivity {
    private ImageView imageView;
    private String imageUrl;
    private boolean isQroImage = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_picture_preview);
        imageView = (ImageView) findViewById(R.id.img);
    }

    @Override
    public void initData() {
        imageUrl = getIntent().getStringExtra("url");
        isQroImage = getIntent().getBooleanExtra("isQroImage",false);
        // If loading fails, Glide shows the default image in its place.
        Glide.with(this).load(imageUrl).error(R.mipmap.default_image).into(imageView);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Here imageUrl is parsed as a URI and sent as an image stream through a chooser;
                // otherwise it is taken as a file path.
                if (isQroImage) {
                    Uri uri = Uri.parse(imageUrl);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/*");
                    shareIntent = Intent.createChooser(shareIntent, "Here is the title of Select box");
                    startActivity(shareIntent);
                } else {
                    IntentUtils.shareImage(PicturePreviewActivity.this, new File(imageUrl), ResourceUtils.getString(R.string.share));
                }

                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

}
