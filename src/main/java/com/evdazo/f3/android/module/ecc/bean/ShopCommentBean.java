/*
 * One page of comments: paging counters, plus the items as a JSON array string.
 */
package com.evdazo.f3.android.module.ecc.bean;

public class ShopCommentBean {
    public int currentPage;
    public int pageCount;
    public int pageSize;
    public int totalCount;
    public String items;
}
