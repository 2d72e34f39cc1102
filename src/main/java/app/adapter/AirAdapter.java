/*
 * Shows a scrolling list of AirPlay entries, each with a name, description, drawable and play
 * button, plus spinner rows for null entries, and asks for more data when the user scrolls near
 * the end. Tapping a card or its button first checks camera permission; without it a custom dialog
 * asks the user to grant it, and with it the entry's id picks a Game activity, or AccountActivity
 * for non-VIP users. The scroll listener and the host share the loading flag: the listener sets it
 * when it fires onLoadMore, and the host must call resetLoading before it can fire again.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.UserSession;
import app.session.PermissionUtils;

import com.syrarex.lifestyle.Model.AirPlay;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.Game1Activity;
import com.syrarex.lifestyle.activity.Game2Activity;
import com.syrarex.lifestyle.activity.Game3Activity;
import com.syrarex.lifestyle.activity.Game4Activity;
import com.syrarex.lifestyle.activity.Game5Activity;
import com.syrarex.lifestyle.activity.Game6Activity;
import com.syrarex.lifestyle.activity.Game7Activity;
import com.syrarex.lifestyle.activity.Game8Activity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.List;

import listener.LoadMoreListener;

/**
 * Raw adapter because it serves two holder types, AirViewHolder for real entries and
 * ProgressViewHolder for null entries; onBindViewHolder tells them apart with instanceof.
 */
public class AirAdapter extends RecyclerView.Adapter {

    private List<AirPlay> items;
    /**
     * Shared between binding and the click listeners; each listener reassigns it from items at tap
     * time, so it never carries a stale value from the last bind into a tap.
     */
    private AirPlay currentAir;
    private Activity activity;
    /**
     * VIP status is read from this session on every bind and every tap, so a status change shows
     * up the next time a row is bound or tapped.
     */
    private UserSession session = new UserSession();

    /**
     * getItemViewType returns these values and onCreateViewHolder checks them, so the two must
     * agree: 1 inflates an entry row and 0 a spinner row.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;

    /**
     * Guards onLoadMore so it fires once per batch; it stays true until the host calls
     * resetLoading.
     */
    private boolean loading;
    /**
     * How many rows from the end the last visible row may be before loading starts; with 1,
     * loading begins only once the last row is on screen.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;

    private LoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;

    private Typeface boldFont, lightFont, mediumFont;

    /**
     * Rebuilt on each showPermissionDialog call, so these fields always refer to the most recent
     * dialog.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private TextView alertTitleView, alertDescView, grantButton, cancelButton;
    private LinearLayout alertBackLayout;
    private ImageView storageImage;

    public AirAdapter(List<AirPlay> items, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;

        this.recyclerView = recyclerView;

        // The scroll listener is only added when the RecyclerView already has a
        // WrapContentLinearLayoutManager; with any other manager, or none yet, onLoadMore is never
        // called.
        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Example: with 10 rows and threshold 1, last visible position 9 gives 10 <=
                    // 10 and fires, while position 8 gives 10 <= 9 and does not.
                    if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so later scrolls stay silent
                        // until resetLoading is called.
                        loading = true;
                    }
                }
            });
        }

        // Custom font for this app
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);
    }

    /**
     * Inflates the permission layout into a new cancelable dialog, fills in the camera-permission
     * title and description, and wires the two buttons. The tap that opened the dialog does not go
     * on to launch anything; a later tap checks permission again.
     */
    public void showPermissionDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.alert_permission_grant_layout, null);
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        dialog = dialogBuilder.create();
        dialog.show();
        // Must run after show(), once the dialog window exists, so the window's default background
        // does not draw behind the custom layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertTitleView = (TextView)dialogView.findViewById(R.id.alert_title);
        alertDescView = (TextView)dialogView.findViewById(R.id.alert_desc);
        grantButton = (TextView)dialogView.findViewById(R.id.grant_btn);
        cancelButton = (TextView)dialogView.findViewById(R.id.cancel_btn);
        alertBackLayout = (LinearLayout)dialogView.findViewById(R.id.alert_back);
        storageImage = (ImageView)dialogView.findViewById(R.id.storage_img);

        // Image
        storageImage.setVisibility(View.VISIBLE);

        // Uses the fonts the constructor loaded, so the constructor must have finished before this
        // dialog can be shown.
        alertTitleView.setTypeface(boldFont);
        alertDescView.setTypeface(mediumFont);

        alertTitleView.setText(activity.getString(R.string.grant_permission_camera));
        alertDescView.setText(activity.getString(R.string.permission_air_desc));

        alertBackLayout.setBackgroundColor(activity.getResources().getColor(R.color.purple_700));

        // Closes the dialog before starting the system permission request, so the two do not
        // overlap on screen.
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                requestPermission();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close permission dialog
                dialog.dismiss();
            }
        });
    }

    public void requestPermission() {
        // Request for camera permission
        PermissionUtils.requestCameraPermissions(activity);
    }

    /**
     * The host calls this once a load-more batch has been handled; until then the scroll listener
     * will not call onLoadMore again.
     */
    public void resetLoading() {
        loading = false;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null list entry marks a loading row and gets a spinner; any other entry gets a full
        // AirViewHolder row.
        return items.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AirViewHolder) {
            currentAir = items.get(position);

            AirViewHolder airHolder = (AirViewHolder)holder;
            airHolder.airNameView.setText(currentAir.getAirName());
            airHolder.airDescView.setText(currentAir.getAirDesc());

            // The first row always shows play_now; later rows show play_now only for VIP users and
            // vip_only for everyone else. This label depends on position, while the tap handling
            // below depends on the entry's id.
            if (position == 0) {
                airHolder.playButton.setText(activity.getString(R.string.play_now));
            } else {
                if (session.isVip()) {
                    airHolder.playButton.setText(activity.getString(R.string.play_now));
                } else {
                    airHolder.playButton.setText(activity.getString(R.string.vip_only));
                }
            }

            // Looks up a drawable by name, for example id 3 gives "air_3". If none exists,
            // getIdentifier returns 0, getDrawable throws, the catch leaves drawable null, and the
            // image is cleared so a recycled row keeps no old picture.
            String resourceName = "air_" + currentAir.getAirId();
            int drawableResourceId = activity.getResources().getIdentifier(resourceName, "drawable", activity.getPackageName());
            Drawable drawable = null;
            try { drawable = activity.getResources().getDrawable(drawableResourceId); } catch (Exception e) { }
            if (drawable != null) {
                airHolder.airImage.setImageDrawable(drawable);
            } else {
                airHolder.airImage.setImageResource(0);
            }

            airHolder.airCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one captured at bind time, so the entry is read again from
                    // items when the tap happens.
                    currentAir = items.get(position);

                    // Camera permission is required before any launch, VIP checks included;
                    // without it only the dialog appears.
                    if (!PermissionUtils.hasCameraPermission(activity)) {
                        // Show alert dialog to ask for permission
                        showPermissionDialog();
                    } else {
                        // Id 2 opens Game2Activity for every user. Every other id sends non-VIP
                        // users to AccountActivity.
                        if (currentAir.getAirId() == 2) {
                            Intent i = new Intent(activity, Game2Activity.class);
                            activity.startActivity(i);
                        } else {
                            if (!session.isVip()) {
                                Intent i = new Intent(activity, AccountActivity.class);
                                activity.startActivity(i);
                            } else {
                                // A VIP tap on an id not listed here (not 1, 3 to 8) does
                                // nothing.
                                if (currentAir.getAirId() == 1) {
                                    Intent i = new Intent(activity, Game1Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 3) {
                                    Intent i = new Intent(activity, Game3Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 4) {
                                    Intent i = new Intent(activity, Game4Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 5) {
                                    Intent i = new Intent(activity, Game5Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 6) {
                                    Intent i = new Intent(activity, Game6Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 7) {
                                    Intent i = new Intent(activity, Game7Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 8) {
                                    Intent i = new Intent(activity, Game8Activity.class);
                                    activity.startActivity(i);
                                }
                            }
                        }
                    }
                }
            });

            // The play button follows the same permission, id and VIP routing as a tap on the
            // card.
            airHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentAir = items.get(position);

                    if (!PermissionUtils.hasCameraPermission(activity)) {
                        // Show alert dialog to ask for permission
                        showPermissionDialog();
                    } else {
                        if (currentAir.getAirId() == 2) {
                            Intent i = new Intent(activity, Game2Activity.class);
                            activity.startActivity(i);
                        } else {
                            if (!session.isVip()) {
                                Intent i = new Intent(activity, AccountActivity.class);
                                activity.startActivity(i);
                            } else {
                                if (currentAir.getAirId() == 1) {
                                    Intent i = new Intent(activity, Game1Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 3) {
                                    Intent i = new Intent(activity, Game3Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 4) {
                                    Intent i = new Intent(activity, Game4Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 5) {
                                    Intent i = new Intent(activity, Game5Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 6) {
                                    Intent i = new Intent(activity, Game6Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 7) {
                                    Intent i = new Intent(activity, Game7Activity.class);
                                    activity.startActivity(i);
                                } else if (currentAir.getAirId() == 8) {
                                    Intent i = new Intent(activity, Game8Activity.class);
                                    activity.startActivity(i);
                                }
                            }
                        }
                    }
                }
            });

        } else {
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        // viewTypeItem inflates air_item_layout with the activity's inflater; any other type
        // inflates the spinner row.
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(activity).inflate(R.layout.air_item_layout, viewGroup, false);
            vh = new AirViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    public class AirViewHolder extends RecyclerView.ViewHolder {
        private ImageView airImage;
        private TextView airNameView, airDescView;
        private Button playButton;
        private CardView airCard;

        public AirViewHolder(@NonNull View itemView) {
            super(itemView);

            airImage = (ImageView)itemView.findViewById(R.id.air_img);
            airNameView = (TextView)itemView.findViewById(R.id.air_name);
            airDescView = (TextView)itemView.findViewById(R.id.air_desc);
            playButton = (Button)itemView.findViewById(R.id.play_btn);
            airCard = (CardView)itemView.findViewById(R.id.air_layout);

            // The holder loads the three fonts itself for its own views instead of using the
            // adapter's fields.
            Typeface boldFont = ResourcesCompat.getFont(activity, R.font.bold);
            Typeface lightFont = ResourcesCompat.getFont(activity, R.font.light);
            Typeface mediumFont = ResourcesCompat.getFont(activity, R.font.medium);

            airNameView.setTypeface(boldFont);
            airDescView.setTypeface(lightFont);
            playButton.setTypeface(mediumFont);
        }
    }

    /**
     * Static because it needs nothing from the adapter; it only holds the spinner that bind sets
     * to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
