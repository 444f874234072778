/*
 * Feeds a list with rows that each show two goods side by side, so row n holds items 2n and 2n+1
 * of listData. getView reuses a row through the ViewHolder kept in its tag and fills each half
 * with name, price and image. It also sets each half's click to open GoodsDetailActivity with that
 * goods' id. When the last row has only one item, the right half is made invisible and only the
 * left half is filled. Images load through ImageCache, and each ImageView's tag names the URL
 * being fetched for it.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.bean.GoodsInfo;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.utils.ImageCache;

import java.util.List;

public class GoodsInfoAdapter1 extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Public and read on every call, so the row count and the item indexes always follow the
     * list's current size.
     */
    public List<GoodsInfo> listData;// 数据集合
    private Context context;// 运行上下文
     

    // 构造函数
    public GoodsInfoAdapter1(Context context,List<GoodsInfo> listData) {
        this.context = context;
        this.listData = listData;
        inflater = LayoutInflater.from(context);
        
    }

    // 每行显示两个商品
    @Override
    public int getCount() {
    	
    	 // Two items per row, rounding up for an odd count: 5 items give 5/2 = 2 plus 1 for the
    	 // remainder, so 3 rows; 4 items give 2 rows; an empty list gives 0.
    	 if(listData.size()%2>0){
         	return (listData.size()/2)+1;
         } else{
         	return (listData.size()/2);
         }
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

        final ViewHolder holder;
        // A new row looks up its child views once and stores them in the tag; a recycled row reads
        // them back, so both halves are always present in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            // 通过LayoutInflater实例化布局
            convertView = inflater.inflate(R.layout.activity_goods_list_itme3, null);
            
            holder.linearLayout1 = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
            holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.price1 = (TextView)convertView.findViewById(R.id.price1);
            
           
            holder.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.text2 = (TextView) convertView.findViewById(R.id.text2);
            holder.price2 = (TextView)convertView.findViewById(R.id.price2);
             
            
     
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
       
        
        // Both halves are filled only when the right-hand item exists. With 5 items, row 1 checks
        // 3 < 5 and shows items 2 and 3, while row 2 checks 5 < 5, fails, and shows item 4 alone.
        if(position*2+1 < listData.size()){
        	 final GoodsInfo goodsInfo1 = listData.get(position*2);
        	final GoodsInfo goodsInfo2 = listData.get(position*2+1);
        	// A recycled row may have been hidden by the single-item branch, so
        	// the right half has to be shown again here.
        	holder.linearLayout2.setVisibility(View.VISIBLE);
        	 holder.linearLayout1.setEnabled(true);
             holder.linearLayout2.setEnabled(true);
             
             
         	 holder.text1.setText(goodsInfo1.getGoods_name());
         	holder.text2.setText(goodsInfo2.getGoods_name());
         	
         	// When Commons.HasHTTP accepts the URL it is loaded as given; otherwise it is treated
         	// as a path on the mall host. The tag holds the same URL that ImageCache loads on its
         	// thread; the bitmap is set only while the tag still names it. A reused row is
         	// cleared first, so it never shows the image of the goods it held before.
         	holder.image1.setImageBitmap(null);
         	if (Commons.HasHTTP(goodsInfo1.getGoods_image_url())) {
             	holder.image1.setTag(goodsInfo1.getGoods_image_url());
                 new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);
             } else {
             	holder.image1.setTag("http://www.mall.example"+goodsInfo1.getGoods_image_url());
                 new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, "http://www.mall.example"+goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);
             }
         	
         	holder.image2.setImageBitmap(null);
         	if (Commons.HasHTTP(goodsInfo2.getGoods_image_url())) {
             	holder.image2.setTag(goodsInfo2.getGoods_image_url());
                 new ImageCache(context, ImageCache.GetLruCache(context), holder.image2, goodsInfo2.getGoods_image_url(), "beijixiong", 800, 400);
             } else {
             	holder.image2.setTag("http://www.mall.example"+goodsInfo2.getGoods_image_url());
                 new ImageCache(context, ImageCache.GetLruCache(context), holder.image2, "http://www.mall.example"+goodsInfo2.getGoods_image_url(), "beijixiong", 800, 400);
             }
         	// The price is shown as "￥" plus the value plus "元", with the same format in both
         	// halves and the single-item branch.
         	holder.price1.setText("￥"+goodsInfo1.getGoods_price()+"元");
         	holder.price2.setText("￥"+goodsInfo2.getGoods_price()+"元");
             
        	 // The listener is set again on every bind, so a recycled row opens the goods it now
        	 // shows; the final local goodsInfo1 is captured by the anonymous class.
        	 holder.linearLayout1.setOnClickListener(new View.OnClickListener() {
             	
                 @Override
                 public void onClick(View v) {
                 	
                 	Intent intent = new Intent(context,
                              GoodsDetailActivity.class);
                     intent.putExtra("goods_id",
                     		goodsInfo1.getGoods_id());
                     
                     context.startActivity(intent);		
                 }
             });
        	 		
        	 	 // Captures goodsInfo2, the item at index position*2+1, for the right half's
        	 	 // detail screen.
        	 	 holder.linearLayout2.setOnClickListener(new View.OnClickListener() {
             	
                 @Override
                 public void onClick(View v) {
                 	
                 	Intent intent = new Intent(context,
                              GoodsDetailActivity.class);
                     intent.putExtra("goods_id",
                     		goodsInfo2.getGoods_id());
                     
                     context.startActivity(intent);
                 }
             });
        }else{
        	 // Reached only when position*2 is the last index of the list, so the right half has
        	 // no item to show.
        	 final GoodsInfo goodsInfo1 = listData.get(position*2);
        	 // Unlike GONE it keeps its space, so the lone item stays in the
        	 // left half of the row.
        	 holder.linearLayout2.setVisibility(View.INVISIBLE);
        	 holder.linearLayout1.setEnabled(true);
        	 
        	 holder.text1.setText(goodsInfo1.getGoods_name());
        	 
        	 holder.image1.setImageBitmap(null);
        	 if (Commons.HasHTTP(goodsInfo1.getGoods_image_url())) {
             	holder.image1.setTag(goodsInfo1.getGoods_image_url());
                 new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);
             } else {
             	holder.image1.setTag("http://www.mall.example"+goodsInfo1.getGoods_image_url());
                 new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, "http://www.mall.example"+goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);
             }
        	 
        	 holder.price1.setText("￥"+goodsInfo1.getGoods_price()+"元");
        	 
        	 // Replaces whatever listener the recycled row's left half had with one for this lone
        	 // item.
        	 holder.linearLayout1.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
                	
                	Intent intent = new Intent(context,
                             GoodsDetailActivity.class);
                    intent.putExtra("goods_id",
                    		goodsInfo1.getGoods_id());
                    
                    context.startActivity(intent);		
                }
            });
        }
        
        return convertView;
    }
    
  

    /**
     * Holds the views of both halves of a row, looked up once when the row is inflated and reused
     * through the row's tag.
     */
    class ViewHolder {
       
            private LinearLayout linearLayout1;
            private ImageView image1;
            private TextView text1;
            private TextView price1;
          
            private LinearLayout linearLayout2;
            private ImageView image2;
            private TextView text2;
            private TextView price2;
            

    }

}
