/*
 * Shows a swipeable carousel of covers fetched from a server, with a page indicator and pages that
 * open when tapped. onCreate shows the toolbar's left button only when shell items exist, measures
 * the default background, binds the pager to the indicator, then starts the request. A cached
 * response and a network response each replace mCoverList and call setDataToView, which centres
 * the pager on first fill and refreshes the adapter. The adapter maps each pager position onto the
 * list by remainder and reuses destroyed page views. Each page scales its picture to the screen
 * width and, on tap, opens its link or a detail screen.
 */
package com.evdazo.f3.android.module.shellc;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.manager.TTShellItem;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec608181.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cover pager over mCoverList that swipes endlessly: the adapter reports a large count and maps
 * each position back onto the list.
 */
public class HomeCorverActivity extends SlideBaseActivity {
	private ViewPager mViewPager;
	private MyPagerAdapter mAdapter;
	private CirclePageIndicator mIndicator;
	/**
	 * Matrix for the placeholder drawable, used on a page until its real picture is available.
	 */
	private Matrix mDefaultMatrix;
	private PreferencesManager manager;
	List<CoverListBean> mCoverList = new ArrayList<CoverListBean>();
	private final String TAG = HomeCorverActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_shellc_cover);

		super.onCreate(savedInstanceState);
		manager = new PreferencesManager(getApplicationContext());
		List<TTShellItem> tmpListItem = ShellController.getShellItemList(getApplicationContext());
		// The left button appears only when at least one shell item exists; a click broadcasts an
		// ACTION_SLIDER intent instead of acting locally.
		if(tmpListItem != null && tmpListItem.size() > 0){
			tbShowButtonLeft(true);
			tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent outsideintent = new Intent();
					outsideintent.setAction("ACTION_SLIDER");
					sendBroadcast(outsideintent);				
				}
			});
		}else{
			tbShowButtonLeft(false);			
		}
		initPersonalCentreEntre(this);
		getDefaultCoverImage();
		initViewPager();
		loadData();
	}

	private void getDefaultCoverImage() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decodes only the bounds, so no bitmap is allocated; outWidth alone feeds the default
		// matrix.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.bg, o);
		mDefaultMatrix = getImageMatrix(o.outWidth);
	}

	private void initViewPager() {
		// 分页界面
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		
		mIndicator = (CirclePageIndicator)this.findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
	}

	private void loadData() {
		String url = Constants.SHELLC_GET_CONTENT;
		final ContentValues values = new ContentValues();
		values.put("ecid", "608181");
		values.put("msisdn", manager.getUserId("9999"));
		values.put("imei", Engine.getIMEI(this));
		// onCache and onSuccess run the same steps: parse "info", replace mCoverList, refresh the
		// view. A missing or null "info" leaves the previous list in place.
		ResponseJsonClient.post(url, values, true, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Log.d("ii", "onSuccess:" + response);
				super.onSuccess(statusCode, response);
				try {
					if (!response.isNull("info")) {
						mCoverList = parseJson(response.getJSONArray("info"));
						setDataToView();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors and errors from setDataToView both land here and show the
					// generic loading failure.
					showMsg(R.string.loading_server_failure);
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject response) {
				LogUtil.d(TAG, "onFailure:" + response);
				super.onFailure(error, response);
				try {
					// A null response, or one without "notice", throws inside the try, so the
					// generic failure message is shown instead.
					showMsg(response.getString("notice"));
				} catch (Exception e) {
					e.printStackTrace();
					showMsg(R.string.loading_server_failure);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				
				// Pairs with showLoading in onStart, so the spinner is hidden after success and
				// after failure alike.
				hideLoading();
			}

			@Override
			public void onCache(String response) {
				LogUtil.d(TAG, "onCache:" + response);
				super.onCache(response);
				try {
					JSONObject json = new JSONObject(response);
					if (!json.isNull("info")) {
						mCoverList = parseJson(json.getJSONArray("info"));
						setDataToView();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMsg(R.string.loading_server_failure);
				}
			}

		});

	}
	
	private void setDataToView(){
		LogUtil.d("setDataToView");
		// The indicator gets the real list size, not the adapter's inflated count, so it draws one
		// dot per cover.
		mIndicator.setItemCount(mCoverList.size());
		if(mViewPager.getCurrentItem() == 0){
			// start near the middle so the pager can be swiped both ways
			int startPosition = MyPagerAdapter.MAX_ORG_SIZE / 2 - MyPagerAdapter.MAX_ORG_SIZE / 2 % mCoverList.size();
			// Only on first fill, while the pager still sits at 0, so a later reload (cache, then
			// network) keeps the user's page. Subtracting the remainder lands on a multiple of the
			// list size, i.e. list index 0. With 3 covers: 50000 - 2 = 49998.
			mIndicator.setCurrentItem(startPosition);
		}
		// With zero or one cover there is nothing to page through, so the indicator is hidden.
		if(mCoverList.size() <= 1){
			mIndicator.setVisibility(View.GONE);
		}else{
			mIndicator.setVisibility(View.VISIBLE);
		}
		// Because getItemPosition returns POSITION_NONE, this destroys and re-instantiates the
		// visible pages from the new list.
		mAdapter.notifyDataSetChanged();
	}
	
	private ArrayList<CoverListBean> parseJson(JSONArray jsonArray)throws JSONException{
		ArrayList<CoverListBean> coverList = new ArrayList<CoverListBean>();
		int count = jsonArray.length();
		for(int i=0;i<count;i++){
			coverList.add(new CoverListBean(jsonArray.getJSONObject(i)));
		}
		return coverList;
	}
	
	/**
	 * Expects a list index already reduced modulo the list size, as instantiateItem does.
	 */
	private CoverListBean getCoverBean(int position){
		return mCoverList.get(position);
	}
	
	/**
	 * Turns a short touch into a click. The pager drags pages, so only a near-stationary press
	 * counts as a tap.
	 */
	private View.OnTouchListener mOnItemTouchListener = new View.OnTouchListener(){
		private float mStartX = 0.0f, mStartY = 0.0f;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            mStartX = event.getX();
	            mStartY = event.getY();
	            break;
	        case MotionEvent.ACTION_UP:
	            float endX = event.getX();
	            float endY = event.getY();
	            float offsetx = Math.abs(endX - mStartX);
	            float offsety = Math.abs(endY - mStartY);
	            // The squared distance is compared against a tenth of the screen width. With
	            // screenWidth 720 the limit is 72, which is about 8.5 px of real movement.
	            float dis_pow = offsetx * offsetx + offsety * offsety;
	            
	            if (Math.abs(dis_pow) < screenWidth/10.0f) {
	                v.performClick();
	            }
	            break;
	        }			
			// Returning true consumes every event, so the page's OnClickListener fires only
			// through the performClick above.
			return true;
		}
		
	};
	
	private class MyPagerAdapter extends PagerAdapter {
		//页数×屏宽须在int之内（ViewPager按此算滚动位置），故不用Integer.MAX_VALUE
		final static int MAX_ORG_SIZE = 100000;
		/**
		 * Holds pages removed in destroyItem so that instantiateItem can reuse them rather than
		 * inflate new ones.
		 */
		private Stack<View> mPageViews = new Stack<View>();
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// Pages already built are rebuilt from the new list on notifyDataSetChanged.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Reports zero pages while the list is empty, so instantiateItem never takes a
			// remainder by zero.
			return (mCoverList.size() > 0)?MAX_ORG_SIZE:0;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object o) {
			View view = (View)o;
			LogUtil.d(TAG, "destroyItem:"+position);
			mPageViews.push(view);
			container.removeView(view);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// Folds the virtual position onto the list. With 3 covers, pager position 49999 gives
			// 49999 % 3 = 1, the second cover.
			final int position = pos%mCoverList.size();
			LogUtil.d(TAG, "instantiateItem:"+position);
			View v = null;
			if(mPageViews.size() > 0){
				v = mPageViews.pop();
			}
			if(v == null){
				v = getPageView(container);
			}
			container.addView(v);
			v.setVisibility(View.VISIBLE);
			final CoverListBean bean = getCoverBean(position);
			final ViewHolder viewHolder = (ViewHolder)v.getTag();
			final String imageUrl = bean.getPictureUrl();
			// Tags the image view with this page's URL, so a late callback for a recycled view can
			// tell it is stale.
			viewHolder.bgImageView.setTag(imageUrl);
			AsyncImageLoader asyncImageloader = new AsyncImageLoader(screenWidth, screenHeight);
			
			Bitmap bitmap = asyncImageloader.loadDrawable(viewHolder.bgImageView, R.drawable.bg, R.drawable.bg,
					imageUrl, true, new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Bitmap imageDrawable) {
							// Applies the bitmap only if the view still shows the same URL; a view
							// reused for another cover ignores it.
							if (imageUrl != null && imageUrl.equals(viewHolder.bgImageView.getTag())) {
								viewHolder.bgImageView.setImageBitmap(imageDrawable);
								viewHolder.bgImageView.setImageMatrix(getImageMatrix(imageDrawable.getWidth()));
							}
						}
					});
			
			// A non-null bitmap returned at once is scaled right away. Otherwise the placeholder
			// keeps the default matrix until the callback fires.
			if (bitmap != null) {
				viewHolder.bgImageView.setImageMatrix(getImageMatrix(bitmap.getWidth()));
			} else {
				viewHolder.bgImageView.setImageMatrix(mDefaultMatrix);
			}
			viewHolder.contentTextView.setText(bean.getSummary());
			
			viewHolder.contentView.setOnTouchListener(mOnItemTouchListener);
			viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = bean.getLinkUrl();
	                // Only links beginning with "http:" open in the web viewer. Empty links and
	                // all other schemes, "https:" included, open DetailUI with the bean passed as
	                // "contents".
	                if(!TextUtils.isEmpty(url)&&url.startsWith("http:")){
	                	Engine.viewUrl(HomeCorverActivity.this, url, bean.getTitle());
	    			}else{
	    				Intent intent = new Intent();
	    				Bundle bundle=new Bundle();
	    				bundle.putSerializable("contents", bean);
	    				intent.putExtra("bundle",bundle);      
	    				intent.setClass(HomeCorverActivity.this, DetailUI.class);
	    				startActivity(intent);
	    			}
				}
			});
			return v;
		}

		private View getPageView(ViewGroup root) {
			// Inflated with attachToRoot false, because instantiateItem adds the view to the
			// container itself.
			View v = LayoutInflater.from(HomeCorverActivity.this).inflate(R.layout.module_shellc_cover_item, root,
					false);
			ViewHolder holder = new ViewHolder();
			holder.contentView = v;
			holder.bgImageView = (ImageView)v.findViewById(R.id.bg_imageView);
			holder.contentTextView = (TextView)v.findViewById(R.id.content_textView);
			// The holder is kept as the view's tag so that a recycled view keeps its child
			// references.
			v.setTag(holder);
			return v;
		}
		class ViewHolder{
			View contentView;
			ImageView bgImageView;
			TextView contentTextView;
		}
	}

	/**
	 * Scales both axes by the same factor so the picture width matches the screen width. With
	 * screenWidth 720 and a 1080 px picture, scale is about 0.667.
	 */
	private Matrix getImageMatrix(int picWidth) {
		Matrix matrix = new Matrix();
		float scale = 1.0f * screenWidth / picWidth;
		matrix.postScale(scale, scale);
		return matrix;
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestory");
		super.onDestroy();
	}
	
}
