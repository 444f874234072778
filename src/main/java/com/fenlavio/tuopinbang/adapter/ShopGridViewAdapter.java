/*
 * Fills a grid of recommended goods, one cell per GoodsListCommend, with its image, name and
 * price. Each getView inflates shop_gridview_item and binds the item at that position.
 * ShopHomeAdapter creates one of these for each row it shows.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.GoodsListCommend;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.ArrayList;
import java.util.List;

public class ShopGridViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The empty initial list is replaced by the constructor's argument, so getCount depends on
	 * that argument being non-null.
	 */
	List<GoodsListCommend> mygrid= new ArrayList<GoodsListCommend>();
	public ShopGridViewAdapter(Context context,List<GoodsListCommend> mygird)
	{
		this.context=context;
		mygrid=mygird;
		inflater = LayoutInflater.from(this.context);
	}
	
	
	

	@Override
	public int getCount() {
		return mygrid.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the goods name rather than the GoodsListCommend, so callers of getItem receive a
		// name.
		return mygrid.get(position).getGoods_name();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.shop_gridview_item, null);
		// The holder is never saved with setTag, so the id lookups below run on every call for the
		// freshly inflated view.
		GridViewHandler handle = (GridViewHandler) view.getTag();
		
		if (handle == null) {
			handle = new GridViewHandler();
			handle.shop_image_item = (ImageView) view
					.findViewById(R.id.shop_image_item);
			
			handle.shop_text_name = (TextView) view
					.findViewById(R.id.shop_text_name);
			handle.shop_text_price = (TextView) view
					.findViewById(R.id.shop_text_price);
		}
				handle.shop_image_item.setImageBitmap(CommonService
						.returnBitMap(mygrid.get(position).getGoods_image_url()));
			handle.shop_text_name.setText(mygrid.get(position).getGoods_name());
			handle.shop_text_price.setText(mygrid.get(position).getGoods_price());
		
		return view;

	}

	class GridViewHandler {
		ImageView shop_image_item;
		TextView shop_text_name;
		TextView shop_text_price;
		
		
	}

}
