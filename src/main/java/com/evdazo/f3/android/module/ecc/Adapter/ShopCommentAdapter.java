/*
 * Builds shop comment rows with a rating, user name, time, text, a grid of attached pictures and
 * the user's portrait. Rows are recycled through a tag-stored holder, and setData binds one bean
 * per row. When a comment has pictures, setData builds a new ShopCommentImageAdapter for that
 * row's grid. Picture URLs come from the bean's list of maps, each read under the "url" key by
 * getImageList.
 */
package com.evdazo.f3.android.module.ecc.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdazo.f3.android.module.ecc.bean.ShopCommentDataBean;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec608181.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopCommentAdapter extends ArrayAdapter<ShopCommentDataBean> {
	private Context mContext;

	public ShopCommentAdapter(Context context) {
		super(context, 0);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.module_ecc_shop_comment, null);
			holder.mLogoIv = (ImageView) convertView
					.findViewById(R.id.module_ecc_comment_logo_iv);
			holder.mNameTv = (TextView) convertView
					.findViewById(R.id.comment_userName_tv);
			holder.mTimeTv = (TextView) convertView
					.findViewById(R.id.module_ecc_comment_time_tv);
			holder.mLevelRb = (RatingBar) convertView
					.findViewById(R.id.comment_level_rb);
			holder.mCommentTextTv = (TextView) convertView
					.findViewById(R.id.ecc_comment_text_tv);
			holder.mImageGv = (GridView) convertView
					.findViewById(R.id.ecc_comment_image_gv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData(holder, position);

		return convertView;
	}
	
	private void setData(ViewHolder holder, int position){
		ShopCommentDataBean data = getItem(position);
		holder.mLevelRb.setRating(data.evaluateStar);
		holder.mNameTv.setText(data.userName);
		holder.mTimeTv.setText(data.createdOn);
		holder.mCommentTextTv.setText(data.evaluateDesc);
		// A new image adapter is made on every bind, so a recycled row's grid never keeps the
		// pictures of its previous comment; with no pictures the grid is hidden.
		if(getImageList(data.images).size()>0){
			holder.mImageGv.setVisibility(View.VISIBLE);
			ShopCommentImageAdapter adapter = new ShopCommentImageAdapter(mContext);
			adapter.addAll(getImageList(data.images));
			holder.mImageGv.setAdapter(adapter);
		}else{
			holder.mImageGv.setVisibility(View.GONE);
		}
		// A null or empty portrait URL shows the default user drawable. A non-empty URL is loaded
		// into the image view.
		if(data.portraitUrl==null){
			holder.mLogoIv.setImageResource(R.drawable.user_default);
		}else{
			if(StringUtil.isNullOrEmpty(data.portraitUrl)){
				holder.mLogoIv.setImageResource(R.drawable.user_default);
			}else{
				ImageLoader.getInstance().displayImage(data.portraitUrl, holder.mLogoIv);
			}
		}
	}

	/**
	 * Returns a new list in input order; an empty input gives an empty list, which hides the grid.
	 */
	private List<String> getImageList(List<HashMap<String, String>> list){
		List<String> imageUrl = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			// A map without a "url" key adds null, and the image adapter skips loading for that
			// cell.
			imageUrl.add(list.get(i).get("url"));
		}
		return imageUrl;
	}
	
	private class ViewHolder {
		public ImageView mLogoIv;
		public TextView mNameTv;
		public TextView mTimeTv;
		public RatingBar mLevelRb;
		public TextView mCommentTextTv;
		public GridView mImageGv;
	}
}
