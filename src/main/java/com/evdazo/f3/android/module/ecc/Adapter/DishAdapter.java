/*
 * Builds menu rows for dishes: name, price, a photo loaded by the image loader, and plus and minus
 * buttons that share one click listener. Rows are recycled through a holder kept in the view's
 * tag. The count and the minus button appear only once a dish has a positive count. Button tags
 * carry the row position so the listener can look up the dish.
 */
package com.evdazo.f3.android.module.ecc.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evdazo.f3.android.module.ecc.bean.DishBean;
import com.evdazo.f3.ec608181.android.R;

public class DishAdapter extends ArrayAdapter<DishBean> {

	private View.OnClickListener mOnClick;
	private DisplayImageOptions options;
	
	public DishAdapter(Context context) {
		super(context, 0);
		// Loading waits 50 ms, and empty or failed URLs fall back to a loading drawable; bitmaps
		// are cached in memory and on disk as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.framework_img_loading_90_90)
				.showImageOnFail(R.drawable.framework_img_loading_90_90)
				.cacheInMemory()
				.cacheOnDisc()
				.delayBeforeLoading(50)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.module_ecc_food_item_view, null);
			holder = new Holder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.food_name_tv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.food_price_tv);
			holder.countTv = (TextView) convertView.findViewById(R.id.food_count_tv);
			
			holder.minusBtn = (Button) convertView.findViewById(R.id.minus_btn);
			holder.plusBtn = (Button) convertView.findViewById(R.id.plus_btn);
			holder.imageView = (ImageView) convertView.findViewById(R.id.food_photo_iv);
			
			convertView.setTag(holder);
			// As in the cart list, the listener is bound only at inflation, so setOnClick has to
			// come before the list is shown.
			holder.minusBtn.setOnClickListener(mOnClick);
			holder.plusBtn.setOnClickListener(mOnClick);
		}else{
			holder = (Holder) convertView.getTag();
		}
		final DishBean dish = getItem(position);
		holder.nameTv.setText(dish.dishesName);
		holder.priceTv.setText(String.valueOf(dish.price));
		// Both branches set visibility explicitly, because a recycled row from a chosen dish would
		// otherwise keep its count and minus button; a count of 0 or less hides them.
		if(dish.count>0){
			holder.countTv.setVisibility(View.VISIBLE);
			holder.countTv.setText(String.valueOf(dish.count));
			holder.minusBtn.setVisibility(View.VISIBLE);
		}else{
			holder.countTv.setVisibility(View.GONE);
			holder.minusBtn.setVisibility(View.GONE);
		}
		holder.minusBtn.setTag(position);
		holder.plusBtn.setTag(position);
		// Called on every bind so a recycled view is pointed at the new dish's photo.
		ImageLoader.getInstance().displayImage(dish.attachUrl, holder.imageView, options);
		return convertView;
	}

	public void setOnClick(View.OnClickListener onClick){
		this.mOnClick = onClick;
	}
	
	class Holder{
		TextView nameTv;
		TextView priceTv;
		TextView countTv;
		Button minusBtn;
		Button plusBtn;
		ImageView imageView;
	}
}
