/*
 * Shows service groups as numbered list rows and reuses each row's text views through a holder
 * kept in the row tag. The number is the 1-based position. The title is the localized group name,
 * except that a group with ID 0 shows the other-services string.
 */
package com.evmenix.cvm2app1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evmenix.cvm2app1.model.TicketingServiceModel;
import com.evmenix.cvm2app1.util.AppUtils;

import et.ethiotelecom.mobilebooking.R;

import java.util.List;

public class ServiceGroupAdapter extends ArrayAdapter<TicketingServiceModel.ServiceGroupsOutEntity>
{
	List<TicketingServiceModel.ServiceGroupsOutEntity> groups;
	Context context;

	public ServiceGroupAdapter(Context context, int resource, List<TicketingServiceModel.ServiceGroupsOutEntity> data)
	{
		super(context, resource, data);
		this.groups = data;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		// Counts the list kept here, which is the same list given to the base adapter.
		return groups.size();
	}

	public class GroupViewHolder
	{
		private TextView titleText;
		private TextView numberText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GroupViewHolder holder;

		if(convertView == null)
		{
			holder = new GroupViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_groupdetails, null);

			holder.titleText = (TextView)convertView.findViewById(R.id.row_groupdetails_txt_title);
			holder.numberText = (TextView)convertView.findViewById(R.id.row_groupdetails_txt_number);

			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder)convertView.getTag();
		}

		// Position 0 shows as 1.
		holder.numberText.setText(String.valueOf(position + 1));
		if (groups.get(position).getID() == 0)
			holder.titleText.setText(context.getString(R.string.other_services));
		else
			holder.titleText.setText(AppUtils.localizedServiceGroupName(context, groups.get(position)));

		return convertView;
	}
}
