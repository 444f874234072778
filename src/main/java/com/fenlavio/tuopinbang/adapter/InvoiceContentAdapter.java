/*
 * Lets the user pick invoice contents by check box and reports every change to the owner's
 * Handler, so the owner never reads the rows directly. Rows are recycled, so the selection lives
 * in a position-keyed map rather than in the views. getView restores each box from the map, the
 * click listener writes to it, and sendSelected rebuilds the report from it.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.InvoiceContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发票内容: one content per row with a check box. The picked state of each row is kept by
 * position in the shared isSelected map. After every change the owner's handler gets message 10
 * with the picked contents (null for an unpicked row) and message 11 with whether all are picked.
 */
public class InvoiceContentAdapter extends BaseAdapter {
	/**
	 * Static, so all instances share it and getIsSelected can read it without an instance. Each
	 * constructor replaces it with a fresh map, which drops any picks made through an earlier
	 * adapter.
	 */
	private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private LayoutInflater inflater;
	private List<InvoiceContent> listData;
	private Context context;
	private Handler mHandler;

	public InvoiceContentAdapter(Context context, List<InvoiceContent> listData, Handler mHandler) {
		this.context = context;
		this.listData = listData;
		this.mHandler = mHandler;
		this.inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		// Every initial position starts unpicked. isPicked treats a position with no entry as
		// unpicked.
		for (int i = 0; i < listData.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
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

	@Override
	public void notifyDataSetChanged() {
		// A refresh also re-sends the selection, so the owner's copy follows data changes as well
		// as clicks.
		super.notifyDataSetChanged();
		sendSelected();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_invoice_content_list_item, null);
			holder.invoice_content_choice = (CheckBox) convertView.findViewById(R.id.invoice_content_choice);
			holder.invoice_content_content = (TextView) convertView.findViewById(R.id.invoice_content_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.invoice_content_content.setText(listData.get(position).getContent());
		holder.invoice_content_choice.setChecked(isPicked(position));
		// The listener is replaced on every bind so that a recycled box writes to the position it
		// now shows. By the time onClick runs, the box has already toggled, so isChecked is the
		// new state.
		holder.invoice_content_choice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelected.put(position, ((CheckBox) v).isChecked());
				sendSelected();
			}
		});
		return convertView;
	}

	private boolean isPicked(int position) {
		Boolean picked = isSelected.get(position);
		return picked != null && picked;
	}

	// 通知选中的内容和是否全选
	private void sendSelected() {
		// With three contents and only the middle one picked, names is null, its content, null,
		// and all is false. An empty list sends an empty array and true.
		String[] names = new String[listData.size()];
		boolean all = true;
		for (int i = 0; i < listData.size(); i++) {
			if (isPicked(i)) {
				names[i] = listData.get(i).getContent();
			} else {
				all = false;
			}
		}
		mHandler.sendMessage(mHandler.obtainMessage(10, names));
		mHandler.sendMessage(mHandler.obtainMessage(11, all));
	}

	class ViewHolder {
		private CheckBox invoice_content_choice;
		private TextView invoice_content_content;
	}
}
