/*
 * Binds service records to rows of the branch details list, reusing row views through a holder
 * kept as the row's tag. Each row shows the localized service name, the walk-in average wait as
 * minutes and seconds and the walk-in queue length. Two icons are shown or hidden according to
 * whether the service accepts appointments and walk-ins.
 */
package com.evmenix.cvm2app1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenix.cvm2app1.model.ServicesInfoOut;
import com.evmenix.cvm2app1.util.AppUtils;

import et.ethiotelecom.mobilebooking.R;

import java.util.ArrayList;

/**
 * The Class ServicesAdapter represents UI adapter that handles/serves elements of the branch
 * details UI in the app.
 * <p>It contains the UI elements and their processing.</p>
 */
public class ServicesAdapter extends ArrayAdapter<ServicesInfoOut> {

  private Context context;
  private ArrayList<ServicesInfoOut> services;

  public ServicesAdapter(Context context, int layoutResourceId,
      ArrayList<ServicesInfoOut> array) {
    super(context, layoutResourceId, array);
    this.context = context;
    this.services = array;
  }

  /**
   * Turns the walk-in average wait in seconds into "m:ss"; for example 125 gives 2 minutes and 5
   * seconds, shown as "2:05". Zero gives "0:00", and any negative value keeps the "-" placeholder.
   */
  private String formatAverageWaitTime(int position) {
    String formattedTime = "-";
    int averageWaitTimeInSeconds = services.get(position).getServiceStatistics()
        .getAverageWaitingTimeForWalkIn();
    if (averageWaitTimeInSeconds > 0) {
      int minutes = averageWaitTimeInSeconds / 60;
      int seconds = averageWaitTimeInSeconds % 60;
      formattedTime = String.format("%d:%02d", minutes, seconds);
    } else if (averageWaitTimeInSeconds == 0) {
      formattedTime = String.format("%d:%02d", 0, 0);
    }
    return formattedTime;
  }

  @Override
  public int getCount() {
    return services.size();
  }

  /**
   * Caches the row's views so a recycled row skips the findViewById lookups.
   */
  public class ServicesViewHolder {

    private TextView title;
    private TextView actualWaitingTime;
    private TextView actualNumberOfWaiting;
    private ImageView arrowImage;
    private ImageView ticketImage;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    ServicesViewHolder holder;

    // When convertView is null a new row is inflated; otherwise the holder saved with setTag is
    // reused.
    if (convertView == null) {
      holder = new ServicesViewHolder();

      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // row_branchdetails is the row XML file for BRANCH DETAILS PAGE
      view = inflater.inflate(R.layout.row_branchdetails, null);

      holder.title = (TextView) view.findViewById(R.id.row_branchdetails_txt_title);
      holder.actualWaitingTime = (TextView) view
          .findViewById(R.id.row_branchdetails_txt_actualwaitingtime);
      holder.actualNumberOfWaiting = (TextView) view
          .findViewById(R.id.row_branchdetails_txt_actualnumberofwaiting);
      holder.arrowImage = (ImageView) view.findViewById(R.id.row_branchdetails_ivArrow);
      holder.ticketImage = (ImageView) view.findViewById(R.id.row_branchdetails_ivTicket);

      view.setTag(holder);
    } else {
      holder = (ServicesViewHolder) convertView.getTag();
    }

    holder.title.setText(AppUtils.localizedServiceName(context, services.get(position).getService()));
    holder.actualWaitingTime.setText(formatAverageWaitTime(position));
    // A negative waiting count is shown as "-", the same way a negative wait time is handled; zero
    // and above are shown as the number.
    if (services.get(position).getServiceStatistics().getNumberOfWaitingCustomersForWalkIn() < 0) {
      holder.actualNumberOfWaiting.setText("-");
    } else {
      holder.actualNumberOfWaiting
          .setText(services.get(position).getServiceStatistics().getNumberOfWaitingCustomersForWalkIn()
              .toString());
    }

    // Both the visible and invisible cases are set because recycled rows keep their previous
    // visibility; INVISIBLE keeps the icon's space in the layout, so columns stay aligned.
    if (services.get(position).getValidForAppointment()) {
      holder.arrowImage.setVisibility(View.VISIBLE);
    } else {
      holder.arrowImage.setVisibility(View.INVISIBLE);
    }

    if (services.get(position).getValidForWalkIn()) {
      holder.ticketImage.setVisibility(View.VISIBLE);
    } else {
      holder.ticketImage.setVisibility(View.INVISIBLE);
    }

    return view;
  }

}
