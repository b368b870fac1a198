/*
 * Supplies pager pages for a list of banner beans, one full-size ImageView per page, with each
 * picture fetched by the shared image loader from the bean's photo URL. The constructor copies the
 * given entries into its own list, so later changes to the caller's list do not change the page
 * count. Pages are made on demand in instantiateItem. The view itself is the page key, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.evdazo.f3.android.module.ecc.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evdazo.f3.android.module.ecc.bean.BaseBannerBean;
import com.evdazo.f3.ec608181.android.R;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter<T extends BaseBannerBean> extends PagerAdapter {

    private List<T> mBannerList;
    private Context mContext;
    @SuppressWarnings("unused")
	private Handler mHandler;
	/**
	 * One option set serves every page: a single default drawable is the placeholder, the
	 * empty-URL image and the failure image, and bitmaps are cached in memory and on disk as
	 * RGB_565.
	 */
	private DisplayImageOptions options;
	
	public BannerAdapter(Context context, List<T> list) {
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.module_ecb_home_default_img)
		.showImageForEmptyUri(R.drawable.module_ecb_home_default_img)
		.showImageOnFail(R.drawable.module_ecb_home_default_img).cacheInMemory()
		.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY).build();
        this.mContext = context;
        mBannerList = new ArrayList<T>();
        // A null list throws here, before any page exists.
        mBannerList.addAll(list);
        mHandler = new Handler();
    }

    public BaseBannerBean getItem(int position) {
        return mBannerList.get(position);
    }

    @Override
    public int getCount() {
        return mBannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(iv);
        // Display is asynchronous, so the view is returned and shown with the stub image before
        // the picture arrives.
        ImageLoader.getInstance().displayImage(mBannerList.get(position).getPhotoUrl(), iv, options);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((ImageView) object));
    }


}
