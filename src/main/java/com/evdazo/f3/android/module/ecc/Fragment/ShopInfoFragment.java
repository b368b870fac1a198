/*
 * Shows one shop's details: a header with phone, business hours, address, a collapsible
 * description and a clickable banner pager sits above a list of comments that loads more pages
 * when pulled up. onCreateView builds the list and then attaches the header, and onViewCreated
 * starts two independent posts: the shop detail and comment page 1. The shop id comes from the
 * "shop_id" argument, so the fragment must be created with arguments. A pull-up hands the last
 * parsed comment page to GetDataTask, which either requests the next page or ends the refresh;
 * shopCommentBean is the state shared between the two.
 */
package com.evdazo.f3.android.module.ecc.Fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.ui.WebViewUI;
import com.evdazo.f3.android.module.ecc.APIClient;
import com.evdazo.f3.android.module.ecc.Adapter.BannerAdapter;
import com.evdazo.f3.android.module.ecc.Adapter.ShopCommentAdapter;
import com.evdazo.f3.android.module.ecc.bean.ResponseBean;
import com.evdazo.f3.android.module.ecc.bean.ShopBannerBean;
import com.evdazo.f3.android.module.ecc.bean.ShopCommentBean;
import com.evdazo.f3.android.module.ecc.bean.ShopCommentDataBean;
import com.evdazo.f3.android.module.ecc.bean.ShopInfoBean;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.udview.AutoScrollViewPager;
import com.evdazo.f3.android.util.udview.PullToRefreshBaseNew;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec608181.android.R;

import java.util.List;

/**
 * 预约点菜--餐馆信息
 */
public class ShopInfoFragment extends Fragment implements View.OnClickListener, AutoScrollViewPager.OnPageClickListener, PullToRefreshBaseNew.OnRefreshListener2 {

    /**
     * True while the description is expanded; it starts false, matching the 2-line text and the
     * arrow rotated 180 set in initHeadView.
     */
    private boolean mIsRemarkShowed = false;
    private TextView mPhoneTv, mServerTimeTv, mAddressTv, mRemarkTv;
    private LinearLayout mRemarkLl;
    private ImageView mRemarkIv;

    private AutoScrollViewPager mBannerVp;

    /**
     * The list inside the pull-to-refresh widget; the header is added to it, so the header scrolls
     * together with the comments.
     */
    private ListView mListView;
    private ListView mCommentLv;

    private PullToRefreshListView pullToRefreshListView;

    /**
     * Set only when the detail response parses; it is left unchanged if parsing throws.
     */
    private ShopInfoBean mShopInfo;

    private BannerAdapter<ShopBannerBean> mBannerAdapter;

    private ShopCommentAdapter shopCommentAdapter;
    private List<ShopCommentDataBean> shopCommentDataBeanList;

    /**
     * Paging data of the most recently parsed comment page; null until page 1 arrives, and
     * onPullUpToRefresh depends on it to choose the next page.
     */
    private ShopCommentBean shopCommentBean;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are ignored.
        View contentView = inflater.inflate(R.layout.module_ecc_reserve_list_shop, null);
        // Must come before initHeadView, which adds the header to the mListView that initView
        // assigns.
        initView(contentView);
        initHeadView();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /* 获取shop数据 */
        getData();
        //初始化评论列表,默认为第一页
        getCommentData(1);
    }

    private void initView(View contentView) {
        pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.ecc_comment_pullToRefreshListView);
        pullToRefreshListView.setOnRefreshListener(this);
        // Only pull-up is enabled, which is why onPullDownToRefresh has no work.
        pullToRefreshListView.setMode(PullToRefreshBaseNew.Mode.PULL_UP_TO_REFRESH);
        mListView = pullToRefreshListView.getRefreshableView();

        shopCommentAdapter = new ShopCommentAdapter(getActivity());
        mListView.setAdapter(shopCommentAdapter);

    }

    private void initHeadView() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.module_ecc_reserve_shop, null);
        mPhoneTv = (TextView) headView.findViewById(R.id.phone_tv);
        mServerTimeTv = (TextView) headView.findViewById(R.id.server_time_tv);
        mAddressTv = (TextView) headView.findViewById(R.id.address_tv);
        mRemarkTv = (TextView) headView.findViewById(R.id.remark_tv);
        mRemarkLl = (LinearLayout) headView.findViewById(R.id.shop_remark_ll);
        mRemarkIv = (ImageView) headView.findViewById(R.id.shop_remark_btn);
        mBannerVp = (AutoScrollViewPager) headView.findViewById(R.id.banner_asvp);
        mBannerVp.setOnPageClickListener(this);

        // A rotation of 180 marks the collapsed state; onClick switches it to 0 when expanded.
        mRemarkIv.setRotation(180);

        mRemarkLl.setOnClickListener(this);
        mRemarkIv.setOnClickListener(this);
        mPhoneTv.setOnClickListener(this);

        // A ListView header takes position 0, so list positions are shifted by one relative to the
        // adapter's comment items.
        mListView.addHeaderView(headView);
    }

    /**
     * Called from getData's onSuccess inside its try, so a response without data throws there and
     * is only logged.
     */
    private void setShopData(ShopInfoBean shopInfoBean) {

        mPhoneTv.setText(shopInfoBean.data.shopTel);
        mAddressTv.setText(shopInfoBean.data.shopAddress);
        mRemarkTv.setText(shopInfoBean.data.shopDesc);
        mServerTimeTv.setText(shopInfoBean.data.businessTime);

        // Each call creates a new adapter, replacing any earlier banners instead of adding to
        // them.
        mBannerAdapter = new BannerAdapter<>(getActivity(), shopInfoBean.data.banners);
        mBannerVp.setAdapter(mBannerAdapter);
        mBannerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shop_remark_ll:
            case R.id.shop_remark_btn:
                // Toggles between collapsed (2 lines, arrow at 180) and expanded (999 lines, arrow
                // at 0); the layout and the arrow both reach this branch.
                if (mIsRemarkShowed) {
                    mIsRemarkShowed = false;
                    mRemarkTv.setMaxLines(2);
                    mRemarkIv.setRotation(180);
                } else {
                    mIsRemarkShowed = true;
                    mRemarkTv.setMaxLines(999);
                    mRemarkIv.setRotation(0);
                }
                break;
            case R.id.phone_tv:
                // The text stays empty until the detail arrives, so a tap before that does
                // nothing.
                if (!mPhoneTv.getText().toString().equals("")) {
                    // ACTION_DIAL only opens the dialer with the number filled in, e.g. "tel:"
                    // plus the shop phone; the user still places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneTv.getText().toString()));
                    // Without this check, startActivity throws ActivityNotFoundException on a
                    // device with no dialer.
                    if (isIntentAvailable(intent)) {
                        startActivity(intent);
                    }
                }
                break;
        }

    }

    /**
     * True when at least one activity matches; MATCH_DEFAULT_ONLY limits the query to activities
     * that accept the default category, which startActivity requires.
     */
    public boolean isIntentAvailable(Intent intent) {
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * 获取商铺信息
     */
    private void getData() {

        JsonRequestParams params = new JsonRequestParams();
        params.put("client", "android");
        // getArguments() returns null when no arguments were set, and this line then throws a
        // NullPointerException.
        params.put("shopId", getArguments().getString("shop_id"));

        APIClient.post("/mealshopclient/meal_shopclient!detail", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            LogUtil.d("UI--->ShopInfoFragment getData onSuccess:" + response);
                            // A parse failure skips setShopData and ends in the catch below.
                            mShopInfo = JSON.parseObject(response, ShopInfoBean.class);
                            setShopData(mShopInfo);
                        } catch (Exception e) {
                            LogUtil.d("UI--->ShopInfoFragment getData catch:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.d("UI--->onFailure: " + error.getMessage() + " content: " + content);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }
                });
    }


    /**
     * 获取评论列表
     */
    private void getCommentData(int currentPage) {

        JsonRequestParams params = new JsonRequestParams();
        params.put("client", "android");
        params.put("shopId", getArguments().getString("shop_id"));
        // The page number is sent as text, e.g. page 2 becomes "2"; the page size is fixed at 10.
        params.put("currentPage", currentPage+"");
        params.put("pageSize", "10");

        APIClient.post("/mealshopclient/meal_shopclient!listComment", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        ResponseBean responseBean;
                        try {
                            LogUtil.d("UI--->ShopInfoFragment getCommentData:" + response);
                            // Parsing takes three steps: the envelope, whose data is a JSON
                            // string, then the paging object, then its items string, which becomes
                            // the list of comments.
                            responseBean = JSON.parseObject(response, ResponseBean.class);
                            // On a false result nothing is added and shopCommentBean keeps the
                            // previous page, so the next pull asks for the same next page again.
                            if (responseBean.result) {
                                shopCommentBean = JSON.parseObject(responseBean.data, ShopCommentBean.class);
                                shopCommentDataBeanList = JSON.parseArray(shopCommentBean.items, ShopCommentDataBean.class);
                                // addAll appends, so the pages build up in order; page 1 is
                                // requested once, from onViewCreated.
                                shopCommentAdapter.addAll(shopCommentDataBeanList);
                                shopCommentAdapter.notifyDataSetChanged();
                                LogUtil.d("UI--->ShopInfoFragment getCommentData size: " + shopCommentDataBeanList.size());
                            }
                        } catch (Exception e) {
                            // Parsing errors go to this handler's own onFailure, so they are
                            // logged the same way as network failures.
                            onFailure(e, "Exception on dealing result data.");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.e(OrderListFragment.class, error.toString());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // every answer, a false result or a failure ends the pull-up
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onPageClick(AutoScrollViewPager viewPager, int position) {
        Intent intent = new Intent(getActivity(), WebViewUI.class);
        // The clicked position indexes the banner adapter, and that banner's link is opened in
        // WebViewUI through the "url" extra.
        intent.putExtra("url", mBannerAdapter.getItem(position).getLinkUrl());
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh() {
        //nothing to do
    }

    @Override
    public void onPullUpToRefresh() {
        // Before any comment page has parsed there is nothing to page from, so the refresh
        // indicator is dismissed at once.
        if (shopCommentBean!=null) {
            new GetDataTask(shopCommentBean).execute();
        }else {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * The background step does nothing and returns null; the paging decision runs in onPostExecute
     * on the UI thread, which then starts the next request.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        /**
         * The page data as it was when the pull happened; a later response does not change it.
         */
        private ShopCommentBean bean;

        public GetDataTask(ShopCommentBean bean) {
            this.bean = bean;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (bean!=null) {
                // Example: currentPage 1 and totalCount 3 give nextPage 2, which is not above 3,
                // so page 2 is requested; with currentPage 3, nextPage 4 is above 3 and the
                // refresh just ends.
                int nextPage = bean.currentPage + 1;
                LogUtil.d("UI--->shopInfoFragment currentPage: " + bean.currentPage + " totalCount: " + bean.totalCount);
                if (nextPage > bean.totalCount) {
                    pullToRefreshListView.onRefreshComplete();
                } else {
                    // No onRefreshComplete here, because the request's onFinish dismisses the
                    // indicator.
                    getCommentData(nextPage);
                }
            }
            super.onPostExecute(result);
        }
    }
}
