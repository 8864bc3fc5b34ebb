/*
 * Feeds a ListView-style widget with place predictions, one predictions_row per PredictionsData
 * entry. getView reuses a recycled row when one is passed in and keeps its looked-up views in a
 * ViewHolder stored as the row's tag. Only the trimmed place address is put into the row's text
 * view.
 */
package com.zenratia.temperature.checker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratia.temperature.checker.R;
import com.zenratia.temperature.checker.classes.PredictionsData;

import java.util.ArrayList;

public class PlacePredictionsAdapter extends BaseAdapter {

    private Context mContext;
    public LayoutInflater mInflater;
    PredictionsData prediction_data;

    ArrayList<PredictionsData> array_predictions = new ArrayList<>();


    public PlacePredictionsAdapter(Context context, ArrayList<PredictionsData> array_predictions) {

        try {
            mContext = context;
            this.array_predictions = array_predictions;
            // The inflater is fetched once here and reused by every getView call; an exception in
            // this block is only printed.
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return array_predictions.size();
    }

    @Override
    public PredictionsData getItem(int position) {
        return array_predictions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;
        try {
            // A new row is inflated and tagged only when the widget has none to recycle; a
            // recycled row already carries its ViewHolder in its tag.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.predictions_row, null);
                mViewHolder.rel_main_layout = convertView.findViewById(R.id.predictions_row_rel_main);
                mViewHolder.txt_place_name = convertView.findViewById(R.id.predictions_row_txt_name);


                convertView.setTag(mViewHolder);

            } else {
                mViewHolder = (ViewHolder) convertView.getTag();

            }

            prediction_data = getItem(position);
            prediction_data.place_name.trim();

            String place_address = prediction_data.place_address.trim();

            // The address, not the name, is what the row displays.
            mViewHolder.txt_place_name.setText(place_address);

        } catch (Exception e) {
            // Any failure while building or filling the row, such as a null address, is printed
            // and the row is returned as it stands.
            e.printStackTrace();
        }

        return convertView;
    }

    public class ViewHolder {
        RelativeLayout rel_main_layout;
        TextView txt_place_name;
    }
}
