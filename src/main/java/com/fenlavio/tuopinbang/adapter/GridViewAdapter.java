/*
 * Shows each goods class name as a grid cell. Tapping a name opens GoodsListActivity with the
 * class id under "gc_id" and "autoString" set to "无".
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.GoodsListActivity;
import com.fenlavio.tuopinbang.bean.GoodsClass_item;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	

	/**
	 * The empty list made here is replaced by the constructor's list, which is kept by reference,
	 * so later changes to it show up here.
	 */
	List<GoodsClass_item> mygrid = new ArrayList<GoodsClass_item>();
	public GridViewAdapter(Context context,List<GoodsClass_item> mygird) {
		this.mygrid=mygird;
		this.context = context;
		inflater = LayoutInflater.from(context);
		
	}

	public int getCount() {
		return mygrid.size();
	}

	public Object getItem(int position) {
		// Returns the class name string rather than the list element.
		return mygrid.get(position).getGc_name();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new view is inflated on every call and convertView is not used. No tag is ever set, so
		// getTag returns null here and a new GridViewHandler is built each time.
		View view = inflater.inflate(R.layout.gridview_item, null);
		GridViewHandler handler = (GridViewHandler) view.getTag();
		if (handler == null)
		{
			handler = new GridViewHandler();
			handler.item_text = (TextView) view.findViewById(R.id.item_text);
			
		}
		handler.item_text.setText(mygrid.get(position).getGc_name());
		// The final position is captured, so the tap reads the class at that index of mygrid at
		// the moment of the click.
		handler.item_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	Intent intent = new Intent();	
                intent.setClass(context, GoodsListActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putInt("gc_id", mygrid.get(position).getGc_id());
    			bundle.putString("autoString", "无");
     			intent.putExtras(bundle);
     			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
		
		return view;
	}

	class GridViewHandler {
		TextView item_text;
	}

}
