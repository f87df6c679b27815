/*
 * Binds AppPermissions to permission_list_item rows, each with the permission's name, one app icon
 * shared by every row, and a status label. The label's text and colour depend only on the granted
 * flag, so each row reads as either granted or only requested.
 */
package com.lorsatec.appease.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorsatec.appease.R;
import com.lorsatec.appease.models.AppPermissions;

import java.util.List;

public class PermissionListAdapter extends RecyclerView.Adapter<PermissionListAdapter.ItemViewHolder> {

    private List<AppPermissions> permissionsList;
    private Drawable drawableAppIcon;

    /**
     * The icon comes from the activity's lookup and may be null.
     */
    public PermissionListAdapter(List<AppPermissions> permissionsList, Drawable app_icon_drawable) {
        this.permissionsList = permissionsList;
        this.drawableAppIcon = app_icon_drawable;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.permission_list_item, parent, false);
        return new ItemViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        AppPermissions appPermissions = permissionsList.get(position);
        holder.bindView(appPermissions, drawableAppIcon);
    }

    @Override
    public int getItemCount() {
        return permissionsList.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView appIcon;
        TextView permissionName;
        TextView permissionStatus;
        ItemViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.permission_app_icon);
            permissionName = itemView.findViewById(R.id.permission_name);
            permissionStatus = itemView.findViewById(R.id.permission_status);
        }
        void bindView(AppPermissions app, Drawable drawable) {
            permissionName.setText(app.getPermissionName());
            appIcon.setImageDrawable(drawable);
            // Text and colour are both set in each branch, because a recycled row would otherwise
            // keep the previous permission's status.
            if (app.getIsGranted()) {
                permissionStatus.setText(R.string.granted_status);
                permissionStatus.setTextColor(Color.parseColor("#368276"));
            } else {
                permissionStatus.setText(R.string.requested_status);
                permissionStatus.setTextColor(Color.parseColor("#800000"));
            }
        }
    }

}
