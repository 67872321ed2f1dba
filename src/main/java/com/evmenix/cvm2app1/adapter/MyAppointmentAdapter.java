/*
 * Binds appointment records to rows of the my appointments list, reusing each row's views through
 * a holder stored as the row's tag. getView fills the branch, number and service text from the
 * record, then chooses one of three forms of the date line and icon by comparing the record's type
 * with the ticket and feedback string resources. Dates are converted with
 * AppUtils.convertDatePattern into a month-name pattern, and the expected input pattern depends on
 * the type.
 */
package com.evmenix.cvm2app1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenix.cvm2app1.model.MyAppointmentModel;
import com.evmenix.cvm2app1.util.AppUtils;

import et.ethiotelecom.mobilebooking.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The Class MyAppointmentAdapter represents UI adapter that handles/serves the my appointments UI
 * in the app.
 * <p>It contains the UI elements and their processing.</p>
 */
public class MyAppointmentAdapter extends ArrayAdapter<MyAppointmentModel> {

  private Context context;
  private ArrayList<MyAppointmentModel> appointments;

  /**
   * The same list is handed to ArrayAdapter and kept here, and getCount and getView read this
   * field directly.
   */
  public MyAppointmentAdapter(Context context, int layoutResourceId,
      ArrayList<MyAppointmentModel> array) {
    super(context, layoutResourceId, array);
    this.context = context;
    this.appointments = array;

  }

  @Override
  public int getCount() {
    return appointments.size();
  }

  public class AppointmentViewHolder {
    private ImageView typeIcon;
    private TextView branchName;
    private TextView appointmentNo;
    private TextView service;
    private TextView dateTime;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    AppointmentViewHolder holder;

    // A null convertView means a new row must be inflated and its views looked up once; a recycled
    // row already carries its holder as its tag.
    if (convertView == null) {
      holder = new AppointmentViewHolder();

      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // row_my_appointments is the row XML file for MY APPOINTMENT PAGE
      view = inflater.inflate(R.layout.row_my_appointments, null);

      // MY APPOINTMENT UI elements
      holder.typeIcon = (ImageView) view.findViewById(R.id.row_my_appointment_img_type);
      holder.branchName = (TextView) view.findViewById(R.id.row_my_appointment_txt_branch_name);
      holder.appointmentNo = (TextView) view
          .findViewById(R.id.row_my_appointment_txt_appointment_no);
      holder.service = (TextView) view.findViewById(R.id.row_my_appointment_txt_service);
      holder.dateTime = (TextView) view.findViewById(R.id.row_my_appointment_txt_appointment_datetime);

      view.setTag(holder);
    } else {
      holder = (AppointmentViewHolder) convertView.getTag();
    }

    // These three texts are set for every type first, and the feedback branch overwrites them
    // afterwards, so this order matters.
    holder.branchName.setText(appointments.get(position).getBranch_name());
    holder.appointmentNo.setText(appointments.get(position).getNo());

    holder.service.setText(appointments.get(position).getService());
    // The type is compared, ignoring case, with the ticket string resource rather than a fixed
    // literal, so the record's type has to match that resource's text.
    if (appointments.get(position).getType().equalsIgnoreCase(context.getString(R.string.ticket))) {
      // processing for Arabic
      String dispDate;
      String language = Locale.getDefault().toString();
      // Locale.toString includes the country, as in "ar_EG", so only a bare "ar" locale shows the
      // date unconverted; every other locale goes through convertDatePattern.
      if (language.equalsIgnoreCase("ar")) {
        dispDate = appointments.get(position).getDate();
      } else {
        dispDate = AppUtils
            .convertDatePattern("yyyy-MM-dd", appointments.get(position).getDate(), "MMM dd, yyyy");
      }

      holder.dateTime.setText(context.getString(R.string.on) + " " + dispDate + " ");
      holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ticket));

    } else if (appointments.get(position).getType()
        .equalsIgnoreCase(context.getString(R.string.feedback))) {
      String dispDate = AppUtils
          .convertDatePattern("yyyy-MM-dd", appointments.get(position).getDate(), "MMM dd, yyyy");
      holder.branchName.setText(context.getString(R.string.feedback));
      // Cleared explicitly because rows are recycled, and a row last used for a ticket would
      // otherwise keep its number and service text.
      holder.appointmentNo.setText("");
      holder.service.setText("");
      holder.dateTime.setText(context.getString(R.string.for_visit_on) + " " + dispDate);
      holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_feedback));

    }  else {
      // Types other than ticket and feedback carry the date with slashes in day/month/year order,
      // and a localized time is appended after the date.
      String dispDate =  AppUtils
          .convertDatePattern("dd/MM/yyyy", appointments.get(position).getDate(), "MMM dd, yyyy");

      String dispTime = AppUtils.formatTimeLocalized(appointments.get(position).getTime(), context);
      holder.dateTime.setText(
          context.getString(R.string.on) + " " + dispDate + " " + context.getString(R.string.at)
              + " " + dispTime);
      holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_clock));
    }

    return view;
  }
}
