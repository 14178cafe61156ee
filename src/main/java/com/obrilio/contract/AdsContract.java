/*
 * Names the ads table and the keys of its columns as plain string constants, with no SQL statement
 * built from them, so each value must match wherever ad data is stored or parsed.
 */
package com.obrilio.contract;

public class AdsContract {
    // prevent instantiation
    private AdsContract(){};

    // table related
    public static final String TABLE_NAME = "ads";
    /**
     * Same key that Ads.toJson writes the id under; Ads(JSONObject) reads it into parent, not id.
     */
    public static final String ID_COLUMN = "idads";
    public static final String TITLE_COLUMN = "title";
    public static final String DESCRIPTION_COLUMN = "description";
    public static final String PHOTO_COLUMN = "photo";
    public static final String POSITION_COLUMN = "position";
    public static final String CATEGORY_COLUMN = "category";
    public static final String PRICE_COLUMN = "price";
    public static final String COUNTLIKE_COLUMN = "countlike";
    public static final String ANUNCIANTE_COLUMN = "anunciante";
    public static final String PROVINCE_COLUMN = "province";
    public static final String DATECREATE_COLUMN = "datecreate";
    public static final String SENDTO_COLUMN = "sendto";
    public static final String PREMIUM_COLUMN = "premium";
    public static final String PARENT_COLUMN = "parent";
}
