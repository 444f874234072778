/*
 * Shows a bottom popup for buying one goods item at once. It fills the image, price, stock,
 * current spec text and one row of option buttons per spec group from a Goods bean, then lets the
 * user set a quantity and confirm. The constructor finds the views, runs loadData to turn the
 * bean's JSON spec strings into the lists and map the rest of the class reads, and hands the spec
 * groups to MyadapterProdtr. Picking an option rebuilds the selected option-id key, looks it up in
 * spec_list and, on a match, calls loadDatNew, which rewrites the shared goods bean and the price,
 * stock, spec and image views. onClick reads those limits and the stock text, and on OK sends
 * goods id and quantity to CommonService.buyNow before notifying the listener and opening
 * BuyCartActivity.
 */
package com.fenlavio.tuopinbang.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.BuyCartActivity;
import com.fenlavio.tuopinbang.adapter.Myitemadapter;
import com.fenlavio.tuopinbang.bean.Goods;
import com.fenlavio.tuopinbang.bean.KeyAndValue;
import com.fenlavio.tuopinbang.bean.KeyAndValueB;
import com.fenlavio.tuopinbang.bean.KeyAndValueBItem;
import com.fenlavio.tuopinbang.bean.KeyAndValuetop;
import com.fenlavio.tuopinbang.bean.KeyId;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the four popup controls and as the dismiss listener of the
 * single PopupWindow built in the constructor.
 */
@SuppressLint("CommitPrefEdits")
public class BuyNowWindow implements PopupWindow.OnDismissListener, View.OnClickListener {
	private TextView pop_add, pop_reduce, pop_ok;
	private EditText pop_num;
	private ImageView pop_del, goods_image;
	private LinearLayout linearLayout_value;
	private PopupWindow popupWindow;
	private int inttext = 0;
	private TextView storage, price, value;
	/**
	 * Read from the goods in loadData; the OK branch of onClick acts only when it is 0 or 1.
	 */
	private int is_virtual = 0;
	private Context context;
	/**
	 * Bitmap cache obtained from ImageCache.GetLruCache and passed to every ImageCache load in
	 * this class.
	 */
	private LruCache<String, Bitmap> lruCache;
	/**
	 * Image paths from the comma-separated goods_image string, in their original order; the
	 * constructor shows only the first.
	 */
	public ArrayList<String> list = new ArrayList<String>();
	private final int ADDORREDUCE = 1;
	private ListView listView;
	MyadapterProdtr myadapter;
	/**
	 * One entry per spec group from spec_value, sorted by numeric group id; the adapter holds this
	 * same list, so selection flags set on its items survive rows being rebuilt.
	 */
	private List<KeyAndValueB> keyAndValueBList;
	/**
	 * Replaced by the constructor argument; loadDatNew writes the switched item's fields into this
	 * same object, so onClick's limits and goods id follow the last switch.
	 */
	private Goods goods = new Goods();
	/**
	 * Rebuilt on each option click from the values of spec_list_value_map.
	 */
	private List<KeyId> KeyId_list;
	/**
	 * spec_listList pairs a key that is compared with the "|"-joined option ids against a goods
	 * id; spec_imageList pairs an option id with an image path; goods_specList holds the current
	 * item's option id and name pairs.
	 */
	private List<KeyAndValue> spec_imageList, spec_listList, goods_specList;
	private String spec_list, spec_image, goods_spec, spec_name, spec_value;
	private String[] imageResId;
	/**
	 * Option ids of the current selection joined by "|" in ascending numeric order; loadData
	 * leaves a trailing "|", a click trims it.
	 */
	private String spec_list_value = "";
	/**
	 * Spec group id to selected option id. loadData adds only groups that have an option listed in
	 * goods_spec, and clicks only update existing entries.
	 */
	Map<String, Object> spec_list_value_map = new HashMap<String, Object>();
	/**
	 * Passed unchanged to CommonService.buyNow and as the "key" extra to BuyCartActivity.
	 */
	private String key = "";

	/**
	 * Builds the popup content once; nothing appears until showAsDropDown is called.
	 */
	@SuppressWarnings("static-access")
	public BuyNowWindow(Context context, String key, Goods goods) {
		this.context = context;
		this.goods = goods;
		this.key = key;
		lruCache = ImageCache.GetLruCache(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.adapter_popwindow, null);
		storage = (TextView) view.findViewById(R.id.storage);
		price = (TextView) view.findViewById(R.id.price);
		goods_image = (ImageView) view.findViewById(R.id.goods_image);
		pop_add = (TextView) view.findViewById(R.id.pop_add);
		pop_reduce = (TextView) view.findViewById(R.id.pop_reduce);
		pop_num = (EditText) view.findViewById(R.id.pop_num);
		pop_ok = (TextView) view.findViewById(R.id.pop_ok);
		pop_del = (ImageView) view.findViewById(R.id.pop_del);
		linearLayout_value = (LinearLayout) view.findViewById(R.id.linearLayout_value);
		value = (TextView) view.findViewById(R.id.value);
		listView = (ListView) view.findViewById(R.id.list);
		
		keyAndValueBList = new ArrayList<KeyAndValueB>();
		spec_imageList = new ArrayList<KeyAndValue>();
		spec_listList = new ArrayList<KeyAndValue>();
		goods_specList = new ArrayList<KeyAndValue>();
		// Must run after the views are found, because it writes into storage, price, value and
		// linearLayout_value, and after the four lists exist; the image and adapter steps below
		// read what it filled.
		loadData();

		if (list.size() > 0) {
			imageResId = list.toArray(new String[0]);
			// If Commons.HasHTTP accepts the path, it is used unchanged. Otherwise the site origin
			// is prefixed.
			if(Commons.HasHTTP(imageResId[0])){
				goods_image.setTag(imageResId[0]);
				new ImageCache(context, lruCache, goods_image, imageResId[0],
						"beijixiong", 800, 400);
			}else{
				goods_image.setTag("http://www.shop.example"+imageResId[0]);
				new ImageCache(context, lruCache, goods_image, "http://www.shop.example"+imageResId[0],
						"beijixiong", 800, 400);
			}
		}
		// With no spec_value groups the ListView gets no adapter and shows no rows.
		if (keyAndValueBList.size() > 0) {
			myadapter = new MyadapterProdtr(keyAndValueBList,view.getContext());
			listView.setAdapter(myadapter);
			Utility.setListViewHeightBasedOnChildren(listView);
		}
		pop_add.setOnClickListener(this);
		pop_reduce.setOnClickListener(this);
		pop_ok.setOnClickListener(this);
		pop_del.setOnClickListener(this);
		// Full width and content height, so shown at Gravity.BOTTOM it spans the bottom of the
		// screen.
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(this);
	}
	/**
	 * Must be set through setOnItemClickListener before OK is tapped, because onClick calls
	 * onClickOKPop on it directly before starting BuyCartActivity.
	 */
	private OnItemClickListeners listener;
	/**
	 * 点击完成后的回调接口
	 */
	public interface OnItemClickListeners {
		void onClickOKPop();
	}

	/**
	 * 给控件添加监听事件
	 */
	public void setOnItemClickListener(OnItemClickListeners listener) {
		this.listener = listener;
	}

	@Override
	public void onDismiss() {
	}

	/**
	 * 显示在屏幕底部
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// Focus set after showing takes effect only on a later update(), which the last call
		// provides; focus lets pop_num take typed input.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * 取消按钮
	 */
	public void dissmiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		// A cleared quantity field is refused like a quantity below 1.
		if (v.getId() != R.id.pop_del && pop_num.getText().toString().equals("")) {
			Toast.makeText(context, "购买数量不能低于1件", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.pop_del: // 取消
			dissmiss();
			break;
		case R.id.pop_reduce: // 减
			// Only a quantity above 1 is decremented.
			if (Integer.parseInt(pop_num.getText().toString()) > 1) {
				String num_reduce = (Integer.valueOf(pop_num.getText()
						.toString()) - 1) + "";
				pop_num.setText(num_reduce);
			} else {
				Toast.makeText(context, "购买数量不能低于1件", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.pop_add: // 加
			// 最大限购
			if (goods.getUpper_limit() != 0) {
				if (Integer.parseInt(pop_num.getText().toString()) >= goods.getUpper_limit()) {
					Toast.makeText(context, "不能超过最大限购数量",
							Toast.LENGTH_SHORT).show();
				} else {
					String num_add = (Integer.valueOf(pop_num.getText()
							.toString()) + 1) + "";
					pop_num.setText(num_add);
				}
			} else if (goods.getVirtual_limit() != 0) {
				if (Integer.parseInt(pop_num.getText().toString()) >= goods
						.getVirtual_limit()) {
					Toast.makeText(context, "不能超过限购数量",
							Toast.LENGTH_SHORT).show();
				} else {
					String num_add = (Integer.valueOf(pop_num.getText()
							.toString()) + 1) + "";
					pop_num.setText(num_add);
				}
			} else {
				// The storage text is set by loadData or loadDatNew, so this cap follows the
				// currently selected item.
				if (Integer.parseInt(pop_num.getText().toString()) >= Integer
						.parseInt(storage.getText().toString())) {
					Toast.makeText(context, "不能超过最大产品数量",
							Toast.LENGTH_SHORT).show();
				} else {
					String num_add = (Integer.valueOf(pop_num.getText()
							.toString()) + 1) + "";
					pop_num.setText(num_add);
				}
			}
			break;

		case R.id.pop_ok:
			// Format is "goods id|quantity", e.g. goods 101 with quantity 2 gives "101|2"; after a
			// switch the id is the switched item's.
			String cart_id = goods.getGoods_id() + "|"
					+ pop_num.getText().toString();
			String	json = CommonService.buyNow(key, cart_id);
			try {
				JSONObject root = new JSONObject(json.toString());
				String datas  = root.getString("datas");
				JSONObject dataroot = new JSONObject(datas.toString());
				// A nonempty error string in the reply's datas object is shown as a toast and ends
				// the confirm.
				String errorStr = dataroot.optString("error");
				if(!errorStr.equals("")){
					Toast.makeText(context, errorStr, Toast.LENGTH_SHORT)
					.show();
				}else{
					// is_virtual 0 and 1 follow identical steps: quantity no greater than the
					// shown stock, then listener, then the purchase screen.
					if (is_virtual == 0) {
						if (Integer.parseInt(pop_num.getText()
								.toString()) <= Integer
								.parseInt(storage.getText().toString())) {
							listener.onClickOKPop();
							int pop_nums = Integer.parseInt(pop_num.getText().toString());
							// Rebuilt from the parsed quantity, so an entry like "02" is sent to
							// buyNow as "101|02" but to BuyCartActivity as "101|2".
							String cart_id2 = goods.getGoods_id() + "|"
									+ pop_nums;
							int ifcart = 0;
							Intent intent = new Intent(context, BuyCartActivity.class);
							intent.putExtra("key", key);
							intent.putExtra("cart_id", cart_id2);
							intent.putExtra("ifcart", ifcart);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "不能超过最大产品数量",
									Toast.LENGTH_SHORT).show();
						}
					} else if (is_virtual == 1) {
						if (Integer.parseInt(pop_num.getText().toString()) <= Integer
								.parseInt(storage.getText().toString())) {
							listener.onClickOKPop();
							int pop_nums = Integer.parseInt(pop_num.getText().toString());
							String cart_id2 = goods.getGoods_id() + "|"
									+ pop_nums;
							int ifcart = 0;
							Intent intent = new Intent(context, BuyCartActivity.class);
							intent.putExtra("key", key);
							intent.putExtra("cart_id", cart_id2);
							intent.putExtra("ifcart", ifcart);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "不能超过最大产品数量",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			
			} catch (JSONException e) {
				// A malformed reply, such as a datas value that is not a JSON object, is only
				// logged and the popup stays open.
				e.printStackTrace();
			}
			
			break;
		}
	}
	
	/**
	 * Fills the views and spec collections from the goods bean. Each JSON string field is skipped
	 * when null, "null" or empty. A JSONException stops parsing where it occurs and is only
	 * logged, leaving the collections filled up to that point.
	 */
	public void loadData() {
		// This local String shadows the goods_image ImageView field for the rest of the method.
		String goods_image;
		float goods_price;
		int goods_storage;
		
		try {
			goods_image = goods.getGoods_image();
			goods_price = goods.getGoods_price();
			goods_storage = goods.getGoods_storage();
			is_virtual = goods.getIs_virtual();
			storage.setText(goods_storage+"");
			price.setText("￥"+ goods_price);
			// Example: "a.jpg,b.jpg" yields list [a.jpg, b.jpg].
			String ary[] = goods_image.split(",");
			for (int i = 0; i < ary.length; i++) {
				list.add(ary[i]);
			}
			
			spec_list = goods.getSpec_list();
			// Entries with an empty key are skipped; each value is later parsed as a goods id when
			// a click matches its key.
			if(spec_list!=null&&!spec_list.equals("null")&&!spec_list.equals("")){
				JSONObject spec_lists = new JSONObject(spec_list.toString());
				Iterator it = spec_lists.keys();
				while(it.hasNext()){
					KeyAndValue keyAndValue = new KeyAndValue();
					String key = it.next().toString();
					if(!key.equals("")){
						keyAndValue.setKey(key);
						keyAndValue.setValue(spec_lists.get(key).toString());
						spec_listList.add(keyAndValue);
					}
				}
			}
			
			spec_image = goods.getSpec_image();
			// Keys are option ids; loadDatNew looks images up here by each id of the current
			// selection.
			if(spec_image!=null&&!spec_image.equals("null")&&!spec_image.equals("")){
				JSONObject goods_specs = new JSONObject(spec_image.toString());
				Iterator it = goods_specs.keys();
				while(it.hasNext()){
					KeyAndValue keyAndValue = new KeyAndValue();
					String key = it.next().toString();
					keyAndValue.setKey(key);
					keyAndValue.setValue(goods_specs.get(key).toString());
					spec_imageList.add(keyAndValue);
				}
			}
			
			goods_spec = goods.getGoods_spec();
			if(goods_spec!=null&&!goods_spec.equals("null")&&!goods_spec.equals("")){
				JSONObject goods_specs = new JSONObject(goods_spec.toString());
				Iterator it = goods_specs.keys();
				while(it.hasNext()){
					KeyAndValue keyAndValue = new KeyAndValue();
					String key = it.next().toString();
					keyAndValue.setKey(key);
					keyAndValue.setValue(goods_specs.get(key).toString());
					goods_specList.add(keyAndValue);
				}
				
				// Keys must be numeric strings. Sorting descending and then prepending in the loop
				// below gives ascending order: keys 12 and 5 sort to [12, 5], val becomes
				// "n5,n12," and spec_list_value "5|12|".
				Collections.sort(goods_specList, new Comparator<KeyAndValue>() {
		            @Override
		            public int compare(KeyAndValue K1, KeyAndValue K2) {
		                return (Integer.parseInt(K2.getKey())-Integer.parseInt(K1.getKey()));
		            }
		        });
				
				String val = "";
				if(goods_specList.size()>0){
					for(int i=0; i<goods_specList.size(); i++){
						val = goods_specList.get(i).getValue()+","+val;
						spec_list_value = goods_specList.get(i).getKey()+"|"+spec_list_value;
					}
				}
				
				// Drops the trailing comma; an empty goods_spec ({}) leaves val empty.
				value.setText( val.substring(0, Math.max(val.length() - 1, 0)));
				linearLayout_value.setVisibility(View.VISIBLE);
			}else{
				// Without goods_spec the spec text row is hidden and spec_list_value stays empty.
				linearLayout_value.setVisibility(View.GONE);
			}
			
			spec_name = goods.getSpec_name();
			// Group id to group display name, used below to label each spec_value group.
			List<KeyAndValuetop> keyAndValuetopList = new  ArrayList<KeyAndValuetop>();
			if(spec_name!=null&&!spec_name.equals("null")&&!spec_name.equals("")){
				JSONObject spec_names = new JSONObject(spec_name.toString());
				Iterator it = spec_names.keys();
				while(it.hasNext()){
					KeyAndValuetop keyAndValuetop = new KeyAndValuetop();
					String key = it.next().toString();
					keyAndValuetop.setKey(key);
					keyAndValuetop.setValue(spec_names.get(key).toString());
					keyAndValuetopList.add(keyAndValuetop);
				}
			}
			
			spec_value = goods.getSpec_value();
			// spec_value maps a group id to a JSON object of option id to option name; each group
			// becomes a KeyAndValueB holding one KeyAndValueBItem per option.
			if(spec_value!=null&&!spec_value.equals("null")&&!spec_value.equals("")){
				KeyAndValueB keyAndValueB;
				JSONObject spec_values = new JSONObject(spec_value.toString());
				Iterator it = spec_values.keys();
				while(it.hasNext()){
					keyAndValueB = new KeyAndValueB();
					String key = it.next().toString();
					keyAndValueB.setKey(key);
					// The label comes from the spec_name entry with the same id; without one,
					// setGetKey is never called for this group.
					for(int i=0; i<keyAndValuetopList.size(); i++){
						if(keyAndValuetopList.get(i).getKey().equals(key)){
							keyAndValueB.setGetKey(keyAndValuetopList.get(i).getValue());
						}
					}
					keyAndValueB.setValue(spec_values.get(key).toString());
					
					JSONObject key_value = new JSONObject(spec_values.get(key).toString().toString());
					Iterator key_it = key_value.keys();
					KeyAndValueBItem keyAndValueBItem;
					List<KeyAndValueBItem> keyAndValueBItems = new ArrayList<KeyAndValueBItem>();
					while(key_it.hasNext()){
						keyAndValueBItem = new KeyAndValueBItem();
						String keyr = key_it.next().toString();
						keyAndValueBItem.setKey(keyr);
						keyAndValueBItem.setKeyAndValueB_Key(key);
						// An option is preselected when its id appears in goods_spec, and that
						// pairing seeds spec_list_value_map for its group; a group with no such
						// option gets no map entry.
						for(int j=0; j<goods_specList.size(); j++){
							if(keyr.equals(goods_specList.get(j).getKey())){
								keyAndValueBItem.setNameIsSelect(true);
								spec_list_value_map.put(key, goods_specList.get(j).getKey());
							}
						}
						keyAndValueBItem.setValue(key_value.get(keyr).toString().trim());
						keyAndValueBItems.add(keyAndValueBItem);
					}
					keyAndValueB.setKeyAndValueBItemList(keyAndValueBItems);
					keyAndValueBList.add(keyAndValueB);
				}
				
				// Rows appear in ascending numeric group id order; group ids must parse as
				// integers.
				Collections.sort(keyAndValueBList, new Comparator<KeyAndValueB>() {
		            @Override
		            public int compare(KeyAndValueB K1, KeyAndValueB K2) {
		                return (Integer.parseInt(K1.getKey())-Integer.parseInt(K2.getKey()));
		            }
		        });
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Renders one row per spec group with a grid of its options and turns a grid click into a
	 * goods switch through loadDatNew, reading and writing the outer spec_list_value_map,
	 * spec_list_value and goods.
	 */
	public class MyadapterProdtr extends BaseAdapter {
		Myitemadapter adapter;
		private List<KeyAndValueB> list;
		private Context context;

		public MyadapterProdtr(List<KeyAndValueB> keyAndValueBList, Context context) {
			this.list = keyAndValueBList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("UseSparseArrays")
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final int pos = position;
			// Every call inflates a new row; selection state lives in the KeyAndValueBItem flags,
			// so a rebuilt row shows the same choices.
			View view = LayoutInflater.from(context).inflate(R.layout.adapter_popwindow_item, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			final GridView child_girdview = (GridView) view.findViewById(R.id.child_mgridView);
			
			name.setText(list.get(pos).getGetKey());
			adapter = new Myitemadapter(list.get(pos).getKeyAndValueBItemList(), context);
			child_girdview.setAdapter(adapter);
			// Inside this listener position is the option's index in the grid, while pos is the
			// row's group index.
			child_girdview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					KeyAndValueBItem  item = (KeyAndValueBItem) parent.getItemAtPosition(position);
					// The loop below overrides this toggle, leaving exactly the clicked option
					// selected and the rest of the group cleared, so a second click on it does not
					// deselect.
					item.setNameIsSelect(!item.getNameIsSelect());
					for(int i=0; i<list.get(pos).getKeyAndValueBItemList().size(); i++){
						if(i!=position){
							list.get(pos).getKeyAndValueBItemList().get(i).setNameIsSelect(false);
						}else{
							list.get(pos).getKeyAndValueBItemList().get(i).setNameIsSelect(true);
						}
					}
					// A new adapter is set so the grid redraws with the new flags.
					adapter = new Myitemadapter(list.get(pos).getKeyAndValueBItemList(), context);
					child_girdview.setAdapter(adapter);
					
					// Only a group already in the map is updated; put on an existing key replaces
					// its value without changing the key set, so this keySet iteration is not
					// disturbed. A group never seeded by loadData leaves the combination key
					// unchanged.
					for(String key:spec_list_value_map.keySet()){
						if(key.equals(list.get(pos).getKeyAndValueBItemList().get(position).getKeyAndValueB_Key())){
							spec_list_value_map.put(key, list.get(pos).getKeyAndValueBItemList().get(position).getKey());
						}
					}
					
					KeyId_list = new ArrayList<KeyId>();
					KeyId_list.clear();
					for(String key:spec_list_value_map.keySet()){
						KeyId keyId = new KeyId();
						keyId.setKey(spec_list_value_map.get(key).toString());
						KeyId_list.add(keyId);
					}
					
					Collections.sort(KeyId_list, new Comparator<KeyId>() {
			            @Override
			            public int compare(KeyId K1, KeyId K2) {
			                return (Integer.parseInt(K2.getKey())-Integer.parseInt(K1.getKey()));
			            }
			        });
					
					// Rebuilds the selection key the same way as loadData: sort descending,
					// prepend, then drop the trailing "|". For example, the map {1: "12", 2: "5"}
					// gives "5|12". An empty map (no option matched goods_spec) gives "", which
					// matches no combination.
					spec_list_value="";
					for(int i=0; i<KeyId_list.size(); i++){
						spec_list_value = KeyId_list.get(i).getKey()+"|"+spec_list_value;
					}
					spec_list_value = spec_list_value.substring(0, Math.max(spec_list_value.length() - 1, 0));
					/**
					 * 切换商品开始
					 */
					for(int i=0; i<spec_listList.size(); i++){
						// The rebuilt key must equal a spec_list key exactly; a match parses its
						// value as the target goods id and reloads the popup for it, and no match
						// leaves the shown item as it is.
						if(spec_listList.get(i).getKey().equals(spec_list_value)){
							int goods_id = Integer.parseInt(spec_listList.get(i).getValue());
							loadDatNew(goods_id);
						}
					}
				}
			});
			return view;
		}
		
		/**
		 * Fetches details through CommonService.goodsDetail, copies them into the shared goods
		 * object, then refreshes price, stock, spec text and image. A JSONException stops the
		 * update where it occurs and is only logged, so setters already run keep their new values.
		 */
		public void loadDatNew(int goods_id) {
			String json = CommonService.goodsDetail(goods_id);
			List<KeyAndValue> goods_spec_new_List = new ArrayList<KeyAndValue>();
			try {
				JSONObject root = new JSONObject(json.toString());
				String item = root.getString("datas");
				JSONObject items = new JSONObject(item.toString());
				goods.setGoods_image(items.getString("goods_image"));
				String spec_image = items.optString("spec_image");
				// spec_image and spec_list change only when present in the reply, and only in the
				// bean; spec_imageList and spec_listList used for lookups keep the entries
				// loadData built.
				if (!spec_image.equals("")) {
					goods.setSpec_image(items.getString("spec_image"));
				}
				String spec_list = items.optString("spec_list");
				if (!spec_list.equals("")) {
					goods.setSpec_list(items.getString("spec_list"));
				}

				JSONObject goods_info = new JSONObject(items.toString())
						.getJSONObject("goods_info");
				goods.setSpec_name(goods_info.getString("spec_name"));
				goods.setSpec_value(goods_info.getString("spec_value"));
				goods.setGoods_name(goods_info.getString("goods_name"));
				goods.setGoods_price(Float.parseFloat(goods_info
						.getString("goods_price")));
				goods.setGoods_marketprice(Float.parseFloat(goods_info
						.getString("goods_marketprice")));
				goods.setGoods_salenum(goods_info.getInt("goods_salenum"));
				goods.setGoods_click(goods_info.getInt("goods_click"));
				goods.setGoods_storage(goods_info.getInt("goods_storage"));

				goods.setGoods_jingle(goods_info.getString("goods_jingle"));
				goods.setGoods_id(goods_info.getInt("goods_id"));

				String upper_limit = goods_info.optString("upper_limit");
				// Without upper_limit in the reply the previous item's limit stays in goods, and
				// onClick keeps applying it.
				if (!upper_limit.equals("")) {
					goods.setUpper_limit(goods_info.getInt("upper_limit"));
				}
				goods.setEvaluation_good_star(goods_info.getInt("evaluation_good_star"));
				goods.setEvaluation_count(goods_info.getInt("evaluation_count"));
				goods.setIs_fcode(goods_info.getInt("is_fcode"));
				goods.setIs_appoint(goods_info.getInt("is_appoint"));
				goods.setIs_presell(goods_info.getInt("is_presell"));
				goods.setHave_gift(goods_info.getInt("have_gift"));
				
				price.setText("￥"+goods.getGoods_price());
				// onClick compares quantities with this text, so the stock cap now belongs to the
				// new item.
				storage.setText(goods.getGoods_storage()+"");
				
				String goods_spec2 = goods_info.optString("goods_spec");
				// Without goods_spec in the reply the spec text and its row keep their previous
				// state.
				if (!goods_spec2.equals("")) {
					goods_spec = goods_info.getString("goods_spec");
					goods.setGoods_spec(goods_spec);
					if(goods_spec!=null&&!goods_spec.equals("null")&&!goods_spec.equals("")){
						JSONObject goods_specsq = new JSONObject(goods_spec.toString());
						Iterator it = goods_specsq.keys();
						while(it.hasNext()){
							KeyAndValue keyAndValue = new KeyAndValue();
							String key = it.next().toString();
							keyAndValue.setKey(key);
							keyAndValue.setValue(goods_specsq.get(key).toString());
							goods_spec_new_List.add(keyAndValue);
						}
						
						// Same ordering as loadData, but only the text changes; spec_list_value
						// keeps the value built by the click.
						Collections.sort(goods_spec_new_List, new Comparator<KeyAndValue>() {
				            @Override
				            public int compare(KeyAndValue K1, KeyAndValue K2) {
				                return (Integer.parseInt(K2.getKey())-Integer.parseInt(K1.getKey()));
				            }
				        });
						
						String val = "";
						if(goods_spec_new_List.size()>0){
							for(int i=0; i<goods_spec_new_List.size(); i++){
								val = goods_spec_new_List.get(i).getValue()+","+val;
							}
						}
						value.setText( val.substring(0, Math.max(val.length() - 1, 0)));
						linearLayout_value.setVisibility(View.VISIBLE);
					}else{
						linearLayout_value.setVisibility(View.GONE);
					}
				}
				
				String spec_list_value_new = spec_list_value;
				if(!spec_list_value_new.equals("")){
					// Replacing "|" turns "5|12" into "5,12" before the split; each id found in
					// spec_imageList starts its own image load into goods_image.
					String spec_list_value_new_arr[] = spec_list_value_new.replace("|", ",").split(",");
					for(int i=0; i<spec_list_value_new_arr.length; i++){
						for(int j=0; j<spec_imageList.size(); j++){
							if(spec_imageList.get(j).getKey().equals(spec_list_value_new_arr[i])){
								// Same path rule as in the constructor: a value accepted by
								// Commons.HasHTTP is used as is, otherwise the site origin is
								// prefixed.
								if(Commons.HasHTTP(spec_imageList.get(j).getValue())){
									goods_image.setTag(spec_imageList.get(j).getValue());
									new ImageCache(context, lruCache, goods_image, spec_imageList.get(j).getValue(),
											"beijixiong", 800, 400);
								}else{
									goods_image.setTag("http://www.shop.example"+spec_imageList.get(j).getValue());
									new ImageCache(context, lruCache, goods_image, "http://www.shop.example"+spec_imageList.get(j).getValue(),
											"beijixiong", 800, 400);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
