/*
 * Lets the user search shops by name, showing stored search history while the field is empty and
 * results once it has text. Each edit calls setViewVisible to swap these views. Pressing search
 * saves the term, reloads the history list and posts a shop query carrying the location read once
 * in onCreate. History is one comma-separated string kept by SearchHistoryUtil. Tapping a history
 * row arrives in onClick with the term as the view tag, and it fills the field and searches
 * without saving again.
 */
package com.evdazo.f3.android.module.ecc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.ecc.Adapter.EccHomeAdapter;
import com.evdazo.f3.android.module.ecc.bean.HomeShopBean;
import com.evdazo.f3.android.module.ecc.bean.HomeShopDataBean;
import com.evdazo.f3.android.module.ecc.bean.ResponseBean;
import com.evdazo.f3.android.util.SearchHistoryUtil;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec608181.android.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchUI extends UI {

	// 搜索设置
	private Button mBackBtn;
	private Button mSearchBtn;
	private EditText mSearchNameEt;
	
	private RelativeLayout mSearchDelRl;
	private RelativeLayout mNoSearchResultRl;
	
	/**
	 * Its row clicks are routed back to this activity's onClick through setOnclick.
	 */
	private SearchHistoryAdapter mAdapter;
	private EccHomeAdapter mShopAdapter;
	
    private Drawable imgEnable;

	// 搜索历史
	private LinearLayout mSearchHistoryLl;
	private ListView mSearchHistoryLv;
	private ListView mSearchResultLv;
	private TextView mClearHistoryTv;

	//get Location
    private GPSTracker gps;
    /**
     * Sent with every search; both stay 0.0 when no location could be read.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_ecc_search);
		initView();
		initAdapter();
		// Must follow initAdapter, since it fills mAdapter.
		getHistoryDataFromLocal();
		initEditText();
		// Location is read once here, so later searches reuse this fix rather than a fresh one.
		getLocation();
	}
	
	private void initView(){
		mSearchHistoryLl = (LinearLayout)findViewById(R.id.module_ecc_search_history_ll);
		mSearchHistoryLv = (ListView)findViewById(R.id.ecc_search_history_lv);
		mSearchResultLv = (ListView)findViewById(R.id.ecc_search_result_lv);
		mSearchDelRl = (RelativeLayout)findViewById(R.id.ecc_search_delete_rl);
		mNoSearchResultRl = (RelativeLayout)findViewById(R.id.ecc_no_search_result_rl);
		View footview = LayoutInflater.from(this).inflate(R.layout.module_ecc_search_history_footer_view, null);
		mClearHistoryTv = (TextView) footview.findViewById(R.id.search_history_footer_tv);
		mSearchNameEt = (EditText)findViewById(R.id.ecc_search_nameEdt);
		// The footer holds the clear-history control and is added before initAdapter sets the
		// adapter, which older ListView versions require.
		mSearchHistoryLv.addFooterView(footview);
		mBackBtn = (Button)findViewById(R.id.btn_back);
		mSearchBtn = (Button)findViewById(R.id.ecc_search_btn);
		
		// The field starts empty, so these start hidden, matching what setViewVisible(0) would
		// set.
		mSearchDelRl.setVisibility(View.GONE);
		mSearchBtn.setVisibility(View.GONE);
		
		mSearchBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mClearHistoryTv.setOnClickListener(this);
		mSearchDelRl.setOnClickListener(this);
	}
	
	private void initAdapter(){
		mAdapter = new SearchHistoryAdapter(this);
		mAdapter.setOnclick(this);
		mSearchHistoryLv.setAdapter(mAdapter);
		
		mShopAdapter = new EccHomeAdapter(this);
		mSearchResultLv.setAdapter(mShopAdapter);
	}
	
	private void initEditText(){
		mSearchNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including setText calls from code, so clearing the field
				// brings back the history view.
				setViewVisible(s.length());
			}
		});
	}
	
	/**
	 * A length of 0 shows the history and hides search, clear and results; any other length shows
	 * search, clear and results and hides the history; the no-result panel is hidden in both
	 * cases.
	 */
	private void setViewVisible(int length){
		if (length == 0) {
			mSearchBtn.setVisibility(View.GONE);
			mSearchDelRl.setVisibility(View.GONE);
			mSearchHistoryLl.setVisibility(View.VISIBLE);
			mSearchResultLv.setVisibility(View.GONE);
			mNoSearchResultRl.setVisibility(View.GONE);
		}else{
			mSearchBtn.setVisibility(View.VISIBLE);
			mSearchDelRl.setVisibility(View.VISIBLE);
			mSearchHistoryLl.setVisibility(View.GONE);
			mSearchResultLv.setVisibility(View.VISIBLE);
			mNoSearchResultRl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 
	 * @description 获取定位信息
	 */
	private void getLocation(){
		// If no location is available, the settings prompt is shown and mLatitude and mLongitude
		// keep 0.0.
		gps = new GPSTracker(this);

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
	/**
	 * 
	 * @description 获取搜索历史数据
	 */
	private void getHistoryDataFromLocal(){
		String history = SearchHistoryUtil.getCurrentHistory(this);
		// When nothing is stored, the list shows one placeholder entry from no_history, and the
		// added comma makes the split yield just that entry.
		if (history.equals("")) {
			history = getString(R.string.no_history) + ",";
		}
		// String.split drops trailing empty strings, so "a,b," gives [a, b]; reversing gives [b,
		// a], putting the newest search first.
		List<String> list = Arrays.asList(history.split(","));	
		Collections.reverse(list);
		mAdapter.setList(list);
	}
	
	/**
	 * 
	 * @description 保存历史记录
	 * @param name
	 */
	private void saveHistory(String name){
		// Appends only when name is not already a whole entry of the string. A name containing a
		// comma comes back as several entries.
		String history = SearchHistoryUtil.getCurrentHistory(
				this);
		StringBuilder sb = new StringBuilder(history);
		sb.append(name).append(",");
		// Example: with history "tea,cake,", the name "tea" matches ",tea," and is not saved,
		// while "te" does not match and is stored as "tea,cake,te,".
		if (!("," + history).contains("," + name + ",")) {
			SearchHistoryUtil.saveHistory(this,
					sb.toString());
		}
	}
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ecc_search_btn:
            	// Blank input is ignored; the history list is reloaded before the search so the
            	// new term appears at the top.
            	if (!TextUtils.isEmpty(mSearchNameEt.getText().toString())) {
            		saveHistory(mSearchNameEt.getText().toString());
            		getHistoryDataFromLocal();
            		searchShopListData(mSearchNameEt.getText().toString());
				}
            	break;
            case R.id.ecc_search_delete_rl:
            	// Clearing the text fires afterTextChanged, which switches the view back to
            	// history.
            	mSearchNameEt.setText("");
            	break;
            case R.id.search_history_footer_tv:
            	SearchHistoryUtil.clearHistory(SearchUI.this);
            	getHistoryDataFromLocal();
            	break;
            case R.id.ecc_search_history_tv:
            	// The row's tag holds the term; setText switches to the results view before the
            	// request is sent.
            	String historyName= (String)v.getTag();
            	mSearchNameEt.setText(historyName);
            	searchShopListData(historyName);
            	break;
        }
    }
	
	/**
	 * @description 搜索列表接口
	 */
	private void searchShopListData(final String name) {
		JsonRequestParams params = new JsonRequestParams();
		
		// Always asks for page 1 of at most 10 shops near the stored coordinates, with an empty
		// user id.
		params.put("userId", "");
		params.put("lat", String.valueOf(mLatitude));
		params.put("lng", String.valueOf(mLongitude));
		params.put("curPage", "1");
		params.put("pageSize", "10");
		params.put("ShopName", name);
		APIClient.post("mealshopclient/meal_shopclient!listShop", params,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					};

					@Override
					public void onSuccess(String message) {
						super.onSuccess(message);
						LogUtil.d("UI--->searchShopListData onSuccess: " + message);
						ResponseBean rsp = JSON.parseObject(message, ResponseBean.class);
						
						// The response's data is itself JSON: it is parsed as HomeShopBean, and
						// its dataList is then parsed as an array; when result is false the views
						// are left as they were.
						if (rsp.result) {
							LogUtil.d("UI--->searchShopListData onSuccess data: " + rsp.data);
							HomeShopBean homeShopBean = JSON.parseObject(rsp.data,
									HomeShopBean.class);
							
							// Returns with the views unchanged when data does not parse to an
							// object.
							if (homeShopBean == null) {
								return;
							}
	
							List<HomeShopDataBean> homeShopDataBean = JSON.parseArray(
									homeShopBean.getDataList(), HomeShopDataBean.class);
							LogUtil.d("UI--->searchShopListData onSuccess dataSize: " + homeShopDataBean.size());
							// A non-empty list replaces the adapter contents; an empty one hides
							// both lists and shows the no-result panel.
							if (homeShopDataBean.size() > 0) {
								mSearchHistoryLl.setVisibility(View.GONE);
								mSearchResultLv.setVisibility(View.VISIBLE);
								mShopAdapter.setBeanList(homeShopDataBean);
							}else{
								mSearchHistoryLl.setVisibility(View.GONE);
								mSearchResultLv.setVisibility(View.GONE);
								mNoSearchResultRl.setVisibility(View.VISIBLE);
							}
						}
					};

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.d("UI--->searchShopListData onFailure: " + error.getMessage());
					};

					@Override
					public void onFinish() {
						super.onFinish();
						// Closing the dialog in onFinish covers both success and failure.
						dismissLoadingDialog();
					}
				});
	}
}
