/*
 * Order confirmation screen: it receives a ContactBean with shop and booking details and a list of
 * DishBean items through its start intent, shows them with a computed total, and posts the order
 * on submit. The dish, category and count lists go out as three comma-separated strings built from
 * the adapter in the same order, so their entries line up by index. A successful save opens
 * PayActivity with a payment URL for the new order code. Whatever that activity returns, this
 * screen then opens the order center and closes.
 */
package com.evdazo.f3.android.module.ecc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.ui.PayActivity;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.ecc.Adapter.OrderConfirmAdapter;
import com.evdazo.f3.android.module.ecc.Fragment.OrderListFragment;
import com.evdazo.f3.android.module.ecc.bean.ContactBean;
import com.evdazo.f3.android.module.ecc.bean.DishBean;
import com.evdazo.f3.android.module.ecc.bean.SaveOrderMealBean;
import com.evdazo.f3.android.util.DecimalFormatUtil;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec608181.android.R;

import java.util.ArrayList;

public class OrderConfirmUI extends UI {

    /**
     * Intent extra keys shared by createStartIntent and the readers in initData and init.
     */
    private static final String CONTACT_INFO = "contact_info";

    private static final String DISH_LIST = "dish_list";

    /**
     * Request code that ties the PayActivity result back to onActivityResult.
     */
    private static final int REQUEST_PAY = 0x65;

    private ListView mDishLv;

    private OrderConfirmAdapter mDishAdapter;

    private Button mSubmitOrderBtn;

    private TextView mShopNameTv;

    private TextView mShopAddressTv;

    private TextView mOrderTimeTv;

    private TextView mTotalMoneyTv;

    private ContactBean mContactBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_ecc_order_confirm);
        initUIResource();
        // init must run before initData, which writes into the TextViews that init looks up.
        init();
        initData();
        setTitle();
    }

    private void initData() {
        mContactBean = (ContactBean) getIntent().getSerializableExtra(CONTACT_INFO);
        mShopNameTv.setText(mContactBean.shopName);
        mShopAddressTv.setText(mContactBean.shopAddress);
        mOrderTimeTv.setText(mContactBean.bespeakTime);
    }

    private void init() {
        mDishLv = (ListView) findViewById(R.id.dish_lv);
        mDishAdapter = new OrderConfirmAdapter(this);
        // The cast assumes the extra was put as an ArrayList of DishBean, as createStartIntent
        // does.
        mDishAdapter.addAll((ArrayList<DishBean>) getIntent().getSerializableExtra(DISH_LIST));
        mDishLv.setAdapter(mDishAdapter);

        mSubmitOrderBtn = (Button)findViewById(R.id.order_submit_btn);
        mSubmitOrderBtn.setOnClickListener(this);

        mShopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        mShopAddressTv = (TextView) findViewById(R.id.shop_address_tv);
        mOrderTimeTv = (TextView) findViewById(R.id.order_time_tv);
        mTotalMoneyTv = (TextView) findViewById(R.id.total_money_tv);

        // Called last, once the adapter holds the dishes and mTotalMoneyTv has been found.
        calculateTotalMoneyInCart();
    }

    private void setTitle() {
        findViewById(R.id.content_title_img).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.content_tv_title);
        title.setText(getString(R.string.order_detail));
    }

    /**
     * 计算购物车的总金额
     */
    private void calculateTotalMoneyInCart() {
        // Sums price times count over every row, e.g. one dish at 12.5 x2 and one at 8 x1 gives
        // 33.0, shown after a ¥ sign via formatWith2; an empty list gives 0.
        double totalMoney = 0;
        for (int i = 0; i < mDishAdapter.getCount(); i++) {
            DishBean bean = mDishAdapter.getItem(i);
            totalMoney += bean.price * bean.count;
        }
        mTotalMoneyTv.setText(new StringBuilder().append("¥").append(DecimalFormatUtil.formatWith2(totalMoney)).toString());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.order_submit_btn:
                saveOrderSeatMeal();
                break;
        }
    }

    public static void show(Context context, ContactBean contact, ArrayList<DishBean> arrayList) {
        context.startActivity(createStartIntent(context, contact, arrayList));
    }

    /**
     * Exposed so a caller can start this screen for a result; the RESULT_OK set after a successful
     * save reaches such a caller.
     */
    public static Intent createStartIntent(Context context, ContactBean contact, ArrayList<DishBean> arrayList) {
        Intent it = new Intent(context, OrderConfirmUI.class);
        it.putExtra(CONTACT_INFO, contact);
        it.putExtra(DISH_LIST, arrayList);
        return it;
    }

    private void saveOrderSeatMeal() {
        // Starts from the contact's own request parameters and adds the three dish lists.
        JsonRequestParams params = mContactBean.getJsonRequestParams();
        params.put("dishesIds", getDishesIds());
        params.put("cateIds", getCateIds());
        params.put("dishesCounts", getDishesCounts());
        APIClient.post("/mealorderclient/meal_orderclient!saveOrderSeatMeal", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    LogUtil.d(OrderConfirmUI.class, "saveOrderSeatMeal:" + content);
                    SaveOrderMealBean bean = JSON.parseObject(content, SaveOrderMealBean.class);
                    if (bean != null) {
                        // The server's message is shown whether or not the save succeeded.
                        showToast(bean.message);
                        if (bean.result) {
                            setResult(RESULT_OK);
                            // The payment URL is built from the order code the server returned.
                            String url = APIClient.getAliPayUrl(bean.data.orderCode);
                            startActivityForResult(PayActivity.createIntent(OrderConfirmUI.this,url),REQUEST_PAY);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are routed to onFailure so they are logged like network errors.
                    onFailure(e, "Exception on dealing result data.");
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(OrderListFragment.class, error.toString());
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Joins every row's cateId with commas, e.g. "3,3,7", with no leading comma; an empty cart
     * yields an empty string.
     */
    private String getCateIds() {
        StringBuilder cateIds = new StringBuilder();
        for (int i = 0; i < mDishAdapter.getCount(); i++) {
            if (cateIds.length() > 0) {
                cateIds.append(",");
            }
            cateIds.append(mDishAdapter.getItem(i).cateId);
        }
        return cateIds.toString();
    }

    /**
     * Same join for counts, index-aligned with getDishesIds and getCateIds.
     */
    private String getDishesCounts() {
        StringBuilder dishesCount = new StringBuilder();
        for (int i = 0; i < mDishAdapter.getCount(); i++) {
            if (dishesCount.length() > 0) {
                dishesCount.append(",");
            }
            dishesCount.append(mDishAdapter.getItem(i).count);
        }
        return dishesCount.toString();
    }

    /**
     * Same join for dish ids.
     */
    private String getDishesIds() {
        StringBuilder dishesId = new StringBuilder();
        for (int i = 0; i < mDishAdapter.getCount(); i++) {
            if (dishesId.length() > 0) {
                dishesId.append(",");
            }
            dishesId.append(mDishAdapter.getItem(i).dishId);
        }
        return dishesId.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The pay screen's result code is not checked; returning from it for any reason leads
            // to the order center.
            case REQUEST_PAY:
                OrderCenterUI.show(this);
                finish();
                break;
        }
    }
}
