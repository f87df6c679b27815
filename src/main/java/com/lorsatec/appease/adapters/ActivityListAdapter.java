/*
 * Binds a list of AppActivities to activity_list_item rows. Each row shows the activity's name
 * beside one app icon shared by all rows, plus a marker that is visible only on the launch
 * activity. The adapter keeps a reference to the caller's list rather than a copy, so changes to
 * that list show only after the adapter is notified.
 */
package com.lorsatec.appease.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorsatec.appease.R;
import com.lorsatec.appease.models.AppActivities;

import java.util.List;

public class ActivityListAdapter extends RecyclerView.Adapter<ActivityListAdapter.ItemViewHolder> {

    private List<AppActivities> activityList;
    private Drawable drawableAppIcon;

    /**
     * The same drawable is set on every row and may be null.
     */
    public ActivityListAdapter(List<AppActivities> activityList, Drawable app_icon_drawable) {
        this.activityList = activityList;
        this.drawableAppIcon = app_icon_drawable;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_list_item, parent, false);
        return new ItemViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        AppActivities activities = activityList.get(position);
        holder.bindView(activities, drawableAppIcon);
    }

    @Override
    public int getItemCount() {
        return activityList.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView appIcon;
        TextView activityName;
        ConstraintLayout layoutActivityItem;
        View viewBackground;
        ImageView launchIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.activity_app_icon);
            activityName = itemView.findViewById(R.id.activity_name);
            launchIcon = itemView.findViewById(R.id.item_launch_activity_icon);
        }

        /**
         * Called from onBindViewHolder for each position; it overwrites every view it uses,
         * because holders are recycled across positions.
         */
        void bindView(AppActivities app, Drawable drawable) {
            activityName.setText(app.getActivityName());
            appIcon.setImageDrawable(drawable);
            // Both branches are needed because a recycled holder keeps the previous row's
            // visibility; GONE also frees the marker's space, which INVISIBLE would not.
            if (app.getIsLaunchActivity()) {
                launchIcon.setVisibility(View.VISIBLE);
            } else {
                launchIcon.setVisibility(View.GONE);
            }
        }
    }
}
