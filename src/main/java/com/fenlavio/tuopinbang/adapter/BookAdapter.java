/*
 * Binds one Book to each list row: its name, its price and its market price drawn struck through,
 * plus a cover image taken from CommonService.returnBitMap while the row is bound. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.Book;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

public class BookAdapter extends BaseAdapter{
	public List<Book> listData;
	private LayoutInflater inflater;
	private Context context;

	public BookAdapter(Context context, List<Book> listData) {
		this.context = context;
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One row per book; an empty list gives no rows.
		return listData.size() ;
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
		// The layout is inflated and its four child views are looked up only when no recycled view
		// is offered.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_book_list_itme, null);
			holder.imageGoodsPic = (ImageView) convertView.findViewById(R.id.imageGoodsPic);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			holder.goods_marketprice = (TextView) convertView.findViewById(R.id.goods_marketprice);
			// setFlags replaces the Paint's whole flag set with only the strike-through flag. It
			// is applied when the row is inflated and again on every bind.
			holder.goods_marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			

			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row reads listData.get(position) directly, so position stays below listData.size()
		// as long as getCount matches the list.
		final Book goodsInfo = listData.get(position);
		holder.goods_name.setText(goodsInfo.getGoods_name());
		holder.goods_price.setText("￥"+goodsInfo.getGoods_price() + "元");
		holder.goods_marketprice.setText("￥"+goodsInfo.getGoods_marketprice() + "元");
		holder.goods_marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		// Values that pass Commons.HasHTTP are loaded as given. Others get the mall host prepended,
		// and the tag stores the same string.
		if(Commons.HasHTTP(goodsInfo.getGoods_image_url())){
			holder.imageGoodsPic.setTag(goodsInfo.getGoods_image_url());
			holder.imageGoodsPic.setImageBitmap(CommonService.returnBitMap(goodsInfo.getGoods_image_url()));	
		}else{
			holder.imageGoodsPic.setTag("http://www.mall.example" + goodsInfo.getGoods_image_url());
			holder.imageGoodsPic.setImageBitmap(CommonService.returnBitMap("http://www.mall.example" + goodsInfo.getGoods_image_url()));
		}
		return convertView;
	}
	/**
	 * Holds the image and three text views of one row, looked up once per inflated view.
	 */
	class ViewHolder {
		private ImageView imageGoodsPic;
		private TextView goods_name;
		private TextView goods_price;
		private TextView goods_marketprice;
	}
}
