/*
 * Shows a user's progress photos as a paged horizontal strip with one large selected image, and
 * lets the user add, view, annotate, save, share and delete them. Pages come from a POST to the
 * server and are appended to progressImages, which backs the adapter; a null entry at the end
 * stands for the loading row while the next page is fetched. currentIndex drives the large image,
 * the date label, both arrows and the menu opacity, with -1 meaning no image is selected. A new
 * photo goes from the camera or gallery through the crop screen and the compression loop in
 * onActivityResult, and is then handed to ProgressGalleryItemActivity through static fields. Save
 * and share download the selected image into a local file first, and onResume reads the static
 * needsReload and noteChanged flags to reload the list or apply an edited note.
 */
package com.syrarex.lifestyle.activity;

import logging.Logger;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.ProgressImage;
import com.syrarex.lifestyle.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import com.downloader.request.DownloadRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ProgressAdapter;

import app.session.AppConstants;
import app.session.FileUtils;
import app.session.PermissionUtils;
import app.session.PreferenceStore;

import listener.LoadMoreListener;

import app.database.AuthHelper;
import app.database.ErrorMessages;
import app.database.LocaleHelper;
import app.database.UserSession;

public class ProgressGalleryActivity extends AppCompatActivity {
    /**
     * Static, so it survives this instance. onActivityResult writes it, together with
     * pendingImageDate, just before ProgressGalleryItemActivity is started.
     */
    public static File pendingImageFile;
    public static String pendingImageDate ;
    public static String pendingNote;
    public static int savedPosition;
    public static int savedPageNum ;
    public static int savedTotal;
    public static int savedIndex;
    /**
     * When onResume finds this true, it rebuilds the gallery from page 0 through resetGallery and
     * then clears the flag.
     */
    public static boolean needsReload ;
    /**
     * When onResume finds this true, it copies pendingNote into the selected image and then clears
     * the flag.
     */
    public static boolean noteChanged;
    /**
     * Set by ensurePhotoDir, which leaves it null when external storage is not mounted or the
     * directory cannot be created.
     */
    private File photoDir;
    /**
     * Combined with isPremium in onCreate, it decides whether the blocking "loading gallery"
     * dialog is shown during the first load.
     */
    private boolean firstLaunch = true;
    /**
     * jpegQuality starts at the value chosen by chooseCompressionQuality, and the compression loop
     * lowers it by 3 on every pass after the first.
     */
    private int jpegQuality, downloadId;
    private ImageView backBtn, forwardImg, backwardImg, currentImg, storageImg, alertImage;
    private ImageView reminderBtn;
    /**
     * cameraImageUri is the FileProvider URI given to the camera as EXTRA_OUTPUT. The camera
     * callback crops from it, because the result intent carries no image for that request.
     */
    private Uri cameraImageUri = null, cropSourceUri;
    /**
     * originalFile is the cropped image read back from its URI, and compressedFile is the newest
     * output of compressImage, or originalFile itself when no compression is needed or useful.
     */
    private File originalFile = null, compressedFile = null;
    /**
     * imageUrl is rebuilt whenever the selection changes, and downloadImage fetches from it.
     * authToken is read once, when the activity object is constructed.
     */
    private String pendingTitle = "", pendingPath = "", pendingDate = "",
            imageUrl = "", authToken = PreferenceStore.peekInstance().getTokenId(),
            imageFileName, sharePath = "";
    private TextView saveTitle, shareTitle, deleteTitle, noImageText, addImageText, vipText,
            noteTitle, titleText, dateTxt, tryServerBtn, tryInternetBtn, retryBtn,
            alertTitle, alertDesc;
    /**
     * Holds the length of originalFile first and then the length of each compressed output; the
     * compression loop in onActivityResult tests it against the 200 KB limit.
     */
    private long fileSize;
    private LinearLayout menuLayout, addImageLayout, vipLayout, deleteLayout, shareLayout, saveLayout,
            noImageLayout, noteLayout, loadingLayout, internetLayout, serverLayout,alertBackLayout,
            retryLayout;
    private Typeface boldFont, lightFont, mediumFont;
    private RelativeLayout imageLoadingLayout;
    /**
     * Both launchers are registered in registerLaunchers during onCreate. androidx requires
     * registration before the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> cameraLauncher, galleryLauncher;
    private ActivityResultLauncher<String> pickMediaLauncher;
    /**
     * Taken from the "enterType" extra. With value 1, leaving this screen opens MainActivity
     * first.
     */
    private int enterType = 0;
    private UserSession premiumChecker = new UserSession();
    private boolean isPremium = false;
    /**
     * The list the current adapter displays; a trailing null is the loading row. resetState,
     * resetGallery and setupRecyclerView each replace it with a new list, so the adapter has to be
     * rebuilt around the new list, as resetGallery and the delete path do.
     */
    private java.util.List<ProgressImage> progressImages = new ArrayList<>();
    private java.util.List<ProgressImage> pendingImages = new ArrayList<>();
    private RecyclerView galleryRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressAdapter galleryAdapter;
    // Set by resetGallery and handed to every adapter built after it.
    private LoadMoreListener pageLoadListener;
    /**
     * Blocks stacked page requests. It is false while a page request is in flight, after an empty
     * page, and after a failed later page until Retry sets it back to true.
     */
    private Boolean canLoadMore = true;
    /**
     * Zero-based page sent in each list request. Page 0 uses the full-screen loader and error
     * layouts; later pages use the trailing null row and the retry row.
     */
    private int pageNum = 0;
    /**
     * Index of the selected image in progressImages, or -1 when none is selected; -1 dims the menu
     * and hides the back arrow.
     */
    private int currentIndex = -1;
    /**
     * Shared by every dialog in this class. Each show method overwrites it, so any dismiss call
     * closes whichever dialog was shown most recently.
     */
    private AlertDialog loadingDialog;
    private AlertDialog.Builder dialogBuilder;
    private Button cameraBtn, galleryBtn, grantBtn, cancelBtn, tryButton;
    private DownloadRequest downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_progress_gallery);

        // Portrait is forced on every API level except exactly API 26, where the orientation
        // request is skipped.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        backBtn = (ImageView) findViewById(R.id.back_btn);
        reminderBtn = (ImageView) findViewById(R.id.remdr_btn);
        titleText = (TextView) findViewById(R.id.progress_gallery);
        noImageText = (TextView) findViewById(R.id.no_progress_image);
        addImageText = (TextView) findViewById(R.id.add_progress_image);
        deleteTitle = (TextView) findViewById(R.id.delete_title);
        shareTitle = (TextView) findViewById(R.id.share_title);
        saveTitle = (TextView) findViewById(R.id.save_title);
        noteTitle = (TextView) findViewById(R.id.note_title);
        vipText = (TextView) findViewById(R.id.progress_vip_txt);
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        addImageLayout = (LinearLayout) findViewById(R.id.add_image_layout);
        vipLayout = (LinearLayout) findViewById(R.id.vip_layout);
        forwardImg = (ImageView) findViewById(R.id.forward_img);
        backwardImg = (ImageView) findViewById(R.id.backward_img);
        currentImg = (ImageView) findViewById(R.id.current_img);
        galleryRecycler = (RecyclerView) findViewById(R.id.gallery_recycler);
        noImageLayout = (LinearLayout) findViewById(R.id.no_image_layout);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        saveLayout = (LinearLayout) findViewById(R.id.save_layout);
        noteLayout = (LinearLayout) findViewById(R.id.note_layout);
        imageLoadingLayout = (RelativeLayout) findViewById(R.id.loading);
        dateTxt = (TextView) findViewById(R.id.date_txt);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        internetLayout = (LinearLayout) findViewById(R.id.internet_layout);
        serverLayout = (LinearLayout) findViewById(R.id.server_layout);
        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
        tryInternetBtn = (TextView) findViewById(R.id.try_internet_btn);
        tryServerBtn = (TextView) findViewById(R.id.try_server_btn);
        retryBtn = (TextView) findViewById(R.id.retry_btn);

        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        lightFont = ResourcesCompat.getFont(this, R.font.light);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        titleText.setTypeface(boldFont);
        deleteTitle.setTypeface(lightFont);
        shareTitle.setTypeface(lightFont);
        saveTitle.setTypeface(lightFont);
        noteTitle.setTypeface(lightFont);
        noImageText.setTypeface(mediumFont);
        addImageText.setTypeface(mediumFont);
        dateTxt.setTypeface(mediumFont);
        vipText.setTypeface(mediumFont);

        enterType = 0;
        firstLaunch = true;

        // A missing bundle, or an "enterType" of 0 or missing, leaves enterType at 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getInt("enterType") != 0) {
                enterType = bundle.getInt("enterType");
            }
        }

        // Read once per creation, so a premium purchase made while this screen is open takes
        // effect only after it is recreated.
        isPremium = premiumChecker.isVip();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from an entry of type 1, MainActivity is started before this screen
                // finishes, so back lands on the main screen.
                if (enterType == 1) {
                    openMainActivity();
                }

                finish();
            }
        });

        reminderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent reminderIntent = new Intent(ProgressGalleryActivity.this, ReminderDailyActivity.class);
                reminderIntent.putExtra("reminderId", 10);
                startActivity(reminderIntent);
            }
        });

        addImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the first image is free and any further image requires
                // premium; non-premium users are sent to AccountActivity. With an image selected,
                // the same tap opens that image full screen, passing its URL and date label.
                if (PermissionUtils.hasCameraAndStoragePermission(ProgressGalleryActivity.this)) {
                    if (currentIndex == -1) {
                        if (!progressImages.isEmpty()) {
                            if (!isPremium) {
                                Intent accountIntent = new Intent(ProgressGalleryActivity.this, AccountActivity.class);
                                startActivity(accountIntent);
                            } else {
                                showImageSourceDialog();
                            }
                        } else {
                            showImageSourceDialog();
                        }

                    } else {
                        Intent intent = new Intent(ProgressGalleryActivity.this, FullScreenViewActivity.class);
                        intent.putExtra("imgUrl", imageUrl);
                        intent.putExtra("imgName", formatDateLabel());
                        startActivity(intent);
                    }
                } else {
                    showPermissionDialog();
                }
            }
        });

        forwardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A step forward needs a real next item. The null loading row fails the null
                // check, so the selection never lands on a placeholder.
                if (progressImages.size() - 1 > currentIndex && progressImages.get(currentIndex + 1) != null) {
                    currentIndex++;
                    galleryRecycler.smoothScrollToPosition(currentIndex);

                    // At the last loaded item the forward arrow is hidden, so the list end is
                    // visible to the user.
                    if (progressImages.size() - 1 == currentIndex) {
                        forwardImg.setVisibility(View.INVISIBLE);
                    }
                    backwardImg.setVisibility(View.VISIBLE);
                    menuLayout.setAlpha(1);
                    YoYo.with(Techniques.Pulse)
                            .duration(500)
                            .repeat(0)
                            .playOn(forwardImg);

                    // The image URL is progressImageUrl, then the token, then "&imageName=" and
                    // the file name of the selected item. showImageAt and the back arrow build it
                    // the same way.
                    imageUrl = AppConstants.progressImageUrl + authToken + "&imageName=" + progressImages.get(currentIndex).getProgressImage();
                    dateTxt.setText(formatDateLabel());
                    dateTxt.setVisibility(View.VISIBLE);
                    imageLoadingLayout.setVisibility(View.VISIBLE);
                    // The loading overlay is shown before the request and hidden only in
                    // onResourceReady. DiskCacheStrategy.ALL keeps both the source and the resized
                    // result on disk.
                    Glide.with(ProgressGalleryActivity.this)
                            .load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(false)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e,
                                                 String model,
                                                 Target<GlideDrawable> target,
                                                 boolean first) {
                                    return false; // Glide will also display its built-in error drawable if you return false.
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource,
                                               String model,
                                               Target<GlideDrawable> target,
                                               boolean fromMemory,
                                               boolean first) {
                                    imageLoadingLayout.setVisibility(View.GONE);
                                    return false; // Glide will display the provided resource if you return false.
                                }
                            })
                            .into(currentImg);
                }
            }
        });

        backwardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back is allowed down to -1. At -1 the large image is cleared, the date
                // is hidden and the menu is dimmed, because delete, save, share and note all need
                // a selection.
                if (currentIndex > -1) {
                    currentIndex--;

                    if (currentIndex == -1) {
                        backwardImg.setVisibility(View.INVISIBLE);
                        menuLayout.setAlpha(0.4f);
                    }
                    forwardImg.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.Pulse)
                            .duration(500)
                            .repeat(0)
                            .playOn(backwardImg);

                    if (currentIndex > -1) {
                        galleryRecycler.smoothScrollToPosition(currentIndex);
                        imageUrl = AppConstants.progressImageUrl + authToken + "&imageName=" + progressImages.get(currentIndex).getProgressImage();
                        dateTxt.setText(formatDateLabel());
                        dateTxt.setVisibility(View.VISIBLE);
                        imageLoadingLayout.setVisibility(View.VISIBLE);
                        Glide.with(ProgressGalleryActivity.this)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e,
                                             String model,
                                             Target<GlideDrawable> target,
                                             boolean first) {
                                return false; // Glide will also display its built-in error drawable if you return false.
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource,
                                           String model,
                                           Target<GlideDrawable> target,
                                           boolean fromMemory,
                                           boolean first) {
                                imageLoadingLayout.setVisibility(View.GONE);
                                return false; // Glide will display the provided resource if you return false.
                            }
                        })
                        .into(currentImg);
                } else {
                        currentImg.setImageResource(0);
                        dateTxt.setVisibility(View.GONE);
                    }
                }
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex > -1) {
                    showDeleteDialog();
                }
            }
        });

        noteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex > -1) {
                    // The current note goes into the static pendingNote before NoteActivity opens.
                    // onResume copies pendingNote back when noteChanged has been set.
                    pendingNote = progressImages.get(currentIndex).getNote() ;
                    int imageId = progressImages.get(currentIndex).getProgressId();
                    Intent intent = new Intent(ProgressGalleryActivity.this, NoteActivity.class);
                    intent.putExtra("progressId", imageId);
                    intent.putExtra("imgName", formatDateLabel());
                    intent.putExtra("show", 1);
                    startActivity(intent);
                }
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save and share both check the camera and storage permission first. They then
                // open the non-cancelable progress dialog with action 2 or 3, which starts the
                // download.
                if (PermissionUtils.hasCameraAndStoragePermission(ProgressGalleryActivity.this)) {
                    if (currentIndex > -1) {
                        showActionDialog(2);
                    }
                } else {
                    showPermissionDialog();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.hasCameraAndStoragePermission(ProgressGalleryActivity.this)) {
                    if (currentIndex > -1) {
                        showActionDialog(3);
                    }
                } else {
                    showPermissionDialog();
                }
            }
        });

        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent accountIntent = new Intent(ProgressGalleryActivity.this, AccountActivity.class);
                startActivity(accountIntent);
            }
        });

        // The static fields belong to the class, not to this instance, so each creation resets
        // them; values from an earlier instance would otherwise leak in.
        currentIndex = -1 ;
        pendingImageDate = "" ;
        savedPosition = 0 ;
        savedPageNum = 0;
        savedTotal = 0 ;
        pendingNote = "" ;
        savedIndex = 0 ;
        needsReload = false;
        noteChanged = false;

        // setupRecyclerView installs the horizontal layout manager, and registerLaunchers must run
        // before the activity starts. The adapter and listener made here are replaced by
        // resetGallery at the end of onCreate, before any page is requested.
        resetState();
        setupRecyclerView();
        registerLaunchers();

        tryInternetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetGallery();
            }
        });

        tryServerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetGallery();
            }
        });

        // Both operands are plain booleans, so the non-short-circuit & gives the same result as
        // &&. The dialog is later dismissed by the list response, a request error or the offline
        // branch of updateLoadingState.
        if (firstLaunch & !isPremium) {
            firstLaunch = false;
            showLoadingDialog();
        }

        resetGallery();
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // The locale is applied to the base context first, and ViewPump then wraps that localized
        // context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    @Override
    public void onBackPressed() {

        if (enterType == 1) {
            openMainActivity();
        }

        finish();
    }

    public void resetState() {
        originalFile = null;
        compressedFile = null;
        pendingTitle = "";
        pendingPath = "";
        pendingDate = "";
        progressImages = new ArrayList<ProgressImage>();
        pendingImages = new ArrayList<ProgressImage>();
    }

    /**
     * Starts the gallery again from page 0: a new list and a new adapter, the retry row hidden,
     * and the first request sent through updateLoadingState.
     */
    public void resetGallery() {
        pageNum = 0;
        progressImages = new ArrayList<ProgressImage>();
        canLoadMore = true;
        hideRetryLayout();
        galleryAdapter = new ProgressAdapter(progressImages, this, galleryRecycler);
        galleryRecycler.setAdapter(galleryAdapter);
        pageLoadListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with page 0 loaded and the strip scrolled to its end, a null row is
                // appended, pageNum becomes 1 and canLoadMore goes false; one second later page 1
                // is requested.
                if (canLoadMore) {
                    progressImages.add(null);
                    // The insert notification is posted to the view's queue, so it runs after the
                    // scroll or layout pass that triggered onLoadMore rather than during it.
                    galleryRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            galleryAdapter.notifyItemInserted(progressImages.size() - 1);
                        }
                    });
                    //Load more data for reyclerview
                    pageNum++;
                    canLoadMore = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            updateLoadingState();
                            galleryAdapter.resetLoadTrigger();

                        }
                    }, 1000);
                }
            }
        };
        // pageLoadListener is kept in a field so that deleteProgressImage can attach the same
        // paging behaviour to the adapter it rebuilds.
        galleryAdapter.setLoadMoreListener(pageLoadListener);

        updateLoadingState();
    }

    /**
     * Sets up the horizontal strip. Change animations are turned off, so item change notifications
     * redraw rows in place without a cross-fade.
     */
    public void setupRecyclerView() {
        progressImages = new ArrayList<ProgressImage>();
        pageNum = 0;
        canLoadMore = true;
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        galleryRecycler.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = galleryRecycler.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        galleryAdapter = new ProgressAdapter(progressImages, this, galleryRecycler);
        galleryRecycler.setAdapter(galleryAdapter);
        // This listener adds no loading row and waits only 100 ms. resetGallery replaces it before
        // any page has loaded.
        galleryAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    canLoadMore = false;
                    //Load more data for reyclerview
                    pageNum++;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            updateLoadingState();
                            galleryAdapter.resetLoadTrigger();

                        }
                    }, 100);
                }
            }
        });
    }

    public void registerLaunchers() {
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult o) {
                        // The returned intent is not used for the camera result; the photo is at
                        // cameraImageUri, which was given to the camera as EXTRA_OUTPUT.
                        if (o.getResultCode() == Activity.RESULT_OK) {
                            Intent data = o.getData();
                            cropSourceUri = null;
                            startCropActivity(cameraImageUri);
                        }
                    }
                });

        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult o) {
                        // ACTION_PICK returns the chosen image's URI in the result intent's data,
                        // and that URI is sent to the crop screen.
                        if (o.getResultCode() == Activity.RESULT_OK) {
                            Intent data = o.getData();
                            cropSourceUri = null;
                            startCropActivity(data.getData());
                        }
                    }
                });

        // The image chooser delivers null when the user backs out; onImageSelected turns that
        // into a toast. GetContent of androidx.activity 1.2.4 offers the same choice as the photo
        // picker (PickVisualMedia of activity 1.7+, which this build cannot link).
        pickMediaLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> onImageSelected(uri));
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the first page loads; the list callbacks
     * and the offline path close it.
     */
    public void showLoadingDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_loading_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        loadingDialog = dialogBuilder.create();
        loadingDialog.show();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertTitle.setText(getString(R.string.loading_gallery));

    }

    public void showImageSourceDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_select_img_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        loadingDialog = dialogBuilder.create();
        loadingDialog.show();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        cameraBtn = (Button) dialogView.findViewById(R.id.camera_btn);
        galleryBtn = (Button) dialogView.findViewById(R.id.gallery_btn);

        alertTitle.setText(getString(R.string.add_progress_image0));
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera path requires some camera on the device. A fresh output URI is
                // created on every tap, so each capture gets its own file.
                if (getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_ANY)) {
                    cameraImageUri = createCameraImageUri();

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            cameraImageUri);

                    cameraLauncher.launch(intent);
                    loadingDialog.dismiss();
                } else {
                    Toast.makeText(ProgressGalleryActivity.this, getString(R.string.camera_error),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Android 13 and above use the system image chooser (no storage permission
                // needed); older releases fall back to ACTION_PICK on the shared image collection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                     pickMediaLauncher.launch("image/*");
                } else {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryLauncher.launch(galleryIntent);
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * aid 1 repeats the delete, 2 the save and 3 the share; any other value only offers to close.
     * Try does nothing while still offline, leaving the dialog open.
     */
    public void showNetworkErrorDialog(int aid) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_internet_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        loadingDialog = dialogBuilder.create();
        loadingDialog.show();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tryButton = (Button) dialogView.findViewById(R.id.try_btn);
        cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);

        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    loadingDialog.dismiss();
                    // Only actions 1 to 3 are repeated after the network returns; the progress
                    // dialog reopens and the request runs again for the same selection.
                    if (aid >= 1 && aid <= 3) {
                        showActionDialog(aid);
                    }

                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();

            }
        });
    }

    /**
     * Opens after a save. The message shows sharePath, and the Try button opens the saved file in
     * an image viewer.
     */
    public void showDownloadedDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_download_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        loadingDialog = dialogBuilder.create();
        loadingDialog.show();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tryButton = (Button) dialogView.findViewById(R.id.try_btn);
        cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);

        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);

        String alertMsg = getString(R.string.progress_downloaded1) + sharePath;
        alertDesc.setText(alertMsg);

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(AppConstants.userId, imageFileName);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The saved file is shared through the app's FileProvider authority. The URI grant
                // flags let the viewer read it without storage access of its own.
                Uri photoURI = FileProvider.getUriForFile(ProgressGalleryActivity.this, "com.syrarex.lifestyle.provider", file);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(photoURI, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ProgressGalleryActivity.this, getString(R.string.error_open_image),
                            Toast.LENGTH_SHORT).show();

                }
                loadingDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();

            }
        });
    }

    /**
     * Records the original length in fileSize for the compression loop and sets the starting JPEG
     * quality, which is 95 in each size band.
     */
    public void chooseCompressionQuality() {
        final long Mb = 1048576;
        fileSize = originalFile.length();

        if (fileSize > 200 * 1024 && fileSize < Mb) {
            jpegQuality = 95;
        } else if (fileSize > (Mb) && fileSize < Mb * 3) {
            jpegQuality = 95;
        } else if (fileSize > Mb * 3 && fileSize < Mb * 6) {
            jpegQuality = 95;
        } else {
            jpegQuality = 95;
        }
    }

    /**
     * Names the capture file after System.currentTimeMillis with a ".jpg" suffix, inside the
     * directory from ensurePhotoDir. Returns null when that directory is unavailable.
     */
    private Uri createCameraImageUri() {
        final File imagePhotoDir = ensurePhotoDir();
        if (imagePhotoDir != null) {
            Time now = new Time();
            now.setToNow();
            return FileProvider.getUriForFile(this,"com.syrarex.lifestyle.provider",new File(imagePhotoDir, System.currentTimeMillis() + ".jpg"));
        }

        return null;
    }

    /**
     * Explains why camera and storage access are needed, and on confirm sends the user to this
     * app's settings page, since the grant happens there.
     */
    public void showPermissionDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_permission_grant_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        loadingDialog = dialogBuilder.create();
        loadingDialog.show();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);

        grantBtn = (Button) dialogView.findViewById(R.id.grant_btn);
        cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        alertBackLayout = (LinearLayout) dialogView.findViewById(R.id.alert_back);
        storageImg = (ImageView) dialogView.findViewById(R.id.storage_img);
        storageImg.setVisibility(View.VISIBLE);

        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);
        alertTitle.setText(getString(R.string.grant_permission_camera_storage));
        alertDesc.setText(getString(R.string.permission_gallery_desc));
        alertBackLayout.setBackgroundColor(getResources().getColor(R.color.purple_700));
        grantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
                openPermissionSettings();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();

            }
        });
    }

    /**
     * Not cancelable. It stays open until the delete or download callback dismisses it, and those
     * callbacks reach it through loadingDialog because this method sets that field.
     */
    public void showActionDialog(int action) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_loading_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        loadingDialog = dialogBuilder.create();
        loadingDialog.show();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);

        // 1 = delete, 2 = save, 3 = share
        if (action == 1) {
            alertTitle.setText(getString(R.string.deleting_progress));
            deleteProgressImage();
        } else if (action == 2) {
            alertTitle.setText(getString(R.string.saving_progress));
            downloadImage(2);
        } else if (action == 3) {
            alertTitle.setText(getString(R.string.share_progress));
            downloadImage(3);
        }
    }

    /**
     * Asks for confirmation with the date label of the selected image in the text. The confirm
     * button checks the selection again before it starts the delete.
     */
    public void showDeleteDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_permission_grant_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        loadingDialog = dialogBuilder.create();
        loadingDialog.show();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);

        grantBtn = (Button) dialogView.findViewById(R.id.grant_btn);
        cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        alertBackLayout = (LinearLayout) dialogView.findViewById(R.id.alert_back);
        alertImage = (ImageView) dialogView.findViewById(R.id.alert_img);
        alertImage.setImageDrawable(getResources().getDrawable(R.drawable.menu_gallery));

        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);
        alertTitle.setText(getString(R.string.delete_progress_image));

        grantBtn.setText(getString(R.string.yes_delete));
        String alertMsg = getString(R.string.delete_progress_desc1)+ "\n" + formatDateLabel() + " " + getString(R.string.delete_progress_desc2);
        alertDesc.setText(alertMsg);
        grantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentIndex > -1) {
                    loadingDialog.dismiss();
                    showActionDialog(1);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();

            }
        });
    }

    /**
     * Requests page pageNum of the list. state "-1" goes to AuthHelper.logout, "0"
     * means this page is empty and stops further paging, anything else carries a JSON array in
     * data to append.
     */
    public void loadProgressList() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr").debug("["+response+"]");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String stateData = jsonObject.getString("state");
                    Logger.tag("state").debug("" + stateData);
                    
                    // Any reply that parses as JSON with a state hides the full-screen loader and
                    // closes the first-load dialog, whatever the state is.
                    loadingLayout.setVisibility(View.GONE);

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    if (stateData.equals("-1")) {
                        AuthHelper.logout(ProgressGalleryActivity.this);
                    } else if (stateData.equals("0")) {
                        canLoadMore = false;
                        if (pageNum > 0) {
                            // For pages after the first, the last entry is the null loading row
                            // added by onLoadMore or addLoadingItem. Example: 11 entries with the
                            // null last; after removal the size is 10, which is the removed
                            // position.
                            progressImages.remove(progressImages.size() - 1);

                            galleryAdapter.notifyItemRemoved(progressImages.size());
                        }
                        else {
                            // An empty first page means the user has no images, so the empty
                            // layout is shown with both arrows hidden and the menu dimmed.
                            noImageLayout.setVisibility(View.VISIBLE);
                            forwardImg.setVisibility(View.INVISIBLE);
                            backwardImg.setVisibility(View.INVISIBLE);
                            menuLayout.setAlpha(0.4f);
                        }
                    } else {

                        noImageLayout.setVisibility(View.GONE);
                        if (pageNum > 0) {
                            progressImages.remove(progressImages.size() - 1);

                            galleryAdapter.notifyItemRemoved(progressImages.size());
                        }

                        // Checked before the new page is appended, so on page 0 it sees an empty
                        // list; showImageAt(-1) below sets the arrows for that case.
                        if (progressImages.size() > 0) {
                            forwardImg.setVisibility(View.VISIBLE);
                        }

                        // Paging is enabled again, together with the adapter's resetLoadTrigger,
                        // so that reaching the end can request the next page.
                        canLoadMore = true;
                        galleryAdapter.resetLoadTrigger();
                        String dta = jsonObject.getString("data");
                        JSONArray jarray = new JSONArray(dta);

                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Logger.tag("data1").debug(jarray.toString());
                        // Gson maps the "data" array straight onto ProgressImage objects in server
                        // order, and they are appended after the items already loaded.
                        ProgressImage[] imageList = gson.fromJson(jarray.toString(),
                                ProgressImage[].class);
                        progressImages.addAll(Arrays.asList(imageList));

                        // With 10 items already shown and 5 new ones, the arguments are 10 and 5
                        // (start and count).
                        if (Arrays.asList(imageList).size() != 0) {
                            int imageSize = Arrays.asList(imageList).size();
                            galleryAdapter.notifyItemRangeInserted(progressImages.size() - imageSize, imageSize);
                        }

                        // After the first page nothing is selected yet. showImageAt(-1) clears the
                        // large image and sets the arrows from the new list.
                        if (pageNum == 0 ) {
                            showImageAt(-1);
                        }

                        updateVipLayout();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    loadingLayout.setVisibility(View.GONE);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only page 0 switches to the full-screen error layouts: server error when the
                // code is "1", no-internet otherwise. Later pages drop the loading row and offer
                // Retry, and canLoadMore stays false until Retry is pressed.
                String dbError = ErrorMessages.getErrorCode(error, ProgressGalleryActivity.this);
                Logger.tag("dbError:").debug(dbError);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (pageNum > 0) {
                    progressImages.remove(progressImages.size() - 1);

                    galleryAdapter.notifyItemRemoved(progressImages.size());
                    showRetryLayout();
                    Logger.tag("removed").debug("removed");
                } else {
                    if (dbError.equals("1")) {

                        loadingLayout.setVisibility(View.GONE);
                        internetLayout.setVisibility(View.GONE);
                        noImageLayout.setVisibility(View.GONE);
                        serverLayout.setVisibility(View.VISIBLE);
                    } else {

                        loadingLayout.setVisibility(View.GONE);
                        internetLayout.setVisibility(View.VISIBLE);
                        noImageLayout.setVisibility(View.GONE);
                        serverLayout.setVisibility(View.GONE);
                    }
                }
            }
        };

        // method 1 is POST
        Request<String> stringrequest = new StringRequest(1,AppConstants.userUrl,listener,errorListener){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName","get_progress_list");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("pageNum", pageNum+"");

                return params;
            }


        };
        // 10000 ms timeout, one retry and a backoff multiplier of 1.0. In Volley, the retry's
        // timeout grows by timeout times multiplier, so the second attempt waits 20000 ms.
        stringrequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringrequest);

    }

    /**
     * Online, it sends the list request for the current pageNum, and only page 0 shows the
     * full-screen loader. Offline, later pages drop their loading row and show Retry, while page 0
     * shows the no-internet layout; either way the dialog closes.
     */
    public void updateLoadingState() {
        if (isNetworkAvailable()) {
            if (pageNum == 0) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
            internetLayout.setVisibility(View.GONE);
            serverLayout.setVisibility(View.GONE);
            noImageLayout.setVisibility(View.GONE);

            loadProgressList();
        } else {
            if (pageNum > 0) {
                progressImages.remove(progressImages.size() - 1);

                galleryAdapter.notifyItemRemoved(progressImages.size());
                showRetryLayout();
            } else {
                internetLayout.setVisibility(View.VISIBLE);
                serverLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noImageLayout.setVisibility(View.GONE);
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    public void hideRetryLayout() {
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * The click listener is set each time the row is shown. Retry does nothing while still
     * offline.
     */
    public void showRetryLayout() {
        retryLayout.setVisibility(View.VISIBLE);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    retryLayout.setVisibility(View.GONE);
                    canLoadMore = true;
                    // pageNum is not changed, so the same failed page is requested again behind a
                    // new loading row.
                    addLoadingItem();
                    reloadProgressList();
                }
            }
        });
    }

    public void reloadProgressList() {
        loadProgressList();
    }

    public void addLoadingItem() {
        progressImages.add(null);
        galleryRecycler.post(new Runnable() {
            @Override
            public void run() {
                galleryAdapter.notifyItemInserted(progressImages.size() - 1);
            }
        });
    }

    /**
     * The crop result comes back through onActivityResult. The crop uses a rectangle with a free
     * aspect ratio and custom title, button text and icon.
     */
    public void startCropActivity(Uri uri) {
        CropImage.activity(uri)
                    .setActivityTitle(getString(R.string.crop_activity_title))
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setFixAspectRatio(false)
                    .setCropMenuCropButtonTitle(getString(R.string.crop_name))
                    .setCropMenuCropButtonIcon(R.drawable.crop_icon)
                    .start(ProgressGalleryActivity.this);
    }

    /**
     * Builds the timestamp in the pattern yyyy_MM_dd_HH_mm_ss. The formatter is pinned to
     * GMT+3:30, so the text does not depend on the device time zone.
     */
    public String getCurrentDateTimeString() {
        TimeZone timeZone = TimeZone.getTimeZone("GMT+3:30");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        dateFormat.setTimeZone(timeZone);

        Date date = new Date();
        String dateString = dateFormat.format(date);
        return dateString;

    }

    /**
     * Precondition: currentIndex must be a valid index, and every caller checks for a selection
     * first. The stored yyyy-MM-dd date becomes day, short month and year separated by spaces; a
     * date that does not parse falls back to day 1, month index 0 and year 1990.
     */
    public String formatDateLabel() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        int day = 1;
        int year = 1990;
        String month = "";
        int monthNum = 0;

        try {
            Date date = inputFormat.parse(progressImages.get(currentIndex).getProgressDate());
            calendar.setTime(date);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            monthNum = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);

        } catch (ParseException e) {
            // keep the default date
        }

        // Calendar.MONTH is zero-based, so index 0 maps to "Jan" and index 11 to "Dec".
        if (monthNum == 0) {
            month = "Jan";
        } else if (monthNum == 1) {
            month = "Feb";
        } else if (monthNum == 2) {
            month = "Mar";
        } else if (monthNum == 3) {
            month = "Apr";
        } else if (monthNum == 4) {
            month = "May";
        } else if (monthNum == 5) {
            month = "Jun";
        } else if (monthNum == 6) {
            month = "Jul";
        } else if (monthNum == 7) {
            month = "Aug";
        } else if (monthNum == 8) {
            month = "Sep";
        } else if (monthNum == 9) {
            month = "Oct";
        } else if (monthNum == 10) {
            month = "Nov";
        } else if (monthNum == 11) {
            month = "Dec";
        }

        return day + " " + month + " " + year;
    }

    /**
     * Opens this app's page in the system settings, where the denied permissions can be granted.
     */
    public void openPermissionSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * The local file is "progress_" + stored date + ".jpg" in the directory given by
     * AppConstants.userId. If it already exists, no network request is made and the dialog or
     * share step follows at once.
     */
    public void downloadImage(int actionId) {
        if (downloadTask != null) {
            downloadTask = null;
        }

        imageFileName = "progress_" + progressImages.get(currentIndex).getProgressDate() + ".jpg";
        File savedFile = new File(AppConstants.userId, imageFileName);
        sharePath = AppConstants.userId + "/" + imageFileName;

        if (savedFile.exists()) {
            loadingDialog.dismiss();
            if (actionId == 2) {
                showDownloadedDialog();
            } else if (actionId == 3) {
                shareImage();
            }

            return;
        }

        // The downloader writes the response from imageUrl into that same directory and file name,
        // so a later save or share finds it already present.
        downloadTask = PRDownloader.download(imageUrl, AppConstants.userId, imageFileName).build();

        downloadId = downloadTask.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {

            }
        }).setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {

            }
        }).setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }).setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {

            }
        }).start(new OnDownloadListener() {
            @Override
            public void onError(com.downloader.Error downloadError) {
                loadingDialog.dismiss();
                showNetworkErrorDialog(actionId);
            }

            @Override
            public void onDownloadComplete() {
                // A result of 10 bytes or fewer counts as a failure. The network error dialog then
                // gets the same action id, so its Try button repeats the save or share.
                if (ProgressGalleryActivity.this.downloadTask.getDownloadedBytes() > 10) {
                    loadingDialog.dismiss();
                    if (actionId == 2) {
                        showDownloadedDialog();
                    } else if (actionId == 3) {
                        shareImage();
                    }
                }
                else {
                    loadingDialog.dismiss();
                    showNetworkErrorDialog(actionId);
                }
            }
        });
    }

    /**
     * Only works with external storage mounted. The directory path is AppConstants.authToken,
     * created if missing; when it cannot be created, a toast is shown and null is returned.
     */
    private File ensurePhotoDir() {
        photoDir = null;

        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            photoDir = new File(AppConstants.authToken);
            if (!photoDir.exists()) {
                if (!photoDir.mkdirs()) {
                    Toast.makeText(
                            this,
                            "Failed to create directory "
                                    + photoDir.getAbsolutePath(),
                            Toast.LENGTH_SHORT).show();
                    photoDir = null;
                }
            }
        }
        return photoDir;
    }

    /**
     * A null URI from the chooser becomes a toast; any other URI goes to cropping.
     */
    private void onImageSelected(Uri uri) {
        if (uri != null) {
            cropSourceUri = null;
            startCropActivity(uri);
        } else {
            Toast.makeText(this, getString(R.string.image_open_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the premium banner to non-premium users once any image is loaded. Nothing here hides
     * it again.
     */
    public void updateVipLayout() {
        if (!progressImages.isEmpty() && !isPremium) {
            vipLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Online means an active network exists and reports itself as connected.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // Network is available and connected
            return true;
        } else {
            // No network connection available
            return false;
        }
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203 is the crop activity request code
        if (requestCode == 203) {

            // Any result code other than RESULT_OK, such as a cancelled crop, does nothing.
            if (resultCode == Activity.RESULT_OK) {
                final CropImage.ActivityResult result = CropImage.getActivityResult(data);
                cropSourceUri = result.getUri();
                try {
                    if (cropSourceUri != null) {
                        originalFile = null;
                        compressedFile = null;
                        pendingTitle = "";
                        pendingPath = "";
                        pendingDate = getCurrentDateTimeString();

                        // The cropped image is read back from its URI into a File, so its length
                        // can be measured and it can be compressed.
                        originalFile = FileUtils.fromUri(this, cropSourceUri);
                        chooseCompressionQuality();

                        pendingPath = "";

                        // The limit is 200 * 1024 = 204800 bytes; a file below it is used as it
                        // is.
                        if (fileSize >= 200 * 1024) {
                            int repeat = 0;
                            boolean compressedEnough = false;
                            compressedFile = originalFile;

                            // Example: a 900 KB crop is compressed at 95, then 92, 89 and so on,
                            // each time from originalFile and scaled to fit 640x640, until a
                            // result is at most 200 KB. At most 21 passes run (repeat 0 to 20),
                            // and the last uses quality 35.
                            do {
                                if (fileSize <= 200 * 1024) {
                                    compressedEnough = true;
                                    break;
                                }

                                jpegQuality = repeat > 0 ? (jpegQuality - 3) : jpegQuality;
                                compressImage();
                                repeat++;
                                fileSize = compressedFile.length();

                            } while (repeat <= 20);

                            // only when no attempt got small enough
                            if (!compressedEnough && compressedFile.length() > originalFile.length()) {
                                compressedFile = originalFile;
                            }
                        } else {
                            compressedFile = originalFile;
                        }

                    }
                    // Handed over through the static fields because ProgressGalleryItemActivity is
                    // started without extras.
                    pendingImageFile = compressedFile;
                    pendingImageDate = pendingDate;
                    Intent galleryIntent = new Intent(ProgressGalleryActivity.this, ProgressGalleryItemActivity.class);
                    startActivity(galleryIntent);
                } catch (IOException e) {
                    Toast.makeText(this, getString(R.string.image_read_failed), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On IOException compressedFile keeps its previous value, so the caller's length check reads
     * the last output that was written, or the original file before any was written.
     */
    public void compressImage() {
        try {
            // Output is a JPEG scaled to fit 640x640 at the current jpegQuality, written to the
            // directory named by AppConstants.authToken.
            compressedFile = new Compressor(this)
                    .setMaxWidth(640)
                    .setMaxHeight(640)
                    .setQuality(jpegQuality)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(AppConstants.authToken).compressToFile(originalFile);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the id and date of the selected image to the server. State "1" removes it locally, "0"
     * shows a send error, and "-1" logs out.
     */
    public void deleteProgressImage() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr12").debug("["+response+"]");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String stateData = jsonObject.getString("state");

                    loadingDialog.dismiss();


                    if (stateData.equals("-1")) {

                        AuthHelper.logout(ProgressGalleryActivity.this);
                    }
                    else if (stateData.equals("0")) {

                        Toast.makeText(ProgressGalleryActivity.this, getString(R.string.error_send_data),
                                Toast.LENGTH_SHORT).show();
                    }
                    else if (stateData.equals("1")) {
                        progressImages.remove(currentIndex);

                        if (progressImages.isEmpty()) {
                            noImageLayout.setVisibility(View.VISIBLE);
                        } else {
                            noImageLayout.setVisibility(View.GONE);
                        }

                        // The adapter is rebuilt around the shortened list instead of notifying a
                        // removal. The listener from resetGallery is attached again so paging
                        // still works.
                        galleryAdapter = new ProgressAdapter(progressImages,
                                ProgressGalleryActivity.this,
                                galleryRecycler);
                        galleryRecycler.setAdapter(galleryAdapter);
                        galleryAdapter.setLoadMoreListener(pageLoadListener);

                        // The selection moves back by one. Deleting index 0 leaves nothing
                        // selected (-1), and deleting index 3 shows index 2.
                        currentIndex--;
                        showImageAt(currentIndex);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    showNetworkErrorDialog(1);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorMessages.getErrorCode(error, ProgressGalleryActivity.this);
                loadingDialog.dismiss();
                showNetworkErrorDialog(1);
            }
        };

        // method 1 is POST
        Request<String> stringrequest = new StringRequest(1,AppConstants.userUrl,listener,errorListener){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName","delete_progress_item");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("progressId", progressImages.get(currentIndex).getProgressId()+"");
                // The id and date are read when Volley builds the body, from the item selected at
                // send time.
                params.put("progressDate", progressImages.get(currentIndex).getProgressDate());

                return params;
            }


        };
        stringrequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringrequest);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pending Volley requests are cancelled only when the screen is finishing, so their
        // callbacks do not reach this finished screen. A plain pause leaves them running.
        if(isFinishing()) {
            AppController.getInstance().cancelPendingRequests();
        }
    }

    @Override
    protected void onResume() {

        // Both flags are set outside this class while another screen is on top. Reload happens
        // first, then the edited note is written onto the selected item.
        if (needsReload) {
            resetGallery();
            needsReload = false;
        }

        if (noteChanged) {
            progressImages.get(currentIndex).setNote(pendingNote);
            noteChanged = false;
        }

        updateVipLayout();
        super.onResume();
    }

    /**
     * Sets the selection and updates both arrows, the menu opacity, the date label and the large
     * image to match. With an empty list, everything is cleared and hidden.
     */
    public void showImageAt(int index) {
        currentIndex = index ;
        if (!progressImages.isEmpty()) {

            if (currentIndex == progressImages.size() - 1) {
                forwardImg.setVisibility(View.INVISIBLE);
            } else {
                forwardImg.setVisibility(View.VISIBLE);
            }

            if (currentIndex == -1) {
                backwardImg.setVisibility(View.INVISIBLE);
                menuLayout.setAlpha(0.4f);
            } else {
                backwardImg.setVisibility(View.VISIBLE);
                menuLayout.setAlpha(1);
            }

            if (currentIndex > -1) {
                imageUrl = AppConstants.progressImageUrl + authToken + "&imageName=" + progressImages.get(currentIndex).getProgressImage();
                imageLoadingLayout.setVisibility(View.VISIBLE);
                dateTxt.setText(formatDateLabel());
                dateTxt.setVisibility(View.VISIBLE);

                // DiskCacheStrategy.RESULT stores only the resized result. The arrow handlers use
                // ALL, which also keeps the original download.
                Glide.with(this)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(false)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e,
                                             String model,
                                             Target<GlideDrawable> target,
                                             boolean first) {
                                return false; // Glide will also display its built-in error drawable if you return false.
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource,
                                           String model,
                                           Target<GlideDrawable> target,
                                           boolean fromMemory,
                                           boolean first) {
                                imageLoadingLayout.setVisibility(View.GONE);
                                return false; // Glide will display the provided resource if you return false.
                            }
                        })
                        .into(currentImg);

            } else {
                dateTxt.setVisibility(View.GONE);
                currentImg.setImageResource(0);
            }

        } else {
            dateTxt.setVisibility(View.GONE);
            currentImg.setImageResource(0);
            forwardImg.setVisibility(View.INVISIBLE);
            backwardImg.setVisibility(View.INVISIBLE);
            menuLayout.setAlpha(0.4f);
        }
    }

    /**
     * Reads the file saved by downloadImage and writes it back through saveBitmapAsUri to get a
     * FileProvider URI. That URI is shared with the item's date as text.
     */
    public void shareImage() {
        Bitmap bmp = BitmapFactory.decodeFile(sharePath);
        Intent s = new Intent(Intent.ACTION_SEND);
        s.setType("image/jpeg");

        String shareText = progressImages.get(currentIndex).getProgressDate() + "\n" + "www.progress-app.example";
        Uri imageUri = saveBitmapAsUri(bmp, getApplicationContext());
        s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        s.putExtra(Intent.EXTRA_STREAM, imageUri);
        s.putExtra(Intent.EXTRA_SUBJECT, "new app");
        s.putExtra(Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(s, getString(R.string.share_progress_image)));
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into the file named imageFileName in
     * AppConstants.userId, replacing the downloaded copy. Returns its FileProvider URI, or null if
     * writing fails.
     */
    public Uri saveBitmapAsUri(Bitmap bitmap, Context context) {
        // Overwrite the downloaded image file with the bitmap
        File cacheDir = new File(AppConstants.userId, imageFileName);
        try {
            // Create a FileOutputStream to write the bitmap to the file
            java.io.FileOutputStream outputStream = new FileOutputStream(cacheDir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();

            // Get the content URI for the saved image
            Context context1 = context.getApplicationContext();
            Objects.requireNonNull(context1);
            return FileProvider.getUriForFile(context1, "com.syrarex.lifestyle.provider", cacheDir);
        } catch (IOException e) {
        }
        return null;
    }
}
