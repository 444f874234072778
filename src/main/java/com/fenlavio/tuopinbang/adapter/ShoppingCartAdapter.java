/*
 * Shows shopping-cart goods as list rows and lets the user change a row's quantity in a dialog.
 * getView binds each CartGoods to a recycled row and stores the row's position as the quantity
 * view's tag. Tapping that view opens showDialog, whose +/- buttons step a shared counter and post
 * message 2 to refresh the dialog's text box. On confirm the typed number is written into the
 * list, message 1 updates the row, and message 10 goes to the handler passed in. The counter
 * fields, tag and editText all describe the dialog opened last.
 */
package com.fenlavio.tuopinbang.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.bean.CartGoods;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.PreferencesService;

import java.util.List;
import java.util.Map;

public class ShoppingCartAdapter extends BaseAdapter {
	private List<CartGoods> listData;// 商品列表
	private LayoutInflater inflater;
	/**
	 * Static, so all adapters share it; each constructor replaces it with the map read from
	 * PreferencesService.
	 */
	public static Map member_share_prefs = null;// 会员信息
	private String key;// 登录密钥
	private Context context;// 上下文
	private String tag;// 存放修改数量之前的商品在商品列表中的位置
	/**
	 * The text box of the dialog opened last; message 2 and CloseKeyBoard act on it.
	 */
	private EditText editText;
	private PreferencesService service = null;
	/**
	 * Caller's handler; it receives message 10 with arg1 set to the quantity the dialog opened
	 * with.
	 */
	private Handler mHandler;
	/**
	 * Built with no looper argument, so its messages run on the looper of the thread that creates
	 * the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 用户点击对话框的确定按钮
				((TextView) msg.obj).setText(String.valueOf(number));
				Log.d("Tag", "Tag>>>>>>>>>>>>>>>22>>>>" + tag);
				// 以"数量,位置"的形式通知外部
				mHandler.sendMessage(mHandler.obtainMessage(10, number1, 0, String.valueOf(number) + "," + tag));
			} else if (msg.what == 2) {
				// Message 2 comes from the +/- buttons and only mirrors number into the dialog;
				// the list is not changed until confirm.
				editText.setText(String.valueOf(number));
			}
		}
	};
	/**
	 * number is the working quantity shared by the dialog buttons and this handler. number1 keeps
	 * the value the dialog opened with (sent on as arg1 of message 10, so that a refused change
	 * can be undone), and number2 the value read on confirm.
	 */
	private int number2 = 0;
	private int number = 0;
	private int number1 = 0;

	@Override
	public int getCount() {
		// Both branches yield the list size, so an empty list gives 0 rows.
		return listData.size() == 0 ? 0 : listData.size();
	}

	@Override
	public Object getItem(int i) {
		return listData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public ShoppingCartAdapter(Context context, List<CartGoods> listData, Handler handler) {
		this.listData = listData;
		this.context = context;
		this.mHandler = handler;
		inflater = LayoutInflater.from(context);
		service = new PreferencesService(context);
		member_share_prefs = service.getPreferences();
		// The preferences must hold a "key" entry, because toString is called on the value
		// directly; without it the constructor throws NullPointerException.
		key = member_share_prefs.get("key").toString();
	}



	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		final CartGoods cart = listData.get(position);
		// A row is inflated only when no recycled view is given; otherwise the holder stored as
		// its tag is reused, so every field below is set again on each call.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shopping_cart_list_item, null);
			viewHolder.shop_check = (CheckBox) convertView.findViewById(R.id.shop_check);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.editNum = (TextView) convertView.findViewById(R.id.editNum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Commons.HasHTTP decides whether the URL is used as is or gets the site prefix. The same
		// string is stored as the image view's tag.
		if (Commons.HasHTTP(cart.getGoods_image_url())) {
			viewHolder.image.setTag(cart.getGoods_image_url());
			viewHolder.image.setImageBitmap(CommonService.returnBitMap(cart.getGoods_image_url()));
		} else {
			viewHolder.image.setTag("http://www.shop.example" + cart.getGoods_image_url());
			viewHolder.image.setImageBitmap(CommonService.returnBitMap("http://www.shop.example" + cart.getGoods_image_url()));
		}
		viewHolder.name.setText(cart.getGoods_name());
		viewHolder.price.setText("￥ " + cart.getGoods_price());
		// showDialog reads this tag back to find which list entry to update.
		viewHolder.editNum.setTag(position);
		viewHolder.editNum.setText(String.valueOf(cart.getGoods_num()));
		viewHolder.editNum.setOnClickListener(new ShopNumberClickListener());
		viewHolder.shop_check.setChecked(cart.isChoosed());

		// Tapping the image or the name opens the detail screen for this row's goods_id.
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("goods_id", cart.getGoods_id());
				context.startActivity(intent);
			}
		});

		viewHolder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("goods_id", cart.getGoods_id());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public CheckBox shop_check;
		public ImageView image;
		public TextView name, price;
		public TextView editNum;
	}

	// 修改购物车上的商品数量
	private void showDialog(final int ShopNum, final TextView textNum) {
		View view = inflater.inflate(R.layout.number_update, null);
		Button btnSub = (Button) view.findViewById(R.id.numSub);
		Button btnAdd = (Button) view.findViewById(R.id.numAdd);
		editText = (EditText) view.findViewById(R.id.edt);
		// Example: a row showing 3 at position 2 sets number and number1 to 3 and tag to "2"; two
		// taps on + make number 5, and confirming 5 stores 5 in entry 2 and sends message 10 with
		// arg1 3 and obj "5,2".
		editText.setText(String.valueOf(ShopNum));
		btnSub.setOnClickListener(new ButtonClickListener());
		btnAdd.setOnClickListener(new ButtonClickListener());
		number = ShopNum;
		number1 = ShopNum;
		final int position = (Integer) textNum.getTag();
		tag = String.valueOf(position);
		// Cancel has no listener, so closing the dialog that way leaves the list and the row
		// unchanged.
		new AlertDialog.Builder(context).
				setView(view).setPositiveButton(
				"确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						CloseKeyBoard();// 关闭一下键盘
						// The typed text, not the +/- counter, is the confirmed value; text that is
						// no number changes nothing. listData is updated before message 1 is posted,
						// so the model already matches what the row will show.
						try {
							number2 = Integer.parseInt(editText.getText().toString());
						} catch (NumberFormatException e) {
							return;
						}
						number = number2;
						// Typed input has no lower limit, unlike the buttons: "0" or "-1" is
						// stored as typed.
						listData.get(position).setGoods_num(number2);
						handler.sendMessage(handler.obtainMessage(1, textNum));
					}
				}).setNegativeButton(
				"取消", null).create().show();
	}


	// 关闭键盘的方法
	public void CloseKeyBoard() {
		// Acts on the text box of the dialog opened last, so it only has an effect once showDialog
		// has run.
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	// 弹出对话框的相应按钮的点击事件
	private final class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.numSub) {
				// The minus button stops at 1; plus has no upper limit.
				if (number > 1) {
					number--;
					handler.sendEmptyMessage(2);
				}
			} else if (view.getId() == R.id.numAdd) {
				number++;
				handler.sendEmptyMessage(2);
			}
		}
	}



	private final class ShopNumberClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			String numText = ((TextView) view).getText().toString();
			// The text was set from goods_num in getView or by message 1, so it parses; text that
			// is not a number would throw here.
			int num = Integer.valueOf(numText);
			showDialog(num, (TextView) view);
		}

	}
}
