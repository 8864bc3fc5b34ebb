/*
 * Shows a list of RunningAppData as RecyclerView rows with an icon and a label. onCreateViewHolder
 * inflates running_apps_row and MyViewHolder looks up the row's views once. onBindViewHolder then
 * copies one entry's trimmed label and its icon into the row at each position. The adapter holds
 * the caller's list reference, so its size drives getItemCount.
 */
package com.zenratia.temperature.checker.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratia.temperature.checker.R;
import com.zenratia.temperature.checker.classes.RunningAppData;

import java.util.ArrayList;

public class RunningAppsRecyclerAdapter extends RecyclerView.Adapter<RunningAppsRecyclerAdapter.MyViewHolder> {

    ArrayList<RunningAppData> array_all_apps = new ArrayList<>();
    RunningAppData all_apps_data;


    Context mContext;

    public RunningAppsRecyclerAdapter(Context mContext,
                               ArrayList<RunningAppData> array_all_apps) {
        this.mContext = mContext;
        this.array_all_apps = array_all_apps;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.running_apps_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Overwritten on every bind, so the field only holds the entry being bound during this
        // call.
        all_apps_data = array_all_apps.get(position);

        // A null label throws a NullPointerException here, because trim is called on it.
        String app_name = all_apps_data.label.trim();
        Drawable app_icon = all_apps_data.icon;

        // Both views are set on each bind so that a reused holder never shows another app's icon
        // or label.
        holder.img_app_icon.setImageDrawable(app_icon);
        holder.txt_app_name.setText(app_name);
    }

    @Override
    public int getItemCount() {
        return array_all_apps.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rel_main_layout;
        ImageView img_app_icon;
        TextView txt_app_name;

        public MyViewHolder(View view) {
            super(view);
            rel_main_layout = view.findViewById(R.id.running_apps_row_rel_main);
            img_app_icon = view.findViewById(R.id.running_apps_row_image);
            txt_app_name = view.findViewById(R.id.running_apps_row_txt_name);
        }

    }
}
