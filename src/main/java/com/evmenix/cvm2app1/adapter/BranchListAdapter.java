/*
 * Shows a list of Branch objects as rows with a 1-based number, a localized branch name and, when
 * location is ready, the distance to the branch. The list is kept by reference, and getView reuses
 * recycled rows through a view holder stored in the row's tag.
 */
package com.evmenix.cvm2app1.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.model.Branch;

import et.ethiotelecom.mobilebooking.R;

import java.util.ArrayList;

public class BranchListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Branch> branches;

    /**
     * The resource id argument is ignored; the row layout is fixed in getView.
     */
    public BranchListAdapter(Context context, int textViewResourceId, ArrayList<Branch> branches) {
        this.context = context;
        this.branches = branches;
    }

    @Override
    public int getCount() {
        return branches.size();
    }

    @Override
    public Object getItem(int position) {
        return branches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BranchViewHolder viewHolder = null;
        // A new row is inflated only when there is no recycled view, and its view holder is kept
        // as its tag so later calls skip the lookups.
        if (convertView == null) {
            viewHolder = new BranchViewHolder();
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.row_home, null);
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.row_home_txt_number);
            viewHolder.branchNameText = (TextView) convertView.findViewById(R.id.row_home_txt_branchname);
            viewHolder.distanceText = (TextView) convertView.findViewById(R.id.row_home_txt_distance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BranchViewHolder) convertView.getTag();
        }

        viewHolder.numberText.setText(String.valueOf(position + 1));
        viewHolder.branchNameText.setText(AppUtils.localizedBranchName(context, branches.get(position)));

        // The context must be an Activity for this cast. The distance is shown only when location
        // is ready and its string form is not empty.
        if (AppUtils.isLocationReady((Activity) context, false) && !branches.get(position).getDistance().toString().equals("")) {
            // Distances under 1000 are shown as metres and others are divided by 1000 as
            // kilometres: 850 gives "850.00" metres and 2500 gives "2.50" km.
            Double dist = branches.get(position).getDistance() < 1000 ? branches.get(position).getDistance() : branches.get(position).getDistance() / 1000;
            String unit = branches.get(position).getDistance() < 1000 ? context.getString(R.string.meter) : context.getString(R.string.km);
            viewHolder.distanceText.setText(context.getString(R.string.distance) + " " + String.format("%.2f", dist) + " " + unit);
            viewHolder.distanceText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.distanceText.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class BranchViewHolder {
        private TextView numberText;
        private TextView branchNameText;
        private TextView distanceText;
    }
}
