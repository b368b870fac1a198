/*
 * Fills a comment's picture grid with one image cell per URL string, recycling cells through a
 * holder kept in the view's tag. Each non-empty URL is loaded by the image loader after a 50 ms
 * delay, with memory and disk caching. Empty or failed URLs fall back to a loading drawable.
 */
package com.evdazo.f3.android.module.ecc.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec608181.android.R;

public class ShopCommentImageAdapter extends ArrayAdapter<String> {
	private Context mContext;
	private DisplayImageOptions options;
	
	public ShopCommentImageAdapter(Context context) {
		super(context, 0);
        options = new DisplayImageOptions.Builder()
    	.showImageForEmptyUri(R.drawable.framework_img_loading_90_90)
    	.showImageOnFail(R.drawable.framework_img_loading_90_90)
    	.cacheInMemory()
    	.cacheOnDisc()
    	.delayBeforeLoading(50)
    	.bitmapConfig(Bitmap.Config.RGB_565)
    	.imageScaleType(ImageScaleType.EXACTLY)
    	.build();
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.module_ecc_shop_comment_image_item, parent, false);
			holder.mCommentIv = (ImageView) convertView
					.findViewById(R.id.ecc_comment_image_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        String url = getItem(position);
        // Null or empty URLs skip the loader, and nothing else is set on the cell in that case.
        if(!StringUtil.isNullOrEmpty(url)){
        	ImageLoader.getInstance().displayImage(url, holder.mCommentIv, options);
        }
		return convertView;
	}

	private class ViewHolder {
		public ImageView mCommentIv;
	}
}
