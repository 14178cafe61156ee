/*
 * Short keys for suggestion search by country, sex and state; "cid" is also
 * SearchAdsContract.CATEGORY_ID.
 */
package com.obrilio.contract;

public class SearchSuggestContract{
    // prevent instantiation
    private SearchSuggestContract(){};

    public static final String COUNTRY_ID = "cid";
    public static final String SEX = "sex";
    public static final String STATE = "st";
}
