/*
 * Lists goods one per row with name, price, image and a struck-through market price that is kept
 * hidden. The add-to-cart button depends on the key read from stored preferences when the adapter
 * is built. An empty key sends the user to LoginActivity. Otherwise CommonService.carAdd runs on a
 * new thread and its answer is posted to the caller's Handler as message 66.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.LoginActivity;
import com.fenlavio.tuopinbang.bean.GoodsInfo;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.ImageCache;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoCommendAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public List<GoodsInfo> listData;// 数据集合
    private Context context;// 运行上下文
    private Handler mHandler; // 定义 Handler 对象，更新UI
    /**
     * Static, so each new adapter overwrites the map that earlier ones and other code see through
     * this field.
     */
    public static Map member_share_prefs = null;
    private PreferencesService service = null;
    /**
     * Read once in the constructor, so a login made after the adapter is built is not seen until a
     * new adapter is created.
     */
    private String key = "";
    /**
     * The id handed in by the caller, not that of the tapped goods; it goes to the login screen
     * together with the "jump" value.
     */
    private int goods_id ;
    
    // 构造函数
    public GoodsInfoCommendAdapter(Context context,List<GoodsInfo> listData,int goods_id,Handler mHandler) {
        this.context = context;
        this.listData = listData;
        this.goods_id = goods_id;
        this.mHandler = mHandler; 
        inflater = LayoutInflater.from(context);
        service = new PreferencesService(context);
        member_share_prefs = service.getPreferences();
		// The preferences map must hold a "key" entry; a missing one makes toString fail here with
		// a NullPointerException.
		key = member_share_prefs.get("key").toString();
    }

    @Override
    public int getCount() {
        // Both branches give the list size, so an empty list simply yields 0 rows.
        return (listData.size() == 0 ? 0:listData.size());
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
        if (convertView == null) {
            holder = new ViewHolder();
            // 通过LayoutInflater实例化布局
            convertView = inflater.inflate(R.layout.activity_goods_list_itme1, null);
            holder.imageGoodsPic = (ImageView) convertView.findViewById(R.id.imageGoodsPic);
            holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
            holder.goods_price = (TextView)convertView.findViewById(R.id.goods_price);
            holder.goods_marketprice = (TextView)convertView.findViewById(R.id.goods_marketprice);
            // The market price is struck through and then hidden.
            holder.goods_marketprice.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG);
            holder.goods_marketprice.setVisibility(View.GONE);
            holder.add_car = (ImageView)convertView.findViewById(R.id.add_car);
     
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each row maps one-to-one to a list item, unlike the two-per-row adapter.
        final GoodsInfo goodsInfo = listData.get(position);
        
        holder.goods_name.setText(goodsInfo.getGoods_name());
        holder.goods_price.setText("￥"+goodsInfo.getGoods_price()); // 价格
        holder.goods_marketprice.setText("￥"+goodsInfo.getGoods_marketprice());
        
        
        // The image loads on ImageCache's thread and is set while the tag still names it; a
        // reused row is cleared first, so it never shows the image of the goods it held before.
        holder.imageGoodsPic.setImageBitmap(null);
        if (Commons.HasHTTP(goodsInfo.getGoods_image_url())) {
        	holder.imageGoodsPic.setTag(goodsInfo.getGoods_image_url());
            new ImageCache(context, ImageCache.GetLruCache(context), holder.imageGoodsPic, goodsInfo.getGoods_image_url(), "beijixiong", 800, 400);
        } else {
        	holder.imageGoodsPic.setTag("http://www.mall.example"+goodsInfo.getGoods_image_url());
            new ImageCache(context, ImageCache.GetLruCache(context), holder.imageGoodsPic, "http://www.mall.example"+goodsInfo.getGoods_image_url(), "beijixiong", 800, 400);
        }
        
       
        
        holder.add_car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty key counts as not logged in; FLAG_ACTIVITY_NEW_TASK lets startActivity
				// be called from a context that is not an activity.
				if(key.equals("") || key == null ){
					Intent intent = new Intent(context,LoginActivity.class);
            		intent.putExtra("jump","GoodsCommendListActivity");
            		intent.putExtra("goods_id",goods_id);
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                    context.startActivity(intent);
				}else{
					new Thread(new Runnable(){
						public void run(){
							// Adds one unit of the tapped goods to the cart on a worker thread. The
							// reply's "datas" string ("1", or its error text) goes to the handler as
							// message 66, with the text as obj.
							String result = CommonService.carAdd(
									key, goodsInfo.getGoods_id(),1);
							Log.d("result", "result<<<<<<<<<<<<<>>1>"+result);
							try {
								JSONObject jsonObj = new JSONObject(result.toString());
								// When "datas" is a JSON object, its "error" string is sent; when
								// it is a plain value, it is read as a string. If parsing fails,
								// the trace is printed and the handler gets no message.
								String datas = jsonObj.optJSONObject("datas") == null ? jsonObj.getString("datas")
										: jsonObj.getJSONObject("datas").getString("error");
								mHandler.sendMessage(mHandler.obtainMessage(66, datas+""));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
									
			}
        });
        
       
        return convertView;
    }
    
  

    /**
     * Caches the row's views through the row tag so a recycled row skips the lookups.
     */
    class ViewHolder {
       
            private ImageView imageGoodsPic;            
            private TextView goods_name;
            private TextView goods_price;
            private TextView goods_marketprice;
            private ImageView add_car;

    }

}
