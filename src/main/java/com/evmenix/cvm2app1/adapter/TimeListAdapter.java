/*
 * Shows a list of time strings as selectable rows, with at most one row highlighted.
 * setSelectedPosition rewrites a parallel list of boolean flags and calls notifyDataSetChanged,
 * and getView reads the flag at each position to choose the selected or normal background and text
 * color. Time text is localized through AppUtils.formatTimeLocalized.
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

import java.util.ArrayList;

public class TimeListAdapter extends ArrayAdapter<String> {

  private Context context;
  private ArrayList<String> times;
  /**
   * One flag per time, read by getView at the same index, so times must not grow after
   * construction or getView would read past the end of this list.
   */
  private ArrayList<Boolean> selections;

  public TimeListAdapter(Context context, int layoutResourceId, ArrayList<String> timesArray) {
    // No list is passed to the superclass. getCount and getView are overridden to read times
    // instead.
    super(context, layoutResourceId);
    this.context = context;
    this.times = timesArray;

    // All flags start false, and the flag list is sized only here, so it matches the length times
    // had at construction.
    selections = new ArrayList<Boolean>();

    for (int i = 0; i < times.size(); i++) {
      selections.add(false);
    }
    selections.trimToSize();
  }

  /**
   * Sets only the flag at position to true; a position outside the list, such as -1, leaves every
   * flag false and so clears the highlight.
   */
  public void setSelectedPosition(int position) {
    for (int i = 0; i < selections.size(); i++) {
      if (i == position) {
        selections.set(i, true);
      } else {
        selections.set(i, false);
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return times.size();
  }

  public class TimeViewHolder {

    private TextView timeText;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    TimeViewHolder holder;

    if (convertView == null) {
      holder = new TimeViewHolder();

      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.row_calendarview, null);

      holder.timeText = (TextView) view.findViewById(R.id.row_calendarview_tv_date);

      view.setTag(holder);
    } else {
      holder = (TimeViewHolder) convertView.getTag();
    }

    // The background and color are set on every call, in both branches, because a recycled row may
    // still show another row's selection.
    holder.timeText.setText(AppUtils.formatTimeLocalized(times.get(position), context));

    if (selections.get(position)) {
      holder.timeText.setBackgroundResource(R.drawable.bg_cal_list_item_pressed);
      holder.timeText
          .setTextColor(context.getResources().getColor(R.color.CalendarDateForeSelectedColor));
    } else {
      holder.timeText.setBackgroundResource(R.drawable.bg_cal_list_item_normal);
      holder.timeText
          .setTextColor(context.getResources().getColor(R.color.CalendarDateForeNormalColor));
    }

    return view;
  }
}
