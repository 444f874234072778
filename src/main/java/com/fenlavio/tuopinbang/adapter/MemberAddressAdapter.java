/*
 * Binds each member address to one list row, showing the recipient name, mobile number, area text
 * and street address, and ticking a checkbox when the address is the default. getView reuses a
 * recycled row through its ViewHolder tag and looks up views only for newly inflated rows; getItem
 * and getItemId use the list position directly.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.MemberAddress;

import java.util.List;

public class MemberAddressAdapter extends BaseAdapter {

	private Context context;
	private List<MemberAddress> listData;
	private LayoutInflater inflater;

	

	public MemberAddressAdapter(Context context,
			List<MemberAddress> listData) {
		this.context = context;
		this.listData = listData;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Gives the list size, so an empty list yields 0 rows; listData must not be null because
		// size() is called on it.
		return listData.size() == 0 ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Only a fresh row is inflated and searched for its views; the holder is stored as the tag
		// so a recycled row skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.activity_member_address_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.balance_name);
			holder.balance_phoneNum = (TextView) convertView
					.findViewById(R.id.balance_phoneNum);
			holder.balance_address = (TextView) convertView
					.findViewById(R.id.balance_address);
			holder.balance_address_detail = (TextView) convertView
					.findViewById(R.id.balance_address_detail);
			holder.sz_checkboxMyAuto_address = (CheckBox) convertView.findViewById(R.id.sz_checkboxMyAuto_address);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int pos = position;

		final MemberAddress memberAddress = listData.get(pos);
		Log.d("memberAddress", "memberAddress<<<<<<<<<<<<<>>"+memberAddress.getIs_default());
		holder.name.setText(memberAddress.getTrue_name());
		holder.balance_phoneNum.setText(memberAddress.getMob_phone());
		holder.balance_address.setText(memberAddress.getArea_info());
		holder.balance_address_detail.setText(memberAddress.getAddress());
		// getIs_default uses 1 for the default address and 0 otherwise; setting the checkbox in
		// both cases clears a tick left on a recycled row.
		if(memberAddress.getIs_default() == 1){
			holder.sz_checkboxMyAuto_address.setChecked(true);
		}else if(memberAddress.getIs_default() == 0){
			holder.sz_checkboxMyAuto_address.setChecked(false);
		}
		
		return convertView;
	}

	class ViewHolder {

		private TextView name;
		private TextView balance_phoneNum;
		private TextView balance_address;
		private TextView balance_address_detail;
		private CheckBox sz_checkboxMyAuto_address;
	}
}
