package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.IndexSpecial;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.utils.ImageCache;

import java.util.List;

/**
 * Single-image grid of IndexSpecial entries with one cell per list entry, so listData must be
 * non-null.
 */
public class Adapter_Home3_GridView extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private List<IndexSpecial> listData;
	public Adapter_Home3_GridView(Context context, List<IndexSpecial> listData) {
		this.context = context;
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * Both branches return listData.size(), so an empty list yields no cells.
	 */
	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// A null convertView means there is no recycled cell; otherwise the holder stored in its
		// tag is reused.
		if (convertView == null) {
			holder = new HolderView();
			// Inflated without a parent, so the item root's layout width and height attributes are
			// not applied.
			convertView = inflater.inflate(R.layout.fragment_home3_gridview_item, null);
			holder.image_item3 = (ImageView) convertView.findViewById(R.id.image_item3);
			convertView.setTag(holder);
		}else {
			holder = (HolderView) convertView.getTag();
		}
		
		// When Commons.HasHTTP is true the image value is used unchanged; otherwise it is appended
		// to the mall host. The tag always holds the exact string that ImageCache loads on its
		// thread; the bitmap is set only while the tag still names it. A reused cell is cleared
		// first, so it never shows the image it held before.
		holder.image_item3.setImageBitmap(null);
		if(Commons.HasHTTP(listData.get(position).getImage())){
			holder.image_item3.setTag(listData.get(position).getImage());
			new ImageCache(context, ImageCache.GetLruCache(context), holder.image_item3, listData.get(position).getImage(), "beijixiong", 800, 400);	
		}else{
			holder.image_item3.setTag("http://www.mall.example" + listData.get(position).getImage());
			new ImageCache(context, ImageCache.GetLruCache(context), holder.image_item3, "http://www.mall.example" + listData.get(position).getImage(), "beijixiong", 800, 400);
		}
		return convertView;
	}
	public class HolderView {
		private ImageView image_item3;
	}
}
