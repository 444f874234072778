/*
 * Shows one row per store with its name, its avatar and a container filled with one child view per
 * goods in the store's search list. Tapping a goods opens GoodsDetailActivity with its goods_id.
 * Tapping the store name opens ShopActivity with the store_id parsed to an int. Every getView
 * inflates a new row, so the goods container always starts empty and children never pile up across
 * binds. Bitmaps come from CommonService.returnBitMap and are set before the row is returned.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.activity.ShopActivity;
import com.fenlavio.tuopinbang.bean.Search_list_goods;
import com.fenlavio.tuopinbang.bean.StoreInfoList;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

public class Item1Adapter extends BaseAdapter{
    private Context context;// 运行上下文
    private LayoutInflater inflater;
    public List<StoreInfoList> listData;// 数据集合

    // 构造函数
    public Item1Adapter(Context context, List<StoreInfoList> listData) {
        this.context = context;

        this.listData = listData;
        inflater = LayoutInflater.from(context);
        
    }

    @Override
    public int getCount() {
        // Both branches give the list size; an empty list yields 0 rows.
        return (listData.size()==0 ? 0 : listData.size());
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

        // convertView is ignored and the holder is never stored in a tag, so each call builds the
        // row and its goods children from scratch.
        View view = inflater.inflate(R.layout.item1_view, null);
        ViewHolder holder = new ViewHolder();
        holder.guaran_name = (TextView) view.findViewById(R.id.guaran_name);
        holder.gooods_g = (LinearLayout) view.findViewById(R.id.gooods_g);
        holder.store_logo = (ImageView)view.findViewById(R.id.store_logo);
        // A store whose goods list is null keeps an empty container but still shows its name and
        // avatar.
        if(listData.get(position).getSearch_list_goods_list() != null){
        	final List<Search_list_goods> search_list_goods_list = listData.get(position).getSearch_list_goods_list();
        if (search_list_goods_list != null) {
        	
        	for (int i = 0; i < search_list_goods_list.size(); i++) {

        		// Each child keeps its own index: the third goods gets tag 2, and its click reads
        		// the goods at index 2 of the list captured for this store.
        		final int tag = i;
    			View trade_body = LayoutInflater.from(context).inflate(R.layout.item1_item1_1, null);
    			trade_body.setTag(tag);

    			ImageView image = (ImageView) trade_body .findViewById(R.id.imageGoodsPic);
    			TextView text = (TextView) trade_body.findViewById(R.id.goods_name);
    			TextView total = (TextView) trade_body.findViewById(R.id.goods_price);
    			
    			// A URL accepted by HasHTTP is used as is; otherwise it is taken as a path on the
    			// mall host. The bitmap returned by returnBitMap is set at once, so it is fetched
    			// during getView.
    			if (Commons.HasHTTP(search_list_goods_list.get(i).getGoods_image())) {
    				image.setTag(search_list_goods_list.get(i).getGoods_image());
    				image.setImageBitmap(
    						CommonService.returnBitMap(search_list_goods_list.get(i).getGoods_image()));
		                } else {
		                	image.setTag("http://www.mall.example" + search_list_goods_list.get(i).getGoods_image());
		                	image.setImageBitmap(CommonService.returnBitMap(
		                			"http://www.mall.example" + search_list_goods_list.get(i).getGoods_image()));
					
				}

    			text.setText(search_list_goods_list.get(i).getGoods_name());
    			// Appending "" turns the price value into the text shown, without a currency sign.
    			total.setText(search_list_goods_list.get(i).getGoods_price() + "");
    			
    			trade_body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    	Intent intent = new Intent();	
                        intent.setClass(context, GoodsDetailActivity.class);
            			Bundle bundle = new Bundle();
            			bundle.putInt("goods_id", search_list_goods_list.get(tag).getGoods_id());
            		
             			intent.putExtras(bundle);
             			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                });


        		// Children are added in list order, so their order in the container matches the
        		// store's goods list.
        		holder.gooods_g.addView(trade_body);

        	}
        	
        }
        }
        holder.guaran_name.setText(listData.get(position).getStore_name());
        if (Commons.HasHTTP(listData.get(position).getStore_avatar())) {
			holder.store_logo.setTag(listData.get(position).getStore_avatar());
			holder.store_logo.setImageBitmap(CommonService
					.returnBitMap(listData.get(position).getStore_avatar()));
        } else {
        	holder.store_logo.setTag("http://www.mall.example"+listData.get(position).getStore_avatar());
        	holder.store_logo.setImageBitmap(CommonService
        			.returnBitMap("http://www.mall.example"+listData.get(position).getStore_avatar()));
		}
        holder.guaran_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();	
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, ShopActivity.class);
    			Bundle bundle = new Bundle();
    			// The store id is kept as a string and parsed only on tap; a value that is not an
    			// integer throws NumberFormatException here.
    			bundle.putInt("store_id", Integer.parseInt(listData.get(position).getStore_id()));
     			intent.putExtras(bundle);
                context.startActivity(intent);
			}
		});
        return view;
    }

    /**
     * Only groups this call's lookups; it is not kept between calls.
     */
    class ViewHolder {
       
        private TextView guaran_name;
        private ImageView store_logo;
        private LinearLayout gooods_g;
    }
}
