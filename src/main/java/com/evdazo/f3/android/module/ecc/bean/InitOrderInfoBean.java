/*
 * Response envelope whose Data holds two string arrays, yysjList and bzcList, the count yyrsCount,
 * and two lists of integer-keyed string maps, yyrlxList and czlxList.
 */
package com.evdazo.f3.android.module.ecc.bean;

import java.util.HashMap;
import java.util.List;

public class InitOrderInfoBean extends BaseResponseBean {
    public Data data;

    public static class Data {
        public String[] yysjList;
        public String[] bzcList;
        public int yyrsCount;

        public List<HashMap<Integer, String>> yyrlxList;
        public List<HashMap<Integer, String>> czlxList;
    }
}
