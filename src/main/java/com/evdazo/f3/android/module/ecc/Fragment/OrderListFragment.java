/*
 * Shows a paged list of the user's orders for one order status and lets the user open, pay for or
 * cancel each order. A pull-down asks for page 1 and marks the list to be replaced when that page
 * arrives. A pull-up asks for the next page, and the base class keeps the page counters and
 * switches the pull modes. Item clicks are routed by view id to the detail screen, to a pay
 * activity started for a result, or to a cancel request that removes the order on success. init
 * must run before any request, because getData reads the order type and preferences that init
 * sets.
 */
package com.evdazo.f3.android.module.ecc.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.ui.PayActivity;
import com.evdazo.f3.android.module.ecc.APIClient;
import com.evdazo.f3.android.module.ecc.Adapter.OrderAdapter;
import com.evdazo.f3.android.module.ecc.OrderDetailUI;
import com.evdazo.f3.android.module.ecc.bean.BaseReponseBean;
import com.evdazo.f3.android.module.ecc.bean.OrderInfoBean;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.udview.LoadingDialog;
import com.evdazo.f3.ec608181.android.R;

public class OrderListFragment extends PtrListFragment
{
	/**
	 * Argument key for the order type, written by newInstance and read in init; a missing key
	 * falls back to ORDER_TYPE_UNUSED.
	 */
	private static final String ORDER_TYPE = "order_type";

	/**
	 * Sent to the server as the orderStatus string, so this type goes out as "1" and
	 * ORDER_TYPE_USED goes out as "2".
	 */
	public static final int ORDER_TYPE_UNUSED = 1;

	public static final int ORDER_TYPE_USED = 2;

	/**
	 * Request code for the pay screen; onActivityResult reloads the list only when this code comes
	 * back with RESULT_OK.
	 */
	private static final int REQUEST_PAY = 102;

	private int mOrderType = ORDER_TYPE_UNUSED;

	private OrderAdapter mAdapter;

	private PreferencesManager mPreferencesManager;

	private LoadingDialog mLoadingDialog;

	/**
	 * Makes init run only on the first onViewCreated of this instance. A recreated view gets a new
	 * adapter, which page 1 is loaded into again.
	 */
	private boolean mDataInited = false;

	/**
	 * Set true by a pull-down and false by a pull-up; the list callback clears the adapter only
	 * while it is true, so old rows stay visible until page 1 arrives, and a failed reload leaves
	 * them in place.
	 */
	private boolean mNeedClearDataLater = false;

	/**
	 * The order type goes into the arguments Bundle, which init reads later, rather than into a
	 * field.
	 */
	public static Fragment newInstance(int orderType)
	{
		Fragment fragment = new OrderListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ORDER_TYPE, orderType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The loading dialog is created here because the cancel request shows it in onStart and
		// hides it in onFinish.
		mLoadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);
		mLoadingDialog.setCancelable(false);
		super.onViewCreated(view, savedInstanceState);
		// Each view creation builds a new, empty adapter, which is why the else branch below
		// reloads page 1.
		mAdapter = new OrderAdapter(getActivity());
		mAdapter.setOnItemClick(mOnOrderItemClick);
		setListViewAdapter(mAdapter);
		if (!mDataInited)
		{
			init();
		} else
		{
			startPullDownRefresh();
		}
	}

	@Override
	public void onPullDownToRefresh()
	{
		super.onPullDownToRefresh();
		// Marks the list to be cleared only when the response arrives, not now, so the rows stay
		// on screen during loading.
		mNeedClearDataLater = true;
		getData(1);
	}

	@Override
	public void onPullUpToRefresh()
	{
		super.onPullUpToRefresh();
		mNeedClearDataLater = false;
		// Requests the page after the last one the server reported, e.g. current page 2 leads to
		// curPage "3".
		getData(getCurrentPage() + 1);
	}

	private void init()
	{
		mDataInited = true;
		// Sets the status filter and the preferences that every later getData call depends on.
		mOrderType = getArguments().getInt(ORDER_TYPE, ORDER_TYPE_UNUSED);
		mPreferencesManager = new PreferencesManager(getActivity());
		startPullDownRefresh();
	}

	private void startPullDownRefresh()
	{
		// Shows the refreshing indicator, then calls the pull-down handler directly so page 1
		// loads without a user gesture.
		startRefresh();
		onPullDownToRefresh();
	}

	public void showToast(String notice)
	{
		Toast.makeText(getActivity().getApplicationContext(), notice, Toast.LENGTH_SHORT).show();

	}

	private View.OnClickListener mOnOrderItemClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The clicked view's tag must hold an Integer list position; any other tag type fails
			// this cast.
			int position = (Integer) v.getTag();
			final OrderInfoBean.Order orderBean = mAdapter.getItem(position);

			switch (v.getId())
			{
			case R.id.info_rl:
				OrderDetailUI.show(getActivity(),
						mAdapter.getItem(position).id);
				break;
			case R.id.goto_pay_btn:
				// The Alipay URL is built from the order code, and the list reloads when the pay
				// screen returns RESULT_OK.
				String url = APIClient.getAliPayUrl(orderBean.orderCode);
				startActivityForResult(PayActivity.createIntent(getActivity(), url), REQUEST_PAY);
				break;
			case R.id.cancel_order_btn:
				cancelOrder(position);
				break;
			}
		}

	};

	private void cancelOrder(final int position)
	{
		// The order object is captured now so that the later remove targets this exact order, even
		// if the list has changed by the time the reply arrives.
		final OrderInfoBean.Order orderBean = mAdapter.getItem(position);
		JsonRequestParams params = new JsonRequestParams();
		params.put("client", "android");
		params.put("id", orderBean.id);
		params.put("userId", mPreferencesManager.getUserNewId());
		APIClient.post("/mealorderclient/meal_orderclient!cancelOrder", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				try
				{
					LogUtil.d(OrderDetailUI.class, "cancelOrder:" + content);
					BaseReponseBean responseBean = JSON.parseObject(content, BaseReponseBean.class);
					// The server message is shown whether or not the cancel succeeded; the row is
					// removed only when result is true.
					showToast(responseBean.message);

					if (responseBean.result)
					{
						mAdapter.remove(orderBean);
					}
				} catch (Exception e)
				{
					// Parse errors go through onFailure so they are logged like network errors.
					onFailure(e, "Exception on dealing result data.");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				LogUtil.e(OrderDetailUI.class, t.toString());
			}

			@Override
			public void onStart()
			{
				super.onStart();
				mLoadingDialog.show();

			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				mLoadingDialog.dismiss();

			}
		});
	}

	private void getData(int curPage)
	{
		JsonRequestParams params = new JsonRequestParams();
		params.put("orderStatus", String.valueOf(mOrderType));
		params.put("userId", mPreferencesManager.getUserNewId());
		params.put("curPage", String.valueOf(curPage));
		// The page size is fixed at 10 rows per request.
		params.put("pageSize", String.valueOf(10));
		APIClient.post("/mealorderclient/meal_orderclient!listOrder", params, new AsyncHttpResponseHandler()
		{
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(String content)
			{
				try
				{
					LogUtil.d(OrderListFragment.class, "listOrder:" + content);
					OrderInfoBean result = JSON.parseObject(content, OrderInfoBean.class);
					// If data or dataList is missing, the adapter and page counters stay
					// untouched, but the refresh indicator is still stopped below.
					if (result.data != null && result.data.dataList != null)
					{
						// Each setter re-checks whether more pages exist, so the pull-up mode
						// follows the server's page counts.
						setCurrentPage(result.data.curPage);
						setTotalPage(result.data.totalPage);
						if(mNeedClearDataLater)
						{
							mNeedClearDataLater = false;
							// The old rows are cleared just before the new page is added, so
							// replacing them happens in one step, only after a valid response.
							mAdapter.clear();
						}
						mAdapter.addAll(result.data.dataList);
					}
					refreshComplete();

				} catch (Exception e)
				{
					onFailure(e, "Exception on dealing result data.");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				LogUtil.e(OrderListFragment.class, t.toString());
				// Stops the refresh indicator on error, so a failed load does not leave the list
				// spinning.
				refreshComplete();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				refreshComplete();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed payments leave the list unchanged; only RESULT_OK with REQUEST_PAY
		// reloads it.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_PAY:
				startPullDownRefresh();
				break;
			}
		}
	}

}
