/*
 * Shows the launcher's apps in a RecyclerView, each row with its icon, its name and a color
 * marking whether the app is authorized. Binding loads the icon through Picasso with AppIconLoader
 * and asks AppLockManager whether the package is authorized under the lock rows held at that
 * moment. Taps and long taps on a row go to the ItemActionListener with the row view, the position
 * and the item. The items and lock rows are replaced by setters that do not refresh the list, so
 * the owner has to trigger the refresh.
 */
package com.galverel.kidlauncher.model.viewadapter;

import android.content.Context;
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
import com.galverel.kidlauncher.model.AppLimit;
import com.galverel.kidlauncher.model.BaseItem;
import com.galverel.kidlauncher.model.applock.AppLockManager;
import com.galverel.klauncher.R;

import java.util.ArrayList;

/**
 * This class is responsible of adapting the view of apps in application
 */

public class MainActivityAppRecyclerViewAdapter extends RecyclerView.Adapter<MainActivityAppRecyclerViewAdapter.AppViewHolder> {

    /**
     * Optional. Row clicks only log an error while it is null.
     */
    private ItemActionListener listener;
    private final String tag = this.getClass().getSimpleName();

    /**
     * The rows shown. Bind and both click handlers index into this list by adapter position.
     */
    private ArrayList<BaseItem> items;
    /**
     * Starts empty so binding works before setAppLockRows is called. Until then, each row is
     * checked against an empty rule list.
     */
    private ArrayList<AppLimit> appLockRows;

    /**
     * Built once with the icon handler registered, because the URIs from AppIconLoader.getIconUri
     * need it.
     */
    private Picasso imageLoader;

    private Context context;

    /**
     * Defines an interface that allows to inject items actions to the RecyclerView adapter by Activity
     */
    public interface ItemActionListener {
        public void onItemClick(View view, int position, BaseItem item);

        public void onItemLongClick(View view, int position, BaseItem item);
    }

    /**
     * create a new RecyclerView RecyclerViewAdapter
     *
     * @param items the list of all launcher data items
     */
    public MainActivityAppRecyclerViewAdapter(Context context, ArrayList<BaseItem> items) {
        this.items = items;
        this.appLockRows = new ArrayList<>();
        this.context = context;
        // configure the icon loader
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.addRequestHandler(new AppIconLoader(context));
        imageLoader = builder.build();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_main_recyclerview_app, parent, false);
            return new AppViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {

        imageLoader.load(AppIconLoader.getIconUri(items.get(position).getPackageName())).into(holder.appIconImageView);
        holder.appNameTextView.setText(items.get(position).getName());
        // The state color comes from the lock rows held at bind time, so new rows change a row's
        // color only after it is rebound.
        if (AppLockManager.isAppAuthorized(items.get(position).getPackageName(), appLockRows)) {// the app is authorized
            holder.appStateImageView.setBackgroundColor(context.getResources().getColor(R.color.color_authorized_app));
        } else { // the app is not authorized
            holder.appStateImageView.setBackgroundColor(context.getResources().getColor(R.color.color_not_authorized_app));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so the default view type is kept.
        return super.getItemViewType(position);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }


    /**
     * Allows clicks events to be caught
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_activity_main_recyclerview_app_icon_imageview)
        ImageView appIconImageView;

        @BindView(R.id.item_activity_main_recyclerview_app_name_textview)
        TextView appNameTextView;

        @BindView(R.id.item_activity_main_recyclerview_app_state_imageview)
        ImageView appStateImageView;

        /**
         * The listeners are set once per holder and read the position at click time, so they stay
         * correct when the holder is reused for another item.
         */
        public AppViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while the data changes has no position yet and is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (listener != null) {
                        listener.onItemClick(itemView, getAdapterPosition(), items.get(getAdapterPosition()));
                    } else {
                        Log.e(tag, "onClick: click listener null!!!!!!");
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                        // Returns true even when the press is dropped, so the long press is
                        // consumed and no click follows it.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return true;
                        }
                        if (listener != null) {
                            listener.onItemLongClick(itemView, getAdapterPosition(), items.get(getAdapterPosition()));
                        } else {
                            Log.e(tag, "onClick: click listener null!!!!!!");
                        }
                    return true;
                }
            });
        }
    }


    /**
     * Does not rebind rows. State colors change only after the owner refreshes the list.
     */
    public void setAppLockRows(ArrayList<AppLimit> appLockRows) {
        Log.d(tag, "setAppLockRows: ");
        this.appLockRows = appLockRows;
    }

    /**
     * This method allows to configure the item list without having to declare a new adapter
     * @param items the new list of items
     */
    public void setItems(ArrayList<BaseItem> items) {
        // Replaces the list read by binding and by the click handlers. The owner must notify
        // RecyclerView of the change.
        this.items = items;
    }
}
