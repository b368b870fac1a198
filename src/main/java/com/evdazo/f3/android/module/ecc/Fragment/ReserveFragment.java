/*
 * Reservation form for one shop, whose id, name and address come from the fragment arguments. When
 * the view is created, it fetches the shop's setup info, which fills the gender and seat-type
 * radio groups and bounds the time and people-count pickers. "Order seat" checks the form, sends
 * the user to login first if there is no user id, then posts the reservation. "Order food" checks
 * the form and opens the food list with the same contact data. Activity results tie these steps
 * together: a successful login posts the seat order, and a successful food order finishes the host
 * activity.
 */
package com.evdazo.f3.android.module.ecc.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.module.ecc.APIClient;
import com.evdazo.f3.android.module.ecc.FoodListUI;
import com.evdazo.f3.android.module.ecc.OrderCenterUI;
import com.evdazo.f3.android.module.ecc.bean.BaseResponseBean;
import com.evdazo.f3.android.module.ecc.bean.ContactBean;
import com.evdazo.f3.android.module.ecc.bean.InitOrderInfoBean;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.LoadingDialog;
import com.evdazo.f3.android.util.udview.TimePicker;
import com.evdazo.f3.ec608181.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReserveFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
	private static final int REQUEST_TO_LOGIN_FOR_ORDER_SEAT = 101;

	private static final int REQUEST_SUBMIT_ORDER = 102;

	private EditText mNameEt;

	private EditText mRemarkEt;

	private EditText mPhoneEt;

	private RadioGroup mGenderRg;

	private RadioGroup mSitTypeRg;

	private TextView mOrderTimeTv;

	private TextView mOrderPeopleCountTv;

	private AlertDialog mDatePickerDialog;

	private Dialog mPeopleCountPickerDialog;

	/**
	 * Null until getInitOrderInfo is parsed; the pickers fall back to defaults while it is null.
	 */
	private InitOrderInfoBean mInitOrderInfo;

	private PreferencesManager mPreferencesManager;

	private LoadingDialog mLoadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.module_ecc_reserve_order, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mLoadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);
		mLoadingDialog.setCancelable(false);
		mOrderTimeTv = (TextView) view.findViewById(R.id.reservea_order_time_tv);
		mOrderPeopleCountTv = (TextView) view.findViewById(R.id.reservea_order_people_count_tv);
		mNameEt = (EditText) view.findViewById(R.id.name_et);
		mPhoneEt = (EditText) view.findViewById(R.id.phone_et);
		mRemarkEt = (EditText) view.findViewById(R.id.reservea_order_remark_et);
		mGenderRg = (RadioGroup) view.findViewById(R.id.gender_rg);
		mGenderRg.setOnCheckedChangeListener(this);
		mSitTypeRg = (RadioGroup) view.findViewById(R.id.sit_type_rg);
		mSitTypeRg.setOnCheckedChangeListener(this);

		view.findViewById(R.id.reservea_order_time_rl).setOnClickListener(this);
		view.findViewById(R.id.reservea_order_people_count_rl).setOnClickListener(this);

		view.findViewById(R.id.order_sit_btn).setOnClickListener(this);
		view.findViewById(R.id.order_food_btn).setOnClickListener(this);
		mPreferencesManager = new PreferencesManager(getActivity());
		// Runs last, because its reply fills the radio groups found above.
		getData();
	}

	/**
	 * Left empty because the selections are read by index only when an order is built.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.reservea_order_time_rl:
			showDayPicker();
			break;
		case R.id.reservea_order_people_count_rl:
			showCountPicker();
			break;
		case R.id.order_sit_btn:
			tryOrderSeat();
			break;
		case R.id.order_food_btn:
			tryOrderDish();
			break;
		}
	}

	private void tryOrderSeat()
	{
		// checkUserInfo returns true when a field is missing, so this branch runs only for a
		// complete form.
		if (!checkUserInfo())
		{
			// With no stored user id the user is sent to login, and saveOrderSeat runs from
			// onActivityResult once login returns RESULT_OK.
			if (TextUtils.isEmpty(mPreferencesManager.getUserNewId()))
			{
				gotoLogin();
			} else
			{
				saveOrderSeat();
			}
		}
	}

	private void tryOrderDish()
	{
		if (!checkUserInfo())
		{
			// Unlike the seat order, no login check happens here, so the bean's userId may be
			// empty.
			startActivityForResult(FoodListUI.createIntent(getActivity(), generateContactBean()), REQUEST_SUBMIT_ORDER);
		}
	}

	// 检查首要信息
	private boolean checkUserInfo()
	{
		// The first failing check shows its toast and stops; the people count is not checked, so
		// it may be submitted empty.
		boolean result = true;
		if (mOrderTimeTv.getText().length() == 0)
		{
			showToast(getActivity().getString(R.string.pls_select_time_first));
		} else if (mNameEt.getText().length() == 0)
		{
			showToast(getActivity().getString(R.string.pls_input_name_first));
		} else if (mPhoneEt.getText().length() == 0 || !StringUtil.IsUserNumber(mPhoneEt.getText().toString()))
		{
			showToast(getActivity().getString(R.string.pls_input_phone_first));
		} else
		{
			result = false;
		}
		return result;
	}

	private void gotoLogin()
	{
		Intent i = new Intent(getActivity(), com.evdazo.f3.android.corea.personalcentre.LoginUI.class);
		i.putExtra("notloginfalg", "login");
		startActivityForResult(i, REQUEST_TO_LOGIN_FOR_ORDER_SEAT);
	}

	private void showToast(String notice)
	{
		Toast.makeText(getActivity(), notice, Toast.LENGTH_SHORT).show();

	}

	private void showDayPicker()
	{
		// The dialog is built once and reused, so its hours come from the setup info present on
		// the first open; info that arrives later does not change it.
		if (mDatePickerDialog == null)
		{
			// The activity theme is switched before the picker and builder are created from it, so
			// they take the Holo Light style.
			getActivity().setTheme(android.R.style.Theme_Holo_Light);
			final TimePicker timePicker = new TimePicker(getActivity());
			timePicker.setDisplayHours(getSelectableHours());
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getActivity().getString(R.string.time_choose));
			builder.setView(timePicker);
			builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// This text is what checkUserInfo tests and what generateContactBean sends as
					// bespeakTime.
					mOrderTimeTv.setText(timePicker.getSelectedTime());
				}
			});
			mDatePickerDialog = builder.create();
		}
		mDatePickerDialog.show();
	}

	private void showCountPicker()
	{
		if (mPeopleCountPickerDialog == null)
		{
			getActivity().setTheme(android.R.style.Theme_Holo_Light);
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final NumberPicker numberPicker = new NumberPicker(getActivity());
			numberPicker.setMinValue(1);
			// The upper bound is the shop's yyrsCount when the setup info is loaded, otherwise 10,
			// and the cached dialog keeps the bound it was built with.
			numberPicker.setMaxValue(getMaxPeopleCount());
			numberPicker.setValue(1);
			// Blocking descendant focus stops the picker's inner text field from taking focus, so
			// the value can only be scrolled.
			numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			builder.setTitle(getString(R.string.module_reservea_order_people_count)).setView(numberPicker)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							mOrderPeopleCountTv.setText(Integer.toString(numberPicker.getValue()));
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Canceled.
						}
					});
			mPeopleCountPickerDialog = builder.create();
		}
		mPeopleCountPickerDialog.show();
	}

	/**
	 * Each entry is read as "start-end" with hours before the colons, e.g. "10:00-14:00" and
	 * "17:00-21:00" give hours 10 to 14 and 17 to 21, ten strings in all. Minutes are ignored, and
	 * overlapping ranges add the same hour twice. The method returns null when no hours were
	 * found.
	 */
	private String[] getSelectableHours()
	{
		String[] displayedHours = null;
		List<String> displayedHoursList = new ArrayList<String>();
		if (mInitOrderInfo != null && mInitOrderInfo.data != null && mInitOrderInfo.data.yysjList != null)
		{
			String tempTimeRange;
			String startTimeText;
			String endTimeText;
			int startTimeHour;
			int endTimeHour;
			for (String timeRange : mInitOrderInfo.data.yysjList)
			{
				tempTimeRange = timeRange.split("-")[0];
				startTimeText = tempTimeRange.split(":")[0];
				// A non-numeric hour makes Integer.valueOf throw NumberFormatException, and
				// nothing here catches it.
				startTimeHour = Integer.valueOf(startTimeText);

				tempTimeRange = timeRange.split("-")[1];
				endTimeText = tempTimeRange.split(":")[0];
				endTimeHour = Integer.valueOf(endTimeText);

				// The end hour is inclusive, so "10-14" yields five hours.
				for (int i = startTimeHour; i <= endTimeHour; i++)
				{
					displayedHoursList.add(String.valueOf(i));

				}

			}

		}
		if (displayedHoursList.size() > 0)
		{
			displayedHours = displayedHoursList.toArray(new String[displayedHoursList.size()]);
		}

		return displayedHours;
	}

	private int getMaxPeopleCount()
	{
		// The default of 10 applies only when the info or its data is null; a loaded yyrsCount is
		// used as given, even 0.
		int count = 10;
		if (mInitOrderInfo != null && mInitOrderInfo.data != null)
		{
			count = mInitOrderInfo.data.yyrsCount;
		}

		return count;
	}

	/**
	 * Returns the child index of the checked button, or 0 when none matches, and this index is
	 * sent as contactType. Because initRadioGroup adds buttons in HashMap key order, the index is
	 * a position, not the map key.
	 */
	private int getGender()
	{
		int selectedIndex = 0;
		final int count = mGenderRg.getChildCount();
		for (int i = 0; i < count; i++)
		{
			if (mGenderRg.getCheckedRadioButtonId() == mGenderRg.getChildAt(i).getId())
			{
				selectedIndex = i;
				break;
			}
		}
		return selectedIndex;
	}

	/**
	 * Same index scheme as getGender, sent as tableType.
	 */
	private int getRoomType()
	{
		int selectedIndex = 0;
		final int count = mSitTypeRg.getChildCount();
		for (int i = 0; i < count; i++)
		{
			if (mSitTypeRg.getCheckedRadioButtonId() == mSitTypeRg.getChildAt(i).getId())
			{
				selectedIndex = i;
				break;
			}
		}
		return selectedIndex;
	}

	private void getData()
	{
		JsonRequestParams params = new JsonRequestParams();
		params.put("client", "android");
		params.put("shopId", getArguments().getString("shop_id"));
		APIClient.post("/mealorderclient/meal_orderclient!getInitOrderInfo", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				try
				{
					LogUtil.d(ReserveFragment.class, "getInitOrderInfo:" + content);
					mInitOrderInfo = JSON.parseObject(content, InitOrderInfoBean.class);
					// When result is false the radio groups keep their layout contents, but
					// mInitOrderInfo is still stored, so the pickers use its data.
					if (mInitOrderInfo.result)
					{
						setData();
					}
				} catch (Exception e)
				{
					onFailure(e, "Exception on dealing result data.");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				LogUtil.e(ReserveFragment.class, t.toString());
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}
		});
	}

	private void setData()
	{
		if (mInitOrderInfo != null && mInitOrderInfo.result)
		{
			// Only the first map of each list is used; an empty list throws inside onSuccess's
			// try, and onFailure logs it.
			initRadioGroup(mGenderRg, mInitOrderInfo.data.yyrlxList.get(0));
			initRadioGroup(mSitTypeRg, mInitOrderInfo.data.czlxList.get(0));
		}
	}

	private void initRadioGroup(RadioGroup rg, HashMap<Integer, String> data)
	{
		// Replaces any buttons defined in the layout with one per map entry.
		rg.removeAllViews();
		RadioButton radioButton;
		// HashMap iteration order decides the button order, and so the index submitted for each
		// choice.
		for (Integer key : data.keySet())
		{
			radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.module_ecc_radio_button,
					null);
			radioButton.setText(data.get(key));
			rg.addView(radioButton);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
			// The params are LinearLayout params because RadioGroup lays out its children as a
			// LinearLayout; each button gets a 10dp right margin.
			params.setMargins(0, 0, ScreenUtils.dip2px(getActivity(), 10), 0);
			radioButton.setLayoutParams(params);
		}
		if (rg.getChildCount() > 0)
		{
			// The first button is checked so that getGender and getRoomType find a selection by
			// default.
			rg.check(rg.getChildAt(0).getId());
		}
	}

	private void saveOrderSeat()
	{
		// The request body is built from the form as it is when this runs, including after a login
		// round trip.
		APIClient.post("/mealorderclient/meal_orderclient!saveOrderSeat", generateContactBean()
				.getJsonRequestParams(), new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				try
				{
					LogUtil.d(ReserveFragment.class, "saveOrderSeat:" + content);
					BaseResponseBean result = JSON.parseObject(content, BaseResponseBean.class);
					if (result != null)
					{
						showToast(result.message);
						if (result.result)
						{
							// On success it opens the order center and closes the reservation
							// screen; on failure only the server message is shown.
							OrderCenterUI.show(getActivity());
							getActivity().finish();
						}
					}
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

	private ContactBean generateContactBean()
	{
		ContactBean bean = new ContactBean();
		bean.shopId = getArguments().getString("shop_id");
		bean.userId = mPreferencesManager.getUserNewId();
		bean.shopName = getArguments().getString("shop_name");
		bean.bespeakTime = mOrderTimeTv.getText().toString();
		// Empty text if the count picker was never used, since checkUserInfo does not check it.
		bean.bespeakPersonCount = mOrderPeopleCountTv.getText().toString();
		bean.contactType = String.valueOf(getGender());
		bean.contactName = mNameEt.getText().toString();
		bean.contactTel = mPhoneEt.getText().toString();
		bean.orderRemark = mRemarkEt.getText().toString();
		bean.tableType = String.valueOf(getRoomType());
		bean.shopAddress = getArguments().getString("shop_address");
		return bean;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the form open and unchanged.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_TO_LOGIN_FOR_ORDER_SEAT:
				saveOrderSeat();
				break;
			case REQUEST_SUBMIT_ORDER:
				getActivity().finish();
				break;
			}
		}
	}
}
