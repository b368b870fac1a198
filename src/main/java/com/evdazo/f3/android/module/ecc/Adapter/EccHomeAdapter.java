/*
 * Lists shops on the home screen with a title, an address, a distance label and a logo. The list
 * starts empty and is replaced as a whole by setBeanList, which triggers a refresh. getView reuses
 * rows through a tag-stored holder and hands each bean to setData, which formats the distance and
 * loads the logo through the shared image loader. Item ids are simply positions.
 */
package com.evdazo.f3.android.module.ecc.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evdazo.f3.android.module.ecc.bean.HomeShopDataBean;
import com.evdazo.f3.ec608181.android.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EccHomeAdapter extends BaseAdapter {
	private Context mContext;
	private List<HomeShopDataBean> beanList;
	private DisplayImageOptions options;

	public EccHomeAdapter(Context context) {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.framework_img_loading_110_110)
				.showImageForEmptyUri(
						R.drawable.module_ecc_item_default_img)
				.showImageOnFail(R.drawable.module_ecc_item_default_img)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		this.mContext = context;
		beanList = new ArrayList<HomeShopDataBean>();
	}

	public void setBeanList(List<HomeShopDataBean> beanList) {
		// The caller's list is kept, not copied, so later changes to it show up at the next
		// refresh.
		this.beanList = beanList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent without attaching keeps the item layout's own layout
			// params.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.module_ecc_home_list_item, parent, false);
			holder.mTitleTv = (TextView) convertView
					.findViewById(R.id.ecc_list_item_title_tv);
			holder.mAddressTv = (TextView) convertView
					.findViewById(R.id.ecc_list_item_address_tv);
			holder.mDistance = (TextView) convertView
					.findViewById(R.id.ecc_distance_tv);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.ecc_home_list_item_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setData(holder, beanList.get(position));
		return convertView;
	}

	private void setData(ViewHolder holder, HomeShopDataBean bean) {
		// Distances above 30 show the text ">30" inside the distance string. A distance of 30 or
		// less goes through DoubleFormat, so 2.46 shows as "2.5".
		if(bean.distance>30){
			holder.mDistance.setText(String.format(
					mContext.getString(R.string.shop_distance), ">30"));
		}else{
			holder.mDistance.setText(String.format(
					mContext.getString(R.string.shop_distance), DoubleFormat(bean.distance)));
		}
		holder.mTitleTv.setText(bean.shopName);
		holder.mAddressTv.setText(bean.shopAddress);
		// A null logo sets the default drawable directly and bypasses the loader.
		if (bean.shopLogo != null) {
			ImageLoader.getInstance().displayImage(bean.shopLogo,
					holder.mImageView, options);
		} else {
			holder.mImageView.setImageResource(R.drawable.module_ecc_item_default_img);
		}
	}
	
	/**
	 * The pattern "######0.0" keeps at least one integer digit and exactly one decimal, so 0.04
	 * gives "0.0" and 7 gives "7.0".
	 */
	private String DoubleFormat(Double value){
		DecimalFormat df = new DecimalFormat("######0.0");
		return df.format(value);
	}

	private class ViewHolder {
		public TextView mTitleTv;
		public TextView mAddressTv;
		public TextView mDistance;
		public ImageView mImageView;
	}
}
