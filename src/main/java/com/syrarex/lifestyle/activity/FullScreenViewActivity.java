/*
 * Shows one image full screen in a PhotoView, with a caption over a progress overlay. onCreate
 * reads the image URL and caption from the launching intent's extras, puts the caption in a bold
 * font, and asks Glide to load the URL into the view. The progress overlay is hidden only when
 * Glide reports the image ready, so it stays up if the load fails. The back key and the on-screen
 * back button both just finish the activity.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.syrarex.lifestyle.R;

import com.github.chrisbanes.photoview.PhotoView;

import app.database.LocaleHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class FullScreenViewActivity extends AppCompatActivity {

    private String imgurl = "",name = "";
    private PhotoView imgView;
    private RelativeLayout progress_layout;
    private TextView t1;
    private ImageView back_btn;
    private Typeface face;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The locale is applied first and the ViewPump wrap goes around it, so the wrapped context
        // inflates views with the locale-adjusted resources.
        newBase = LocaleHelper.applyLocale(newBase);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);
        // On every API level except 26 the screen is held in portrait; on 26 the orientation is
        // left as declared.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        t1 = findViewById(R.id.progress_img_txt);
        back_btn = findViewById(R.id.back_btn);

        progress_layout = findViewById(R.id.progress_layout);
        imgView = findViewById(R.id.imgDisplay);
        face = ResourcesCompat.getFont(this, R.font.bold);
        t1.setTypeface(face);
        imgurl = "";
        Bundle extras = getIntent().getExtras();
        // Without extras, the fields keep their defaults. With extras but a missing key,
        // Bundle.getString gives null for that field.
        if (extras != null) {
            imgurl = extras.getString("imgUrl");
            name = extras.getString("imgName");
        }
        t1.setText(name);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Glide.with(this)
                .load(imgurl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(final Exception e, final String model, final Target<GlideDrawable> target, final boolean first) {
                        // Returning false lets Glide apply its own failure handling to the target;
                        // the progress overlay is left visible.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final GlideDrawable resource, final String model, final Target<GlideDrawable> target, final boolean fromCache, final boolean first) {
                        progress_layout.setVisibility(View.GONE);
                        // Returning false lets Glide still put the drawable into imgView after the
                        // overlay is hidden.
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(false)
                .into(imgView);
    }
}
