package com.evdazo.f3.android.module.ecc.bean;

/**
 * One page of shops. dataList stays raw JSON and is parsed separately into HomeShopDataBean.
 */
public class HomeShopBean {
    public int curPage;
    public int totalPage;
    public String dataList;

    public int getCurPage() {
        return curPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public String getDataList() {
        return dataList;
    }
}
