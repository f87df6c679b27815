/*
 * Displays installed apps and filters them by name. The adapter keeps two lists: appList, the
 * caller's list, which it shows and rewrites in place, and unfilteredAppList, a copy taken at
 * construction that every filter pass searches. performFiltering builds a new list from that copy
 * off the main thread. publishResults then replaces appList's contents and redraws all rows.
 */
package com.lorsatec.appease.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorsatec.appease.R;
import com.lorsatec.appease.models.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ItemViewHolder>
        implements Filterable {

    private final List<AppInfo> appList;
    private final List<AppInfo> unfilteredAppList;

    public AppListAdapter(List<AppInfo> appList) {
        this.appList = appList;
        // Snapshot taken once here; items added to the caller's list later are not in it, so the
        // next filter pass drops them from view.
        this.unfilteredAppList = new ArrayList<>(appList);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_list_item, parent, false);
        return new ItemViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        AppInfo appInfo = appList.get(position);
        holder.bindView(appInfo);
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public Filter getFilter() {
        return appItemFilter;
    }

    private final Filter appItemFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<AppInfo> filteredAppList = new ArrayList<>();
            // A null or empty query restores the full snapshot.
            if (charSequence == null || charSequence.length() == 0)
                filteredAppList.addAll(unfilteredAppList);
            else {
                // Lowercasing and trimming happen only after the length check, so a query of only
                // spaces becomes "" and still matches every name.
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (AppInfo item : unfilteredAppList) {
                    // Case-insensitive substring match: query " EDIT " becomes "edit", which is
                    // found in "photo editor", the lowercased form of "Photo Editor".
                    if (item.getAppName().toLowerCase().contains(filterPattern)) {
                        filteredAppList.add(item);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredAppList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // appList is the caller's list object, so clearing it also changes the list the caller
            // holds.
            appList.clear();
            // performFiltering always stores an ArrayList in values, which this cast relies on.
            appList.addAll((ArrayList<AppInfo>)filterResults.values);
            notifyDataSetChanged();
        }
    };

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView appIcon;
        TextView appName;
        TextView appPackageName;
        ConstraintLayout layoutAppItem;
        View viewBackground;
        ImageView systemAppIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            appPackageName = itemView.findViewById(R.id.app_package_name);
            layoutAppItem = itemView.findViewById(R.id.app_list_item);
            viewBackground = itemView.findViewById(R.id.view_background);
            systemAppIcon = itemView.findViewById(R.id.item_system_app_icon);
        }

        void bindView(AppInfo app) {
            appIcon.setImageDrawable(app.getAppIcon());
            appName.setText(app.getAppName());
            appPackageName.setText(app.getAppPackage());
            // Both branches set visibility, because recycled holders keep the last row's state.
            if (app.getIsSystemApp())
                systemAppIcon.setVisibility(View.VISIBLE);
            else
                systemAppIcon.setVisibility(View.GONE);
            layoutAppItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

}
