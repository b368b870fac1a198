/*
 * Menu screen for one shop. onCreate reads the ContactBean extra, sets up the dish list and the
 * cart list, then fetches the dishes by shopId. Both adapters hold the same DishBean objects, so a
 * + or − tap in either list changes that bean's count, and refreshCart rebuilds the cart and the
 * total from the dish list. Confirm hands the cart's dishes to OrderConfirmUI for a result.
 */
package com.evdazo.f3.android.module.ecc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.ecc.Adapter.CartAdapter;
import com.evdazo.f3.android.module.ecc.Adapter.DishAdapter;
import com.evdazo.f3.android.module.ecc.bean.ContactBean;
import com.evdazo.f3.android.module.ecc.bean.DishBean;
import com.evdazo.f3.android.module.ecc.bean.ResponseBean;
import com.evdazo.f3.android.util.DecimalFormatUtil;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec608181.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of the shop in the ContactBean. + and − change how many of a dish are chosen; the chosen
 * dishes and their total show in the cart, and confirming goes on to OrderConfirmUI.
 */
public class FoodListUI extends UI {

	private static final String CONTACT_INFO = "contact_info";

	private static final int REQUEST_CONFIRM = 0x66;

	private ContactBean mContactBean;

	private DishAdapter mDishAdapter;

	private CartAdapter mCartAdapter;

	private TextView mTotalMoneyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_ecc_food_list);
		initUIResource();
		// Open this screen through createIntent, which stores the ContactBean under CONTACT_INFO;
		// shopName and shopId are read from it directly.
		mContactBean = (ContactBean) getIntent().getSerializableExtra(CONTACT_INFO);
		findViewById(R.id.content_title_img).setVisibility(View.GONE);
		((TextView) findViewById(R.id.content_tv_title)).setText(mContactBean.shopName);

		mDishAdapter = new DishAdapter(this);
		mDishAdapter.setOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler expects the button's tag to be the row position as an Integer: the
				// position picks the dish and the button's view id picks plus or minus.
				changeCount(mDishAdapter.getItem((Integer) v.getTag()), v.getId());
			}
		});
		((ListView) findViewById(R.id.food_lv)).setAdapter(mDishAdapter);

		mCartAdapter = new CartAdapter(this);
		mCartAdapter.setOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cart rows are the same DishBean objects as the menu rows, so a change here shows
				// in the menu too; a count that drops to 0 removes the row at the next
				// refreshCart.
				changeCount(mCartAdapter.getItem((Integer) v.getTag()), v.getId());
			}
		});
		((ListView) findViewById(R.id.cart_lv)).setAdapter(mCartAdapter);

		mTotalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		// Runs before any dishes arrive, so the total text is filled from the start.
		refreshCart();
		getDishes();
	}

	public static Intent createIntent(Context context, ContactBean contact) {
		Intent it = new Intent(context, FoodListUI.class);
		it.putExtra(CONTACT_INFO, contact);
		return it;
	}

	/**
	 * plus_btn adds one of the dish, minus_btn takes one away (never below 0).
	 */
	private void changeCount(DishBean dish, int buttonId) {
		if (buttonId == R.id.plus_btn) {
			dish.count++;
		} else if (buttonId == R.id.minus_btn && dish.count > 0) {
			dish.count--;
		}
		refreshCart();
	}

	/**
	 * Puts the dishes with a positive count, in menu order, into the cart and shows their total.
	 */
	private void refreshCart() {
		double total = 0;
		// The cart is rebuilt from scratch each time, so its order follows the menu, not the order
		// of taps.
		mCartAdapter.clear();
		for (int i = 0; i < mDishAdapter.getCount(); i++) {
			DishBean dish = mDishAdapter.getItem(i);
			if (dish.count > 0) {
				mCartAdapter.add(dish);
				// Example: two of a dish at 12.5 and one at 8 give 2×12.5 + 1×8 = 33.0, shown as ¥
				// followed by formatWith2 of 33.0.
				total += dish.price * dish.count;
			}
		}
		// The menu adapter redraws because counts changed on its items.
		mDishAdapter.notifyDataSetChanged();
		mTotalMoneyTv.setText("¥" + DecimalFormatUtil.formatWith2(total));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.confirm_btn) {
			// An empty cart stops here with a toast and opens nothing.
			if (mCartAdapter.getCount() == 0) {
				showToast("请先选择菜品");
				return;
			}
			// Copies the cart's dishes in cart order; they are the same DishBean objects the lists
			// hold.
			ArrayList<DishBean> dishes = new ArrayList<DishBean>();
			for (int i = 0; i < mCartAdapter.getCount(); i++) {
				dishes.add(mCartAdapter.getItem(i));
			}
			startActivityForResult(OrderConfirmUI.createStartIntent(this, mContactBean, dishes), REQUEST_CONFIRM);
		}
	}

	private void getDishes() {
		JsonRequestParams params = new JsonRequestParams();
		params.put("client", "android");
		params.put("shopId", mContactBean.shopId);
		APIClient.post("mealshopclient/meal_shopclient!listDishes", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onSuccess(String content) {
				LogUtil.d(FoodListUI.class, "listDishes:" + content);
				try {
					ResponseBean bean = JSON.parseObject(content, ResponseBean.class);
					if (bean.result) {
						// The data field is itself a JSON string, and its dataList entry is parsed
						// into DishBean objects.
						List<DishBean> dishes = JSON.parseArray(JSON.parseObject(bean.data).getString("dataList"), DishBean.class);
						// The dishes are appended to the adapter, then refreshCart recomputes the
						// cart and the total, including any count the beans arrived with.
						mDishAdapter.addAll(dishes);
						refreshCart();
					} else {
						showToast(bean.message);
					}
				} catch (Exception e) {
					// Any parse failure, including a missing data or dataList, is logged and
					// reported as a format error.
					LogUtil.e(FoodListUI.class, e.toString());
					showToast(getString(R.string.data_format_error));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(FoodListUI.class, error.toString());
				showToast(getString(R.string.loading_server_failure));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The order was saved: this screen and the booking screen behind it close.
		if (requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
