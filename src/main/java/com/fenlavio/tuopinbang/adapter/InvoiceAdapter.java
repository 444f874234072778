/*
 * Shows the member's invoices, one Invoice per row with its title and content text. Recycled rows
 * are reused through a ViewHolder stored as the view tag, so a bind only resets the two TextViews.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.Invoice;

import java.util.List;

/**
 * 发票管理: title and content of each invoice of the member.
 */
public class InvoiceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Invoice> listData;
	private Context context;

	public InvoiceAdapter(Context context, List<Invoice> listData) {
		this.context = context;
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout attributes on the row's XML root are not
			// turned into layout params here.
			convertView = inflater.inflate(R.layout.activity_invoice_list_item, null);
			holder.inv_title = (TextView) convertView.findViewById(R.id.inv_title);
			holder.inv_content = (TextView) convertView.findViewById(R.id.inv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position comes straight from the list view. It stays below getCount only while listData
		// is never changed without a following notifyDataSetChanged.
		Invoice invoice = listData.get(position);
		holder.inv_title.setText(invoice.getInv_title());
		holder.inv_content.setText(invoice.getInv_content());
		return convertView;
	}

	class ViewHolder {
		private TextView inv_title;
		private TextView inv_content;
	}
}
