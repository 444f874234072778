/*
 * Shows a bottom popup where the user picks a product's specification and quantity and adds it to
 * the shopping cart. The constructor first fetches the cart (loadDatacarIF) and then parses the
 * goods' JSON spec strings (loadData); both must finish before the list adapter and main image are
 * set up. Each spec group is one row of MyadapterProdtr. Tapping a value rebuilds the selected-id
 * key from spec_list_value_map, looks it up among the spec_list entries and, on a match,
 * loadDatNew fetches that variant and rewrites the shared goods object and the price, stock and
 * image views. onClick keeps the quantity within its limits and, on OK, either edits an existing
 * cart line or adds a new one through CommonService.
 */
package com.fenlavio.tuopinbang.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.LruCache;
import android.util.Log;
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
import com.fenlavio.tuopinbang.adapter.Myitemadapter;
import com.fenlavio.tuopinbang.bean.CartGoods;
import com.fenlavio.tuopinbang.bean.CartList;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one PopupWindow and acts as its own click and dismiss listener. The goods
 * object it holds is changed in place through setters whenever a different variant is picked.
 */
@SuppressLint("CommitPrefEdits")
public class PutInWindow implements PopupWindow.OnDismissListener, View.OnClickListener{
	private int inttext = 0;
	private Context context;
	private PopupWindow popupWindow;
	/**
	 * Shared image cache taken in the constructor and passed to every ImageCache load made here.
	 */
	private LruCache<String, Bitmap> lruCache;
	private ImageView goods_image;
	private EditText pop_num;
	private TextView pop_add,pop_reduce,pop_ok;
	private ImageView pop_del;
	private LinearLayout linearLayout_value;
	private TextView value,storage,price;
	/**
	 * Raw JSON strings copied from goods; goods_spec is reassigned again when loadDatNew reads a
	 * variant.
	 */
	private String spec_list,spec_image,goods_spec,spec_name,spec_value;
	private ListView listView;
	private String[] imageResId;
	/**
	 * Set from goods only in loadData; the OK button acts only when this is 0 or 1.
	 */
	private int is_virtual = 0;
	/**
	 * Filled by loadDatacarIF with at most one CartList; it stays empty when the cart reply can't
	 * be parsed.
	 */
	private List<CartList> cart_list = null;
	/**
	 * Image paths split from goods_image on commas; the constructor shows only the first one.
	 */
	public ArrayList<String> list = new ArrayList<String>();
	/**
	 * One entry per spec group, sorted by numeric group id; the adapter holds this same list
	 * object, so it must be filled before the adapter is built.
	 */
	private List<KeyAndValueB> keyAndValueBList;
	/**
	 * Spec value id to image path, consulted by loadDatNew to change the picture after a variant
	 * switch.
	 */
	private List<KeyAndValue> spec_imageList;
	/**
	 * Selected value ids joined by "|" mapped to the goods id of that variant; the item click
	 * handler searches it.
	 */
	private List<KeyAndValue> spec_listList;
	/**
	 * Value id to display name for the shown variant, used to pre-select grid items and build the
	 * spec text.
	 */
	private List<KeyAndValue> goods_specList;
	MyadapterProdtr myadapter;
	private final int ADDORREDUCE = 1;
	private Goods goods = new Goods();
	/**
	 * Must be called before OK is tapped, since onClick calls the listener with no null check.
	 */
	public void setOnItemClickListeners(OnItemClickListenerss listener) {
		this.listener = listener;
	}

	/**
	 * Invoked when OK passes the stock check, before the cart request is sent and whatever its
	 * result.
	 */
	public interface OnItemClickListenerss {
		void onClickOKPop();
	}
	private OnItemClickListenerss listener;
	/**
	 * Field initializers, including key, spec_list_value and spec_list_value_map, run before this
	 * body, so the key stored here is not overwritten and the map exists when loadData writes into
	 * it. The cart fetch and the goods parse then run in that order, each returning before the
	 * next step.
	 */
	public PutInWindow(Context context,String key,Goods goods) {
				this.context = context;
				this.key = key;
				this.goods = goods;
				lruCache = ImageCache.GetLruCache(context);
				View view = LayoutInflater.from(context).inflate(R.layout.adapter_popwindow, null);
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
				cart_list = new ArrayList<CartList>();
				cart_list.clear();
				loadDatacarIF();
				loadData();
				if (list.size() > 0) {
					// String.split on a non-null string always yields at least one element, so
					// after loadData returns normally this branch is taken; an empty goods_image
					// gives an empty path here.
					imageResId = list.toArray(new String[0]);
				// When Commons.HasHTTP returns true the path is used as-is; otherwise the shop host
				// is prefixed. The tag is set to the same string passed to ImageCache.
				if (Commons.HasHTTP(imageResId[0])) {
						goods_image.setTag(imageResId[0]);
						new ImageCache(context, lruCache, goods_image, imageResId[0], "beijixiong", 800, 400); 
					}else {
						goods_image.setTag("http://www.shop.example"+imageResId[0]);
						new ImageCache(context, lruCache, goods_image, "http://www.shop.example"+imageResId[0], "beijixiong", 800, 400); 
					}
				}
				// The adapter reads keyAndValueBList by reference, so rows reflect whatever
				// loadData put in it.
				myadapter = new MyadapterProdtr(keyAndValueBList, view.getContext()); 
				listView.setAdapter(myadapter);
				Utility.setListViewHeightBasedOnChildren(listView);
				pop_add.setOnClickListener(this);
				pop_reduce.setOnClickListener(this);
				pop_ok.setOnClickListener(this);
				// The close button is the only control exempt from the empty-quantity check in
				// onClick.
				pop_del.setOnClickListener(this);
				// 导入布局
				popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
				// A background drawable lets outside touches dismiss the popup.
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// The dismiss callback does nothing, so closing keeps the popup's state for a
				// later show.
				popupWindow.setOnDismissListener(this);
		}

	@Override
	public void onDismiss() {
	}

	/**
	 * Anchors the popup at the bottom of v's window rather than below v. Focusable and
	 * outside-touchable are set after showing, and update() applies them to the popup already on
	 * screen.
	 */
	public void showAsDropDown(View v) {
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	public void dissmiss() {
			popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		// A cleared quantity field is refused like a quantity below 1.
		if (v.getId() != R.id.pop_del && pop_num.getText().toString().equals("")) {
			Toast.makeText(context, "购买数量不能低于1件",Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.pop_del:
			dissmiss();

			break;
		// Example: quantity 3 becomes 2; at 1 the value stays and the toast appears.
		case R.id.pop_reduce:
			// The count never drops below 1: only a quantity above 1 is decremented.
			if (Integer.parseInt(pop_num.getText().toString()) > 1) {
				String num_reduce = String.valueOf(Integer.valueOf(pop_num.getText().toString())-1);
				pop_num.setText(num_reduce);
			}else {
				Toast.makeText(context, "购买数量不能低于1件",Toast.LENGTH_SHORT).show();
			}
	
			break;
		// Caps are checked in priority order: a nonzero upper_limit, else a nonzero virtual_limit,
		// else the stock text. With upper_limit 5, quantity 4 becomes 5; at 5 the value stays and
		// the toast appears.
		case R.id.pop_add:
			if (goods.getUpper_limit()!=0) {
				if (Integer.parseInt(pop_num.getText().toString()) < goods.getUpper_limit()) {
					String num_add = String.valueOf(Integer.valueOf(pop_num.getText().toString())+1);
					pop_num.setText(num_add);
				}else {
					Toast.makeText(context, "不能超过最大限购数量",Toast.LENGTH_SHORT).show();
				}
			}else {
				if (goods.getVirtual_limit()!=0) {
					if (Integer.parseInt(pop_num.getText().toString()) < goods.getVirtual_limit()) {
								String num_add = String.valueOf(Integer.valueOf(pop_num.getText().toString())+1);
								pop_num.setText(num_add);
							}else {
								Toast.makeText(context, "不能超过限购数量",Toast.LENGTH_SHORT).show();
							}
					
				}else {
					// storage holds the goods_storage text last written by loadData or loadDatNew,
					// so the cap follows the chosen variant.
					if (Integer.parseInt(pop_num.getText().toString()) < Integer.parseInt(storage.getText().toString())) {
						String num_add = String.valueOf(Integer.valueOf(pop_num.getText().toString())+1);
						pop_num.setText(num_add);
					}else {
						Toast.makeText(context, "不能超过最大产品数量",Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.pop_ok:
			Log.d(">>", "is_virtual>>>>>><<<<<<<"+is_virtual);
			// Both branches compare the quantity with the shown stock and run the same cart
			// search. They differ only in the toast class used and in how a failed add is
			// reported.
			if (is_virtual==0) {
				if (Integer.parseInt(pop_num.getText().toString()) <= Integer.parseInt(storage.getText().toString())) {
					Log.d(">>", ">>>>>><<<<<<<开始");
					listener.onClickOKPop();
						// An empty cart_list, left when the cart reply failed to parse, means no
						// request is sent after the listener call.
						if (cart_list.size()>0) { 
							for (int i = 0; i < cart_list.size(); i++) { 
								// A positive cart total means the lines are scanned for this goods
								// id; a total of 0 or less goes straight to carAdd.
								if (cart_list.get(i).getSum()>0) {
									List<CartGoods> cartGoods_list = cart_list.get(i).getCartGoods_list();
									boolean inCart = false;
									// When the total is positive but the line list is empty, this
									// loop never runs and nothing is sent.
									for (int j = 0; j < cartGoods_list.size(); j++) { 
										if (cartGoods_list.get(j).getGoods_id()==goods.getGoods_id()) {
											inCart = true;
											Log.d(">>", ">>>>>><<<<<<<没有");
											int quantity = Integer.parseInt(pop_num.getText().toString().trim());
											int car_id_num = cartGoods_list.get(j).getGoods_num();
											// The line is set to the existing count plus the
											// chosen one. For example, 2 in the cart and 3 chosen
											// sends 5, and success requires the reply's
											// datas.quantity to be exactly 5.
											int num_edit = quantity+car_id_num;
											String result = CommonService.carEditQuantity(key, cartGoods_list.get(j).getCart_id(), num_edit);
											// Any failure while reading the reply is caught with
											// no message, and the popup stays open.
											try {
												JSONObject root = new JSONObject(result.toString());
												String datas  = root.getString("datas");
												JSONObject datass = new JSONObject(datas.toString());
												int car_id_num_new = Integer.parseInt(datass.getString("quantity"));
												if (num_edit==car_id_num_new) {
													ToastView toast = new  ToastView(context, "添加购物车成功");
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
													dissmiss();
												}else {
													ToastView toast = new  ToastView(context, "修改失败");
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
												}
												
												
											} catch (Exception e) {
											}
										}else if (!inCart && j == cartGoods_list.size() - 1) {
											// Not in the cart: added once, after the last line was compared.
											Log.d(">>", ">>>>>><<<<<<<没有");
											int quantity = Integer.parseInt(pop_num.getText().toString().trim());
											// A datas value of "1" means success. Any other value
											// must be a JSON object with an error field, whose
											// text is shown centered.
											String json = CommonService.carAdd(key, goods.getGoods_id(), quantity);
											try {
												JSONObject root = new JSONObject(json.toString());
												String datas  = root.getString("datas");
												if (datas.equals("1")) {
													ToastView toast = new  ToastView(context, "添加购物车成功");
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
													dissmiss();
												}else {
													JSONObject errors = new JSONObject(datas.toString());
													String error = errors.getString("error");
													ToastView toast = new  ToastView(context, error);
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}else {
									// Empty cart: the goods is added directly with the chosen
									// quantity.
									Log.d(">>", ">>>>>><<<<<<<没有");
									int quantity = Integer.parseInt(pop_num.getText().toString().trim());
									String json = CommonService.carAdd(key, goods.getGoods_id(), quantity);
									try {
										JSONObject root = new JSONObject(json.toString());
										String datas  = root.getString("datas");
										if (datas.equals("1")) {
											ToastView toast = new  ToastView(context, "添加购物车成功");
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
											dissmiss();
										}else {
											JSONObject errors = new JSONObject(datas.toString());
											String error = errors.getString("error");
											ToastView toast = new  ToastView(context, error);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					
				} else {
					Toast.makeText(context, "不能超过最大产品数量",Toast.LENGTH_SHORT).show();
				}
			}else if (is_virtual==1) {
				if (Integer.parseInt(pop_num.getText().toString()) <= Integer.parseInt(storage.getText().toString())) {
					listener.onClickOKPop();
						if (cart_list.size()>0) { 
							for (int i = 0; i < cart_list.size(); i++) { 
								if (cart_list.get(i).getSum()>0) {
									List<CartGoods> cartGoods_list = cart_list.get(i).getCartGoods_list();
									boolean inCart = false;
									for (int j = 0; j < cartGoods_list.size(); j++) { 
										if (cartGoods_list.get(j).getGoods_id()==goods.getGoods_id()) {
											inCart = true;
											Log.d(">>", ">>>>>><<<<<<<有2");
											int quantity = Integer.parseInt(pop_num.getText().toString().trim());
											int car_id_num = cartGoods_list.get(j).getGoods_num();
											int num_edit = quantity+car_id_num;
											String result = CommonService.carEditQuantity(key, cartGoods_list.get(j).getCart_id(), num_edit);
											try {
												JSONObject root = new JSONObject(result.toString());
												String datas  = root.getString("datas");
												JSONObject datass = new JSONObject(datas.toString());
												int car_id_num_new = Integer.parseInt(datass.getString("quantity"));
												if (num_edit==car_id_num_new) {
													ToastView toast = new  ToastView(context, "添加购物车成功");
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
													dissmiss();
												}else {
													ToastView toast = new  ToastView(context, "修改失败");
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
												}
											} catch (Exception e) {
											}
										}else if (!inCart && j == cartGoods_list.size() - 1) {
											// Not in the cart: added once, after the last line was compared.
											Log.d(">>", ">>>>>><<<<<<<没有2");
											int quantity = Integer.parseInt(pop_num.getText().toString().trim());
											String json = CommonService.carAdd(key, goods.getGoods_id(), quantity);
											try {
												JSONObject root = new JSONObject(json.toString());
												String datas  = root.getString("datas");
												if (datas.equals("1")) {
													Toast.makeText(context, "添加购物车成功", Toast.LENGTH_SHORT).show();
													dissmiss();
												}else {
													Toast.makeText(context, "添加购物车失败", Toast.LENGTH_SHORT).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}else {
									Log.d(">>", ">>>>>><<<<<<<没有2");
									int quantity = Integer.parseInt(pop_num.getText().toString().trim());
									String json = CommonService.carAdd(key, goods.getGoods_id(), quantity);
									try {
										JSONObject root = new JSONObject(json.toString());
										String datas  = root.getString("datas");
										if (datas.equals("1")) {
											Toast.makeText(context, "添加购物车成功", Toast.LENGTH_SHORT).show();
											dissmiss();
										}else {
											Toast.makeText(context, "添加购物车失败", Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}else {
						Toast.makeText(context, "不能超过最大产品数量",Toast.LENGTH_SHORT).show();
					}
			}	
			break;

		default:
			break;
		}
	}
	/**
	 * Value ids in ascending order joined by "|". The click handler rebuilds it without the
	 * trailing bar, and loadDatNew splits it to choose an image.
	 */
	private String spec_list_value = "";
	/**
	 * Turns goods' JSON strings into the lists that the adapter and click handler use. Only
	 * JSONException is caught; the numeric sorts use Integer.parseInt, so a non-numeric key in
	 * goods_spec or spec_value ends the call with NumberFormatException instead.
	 */
	public void loadData() {
		
		try {
				String goods_image = this.goods.getGoods_image();
				float goods_price = this.goods.getGoods_price();
				int goods_storage = this.goods.getGoods_storage();
				is_virtual = this.goods.getIs_virtual();
				// This stock text is parsed back later as the cap for the add and OK buttons.
				storage.setText(String.valueOf(goods_storage));
				price.setText("￥" + goods_price);
				String[] ary = goods_image.split(",");
				for (int i = 0; i < ary.length; i++) {
					list.add(ary[i]);
				}
				spec_list = this.goods.getSpec_list();
				// The literal text "null" is treated like an absent value, as are null and the
				// empty string.
				if (spec_list != null&&!spec_list.equals("null")&&!spec_list.equals("")) {
					JSONObject spec_lists = new JSONObject(spec_list.toString());
					Iterator keys0 = spec_lists.keys();
					while (keys0.hasNext()) {
						KeyAndValue keyAndValue = new KeyAndValue();
						String key = keys0.next().toString();
						// Entries with an empty key are skipped, so they can never match a built
						// selection key.
						if (!key.equals("")) {
							keyAndValue.setKey(key);
							keyAndValue.setValue(spec_lists.get(key).toString());
							spec_listList.add(keyAndValue);
						}
					}
				}
				spec_image = this.goods.getSpec_image();
				if (spec_image != null&&!spec_image.equals("null")&&!spec_image.equals("")) {
					JSONObject goods_specs = new JSONObject(spec_image.toString());
					Iterator keys = goods_specs.keys();
					while (keys.hasNext()) {
						KeyAndValue keyAndValue = new KeyAndValue();
						String key = keys.next().toString();
						keyAndValue.setKey(key);
						keyAndValue.setValue(goods_specs.get(key).toString());
						spec_imageList.add(keyAndValue);
					}
				}
				goods_spec = this.goods.getGoods_spec();
				if (goods_spec != null&&!goods_spec.equals("null")&&!goods_spec.equals("")) {
					JSONObject goods_specs = new JSONObject(goods_spec.toString());
					Iterator keys1 = goods_specs.keys();
					while (keys1.hasNext()) {
						KeyAndValue keyAndValue = new KeyAndValue();
						String key = keys1.next().toString();
						keyAndValue.setKey(key);
						keyAndValue.setValue(goods_specs.get(key).toString());
						goods_specList.add(keyAndValue);
					}
					Collections.sort(goods_specList, new Comparator<KeyAndValue>() {

						@Override
						public int compare(KeyAndValue K1, KeyAndValue K2) {
							return Integer.parseInt(K2.getKey()) - Integer.parseInt(K1.getKey());
						}
					});
					//用户选中的具体商品规格
					String val = "";
					// Uses the same descending sort and prepending as the click handler, so keys
					// 12, 5 and 30 make spec_list_value "5|12|30|". Here the trailing "|" is kept,
					// while val has its trailing comma cut on the next statement (an empty
					// goods_spec, {}, leaves val empty).
					if (goods_specList.size()>0) {
						for (int i = 0; i < goods_specList.size(); i++) {
							val = goods_specList.get(i).getValue() + "," + val ;
							spec_list_value = goods_specList.get(i).getKey() + "|" + spec_list_value ;
						}
					}
					this.value.setText(val.substring(0, Math.max(val.length() - 1, 0)));
					this.linearLayout_value.setVisibility(View.VISIBLE);
				}else {
					// Without goods_spec the selected-spec row is hidden and goods_specList stays
					// empty, so no item starts selected.
					this.linearLayout_value.setVisibility(View.GONE);
				}
				spec_name = this.goods.getSpec_name();
				// Local group id to group name list, used only to label each group below.
				List<KeyAndValuetop> keyAndValuetopList = new ArrayList<KeyAndValuetop>();
				if (spec_name != null&&!spec_name.equals("null")&&!spec_name.equals("")) {
					JSONObject spec_names = new JSONObject(spec_name.toString());
					Iterator keys2 = spec_names.keys();
					while (keys2.hasNext()) {
						KeyAndValuetop keyAndValuetop = new KeyAndValuetop();
						String key = keys2.next().toString();
						keyAndValuetop.setKey(key);
						keyAndValuetop.setValue(spec_names.get(key).toString());
						keyAndValuetopList.add(keyAndValuetop);
					}
				}
				spec_value = this.goods.getSpec_value();
				if (spec_value != null&&!spec_value.equals("null")&&!spec_value.equals("")) {
					JSONObject spec_values = new JSONObject(spec_value.toString());
					Iterator keys3 = spec_values.keys();
					while (keys3.hasNext()) {
						KeyAndValueB keyAndValueB = new KeyAndValueB();
						String key = keys3.next().toString();
						keyAndValueB.setKey(key);
						// Linear search for the group's display name; if spec_name has no such id,
						// setGetKey is never called for this group.
						for (int i = 0; i < keyAndValuetopList.size(); i++) {
							if (keyAndValuetopList.get(i).getKey().equals(key)) {
								keyAndValueB.setGetKey(keyAndValuetopList.get(i).getValue());
							}
						}
						keyAndValueB.setValue(spec_values.get(key).toString());
						// Each group's value must itself be a JSON object of value id to value
						// name. Anything else throws JSONException, which stops parsing, drops the
						// remaining groups and skips the sort.
						JSONObject key_value = new JSONObject(spec_values.get(key).toString().toString());
						Iterator keys4 = key_value.keys();
						List<KeyAndValueBItem> keyAndValueBItems = new ArrayList<KeyAndValueBItem>();
						while (keys4.hasNext()) {
							KeyAndValueBItem keyAndValueBItem = new KeyAndValueBItem();
							String keyr = keys4.next().toString();
							keyAndValueBItem.setKey(keyr);
							keyAndValueBItem.setKeyAndValueB_Key(key);
							// A value whose id appears in goods_spec starts selected and is stored
							// as its group's choice in spec_list_value_map. A group with no such
							// value gets no map entry, and the click handler updates only keys
							// already present.
							for (int j = 0; j < goods_specList.size(); j++) {
								if (keyr.equals(goods_specList.get(j).getKey())) {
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
				}else {
					// Without spec_value there are no groups, so the sort below is skipped.
					return;
				}
				
				// Groups are ordered by ascending numeric id; for example ids 3, 1, 2 give rows 1,
				// 2, 3.
				Collections.sort(keyAndValueBList, new Comparator<KeyAndValueB>() {

					@Override
					public int compare(KeyAndValueB K1, KeyAndValueB K2) {
						return Integer.parseInt(K1.getKey()) - Integer.parseInt(K2.getKey());
					}
				});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Group id to selected value id. It is created when the object is built, before the
	 * constructor runs loadData.
	 */
	Map<String, Object> spec_list_value_map = new HashMap<String, Object>();
	/**
	 * Inner class, so it reads and writes the outer goods, spec_list_value, spec_list_value_map
	 * and the price, stock and image views; a variant switch here therefore changes what the OK
	 * button sends.
	 */
	public class MyadapterProdtr extends BaseAdapter{

		private Context context;
		private List<KeyAndValueB> list;
		Myitemadapter adapter;
		public MyadapterProdtr(List<KeyAndValueB> keyAndValueBList,Context context) {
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
			// A new row view is inflated on every call and convertView is ignored, so each grid
			// and its click listener are bound to exactly this position.
			View view = LayoutInflater.from(context).inflate(R.layout.adapter_popwindow_item, null);
			TextView name = (TextView) view .findViewById(R.id.name);
			final GridView child_girdview = (GridView) view.findViewById(R.id.child_mgridView);
			name.setText(list.get(position).getGetKey());
			// The adapter field is overwritten for every row; the click handler assigns it again
			// before using it, so only the captured grid matters.
			adapter = new Myitemadapter(list.get(position).getKeyAndValueBItemList(),context);
			child_girdview.setAdapter(adapter);
			//单个被点击的item
			child_girdview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 	// Here position is the tapped item within the row's grid, while pos is the
					 	// row, meaning the spec group.
					 	KeyAndValueBItem item = (KeyAndValueBItem) parent.getItemAtPosition(position);  
	                    item.setNameIsSelect(!item.getNameIsSelect(
	                    		));
	                    // After the toggle, this loop marks only the tapped item selected, so a
	                    // tapped item always ends up selected and the group keeps exactly one
	                    // choice.
	                    for (int i = 0; i <  list.get(pos).getKeyAndValueBItemList().size(); i++) {
	                    	if (i!=position) {
	                    		list.get(pos).getKeyAndValueBItemList().get(i).setNameIsSelect(false);
							}else {
								list.get(pos).getKeyAndValueBItemList().get(i).setNameIsSelect(true);
							}
						}
	                    // A fresh adapter over the same items redraws the grid with the new
	                    // selection.
	                    adapter = new Myitemadapter(list.get(pos).getKeyAndValueBItemList(),context);
	                    child_girdview.setAdapter(adapter);
	                    
	                    // The group is found by comparing each map key with the tapped item's
	                    // group id; a group absent from the map is not added.
	                    for (String key : spec_list_value_map.keySet()) {
	                    	if (key.equals(list.get(pos).getKeyAndValueBItemList().get(position).getKeyAndValueB_Key())) {
								spec_list_value_map.put(key, list.get(pos).getKeyAndValueBItemList().get(position).getKey());
							}
						}
	                    // The selection key is rebuilt from every group's current value id in the
	                    // map.
	                    KeyId_list = new ArrayList<KeyId>();
	                    KeyId_list.clear();
	                    for (String key : spec_list_value_map.keySet()) {
							KeyId keyId = new KeyId();
							keyId.setKey(spec_list_value_map.get(key).toString());
							KeyId_list.add(keyId);
	                    }
	                    // Example: map {1: "12", 2: "5"} sorts to 12, 5; prepending gives "5|12|",
	                    // and the trim below leaves "5|12".
	                    Collections.sort(KeyId_list, new Comparator<KeyId>() {

							@Override
							public int compare(KeyId K1, KeyId K2) {
								return Integer.parseInt(K2.getKey()) - Integer.parseInt(K1.getKey());
							}
	                    });
	                    spec_list_value = "";
	                    for (int i = 0; i < KeyId_list.size(); i++) {
	                    	spec_list_value = KeyId_list.get(i).getKey() + "|" + spec_list_value ;
						}
	                    // An empty map (no value matched goods_spec) gives "", which matches nothing.
	                    spec_list_value = spec_list_value.substring(0, Math.max(spec_list_value.length() - 1, 0));
	                    // spec_listList keys come from one JSON object and are unique, so at most
	                    // one entry matches; its value is the variant's goods id, parsed as an int
	                    // and loaded.
	                    for (int i = 0; i < spec_listList.size(); i++) {
							if (spec_listList.get(i).getKey().equals(spec_list_value)) {
								int goods_id = Integer.parseInt(spec_listList.get(i).getValue());
								loadDatNew(goods_id);
							}
						}
				}
			});
			return view;
		}
		
		/**
		 * Fetches the variant's details and copies them into the shared goods object, then updates
		 * price, stock, spec text and image. Fields are read in order, and a missing required one
		 * throws JSONException, caught at the end, leaving goods with only the fields set before
		 * it and the views unchanged.
		 */
		public void loadDatNew(int goods_id){
			String json = CommonService.goodsDetail(goods_id);
			KeyAndValue keyAndValue;
			String item;
			JSONObject items;
			List<KeyAndValue> goods_spec_new_List = new ArrayList<KeyAndValue>();
			try {
				JSONObject root = new JSONObject(json.toString());
				item = root.getString("datas");
				items = new JSONObject(item.toString());
				// optString returns "" for a missing key, so spec_image and spec_list on goods
				// change only when present; spec_imageList and spec_listList built by loadData are
				// not rebuilt.
				goods.setGoods_image(items.getString("goods_image"));
				String spec_image = items.optString("spec_image");
				if (!spec_image.equals("")) {
					goods.setSpec_image(items.getString("spec_image"));
				}
				String spec_list = items.optString("spec_list");
				if (!spec_list.equals("")) {
					goods.setSpec_list(items.getString("spec_list"));
				}
				JSONObject goods_infos = new JSONObject(items.toString());
				JSONObject goods_info = goods_infos.getJSONObject("goods_info");
				goods.setSpec_name(goods_info.getString("spec_name"));
				goods.setSpec_value(goods_info.getString("spec_value"));
				goods.setGoods_name(goods_info.getString("goods_name"));
				goods.setGoods_price(Float.parseFloat(goods_info.getString("goods_price")));
				goods.setGoods_marketprice(Float.parseFloat(goods_info.getString("goods_marketprice")));
				goods.setGoods_salenum(goods_info.getInt("goods_salenum"));
				goods.setGoods_click(goods_info.getInt("goods_click"));
				goods.setGoods_storage(goods_info.getInt("goods_storage"));
				goods.setGoods_jingle(goods_info.getString("goods_jingle"));
				// goods_id now names the variant, so a later OK adds or edits this variant's cart
				// line.
				goods.setGoods_id(goods_info.getInt("goods_id"));
				// When the reply has no upper_limit, the previous limit stays on goods.
				String upper_limit = goods_info.optString("upper_limit");
				if (!upper_limit.equals("")) {
					goods.setUpper_limit(goods_info.getInt("upper_limit"));
				}
				goods.setEvaluation_good_star(goods_info.getInt("evaluation_good_star"));
				goods.setEvaluation_count(goods_info.getInt("evaluation_count"));
				goods.setIs_fcode(goods_info.getInt("is_fcode"));
				goods.setIs_appoint(goods_info.getInt("is_appoint"));
				goods.setIs_presell(goods_info.getInt("is_presell"));
				goods.setHave_gift(goods_info.getInt("have_gift"));
				price.setText("￥" + goods.getGoods_price());
				// From here on the add and OK buttons are capped by this variant's stock.
				storage.setText(String.valueOf(goods.getGoods_storage()));
				String spec_goods = goods_info.optString("goods_spec");
				// With no goods_spec in the reply, the spec text and its row visibility stay as
				// they were.
				if (!spec_goods.equals("")) {
					goods_spec = goods_info.getString("goods_spec");
					goods.setGoods_spec(goods_spec);
					if (goods_spec != null&&!goods_spec.equals("null")&&!goods_spec.equals("")) {
						JSONObject goods_specsq = new JSONObject(goods_spec.toString());
						Iterator keys1 = goods_specsq.keys();
						while (keys1.hasNext()) {
							keyAndValue = new KeyAndValue();
							String key = keys1.next().toString();
							keyAndValue.setKey(key);
							keyAndValue.setValue(goods_specsq.get(key).toString());
							goods_spec_new_List.add(keyAndValue);
						}
						Collections.sort(goods_spec_new_List, new Comparator<KeyAndValue>() {

							@Override
							public int compare(KeyAndValue K1, KeyAndValue K2) {
								return Integer.parseInt(K2.getKey()) - Integer.parseInt(K1.getKey());
							}
						});
						String val = "";
						if (goods_spec_new_List.size()>0) {
							for (int i = 0; i < goods_spec_new_List.size(); i++) {
								val = goods_spec_new_List.get(i).getValue() + "," + val ;
							}
						}
						value.setText(val.substring(0, Math.max(val.length() - 1, 0)));
						linearLayout_value.setVisibility(View.VISIBLE);
					}else {
						linearLayout_value.setVisibility(View.GONE);
					}
				}
				
				// A selection of "5|12" is split into "5" and "12", and each id found in
				// spec_imageList starts an image load and resets the tag, so the tag ends at the
				// last matching id's image.
				String spec_list_value_new = spec_list_value;
				if (!spec_list_value_new.equals("")) {
					String[] hehe= spec_list_value_new.replace("|", ",").split(",");
					for (int i = 0; i < hehe.length; i++) {
						for (int j = 0; j < spec_imageList.size(); j++) {
							if (spec_imageList.get(j).getKey().equals(hehe[i])) {
								if (Commons.HasHTTP(spec_imageList.get(j).getValue())) {
									goods_image.setTag(spec_imageList.get(j).getValue());
									new ImageCache(context, lruCache, goods_image, spec_imageList.get(j).getValue(), "beijixiong", 800, 400);
								}else {
									goods_image.setTag("http://www.shop.example"+spec_imageList.get(j).getValue());
									new ImageCache(context, lruCache, goods_image, "http://www.shop.example"+spec_imageList.get(j).getValue(), "beijixiong", 800, 400); 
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
	/**
	 * Passed to every CommonService cart call; assigned in the constructor after this initializer
	 * has run.
	 */
	private String key = "";
	/**
	 * Rebuilt on each item tap from the values in spec_list_value_map.
	 */
	private List<KeyId> KeyId_list;
	
	/**
	 * Expects datas to be an object holding a numeric sum string and a cart_list array. Each line
	 * becomes a CartGoods marked unchosen, and all lines go into a single CartList. A missing
	 * field throws JSONException before anything is added, leaving cart_list empty.
	 */
	public void loadDatacarIF(){
			String result = CommonService.carList(key);
			try {
				JSONObject root = new JSONObject(result.toString());
				String datas  = root.getString("datas");
				JSONObject datass = new JSONObject(datas.toString());
				CartList cartList = new CartList();
				String sum = datass.getString("sum");
				// This total later decides whether OK scans the cart lines or adds the goods
				// directly.
				cartList.setSum(Float.parseFloat(sum));
				List<CartGoods> cartGoods_list = new ArrayList<CartGoods>();
				JSONArray items0 = datass.getJSONArray("cart_list");
				if (items0.length()>0) {
					for (int i = 0; i < items0.length(); i++) {
						CartGoods cart = new CartGoods();
						cart.setCart_id(items0.getJSONObject(i).getInt("cart_id"));
						cart.setBuyer_id(items0.getJSONObject(i).getInt("buyer_id"));
						cart.setStore_id(items0.getJSONObject(i).getInt("store_id"));
						cart.setStore_name(items0.getJSONObject(i).getString("store_name"));
						cart.setGoods_id(items0.getJSONObject(i).getInt("goods_id"));
						cart.setGoods_name(items0.getJSONObject(i).getString("goods_name"));
						cart.setGoods_price(Float.parseFloat(items0.getJSONObject(i).getString("goods_price")));
						cart.setGoods_sum(Float.parseFloat(items0.getJSONObject(i).getString("goods_sum")));
						cart.setGoods_num(items0.getJSONObject(i).getInt("goods_num"));
						cart.setGoods_image_url(items0.getJSONObject(i).getString("goods_image_url"));
						cart.setChoosed(false);
						cartGoods_list.add(cart);
					}
				}
				cartList.setCartGoods_list(cartGoods_list);
				cart_list.add(cartList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
}
