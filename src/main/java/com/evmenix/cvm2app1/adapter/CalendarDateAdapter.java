/*
 * Lists date strings as calendar rows and highlights the one row chosen with selectPosition. Each
 * row shows a "today" or "tomorrow" label when its string matches that day in dd/MM/yyyy form, and
 * otherwise a date with its weekday. A Boolean list parallel to the items holds the selection, and
 * views are reused through a holder in each row's tag.
 */
package com.evmenix.cvm2app1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evmenix.cvm2app1.util.AppUtils;

import et.ethiotelecom.mobilebooking.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarDateAdapter extends ArrayAdapter<String> {

    private Context context;

    private List<String> items;

    /**
     * There is one flag per item, in the same order. The list is sized once in the constructor, so
     * items added later have no flag.
     */
    private ArrayList<Boolean> selections;

    public CalendarDateAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
        // No items are passed to the superclass, so getCount is overridden to count the items
        // list.
        super(context, textViewResourceId);
        this.context = context;
        this.items = items;
        this.selections = new ArrayList<Boolean>();
        for (int i = 0; i < items.size(); i++) {
            this.selections.add(false);
        }
        this.selections.trimToSize();
    }

    /**
     * Sets only the flag at the given position and clears the rest. A position out of range clears
     * them all. The list is then redrawn.
     */
    public void selectPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            selections.set(i, i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new CalendarViewHolder();
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.row_calendarview, null);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.row_calendarview_tv_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CalendarViewHolder) convertView.getTag();
        }

        // Today and tomorrow are worked out again on each call, in the same dd/MM/yyyy form as the
        // items, so equals only matches strings with the same padding.
        String todayStr = new SimpleDateFormat("dd/MM/yyyy", new Locale("en")).format(new Date());
        // Tomorrow is now plus 86400000 ms, which is 24 hours.
        Date tomorrowDate = new Date(new Date().getTime() + 86400000l);
        String tomorrowStr = new SimpleDateFormat("dd/MM/yyyy", new Locale("en")).format(tomorrowDate);

        if (this.items.get(position).equals(todayStr)) {
            viewHolder.dateText.setText(context.getString(R.string.today));
        } else if (this.items.get(position).equals(tomorrowStr)) {
            viewHolder.dateText.setText(context.getString(R.string.tomorrow));
        } else {
            viewHolder.dateText.setText(AppUtils.formatDateWithDay(this.items.get(position), context));
        }

        // A selected row gets the "pressed" drawable and colour and the others the "normal" ones.
        if (selections.get(position)) {
            viewHolder.dateText.setBackgroundResource(R.drawable.bg_cal_list_item_pressed);
            viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.CalendarDateForeSelectedColor));
        } else {
            viewHolder.dateText.setBackgroundResource(R.drawable.bg_cal_list_item_normal);
            viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.CalendarDateForeNormalColor));
        }

        return convertView;
    }

    /**
     * Caches the row's date TextView so recycled rows skip findViewById.
     */
    public class CalendarViewHolder {
        private TextView dateText;
    }

}
