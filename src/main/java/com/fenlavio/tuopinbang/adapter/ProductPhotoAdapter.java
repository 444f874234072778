/*
 * Shows one product photo per cell and opens a full-size viewer on tap. getView inflates
 * product_photo_cell and resolves the photo URL. It sets the bitmap returned by
 * CommonService.returnBitMap and stores the URL as the ImageView's tag. The click listener passes
 * the tapped position and the whole photo list to ShowBigPictrueActivity, so the viewer can start
 * at that photo.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.ShowBigPictrueActivity;
import com.fenlavio.tuopinbang.bean.PHOTO;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.io.Serializable;
import java.util.List;

public class ProductPhotoAdapter  extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	public List<PHOTO> listData;
	public ProductPhotoAdapter(Context context,List<PHOTO> listPhoto)
	{
		this.context=context;
		this.listData=listPhoto;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Both branches give the list size; the list must not be null.
		return listData.size()==0?0:listData.size();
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
		ViewHolder holder = new ViewHolder();
		final int pos = position;
		// Each call inflates a fresh cell, so nothing carries over between positions.
		View view = inflater.inflate(R.layout.product_photo_cell, null);
		holder.goodPhotoImageView = (ImageView) view.findViewById(R.id.good_photo);
		// Same rule as elsewhere: URLs for which Commons.HasHTTP returns false get the shop host
		// prepended.
		if (Commons.HasHTTP(listData.get(position).getUrl())) {
			holder.goodPhotoImageView.setTag(listData.get(position).getUrl());
			holder.goodPhotoImageView.setImageBitmap(CommonService
					.returnBitMap(listData.get(position).getUrl()));
		} else {
			holder.goodPhotoImageView.setTag("http://www.shop.example" + listData.get(position).getUrl());
			holder.goodPhotoImageView.setImageBitmap(CommonService
					.returnBitMap("http://www.shop.example" + listData.get(position).getUrl()));
			holder.goodPhotoImageView.setImageBitmap(CommonService
					.returnBitMap("http://www.shop.example"
							+ listData.get(position).getUrl()));
		}
		holder.goodPhotoImageView.setOnClickListener(new View.OnClickListener(){  
            @Override
            public void onClick(View v) {  
            	Intent intent = new Intent(context, ShowBigPictrueActivity.class);
            	intent.putExtra("position", pos);  
            	// The list is cast to Serializable for the extra, so it must be a Serializable
            	// implementation such as ArrayList, or the cast throws ClassCastException when the
            	// photo is tapped.
            	intent.putExtra("list", (Serializable)listData);
    			context.startActivity(intent);
            }  
        });
		return view;
	}
	class ViewHolder {
		private ImageView goodPhotoImageView;
	}
}
