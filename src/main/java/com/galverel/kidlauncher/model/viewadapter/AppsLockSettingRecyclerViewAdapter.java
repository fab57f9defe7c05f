/*
 * Shows one card per app schedule in the apps lock settings list and lets the user edit, for each
 * weekday, the range stored in that schedule. onBindViewHolder fills a card from the WeekSchedule
 * at its position: the name is colored by authorization state, the icon is loaded through Picasso
 * with AppIconLoader, the seven range bars are set from the stored day ranges, and the seek bar
 * panel is shown or hidden from the schedule's extended flag. User edits flow back in place: a bar
 * change writes the new start and end into the same schedule and then calls the DayRangeListener.
 * The copy icon, and in copy-paste mode a card tap, go to the ConfigCopyListener. The list,
 * listeners and mode are shared state set by the owner, and none of the setters refreshes the
 * list.
 */
package com.galverel.kidlauncher.model.viewadapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.galverel.kidlauncher.model.WeekSchedule;
import com.galverel.kidlauncher.view.activity.AppsLockSettingsActivityView;
import com.galverel.klauncher.R;

import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * This class is responsible of adapting the view of apps in application for apps lock settings item (item_activity_apps_lock_settings_app.xml)
 */

public class AppsLockSettingRecyclerViewAdapter extends RecyclerView.Adapter<AppsLockSettingRecyclerViewAdapter.AppsLockSettingAdapterViewHolder> {

    private final String tag = this.getClass().getSimpleName();

    private Context context;

    /**
     * The schedules shown, one card per element. The adapter edits these objects in place, so the
     * list held by the owner sees every range change and extended toggle.
     */
    private ArrayList<WeekSchedule> appSettings;

    /**
     * Both listeners are optional. A missing range listener is only logged at bind time, and a
     * missing copy listener only when its click happens.
     */
    private DayRangeListener rangeChangeListener;
    private ConfigCopyListener copyListener;

    /**
     * COPY_PASTE_CONFIG switches each card to paste behavior on its next bind; any other value
     * leaves the normal editing card.
     */
    private AppsLockSettingsActivityView.ViewMode configMode;

    /**
     * Built once per adapter so the custom icon handler is registered on the Picasso instance that
     * loads every card icon.
     */
    private Picasso imageLoader;

    public AppsLockSettingRecyclerViewAdapter(Context context, ArrayList<WeekSchedule> appSettings, AppsLockSettingsActivityView.ViewMode viewMode) {
        Log.d(tag, "AppsLockSettingRecyclerViewAdapter: ");
        this.appSettings = appSettings;
        this.context = context;
        this.configMode =viewMode;
        // configure the icon loader
        Picasso.Builder builder = new Picasso.Builder(context);
        // AppIconLoader serves the URIs built by its getIconUri, which is what onBindViewHolder
        // passes to load.
        builder.addRequestHandler(new AppIconLoader(context));
        imageLoader = builder.build();
    }

    @Override
    public AppsLockSettingAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(tag, "onCreateViewHolder: ");

        // The cast holds only while the item layout's root is a CardView. The holder needs the
        // card to change its color and click behavior.
        CardView view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_apps_lock_settings_app, parent, false);

        return new AppsLockSettingAdapterViewHolder(view);
    }

    /**
     * Holders are reused, so each bind first puts the card back in its normal state (copy icon
     * shown, card click removed, bars enabled, light background) and only then applies the paste
     * mode changes. Without this order, a card reused after a paste mode bind would keep that
     * state in normal mode.
     */
    @Override
    public void onBindViewHolder(final AppsLockSettingAdapterViewHolder holder, final int position) {

        /**
         * Populate view data with given item
         */

        // set name
        holder.appNameTextView.setText(appSettings.get(position).getName());
        // set authorization state color
        if (appSettings.get(position).isAlwaysAuthorized())
            holder.appNameTextView.setTextColor(context.getResources().getColor(R.color.color_authorized_app));
        else if (appSettings.get(position).isAlwaysLocked())
            holder.appNameTextView.setTextColor(context.getResources().getColor(R.color.color_not_authorized_app));
        else // semi blocked
            holder.appNameTextView.setTextColor(context.getResources().getColor(R.color.color_semi_locked_app));
        // set icon
        imageLoader.load(AppIconLoader.getIconUri(appSettings.get(position).getPackageName())).into(holder.appIconImageView);

        /**
         * Configure extension mechanism
         */
        if (appSettings.get(position).isExtended())
            holder.seekbarslayout.setVisibility(View.VISIBLE);
        else
            holder.seekbarslayout.setVisibility(View.GONE);

        // show copy imageview by default, it is hidden in copy-paste mode
        holder.copyImageView.setVisibility(View.VISIBLE);

        // Removes a paste click left by an earlier bind of this holder. In normal mode, tapping
        // the card itself does nothing.
        holder.cardView.setOnClickListener(null);


        // Paste mode disables the bars, so they are turned back on for each bind.
        holder.mondaySeekBar.setEnabled(true);
        holder.tuesdaySeekBar.setEnabled(true);
        holder.wednesdaySeekBar.setEnabled(true);
        holder.thursdaySeekBar.setEnabled(true);
        holder.fridaySeekBar.setEnabled(true);
        holder.saturdaySeekBar.setEnabled(true);
        holder.sundaySeekBar.setEnabled(true);

        // Paste mode paints the card, so the plain card color is restored first.
        holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.cardview_light_background));


        /**
         * Set selected values for range seek bars
         */
        // The bar keeps min <= max, so a recycled card first drops the other app's range.
        holder.mondaySeekBar.resetSelectedValues();
        holder.mondaySeekBar.setSelectedMinValue(appSettings.get(position).getMonday().start);
        // Each bar shows its day's stored range. The listener below writes user changes back into
        // the same start and end fields.
        holder.mondaySeekBar.setSelectedMaxValue(appSettings.get(position).getMonday().end);
        // The same reset, then min, then max order is repeated for the other six days.
        holder.tuesdaySeekBar.resetSelectedValues();
        holder.tuesdaySeekBar.setSelectedMinValue(appSettings.get(position).getTuesday().start);
        holder.tuesdaySeekBar.setSelectedMaxValue(appSettings.get(position).getTuesday().end);
        holder.wednesdaySeekBar.resetSelectedValues();
        holder.wednesdaySeekBar.setSelectedMinValue(appSettings.get(position).getWednesday().start);
        holder.wednesdaySeekBar.setSelectedMaxValue(appSettings.get(position).getWednesday().end);
        holder.thursdaySeekBar.resetSelectedValues();
        holder.thursdaySeekBar.setSelectedMinValue(appSettings.get(position).getThursday().start);
        holder.thursdaySeekBar.setSelectedMaxValue(appSettings.get(position).getThursday().end);
        holder.fridaySeekBar.resetSelectedValues();
        holder.fridaySeekBar.setSelectedMinValue(appSettings.get(position).getFriday().start);
        holder.fridaySeekBar.setSelectedMaxValue(appSettings.get(position).getFriday().end);
        holder.saturdaySeekBar.resetSelectedValues();
        holder.saturdaySeekBar.setSelectedMinValue(appSettings.get(position).getSaturday().start);
        holder.saturdaySeekBar.setSelectedMaxValue(appSettings.get(position).getSaturday().end);
        holder.sundaySeekBar.resetSelectedValues();
        holder.sundaySeekBar.setSelectedMinValue(appSettings.get(position).getSunday().start);
        holder.sundaySeekBar.setSelectedMaxValue(appSettings.get(position).getSunday().end);


        // One listener serves all seven bars and tells them apart by view id, so a new bar also
        // needs a case in the switch below.
        if (rangeChangeListener != null) {

            RangeSeekBar.OnRangeSeekBarChangeListener seekBarListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
                    // Example: dragging the Tuesday bar to 8 and 18 sets Tuesday start to 8 and
                    // end to 18 in this position's schedule, then reports the schedule, the card,
                    // the bar and both values.
                    switch (bar.getId()) {

                        case R.id.item_activity_apps_lock_settings_monday_seekbar: {
                            appSettings.get(position).getMonday().start = ((Integer) minValue);
                            appSettings.get(position).getMonday().end = ((Integer) maxValue);
                            break;
                        }
                        case R.id.item_activity_apps_lock_settings_tuesday_seekbar: {
                            appSettings.get(position).getTuesday().start = ((Integer) minValue);
                            appSettings.get(position).getTuesday().end = ((Integer) maxValue);
                            break;
                        }
                        case R.id.item_activity_apps_lock_settings_wednesday_seekbar: {
                            appSettings.get(position).getWednesday().start = ((Integer) minValue);
                            appSettings.get(position).getWednesday().end = ((Integer) maxValue);
                            break;
                        }
                        case R.id.item_activity_apps_lock_settings_thursday_seekbar: {
                            appSettings.get(position).getThursday().start = ((Integer) minValue);
                            appSettings.get(position).getThursday().end = ((Integer) maxValue);
                            break;
                        }
                        case R.id.item_activity_apps_lock_settings_friday_seekbar: {
                            appSettings.get(position).getFriday().start = ((Integer) minValue);
                            appSettings.get(position).getFriday().end = ((Integer) maxValue);
                            break;
                        }
                        case R.id.item_activity_apps_lock_settings_saturday_seekbar: {
                            appSettings.get(position).getSaturday().start = ((Integer) minValue);
                            appSettings.get(position).getSaturday().end = ((Integer) maxValue);
                            break;
                        }
                        case R.id.item_activity_apps_lock_settings_sunday_seekbar: {
                            appSettings.get(position).getSunday().start = ((Integer) minValue);
                            appSettings.get(position).getSunday().end = ((Integer) maxValue);
                            break;
                        }
                        // A bar with any other id returns before the listener call, so only the
                        // seven day bars are reported.
                        default:
                            // do nothing
                            return;
                    }
                    // Called after the schedule is updated, so the listener already finds the new
                    // range in the schedule it receives.
                    rangeChangeListener.onDayRangeChanged(appSettings.get(position), holder.cardView, position, bar, minValue, maxValue);
                }
            };

            holder.mondaySeekBar.setOnRangeSeekBarChangeListener(seekBarListener);
            holder.tuesdaySeekBar.setOnRangeSeekBarChangeListener(seekBarListener);
            holder.wednesdaySeekBar.setOnRangeSeekBarChangeListener(seekBarListener);
            holder.thursdaySeekBar.setOnRangeSeekBarChangeListener(seekBarListener);
            holder.fridaySeekBar.setOnRangeSeekBarChangeListener(seekBarListener);
            holder.saturdaySeekBar.setOnRangeSeekBarChangeListener(seekBarListener);
            holder.sundaySeekBar.setOnRangeSeekBarChangeListener(seekBarListener);
        } else {
            // warn that there is no listener attached !!!!
            Log.e(tag, "AppsLockSettingAdapterViewHolder: no app range seek bar listener !!!!!!!!!");
        }



        // Tapping the expand icon or the app name flips the extended flag stored in the schedule
        // and rebinds this card, which shows or hides the seek bar panel. Keeping the flag in the
        // data lets a reused holder show the right state for its item.
        View.OnClickListener virtualBtnOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appSettings.get(position).isExtended() == true) {
                    appSettings.get(position).setExtended(false);
                } else {
                    appSettings.get(position).setExtended(true);
                }
                // notifyItemChanged makes RecyclerView run onBindViewHolder again for this
                // position, which applies the new flag.
                notifyItemChanged(position);
            }
        };
        holder.extendImageView.setOnClickListener(virtualBtnOnclickListener);
        holder.appNameTextView.setOnClickListener(virtualBtnOnclickListener);


        /**
         * Configure copy paste mechanism
         */

        holder.copyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy click is set again on every bind, which undoes the null set below when
                // the same holder was last bound in paste mode.
                if (copyListener != null) {
                    copyListener.onCopyConfig(appSettings.get(position), holder.cardView, position);
                } else {
                    Log.e(tag, "onClick: no app selected for config copy listener !!!!!!!!!!!");
                }
            }
        });

        // In paste mode a card tap reports that card as the paste target, and editing is blocked.
        // The copy icon loses its click and is hidden but keeps its space, and all bars are
        // disabled.
        if (configMode == AppsLockSettingsActivityView.ViewMode.COPY_PASTE_CONFIG) {
            // apply copy-paste state on views
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (copyListener != null) {
                        copyListener.onPasteConfig(appSettings.get(position), holder.cardView, position);
                    } else {
                        Log.e(tag, "onClick: no app selected for config copy listener !!!!!!!!!!!");
                    }
                }
            });

            holder.copyImageView.setOnClickListener(null);
            holder.copyImageView.setVisibility(View.INVISIBLE);

            holder.mondaySeekBar.setEnabled(false);
            holder.tuesdaySeekBar.setEnabled(false);
            holder.wednesdaySeekBar.setEnabled(false);
            holder.thursdaySeekBar.setEnabled(false);
            holder.fridaySeekBar.setEnabled(false);
            holder.saturdaySeekBar.setEnabled(false);
            holder.sundaySeekBar.setEnabled(false);

            // The background marks the schedule's copy role: one color for SELECTED_FOR_COPY and
            // another for SELECTED_FOR_PASTE. Any other copy mode keeps the light background set
            // earlier and is only logged.
            if (appSettings.get(position).getCopyMode() == WeekSchedule.CopyMode.SELECTED_FOR_COPY) {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.selected_app_config_to_paste_color));
            } else if (appSettings.get(position).getCopyMode() == WeekSchedule.CopyMode.SELECTED_FOR_PASTE) {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.copied_app_config_background_color));
            } else {
                Log.e(tag, "onBindViewHolder: erroe screen mode enable disable seekbar");
            }

        }
    }

    @Override
    public int getItemCount() {
        // Counts the list currently held, so after setAppSettings the count follows the new list.
        return appSettings.size();
    }

    /**
     * Receives the edited schedule, its card, its position and the bar with its new values, after
     * the schedule has already been updated.
     */
    public interface DayRangeListener {
        void onDayRangeChanged(WeekSchedule weekSchedule, View view, int pos, RangeSeekBar bar, Number minValue, Number maxValue);
    }

    /**
     * onCopyConfig comes from the copy icon in normal mode, and onPasteConfig from a card tap in
     * COPY_PASTE_CONFIG mode. Both receive the schedule of the tapped card, its CardView and its
     * position.
     */
    public interface ConfigCopyListener {
        void onCopyConfig(WeekSchedule weekSchedule, View view, int pos);

        void onPasteConfig(WeekSchedule weekSchedule, View view, int pos);
    }

    /**
     * Holds a card's views, found by id when the holder is built. It is an inner class, so each
     * holder belongs to one adapter instance.
     */
    public class AppsLockSettingAdapterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_activity_apps_lock_settings_icon_imageview)
        public ImageView appIconImageView;

        @BindView(R.id.item_activity_apps_lock_settings_name_textview)
        public TextView appNameTextView;

        @BindView(R.id.item_activity_apps_lock_settings_monday_seekbar)
        public RangeSeekBar mondaySeekBar;
        @BindView(R.id.item_activity_apps_lock_settings_tuesday_seekbar)
        public RangeSeekBar tuesdaySeekBar;
        @BindView(R.id.item_activity_apps_lock_settings_wednesday_seekbar)
        public RangeSeekBar wednesdaySeekBar;
        @BindView(R.id.item_activity_apps_lock_settings_thursday_seekbar)
        public RangeSeekBar thursdaySeekBar;
        @BindView(R.id.item_activity_apps_lock_settings_friday_seekbar)
        public RangeSeekBar fridaySeekBar;
        @BindView(R.id.item_activity_apps_lock_settings_saturday_seekbar)
        public RangeSeekBar saturdaySeekBar;
        @BindView(R.id.item_activity_apps_lock_settings_sunday_seekbar)
        public RangeSeekBar sundaySeekBar;

        @BindView(R.id.item_activity_apps_lock_seekbar_layout)
        public View seekbarslayout;

        @BindView(R.id.item_activity_apps_lock_extend_imageview)
        public ImageView extendImageView;

        @BindView(R.id.item_activity_apps_lock_settings_app_copy_imageview)
        public ImageView copyImageView;

        /**
         * Not bound by id: it is the card root itself, passed to the constructor.
         */
        public CardView cardView;

        public AppsLockSettingAdapterViewHolder(CardView cardView) {
            super(cardView);
            // Fills the annotated fields from the card's children. The root card is stored
            // separately on the next line.
            ButterKnife.bind(this, cardView);
            this.cardView = cardView;
        }
    }

    /**
     * Read at bind time, so a listener set later reaches only cards bound after that.
     */
    public void setRangeChangeListener(DayRangeListener rangeChangeListener) {
        this.rangeChangeListener = rangeChangeListener;
    }

    /**
     * This method allows to configure the app settings list without having to declare a new adapter
     *
     * @param appSettings the new list of apps settings
     */
    public void setAppSettings(ArrayList<WeekSchedule> appSettings) {
        // Does not notify RecyclerView. The owner must refresh the list for the new schedules to
        // show.
        this.appSettings = appSettings;
    }

    public void setCopyListener(ConfigCopyListener copyListener) {
        this.copyListener = copyListener;
    }

    /**
     * As with the other setters, the new mode shows only on cards bound after the change.
     */
    public void setConfigMode(AppsLockSettingsActivityView.ViewMode configMode) {
        this.configMode = configMode;
    }
}
