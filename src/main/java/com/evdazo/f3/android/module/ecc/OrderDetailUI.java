/*
 * Shows one order's details for the order id that show() puts in the intent extras. onCreate binds
 * the views and then starts two independent requests. getOrder fills the header fields and stores
 * mOrderInfo, which cancelOrder and payOrder later read; getDishList appends dish rows to the
 * adapter, and each pull-up asks for the next page until the server's curPage reaches totalPage.
 * When the payment screen returns RESULT_OK, the button row is hidden and the order is fetched
 * again, so setOrderInfo decides once more which action to offer.
 */
package com.evdazo.f3.android.module.ecc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.ui.PayActivity;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.ecc.Adapter.OrderDetailAdapter;
import com.evdazo.f3.android.module.ecc.bean.BaseReponseBean;
import com.evdazo.f3.android.module.ecc.bean.OrderDetailBean;
import com.evdazo.f3.android.module.ecc.bean.OrderDetailDishBean;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.udview.PullToRefreshBaseNew;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec608181.android.R;

/**
 * 订单详情界面
 */
public class OrderDetailUI extends UI implements PullToRefreshBaseNew.OnRefreshListener2 {
	
	/**
	 * Intent extra key written by show() and read by getOrder and getDishList as the order id.
	 */
	private static final String ORDER_ID = "order_id";
	
	/**
	 * Request code given to startActivityForResult in payOrder and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_PAY = 102;
	
	private TextView mOrderCodeTv;
	
	private TextView mOrderStatusTv;
	
	private TextView mOrderTimeTv;
	
	private TextView mReserveTimeTv;
	
	private TextView mReserveTypeTv;
	
	private TextView mSitTypeTv;
	
	private TextView mReservePeopleCountTv;
	
	private TextView mOrderMoneyTv;
	
	private PullToRefreshListView mDishLv;
	
	private RelativeLayout mBtnsRl;
	
	private Button mCancelOrderBtn;
	
	private Button mGotoPayBtn;
	
	private PreferencesManager mPreferencesManager;
	
	private OrderDetailAdapter mAdapter;
	
	private LinearLayout mOrderFoodLl;
	
	private OrderDetailBean.Order mOrderInfo;
	
	/**
	 * Last page number the server reported; onPullUpToRefresh asks for mCurPage + 1, so after page
	 * 1 loads the next pull requests page 2.
	 */
	private int mCurPage = 0;
	
	/**
	 * Total page count from the last successful dish response, compared with mCurPage to decide
	 * when paging stops.
	 */
	private int mTotalPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_ecc_order_detail);
		mPreferencesManager = new PreferencesManager(this);
		initUIResource();
		setTitle();
		
		mOrderCodeTv = (TextView) findViewById(R.id.order_code_tv);
		mOrderStatusTv = (TextView) findViewById(R.id.order_state_tv);
		mOrderTimeTv = (TextView) findViewById(R.id.order_time_tv);
		mReserveTimeTv = (TextView) findViewById(R.id.reservea_time_tv);
		mReserveTypeTv = (TextView) findViewById(R.id.reservea_type_tv);
		mReservePeopleCountTv = (TextView) findViewById(R.id.reservea_people_count_tv);
		mSitTypeTv = (TextView) findViewById(R.id.reservea_sit_type_tv);
		mOrderMoneyTv = (TextView) findViewById(R.id.order_money_tv);
		
		mDishLv = (PullToRefreshListView) findViewById(R.id.dish_lv);
		// Only pull-up is enabled at first, so pulling loads more dishes; getDishList switches to
		// pull-down once the last page has arrived.
		mDishLv.setMode(PullToRefreshBaseNew.Mode.PULL_UP_TO_REFRESH);
		mAdapter = new OrderDetailAdapter(this);
		mDishLv.getRefreshableView().setAdapter(mAdapter);
		mDishLv.setOnRefreshListener(this);
		mDishLv.getRefreshableView().setDividerHeight(0);
		
		mOrderFoodLl = (LinearLayout) findViewById(R.id.order_food_ll);
		mBtnsRl = (RelativeLayout) findViewById(R.id.btns_rl);
		mCancelOrderBtn = (Button) findViewById(R.id.cancel_order_btn);
		mGotoPayBtn = (Button) findViewById(R.id.goto_pay_btn);
		// The activity is the listener for both buttons; onClick dispatches by view id after
		// calling super.
		mGotoPayBtn.setOnClickListener(this);
		mCancelOrderBtn.setOnClickListener(this);
		
		// The order and the dish list load in parallel, and the list starts at page 1 explicitly
		// rather than from mCurPage.
		getOrder();
		getDishList(1);
	}
	
	private void setTitle(){
		findViewById(R.id.content_title_img).setVisibility(View.GONE);
		((TextView) findViewById(R.id.content_tv_title)).setText(getString(R.string.order_detail));
	}

	/**
	 * Example: bespeakType 1, not used and not paid shows the food section and the pay button;
	 * bespeakType 0 and not used shows only cancel; a used order shows no buttons.
	 */
	private void setOrderInfo(OrderDetailBean.Order data){
		mOrderCodeTv.setText(data.orderCode);
		mOrderStatusTv.setText(data.payStatusName);
		mOrderTimeTv.setText(data.createdOn);
		mReserveTimeTv.setText(data.bespeakTime);
		mReserveTypeTv.setText(data.bespeakTypeName);
		mReservePeopleCountTv.setText(data.bespeakPersonCount);
		mSitTypeTv.setText(data.tableTypeName);
		// Prefixes the price with the yen/yuan sign U+00A5.
		mOrderMoneyTv.setText("\u00A5" + data.orderPrice);
		// Every button is hidden first, so a reload after paying or cancelling never leaves a
		// button from the previous state visible.
		mBtnsRl.setVisibility(View.GONE);
		mCancelOrderBtn.setVisibility(View.GONE);
		mGotoPayBtn.setVisibility(View.GONE);
		
		if (data.bespeakType == 1) {
			mOrderFoodLl.setVisibility(View.VISIBLE);
		}else {
			mOrderFoodLl.setVisibility(View.GONE);
		}
		
		if (!data.isUsed()) {
			if (data.bespeakType == 0) {
				mBtnsRl.setVisibility(View.VISIBLE);
				mCancelOrderBtn.setVisibility(View.VISIBLE);
			}else if(data.bespeakType == 1 && !data.isPayed()){
				mBtnsRl.setVisibility(View.VISIBLE);
				mGotoPayBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel_order_btn:
			cancelOrder();
			break;
		case R.id.goto_pay_btn:
			payOrder();
			break;
		default:
			break;
		}
	}
	
	private void payOrder(){
		// Opens the payment screen on a URL built from the loaded order code; the outcome comes
		// back in onActivityResult under REQUEST_PAY.
		startActivityForResult(PayActivity.createIntent(this, APIClient.getAliPayUrl(mOrderInfo.orderCode)), REQUEST_PAY);
	}
	
	/**
	 * Posts the loaded order's id with the stored user id; the server message is shown as a toast
	 * either way, and the button row is hidden only when result is true.
	 */
	private void cancelOrder(){
		JsonRequestParams params = new JsonRequestParams();
		params.put("client", "android");
		params.put("id", mOrderInfo.id);
		params.put("userId", mPreferencesManager.getUserNewId());
		APIClient.post("/mealorderclient/meal_orderclient!cancelOrder", params, new AsyncHttpResponseHandler() {
			public void onSuccess(String message) {
				try{
					LogUtil.d(OrderDetailUI.class, "cancelOrder:" + message);
					BaseReponseBean rsp = JSON.parseObject(message, BaseReponseBean.class);
					showToast(rsp.message);
					if (rsp.result) {
						mBtnsRl.setVisibility(View.GONE);
					}
				}catch (Exception e) {
					// Parse errors go through the same failure path as network errors, so both are
					// logged alike.
					onFailure(e, "Exception on dealing result data.");
				}
			};
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(OrderDetailUI.class, error.toString());
			};

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	private void getOrder(){
		JsonRequestParams params = new JsonRequestParams();
		params.put("client", "android");
		params.put("id", getIntent().getStringExtra(ORDER_ID));
		params.put("userId", mPreferencesManager.getUserNewId());
		APIClient.post("/mealorderclient/meal_orderclient!getOrder", params, new AsyncHttpResponseHandler() {
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			};
			
			public void onSuccess(String message) {
				try{
					LogUtil.d(OrderDetailUI.class, "getOrder:" + message);
					OrderDetailBean rsp = JSON.parseObject(message, OrderDetailBean.class);
					// When data is missing, the screen and mOrderInfo keep whatever they held
					// before.
					if (rsp.data != null) {
						mOrderInfo = rsp.data;
						setOrderInfo(mOrderInfo);
					}
				}catch (Exception e) {
					onFailure(e, "Exception on dealing result data.");
				}
			};
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(OrderDetailUI.class, error.toString());
			};

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismissed in onFinish so the loading dialog closes after success and failure
				// alike.
				dismissLoadingDialog();
			}
		});
	}
	
	private void getDishList(final int page) {
		JsonRequestParams params = new JsonRequestParams();
		params.put("client", "android");
		params.put("orderId", getIntent().getStringExtra(ORDER_ID));
		params.put("userId", mPreferencesManager.getUserNewId());
		params.put("curPage", String.valueOf(page));
		// Asks for up to 100 dishes per page.
		params.put("pageSize", String.valueOf(100));
		APIClient.post("/mealorderclient/meal_orderclient!listOrderDetail", params, new AsyncHttpResponseHandler() {
			@SuppressLint("NewApi")
			public void onSuccess(String message) {
				try{
					LogUtil.d(OrderDetailUI.class, "getDishList:" + message);
					OrderDetailDishBean rsp = JSON.parseObject(message, OrderDetailDishBean.class);
					// Page counters change only on a usable response, so after a failed page the
					// next pull-up asks for the same page again.
					if (rsp.result && rsp.data != null && rsp.data.dataList != null) {
						{
							mCurPage = rsp.data.curPage;
							mTotalPage = rsp.data.totalPage;
							// Example: curPage 2 with totalPage 2 switches to pull-down, so
							// pull-up stops loading and onPullDownToRefresh only ends the gesture.
							if (mCurPage >= mTotalPage){
								mDishLv.setMode(PullToRefreshBaseNew.Mode.PULL_DOWN_TO_REFRESH);
							}
						}
						// addAll appends, so the rows from each page build up in the order they
						// arrive.
						mAdapter.addAll(rsp.data.dataList);
						mAdapter.notifyDataSetChanged();
					}
				}catch (Exception e) {
					onFailure(e, "Exception on dealing result data.");
				}
			};
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(OrderDetailUI.class, error.toString());
			};

			@Override
			public void onFinish() {
				super.onFinish();
				// Ending the refresh in onFinish resets the pull indicator whether the request
				// succeeded or not.
				mDishLv.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Entry point for opening this screen; the order id given here is the one every request uses.
	 */
	public static void show(Context context, String orderId){
		Intent i = new Intent(context, OrderDetailUI.class);
		i.putExtra(ORDER_ID, orderId);
		context.startActivity(i);
	}

	@Override
	public void onPullDownToRefresh() {
		// Pull-down reloads nothing; it only closes the refresh indicator.
		mDishLv.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh() {
		getDishList(mCurPage + 1);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled payment leaves the screen unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PAY:
				// Hides the buttons right away, then getOrder reruns setOrderInfo to show the
				// order's new state; the dish list is not reloaded.
				mBtnsRl.setVisibility(View.GONE);
				getOrder();
				break;

			default:
				break;
			}
		}
	}

}
