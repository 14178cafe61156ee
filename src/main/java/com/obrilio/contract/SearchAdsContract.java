/*
 * Holds the short key strings for an ad search: keywords, province and category ids, a result
 * count, and price bounds.
 */
package com.obrilio.contract;

public class SearchAdsContract {
    // prevent instantiation
    private SearchAdsContract(){};

    public static final String KEYWORDS = "key";
    public static final String PROVINCE_ID = "pid";
    public static final String CATEGORY_ID = "cid";
    public static final String COUNT = "count";
    public static final String PRICEMAX = "max";
    public static final String PRICEMIN = "min";
}
