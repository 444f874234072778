/*
 * Shows and edits the logged-in member's profile (nickname, sex, birthday, avatar, phone) and
 * links to the address list, password change and logout. onCreate reads the stored user name and
 * key. A worker thread then fetches the member record and avatar bitmap and posts message 3, after
 * which initView binds the views and seeds the update fields. Dialog callbacks and the crop result
 * overwrite member_truenamee, member_sex, birthdays and member_avatar, and the update button sends
 * those fields from another worker whose outcome returns as message 4. Logout follows the same
 * worker-then-handler pattern with message 2, so noticeUpdatehandler is where each worker's result
 * reaches the UI thread.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.bean.MemberInfoLogin;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.Base64Coder;
import com.fenlavio.tuopinbang.utils.MyDialog;
import com.fenlavio.tuopinbang.utils.MyDialog3;
import com.fenlavio.tuopinbang.utils.MyDialog6;
import com.fenlavio.tuopinbang.utils.MyDialog7;
import com.fenlavio.tuopinbang.utils.MyDialog8;
import com.fenlavio.tuopinbang.utils.MyDialog9;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;
import com.fenlavio.tuopinbang.utils.XCRoundImageView;
import com.fenlavio.tuopinbang.view.ActionSheetDialog;
import com.fenlavio.tuopinbang.view.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for every row and button that initView registers, and
 * onClick dispatches on the view id.
 */
@SuppressLint({ "ShowToast", "InlinedApi" }) 
public class MemberEditInfoActivity extends BaseActivity implements View.OnClickListener{

	// openCamera asks the camera to write to this fixed name under the external storage root, and
	// the REQUESTCODE_TAKE branch of onActivityResult reads the same path back, so each new photo
	// replaces the previous one.
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	// onActivityResult routes on these codes alone, so they must stay distinct: pick and take both
	// lead to a crop request, and only the crop result changes the avatar.
	private static final int REQUESTCODE_PICK = 0; // 相册选图标记
	private static final int REQUESTCODE_TAKE = 1; // 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 2; // 图片裁切标记
	private ImageView top_view_back;
	private TextView top_view_text;
	// Each of these rows gets this activity as its click listener in initView, and onClick tells
	// them apart by id.
	private LinearLayout switch_face_rl,nicheng_linearLayout,address_linearLayout,my_follow_linearLayout,erweima_linearLayout,
	    sex_linearLayout,birthday_linearLayout,tel_linearLayout,password_linearLayout;
	private XCRoundImageView faceImage;
	private TextView nicheng,sex,birthday,tel;
	private MyDialog myDialog;
	private MyDialog3 myDialog3;
	private MyDialog6 myDialog6;
	private MyDialog7 myDialog7;
	private MyDialog8 myDialog8;
	private MyDialog9 myDialog9;
	private ImageView erweima;
	private PreferencesService service = null;
	private MyProgressDialog dialog;
	private Button update_button,out_info_button;
	private Resources resource;
	private int cameraorpic;
	// Filled in onCreate from PreferencesService; userName and key are read from it with toString,
	// so both entries must be present.
	public static Map member_share_prefs=null;
	// client is sent with the logout call; datas holds the logout reply's datas value until the
	// handler reads it on message 2.
	private String key,client = "android",username,member_id,datas,info_list;
	private JSONObject userinfo_;
	private Intent dataIntent = null;
	private MemberInfoLogin memberInfoLogin;
	// Fetched on the loading worker before message 3 is posted, and set into faceImage by
	// initView.
	private Bitmap avatar;
	// member_truenamee, member_sex, birthdays and member_avatar are the values the update sends.
	// initView seeds the first three from the loaded record, the dialogs and the crop result
	// overwrite them, and member_avatar stays null until a crop is applied.
	private String member_truenamee,member_sex,member_avatar,initStartDateTime,birthdays,urlpath;
	// Written by the update worker and read by the handler on message 4; 1 means success, and a
	// reply that can't be parsed leaves the previous value in place.
	private int succese = 0;
	private final int NOTICE_UPDATE_FLAG = 10;
	
	/** 拍照保存路径 */
	protected Uri mOutPutFileUri;

	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_edit_info);
		SysApplication.getInstance().addActivity(this);
		// Without a network only the toast is shown. Nothing below runs, so no views are bound, no
		// listeners are registered and the fields stay null.
		if(!NetworkStateService.isHaveNetwork(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		}else{
		resource = getResources();
		// The thread policy logs disk reads, disk writes and network use on the main thread. The
		// VM policy applies to the whole process and ends it (penaltyDeath) on a leaked SQLite or
		// closable object.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
        .detectDiskWrites()
        .detectNetwork() 
        .penaltyLog()
        .build());   
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
        .detectLeakedSqlLiteObjects() 
        .detectLeakedClosableObjects()
        .penaltyLog()
        .penaltyDeath()
        .build());   
		// One progress dialog is shared by loading, updating and logout, and each handler branch
		// dismisses it when its result arrives.
		dialog = new MyProgressDialog(MemberEditInfoActivity.this, resource.getString(R.string.hold_on));
		service = new PreferencesService(getApplicationContext());
		member_share_prefs = service.getPreferences();
		// The userName value read here is later sent with the logout call.
		username = member_share_prefs.get("userName").toString();//用户名
		key = member_share_prefs.get("key").toString();
		Log.d("key", "key>>>>>>>>>>>>>>");
		// 会员信息和头像在工作线程里取，取完后（消息3）再引用控件
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh record is made even when the key is empty, so initView then works with a
				// record that MemberInfo never filled.
				memberInfoLogin = new MemberInfoLogin();
				// Member info is fetched only for a non-empty key; every memberInfoLogin read in
				// initView depends on this having run first.
				if(!key.equals("") && key != null){
					MemberInfo(key);
				}
				// The avatar is loaded from the record's avatar value on this worker thread,
				// whether or not MemberInfo filled the record.
				avatar = CommonService.returnBitMap(memberInfoLogin.getAvatar());
				// Message 3 hands control back to the main thread, where initView may touch views.
				Message msg = new Message();
				msg.what = 3;
				noticeUpdatehandler.sendMessage(msg);
			}
		}).start();
		}
	}

	
	// Called only from the handler on message 3, after the worker has set memberInfoLogin and
	// avatar. It registers each row's listener and seeds the update fields from what it displays.
	@SuppressLint("InlinedApi") private void initView(){
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("个人资料");

		switch_face_rl = (LinearLayout) findViewById(R.id.switch_face_rl);
		switch_face_rl.setOnClickListener(this);
		
		faceImage = (XCRoundImageView) findViewById(R.id.faceImage);
		Log.d("key", "key<<<<<<<<<<<<<>>");
		faceImage.setImageBitmap(avatar);
		
		nicheng_linearLayout = (LinearLayout) findViewById(R.id.nicheng_linearLayout);
		nicheng_linearLayout.setOnClickListener(this);
		
		nicheng = (TextView) findViewById(R.id.nicheng);
		nicheng.setText(memberInfoLogin.getUser_name());
		
		sex_linearLayout = (LinearLayout) findViewById(R.id.sex_linearLayout);
		sex_linearLayout.setOnClickListener(this);
		
		sex = (TextView) findViewById(R.id.sex);
		// Server sex codes map to labels: 1 male, 2 female, 3 private. Any other code, or none when
		// the member info wasn't loaded, leaves the label unchanged.
		if("2".equals(memberInfoLogin.getMember_sex())){
			sex.setText("女");
		}else if("1".equals(memberInfoLogin.getMember_sex())){
			sex.setText("男");
		}else if("3".equals(memberInfoLogin.getMember_sex())){
			sex.setText("保密");
		}
		
		birthday_linearLayout = (LinearLayout) findViewById(R.id.birthday_linearLayout);
		birthday_linearLayout.setOnClickListener(this);
		
		birthday = (TextView) findViewById(R.id.birthday);
		birthday.setText(memberInfoLogin.getBirthday());
		
		// Seeded from the displayed birthday, so an update made without picking a date resends the
		// loaded value.
		birthdays = birthday.getText().toString().trim();
		address_linearLayout = (LinearLayout) findViewById(R.id.address_linearLayout);
		address_linearLayout.setOnClickListener(this);
		
		my_follow_linearLayout = (LinearLayout) findViewById(R.id.my_follow_linearLayout);
		my_follow_linearLayout.setOnClickListener(this);
		
		erweima_linearLayout = (LinearLayout) findViewById(R.id.erweima_linearLayout);
		erweima_linearLayout.setOnClickListener(this);

		erweima = (ImageView) findViewById(R.id.erweima);
		
		tel_linearLayout = (LinearLayout) findViewById(R.id.tel_linearLayout);
		tel_linearLayout.setOnClickListener(this);
		
		tel = (TextView) findViewById(R.id.tel);
		
		password_linearLayout = (LinearLayout) findViewById(R.id.password_linearLayout);
		password_linearLayout.setOnClickListener(this);
		
		out_info_button = (Button) findViewById(R.id.out_info_button);
		out_info_button.setOnClickListener(this);
		
		update_button = (Button) findViewById(R.id.update_button);
		update_button.setOnClickListener(this);
		
		final Calendar c = Calendar.getInstance();
		int Year = c.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1; initStartDateTime is built in year, month, day
		// order with unit characters between the numbers.
		int Month = c.get(Calendar.MONTH)+1;
		int Day = c.get(Calendar.DAY_OF_MONTH);
		initStartDateTime = Year+"年"+Month+"月"+Day+"日";
		
		// The update values are seeded from the labels just set, so an unchanged form resends what
		// was loaded. The sex label is mapped back to its code, and any label other than male or
		// female, an empty one included, becomes 3.
		member_truenamee = nicheng.getText().toString().trim();
		member_sex = sex.getText().toString().trim();
		if(member_sex.equals("男")){
			member_sex = "1";
		}else if(member_sex.equals("女")){
			member_sex = "2";
		}else{
			member_sex = "3";
		}
		// Identifies the record in the update call; it comes straight from the loaded data, not
		// from any view.
		member_id = memberInfoLogin.getMember_id();
	}
	 
	// Starts the camera with an output file named by the current time in milliseconds, inside a
	// folder on external storage that is created first if missing. The target URI is kept in
	// mOutPutFileUri, and the result arrives under REQUESTCODE_TAKE.
	@SuppressLint("InlinedApi") @TargetApi(3) private void saveFullImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = Environment.getExternalStorageDirectory().toString() + "/aaaa";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dirFile, System.currentTimeMillis() + ".jpg");
		mOutPutFileUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
		startActivityForResult(intent, REQUESTCODE_TAKE);
	}

	@SuppressLint("ShowToast") @Override 
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.top_view_back://返回
            finish();
			break;
		case R.id.switch_face_rl://换头像
			ShowPickDialog();
			break;
		case R.id.nicheng_linearLayout://昵称
			NiChengDialog();
			break;
		case R.id.sex_linearLayout://性别
			SexDialog();
			break;
		case R.id.birthday_linearLayout://生日
			BirthdayDialog();
			break;
		case R.id.address_linearLayout://地址管理
			// With an empty key the user is sent to the login screen instead of the address list.
			if(!key.equals("") && key != null){
				Intent intent = new Intent(MemberEditInfoActivity.this, MemberAddressListActivity.class);
		        startActivity(intent);
		        overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}else{
				Intent intent = new Intent(MemberEditInfoActivity.this, LoginActivity.class);
		        startActivity(intent);
		        overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
		case R.id.tel_linearLayout:
			TELDialog();
			break;
		case R.id.password_linearLayout:
			Intent intent1 = new Intent(getApplicationContext(),MemberEditPassActivity.class);
			startActivity(intent1);
			break;
		case R.id.update_button://更新资料
			// These log the values the update is about to send.
			Log.d("member_truenamee", "member_truenamee>>>>>>>>>>>>>>"+member_truenamee);
			Log.d("member_sex", "member_sex>>>>>>>>>>>>>>"+member_sex);
			Log.d("member_id", "member_id>>>>>>>>>>>>>>"+member_id);
			Log.d("member_avatar", "member_avatar>>>>>>>>>>>>>>"+member_avatar);
			Log.d("birthdays", "birthdays>>>>>>>>>>>>>>"+birthdays);
			// 更新在工作线程里发，结果由消息4交给界面
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					member_info_update(member_id, member_truenamee, member_sex, member_avatar, birthdays);
				}
			}).start();
			break;
		case R.id.out_info_button://退出登录
			// A confirm dialog whose positive button starts the logout request and whose negative
			// button only closes it.
			myDialog=new MyDialog(this, "提示","是否退出登录");
			myDialog.show();
			myDialog.positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						dialog.show();				
						dialog.setCanceledOnTouchOutside(false);
						// The logout call runs on the worker thread, and its "datas" value is stored
						// in the field that the handler reads. The result check itself runs on the
						// main thread inside noticeUpdatehandler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Sends the user name, key and client type to the logout service.
								// A reply that can't be parsed leaves datas as it was, and message
								// 2 is still posted.
								String result = CommonService.Memberlogout(username,key,client);
								try {
								    JSONObject root = new JSONObject(result.toString());
									datas = root.getString("datas");
								}catch (JSONException e) {
										e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = 2;
								noticeUpdatehandler.sendMessage(msg);
							}
						}).start();
					}
			});
			myDialog.negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
		    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
			break;
		default:
			break;
		}
	}
	
	// A non-cancelable action sheet: the gallery item sets cameraorpic to 1 and the camera item
	// sets it to 0. Both paths end in the crop request through onActivityResult.
	@SuppressLint({ "InlinedApi", "NewApi" }) private void ShowPickDialog() {
		new ActionSheetDialog(MemberEditInfoActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
		.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				cameraorpic = 1;
				skipPic();
			}
		}).addSheetItem("拍照上传", ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				cameraorpic = 0;
				openCamera();
			}
		}).show();
	}
	
		

	
//选择性别
		@SuppressLint("InlinedApi") private void SexDialog(){
			// Each choice lets the dialog set the sex label and records the matching code (1, 2 or
			// 3) in member_sex, the same mapping initView uses.
			myDialog7 = new MyDialog7(MemberEditInfoActivity.this);
			myDialog7.show();
			myDialog7.nan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog7.SexNanDialog(sex);
					member_sex = "1";
					myDialog7.dismiss();
				}
			});
			myDialog7.nv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog7.SexNvDialog(sex);
					member_sex = "2";
					myDialog7.dismiss();
				}
			});
			myDialog7.baomi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog7.SexBaomiDialog(sex);
					member_sex = "3";
					myDialog7.dismiss();
				}
			});
		}
		
//带返回结果修改昵称
		@SuppressLint("InlinedApi") private void NiChengDialog(){
			// Cancel just closes the dialog. Confirm lets the dialog write the new nickname into
			// the label and then reads it back.
			myDialog6 = new MyDialog6(MemberEditInfoActivity.this);
			myDialog6.show();
			myDialog6.negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog6.dismiss();
				}
			});
			
			myDialog6.positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog6.NiChengDialog(nicheng);
					// Read back after the dialog writes, so member_truenamee follows whatever the
					// label now shows.
					member_truenamee = nicheng.getText().toString().trim();
				}
			});
		}
		
//带返回结果更改手机号
		@SuppressLint("InlinedApi") private void TELDialog(){
			// Confirm lets the dialog write into the phone label. No update field is changed, so
			// the phone number is not part of the update request.
			myDialog9 = new MyDialog9(MemberEditInfoActivity.this);
			myDialog9.show();
			myDialog9.negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog9.dismiss();
				}
			});
			
			myDialog9.positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog9.TELDialog(tel);
				}
			});
		}
		


//生日选择
		@SuppressLint("InlinedApi") 
		private void BirthdayDialog(){
		    // Opens a date picker that starts at today. The field nowYear is captured once and
		    // compared with the year the user picks.
		    Calendar c=Calendar.getInstance(); 
	        c.setTimeInMillis(System.currentTimeMillis());
	        final int nowYear = c.get(Calendar.YEAR);
			DatePickerDialog dialog = new DatePickerDialog(MemberEditInfoActivity.this,android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					// 设置TextView显示最新的时间
					
					if(year > nowYear){
						// A year later than the current one shows a not-yet-born text instead of a
						// date, and that text becomes the birthday sent with the update.
						birthday.setText("你还未出生");
						birthdays = birthday.getText().toString().trim();
					}else{
						// DatePicker 的月份从 0 开始
						birthday.setText(year + "-" + (month + 1) + "-" +dayOfMonth );
						birthdays = birthday.getText().toString().trim();
					}
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		
		/**
		 * 跳入手机相册
		 */
		private void skipPic() {
			// ACTION_PICK over the external image store. The chosen image's URI comes back as the
			// result data under REQUESTCODE_PICK.
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pickIntent, REQUESTCODE_PICK);
		}

		/**
		 * 跳入相机
		 */
		private void openCamera() {
			// The camera writes the photo to the fixed IMAGE_FILE_NAME path, which the
			// REQUESTCODE_TAKE branch then crops.
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
			startActivityForResult(takeIntent, REQUESTCODE_TAKE);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// resultCode is not consulted. The pick branch returns early only when no data URI
			// came back, and the take branch crops the fixed camera file whenever its result
			// arrives.
			switch (requestCode) {
			case REQUESTCODE_PICK:// 如果是直接从相册获取
				if (data != null && data.getData() != null) {
					startPhotoZoom(data.getData());
				} else {
					return;
				}
				break;
			case REQUESTCODE_TAKE:// 调用相机拍照
				File temp = new File(Environment.getExternalStorageDirectory()+ "/" + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(temp));
				
				break;
			case REQUESTCODE_CUTTING:// 取得裁剪后的图片
				// The crop result carries the bitmap inline as an extra, so only non-null data is
				// passed on.
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
			}
			// Reached for every code except an empty pick result, which returns before this line.
			super.onActivityResult(requestCode, resultCode, data);
		}

		public void startPhotoZoom(Uri uri) {
			// Asks a crop activity for a square 1:1 image of 300 by 300 pixels. return-data puts
			// the bitmap in the result's data extra, which setPicToView reads.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUESTCODE_CUTTING);
		}
		
		/**
		 * 保存裁剪之后的图片数据
		 * 
		 * @param picdata
		 */
		private void setPicToView(Intent picdata) {
			Bundle extras = picdata.getExtras();
			if (extras != null) {
				// The cropped bitmap is saved to a file whose path goes into urlpath, and it is
				// shown at once, before any update is sent.
				Bitmap photos = extras.getParcelable("data");
				Drawable drawable = new BitmapDrawable(null, photos);
				this.urlpath = FileUtil.saveFile(this, "temphead.jpg", photos);
				faceImage.setImageDrawable(drawable);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// JPEG quality 60 keeps the Base64 text small. It goes into member_avatar and is
				// only sent when the update button is pressed.
				photos.compress(Bitmap.CompressFormat.JPEG, 60, stream);
				byte[] bytes = stream.toByteArray();
				member_avatar = new String(Base64Coder.encodeLines(bytes));//编码成base64
			}
		}
		
		//返回键
		@Override  
		@SuppressLint("NewApi") 
		public boolean onKeyDown(int keyCode, KeyEvent event) {  
		       // Back finishes the activity directly and consumes the key.
		       switch(keyCode){  
		       case KeyEvent.KEYCODE_BACK: 
		    	   finish();
		    	   return true;
		       }  
		     // Keys other than Back get the default handling.
		     return super.onKeyDown(keyCode, event);  
		   }

		//更新用户个人资料
		private void member_info_update(String member_id,String member_truenamee,String member_sex,String member_avatar,String birthday){
			// Runs on the update worker. The key field is passed alongside the caller's values.
			String result = CommonService.member_info_update(member_id,key,member_truenamee,member_sex,member_avatar,birthday);
			Log.d("result", "result>>>>>>>>>>>>>>"+result);
			try {
				JSONObject root = new JSONObject(result.toString());
				// This local shadows the datas field, so the update reply never touches the value
				// logout stores there.
				String datas = root.getString("datas");
				// 1 means success; anything else, an error object included, shows the failure toast.
				succese = "1".equals(datas) ? 1 : 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs on the worker thread: message 4 shows the result.
			Message msg = new Message();
			msg.what = 4;
			noticeUpdatehandler.sendMessage(msg);
		}
		
		// 处理加载会员信息、更新资料和退出登录的结果
		private Handler noticeUpdatehandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg){
				// Message 2 is the logout result.
				if(msg.what == 2){
					// datas was set by the logout thread before message 2 was posted; it stays null
					// when the reply can't be read.
					if("1".equals(datas)){
						// Deletes the shared-preferences XML file of this name from the app's data
						// directory. The toast shows only when the file existed, but the switch to
						// login happens either way.
						File f = new File(getApplicationInfo().dataDir+ "/shared_prefs/" +"kuhu_poorhelp_memberInfo"+ ".xml");
						if (f.exists()) {
							   f.delete();
							   Toast.makeText(getApplicationContext(), "安全退出", Toast.LENGTH_LONG).show();
						}
						// Login is started before this activity finishes, so the user lands on the
						// login screen.
						Intent intent = new Intent(MemberEditInfoActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
						dialog.dismiss();
					}else{//注销失败
						Toast.makeText(getApplicationContext(), "注销失败", Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
					dialog.dismiss();
				}
				// Message 3: the member info is loaded, so the views are set up.
				if(msg.what == 3){
					initView();
					dialog.dismiss();
				}
				// Message 4: the result of the update.
				if(msg.what == 4){
					// On success the activity finishes first. The toast uses the application
					// context, so it still shows after the activity closes.
					if(succese == 1){
						finish();
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
				// Message 22 shows a no-data toast and closes the progress dialog.
				if(msg.what==22){
					Toast.makeText(getApplicationContext(), "没有数据!", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				
			}
			
		};
		
		/**
		 * 获得会员信息
		 */
		private void MemberInfo(String key){
			// Runs on the loading worker. It parses datas.member_info from the reply and copies
			// fourteen string fields into memberInfoLogin. getString throws on a missing key, so
			// fields after the first absent one stay unset and the exception is only printed.
			String result = CommonService.MemberNall(key);
            Log.d("result", "result>>>>>>>>>>>>>>会员信息"+result);
            try {
				JSONObject root = new JSONObject(result.toString());
				// Each level is re-parsed from its own toString, which yields an equal copy before
				// the nested object is taken.
				JSONObject datas = new JSONObject(root.toString()).getJSONObject("datas");
				JSONObject member_info = new JSONObject(datas.toString()).getJSONObject("member_info");
				memberInfoLogin.setBirthday(member_info.getString("birthday"));
				memberInfoLogin.setPoint(member_info.getString("point"));
				memberInfoLogin.setUser_name(member_info.getString("user_name"));
				memberInfoLogin.setOrder_noreceipt_count(member_info.getString("order_noreceipt_count"));
				memberInfoLogin.setAvailable_rc_balance(member_info.getString("available_rc_balance"));
				memberInfoLogin.setOrder_noeval_count(member_info.getString("order_noeval_count"));
				memberInfoLogin.setEmail(member_info.getString("email"));
				memberInfoLogin.setFavorites_goods(member_info.getString("favorites_goods"));
				memberInfoLogin.setFavorites_store(member_info.getString("favorites_store"));
				memberInfoLogin.setPredepoit(member_info.getString("predepoit"));
				memberInfoLogin.setMember_sex(member_info.getString("member_sex"));
				memberInfoLogin.setAvatar(member_info.getString("avatar"));
				memberInfoLogin.setOrder_nopay_count(member_info.getString("order_nopay_count"));
				memberInfoLogin.setMember_id(member_info.getString("member_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
}
