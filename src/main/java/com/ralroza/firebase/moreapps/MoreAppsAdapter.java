/*
 * Shows a random pick of at most six apps from a given list in a RecyclerView. The constructor
 * copies the list into moreAppsAll, and trimMoreApps shuffles that pool and copies its first six
 * entries into moreApps. moreApps drives getItemCount and binding. shuffle() clears moreApps and
 * repeats the pick, and row clicks go to the listener.
 */
package com.ralroza.firebase.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralroza.firebase.R;
import com.ralroza.firebase.model.MoreApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {
    private final Context context;
    private final OnItemClickListener onItemClickListener;
    /**
     * moreAppsAll is the full pool and is reordered on every pick. moreApps holds only the rows on
     * screen.
     */
    private final List<MoreApp> moreAppsAll = new ArrayList<>();
    private final List<MoreApp> moreApps = new ArrayList<>();
    private final Random random = new Random();

    public MoreAppsAdapter(Context context, @NonNull List<MoreApp> moreApps, OnItemClickListener listener) {
        this.context = context;
        this.onItemClickListener = listener;
        moreAppsAll.addAll(moreApps);
        trimMoreApps();
    }

    /**
     * addAll appends, so moreApps must be empty before this runs; shuffle() clears it first. With
     * 10 apps, 6 are shown; with 4 apps, all 4 are shown.
     */
    private void trimMoreApps() {
        Collections.shuffle(moreAppsAll);
        moreApps.addAll(moreAppsAll.size() <= 6 ? moreAppsAll : moreAppsAll.subList(0, 6));
    }

    public void shuffle() {
        moreApps.clear();
        trimMoreApps();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MoreAppsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MoreAppsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MoreAppsViewHolder holder, int position) {
        MoreApp app = moreApps.get(position);
        holder.name.setText(app.getAppName());
        // nextInt(3) gives 0 to 2, so the placeholder is ma_gift_1, 2 or 3, chosen again on every
        // bind.
        int resId = context.getResources().getIdentifier("ma_gift_" + (random.nextInt(3) + 1), "drawable", context.getPackageName());
        Glide.with(context)
                .load(app.getIconUrl())
                .centerCrop()
                .error(resId)
                .placeholder(resId)
                .into(holder.icon);
        // With a null listener, a click does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(app);
            }
        });
    }

    @Override
    public int getItemCount() {
        return moreApps.size();
    }

    /**
     * This returns the live full pool, not the six rows on screen, in the order of the last
     * shuffle.
     */
    public List<MoreApp> getMoreApps() {
        return moreAppsAll;
    }

    public boolean isEmpty() {
        return moreAppsAll.isEmpty();
    }

    static class MoreAppsViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        MoreAppsViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ma_app_icon);
            name = itemView.findViewById(R.id.ma_app_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MoreApp moreApp);
    }
}
