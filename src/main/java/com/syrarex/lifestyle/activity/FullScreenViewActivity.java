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

import cache.CacheStrategy;

import com.syrarex.lifestyle.R;

import com.github.chrisbanes.photoview.PhotoView;

import app.database.LocaleHelper;

import image.loader.ImageLoader;

import locale.LanguageContextWrapper;

import request.ImageLoadListener;

import resource.LoadedImage;

import target.ImageTarget;

/**
 * Shows one image full screen. The URL comes from the "imgUrl" extra and the caption from the
 * "imgName" extra.
 */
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
        // The locale is applied before wrapping, so every resource this screen loads resolves in
        // the chosen language.
        newBase = LocaleHelper.applyLocale(newBase);
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase));

    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);
        // The screen is locked to portrait, except on API level 26 where no orientation is
        // requested.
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
        // Without extras, both fields stay empty strings. With extras, a missing key makes
        // getString return null.
        Bundle extras = getIntent().getExtras();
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
        ImageLoader.with(this)
                .loadUrl(imgurl)
                .listener(new ImageLoadListener<String, LoadedImage>() {
                    @Override
                    public boolean onLoadFailed(final Exception e, final String model, final ImageTarget<LoadedImage> target, final boolean first) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final LoadedImage resource, final String model, final ImageTarget<LoadedImage> target, final boolean fromCache, final boolean first) {
                        // The progress overlay is hidden only on success, so it stays visible
                        // after a failed load.
                        progress_layout.setVisibility(View.GONE);
                        return false;
                    }
                })
                .diskCacheStrategy(CacheStrategy.NONE)
                .skipMemoryCache(false)
                .into(imgView);
    }
}
