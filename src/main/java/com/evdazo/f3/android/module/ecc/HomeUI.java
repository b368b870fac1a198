/*
 * Home screen that lists nearby shops page by page, with a location line and an ad banner above
 * them. onCreate builds the list and its two header views and reads a GPS fix once. It then fires
 * three independent POST requests that use the fix: one turns the coordinates into a street
 * address, one fetches the first page of shops and one fetches banner ads. Shop pages accumulate
 * in dataBeans and are pushed to EccHomeAdapter, while homeShopBean keeps the last page's paging
 * data so a pull-up can request the next page through GetDataTask. Tapping a shop row opens its
 * shop page, and two icons open search and the order center.
 */
package com.evdazo.f3.android.module.ecc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.ecc.Adapter.BannerAdapter;
import com.evdazo.f3.android.module.ecc.Adapter.EccHomeAdapter;
import com.evdazo.f3.android.module.ecc.bean.BaseReponseBean;
import com.evdazo.f3.android.module.ecc.bean.HomeBannerBean;
import com.evdazo.f3.android.module.ecc.bean.HomeBannerDataBean;
import com.evdazo.f3.android.module.ecc.bean.HomeShopBean;
import com.evdazo.f3.android.module.ecc.bean.HomeShopDataBean;
import com.evdazo.f3.android.module.ecc.bean.LocalAddressBean;
import com.evdazo.f3.android.module.ecc.bean.ResponseBean;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.AutoScrollViewPager;
import com.evdazo.f3.android.util.udview.CirclePageIndicator;
import com.evdazo.f3.android.util.udview.PullToRefreshBaseNew;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec608181.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeUI extends UI implements AdapterView.OnItemClickListener,
        PullToRefreshBaseNew.OnRefreshListener2 {
    private ListView mListView;

    private CirclePageIndicator indicator;

    private AutoScrollViewPager mAsViewPager;

    private BannerAdapter<HomeBannerBean> mBannerAdapter;

    private EccHomeAdapter mAdapter;

    private PullToRefreshListView mShopListView;

    private ImageView mSearchIv;

    private TextView mLocationTv;

    private TextView mLocationdTv;

    private ImageView mLocationIv;

    private PreferencesManager mPreferencesManager;

    /**
     * Stays 0.0 when no GPS fix could be read, and is sent as text, e.g. "0.0", in the address and
     * shop requests.
     */
    private double mLatitude = 0.0;

    private double mLongitude = 0.0;

    /**
     * Every loaded page is appended here, and the whole list is handed to the adapter again;
     * nothing in this class clears it.
     */
    private List<HomeShopDataBean> dataBeans = new ArrayList<HomeShopDataBean>();

    private GPSTracker gps;
    /**
     * Paging data of the most recently parsed page; null until the first successful shop response,
     * which makes a pull-up end at once.
     */
    private HomeShopBean homeShopBean;
    /**
     * First list header, added before the banner so it sits above it.
     */
    private View headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.module_ecc_home);
        super.onCreate(savedInstanceState);
        mPreferencesManager = new PreferencesManager(this);

        // initData must come before initBanner, which sets its adapter on the list, and before
        // getLocation, which reads its GPS tracker.
        initData();

        initView();

        // initBanner needs mListView from initView and adds the banner as the second header.
        initBanner();

        // The fix is read before the requests below so they carry it when one is available; the
        // requests are asynchronous and may finish in any order.
        getLocation();

        getLocalAddress();

        loadShopListData(1);

        getBanners();
    }

    /**
     * 初始化控件数据
     */
    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(HomeUI.this);
        mShopListView = (PullToRefreshListView) findViewById(R.id.ecc_pullToRefreshListView);
        mShopListView.getRefreshableView().setOnItemClickListener(this);
        // Only pull-up is enabled, and it drives paging through onPullUpToRefresh;
        // onPullDownToRefresh stays empty.
        mShopListView.setMode(PullToRefreshBaseNew.Mode.PULL_UP_TO_REFRESH);
        headView = layoutInflater.inflate(R.layout.module_ecc_home_head, null);
        mSearchIv = (ImageView) findViewById(R.id.ecc_search_iv);
        mLocationTv = (TextView) findViewById(R.id.ecc_lacation_address_tv);
        mLocationIv = (ImageView) findViewById(R.id.ecc_location_iv);
        mLocationdTv = (TextView) findViewById(R.id.ecc_lacation_tv);
        mListView = mShopListView.getRefreshableView();
        mListView.addHeaderView(headView);
        mSearchIv.setOnClickListener(this);
        findViewById(R.id.user_center_iv).setOnClickListener(this);
        mShopListView.setOnRefreshListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        gps = new GPSTracker(HomeUI.this);
        mAdapter = new EccHomeAdapter(HomeUI.this);
    }

    /**
     * 初始化banner
     */
    private void initBanner() {
        View view = LayoutInflater.from(this).inflate(R.layout.module_ecc_home_banner, null);
        mAsViewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
        // The cast relies on the pager's parent in the banner layout being a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAsViewPager.getLayoutParams();
        // Keeps the banner at a 2:1 ratio: a 1080 px wide screen gives a 540 px tall pager.
        params.height = ScreenUtils.getScreenWidth(this) / 2;
        mAsViewPager.setLayoutParams(params);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // Both headers are added before the adapter is set, which older ListView versions require.
        mListView.addHeaderView(view);
        mListView.setAdapter(mAdapter);
    }

    private void getBannerData() {


    }

    /**
     * 通过经纬度获取地点
     */
    private void getLocalAddress() {
        JsonRequestParams params = new JsonRequestParams();
        // The address request carries the user id, unlike the shop list request, which sends an
        // empty one.
        params.put("userId", mPreferencesManager.getUserNewId());
        params.put("lat", String.valueOf(mLatitude));
        params.put("lng", String.valueOf(mLongitude));
        APIClient.post("mealshopclient/meal_shopclient!getAddressInfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("UI--->getLocalAddress onSuccess: " + content);
                try {
                    BaseReponseBean bean = JSON.parseObject(content, BaseReponseBean.class);
                    if (bean.result) {
                        // The address is dug out of the reply in steps: data holds JSON text whose
                        // result object holds addressComponent, which maps to LocalAddressBean; a
                        // missing key throws and lands in the catch below.
                        String result = JSON.parseObject(bean.data.toString()).get("result").toString();
                        String address = JSON.parseObject(result).get("addressComponent").toString();
                        LocalAddressBean localAddressBean = JSON.parseObject(address, LocalAddressBean.class);
                        // The address line is shown if at least one of the three parts is
                        // non-empty; if all are empty, the views keep whatever they showed before.
                        if (!StringUtil.isNullOrEmpty(localAddressBean.district) || !StringUtil.isNullOrEmpty(localAddressBean.street) || !StringUtil.isNullOrEmpty(localAddressBean.street_number)) {
                            mLocationIv.setVisibility(View.VISIBLE);
                            mLocationdTv.setVisibility(View.VISIBLE);
                            mLocationTv.setText(localAddressBean.district + localAddressBean.street + localAddressBean.street_number);
                        }
                    } else {
                        // A false result falls back to the app name, as do parse errors and
                        // network failures.
                        setDefaultAddress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setDefaultAddress();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.d("UI--->getLocalAddress onFailure: " + error.getMessage());
                setDefaultAddress();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * 设置默认的地点
     */
    private void setDefaultAddress() {
        // Hides the location icon and label and puts the app name in the address slot.
        mLocationIv.setVisibility(View.GONE);
        mLocationdTv.setVisibility(View.GONE);
        mLocationTv.setText(getString(R.string.Global_AppName));
    }

    /**
     * 根据pageNumber增量刷新数据
     *
     * @param pageNumber
     */
    private void loadShopListData(int pageNumber) {
        JsonRequestParams params = new JsonRequestParams();
        params.put("userId", "");
        params.put("lat", String.valueOf(mLatitude));
        params.put("lng", String.valueOf(mLongitude));
        // Pages are 1-based here: onCreate asks for page 1 and GetDataTask asks for curPage + 1.
        params.put("curPage", String.valueOf(pageNumber));
        // Ten shops per page; the server's totalPage decides when paging stops.
        params.put("pageSize", "10");
        params.put("ShopName", "");
        APIClient.post("mealshopclient/meal_shopclient!listShop", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is closed in onFinish, which runs on success and failure
                // alike.
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("UI--->loadShopListData onSuccess: " + content);
                try {
                    ResponseBean bean = JSON.parseObject(content, ResponseBean.class);
                    if (bean.result) {
                        LogUtil.d("UI--->loadShopListData onSuccess data: " + bean.data);
                        // Each parsed page replaces homeShopBean, so its curPage and totalPage
                        // describe the latest page.
                        homeShopBean = JSON.parseObject(bean.data, HomeShopBean.class);
                        if (homeShopBean != null) {
                            // dataList is itself JSON array text, parsed separately into shop
                            // rows.
                            List<HomeShopDataBean> data = JSON.parseArray(homeShopBean.getDataList(), HomeShopDataBean.class);
                            dataBeans.addAll(data);
                            mAdapter.setBeanList(dataBeans);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    // A malformed reply shows a data format error toast and leaves the list
                    // unchanged.
                    showToast(getString(R.string.data_format_error));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.d("UI--->loadShopListData onFailure: " + error.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
                // every answer, a false result, a parse error or a failure ends the pull-up
                mShopListView.onRefreshComplete();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Handles the two views registered in initView; any other id is ignored.
        switch (v.getId()) {
            case R.id.user_center_iv:
                OrderCenterUI.show(this);
                break;
            case R.id.ecc_search_iv:
                startActivity(new Intent(this, SearchUI.class));
                break;
            default:
                break;
        }
    }

    /**
     * Reads the fix once; the coordinates are not updated anywhere else in this class.
     */
    private void getLocation() {
        // check if GPS enabled
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            mLatitude = latitude;
            mLongitude = longitude;
            Log.d("location", "mLatitude=>" + latitude);
            Log.d("location", "mLongitude=>" + longitude);
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the two header rows, so the item is read from the list's own adapter,
        // which accounts for them, and not from mAdapter; the first shop is at position 2.
        HomeShopDataBean bean = (HomeShopDataBean) parent.getAdapter().getItem(position);
        // header views carry no shop data
        if (bean == null) {
            return;
        }
        ShopCenterUI.showShopCenterUI(HomeUI.this, bean.shopName, bean.id, bean.shopAddress);
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        // Before any page has loaded there is nothing to page from, so the pull-up indicator is
        // closed at once.
        if (homeShopBean != null) {
            new GetDataTask(homeShopBean).execute();
        }else{
            mShopListView.onRefreshComplete();
        }

    }

    /**
     * Defers the next-page decision to onPostExecute on the main thread, after the pull-up
     * callback has returned; doInBackground does no work.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Paging data as it stood when the pull-up started.
         */
        private HomeShopBean bean;

        public GetDataTask(HomeShopBean bean) {
            this.bean = bean;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (bean != null) {
                // Example: curPage 3 of totalPage 3 gives 4, which is past the end, so the
                // indicator just closes; curPage 2 of 3 loads page 3.
                int curPage = bean.getCurPage() + 1;
                if (curPage > bean.getTotalPage()) {
                    mShopListView.onRefreshComplete();
                } else {
                    loadShopListData(curPage);
                }
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Fetches banner ads for the fixed ecid and builds the pager adapter from the returned
     * dataList.
     */
    private void getBanners() {
        JsonRequestParams params = new JsonRequestParams();
        params.put("client", "android");
        params.put("ecid", "608181");
        params.put("userId", mPreferencesManager.getUserNewId());
        params.put("pageSize","10");
        APIClient.post("/mealshopclient/meal_shopclient!getMealAdvertCompany", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    LogUtil.d(HomeUI.class, "getBanners:" + content);
                    HomeBannerDataBean bean = JSON.parseObject(content, HomeBannerDataBean.class);
                    if (bean.result && bean.data != null) {
                        // Only a true result with non-null data builds the banner; otherwise the
                        // pager stays without an adapter. The indicator is bound once the pager
                        // has its adapter.
                        mBannerAdapter = new BannerAdapter<HomeBannerBean>(HomeUI.this, bean.data.dataList);
                        mAsViewPager.setAdapter(mBannerAdapter);
                        indicator.setViewPager(mAsViewPager);
                    }
                } catch (Exception e) {
                    // Parse errors are passed to onFailure so they are logged like network errors.
                    onFailure(e, "Exception on dealing result data.");
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(HomeUI.class, error.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
