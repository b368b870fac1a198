package com.evdazo.f3.android.module.ecc.bean;

import java.util.List;

/**
 * Reply of getMealAdvertCompany. data is null when the reply carries no banners.
 */
public class HomeBannerDataBean extends BaseResponseBean {
    public Data data;

    public static class Data {
        public List<HomeBannerBean> dataList;
    }
}
