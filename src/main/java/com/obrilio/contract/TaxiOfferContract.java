/*
 * Keys of a taxi offer; PARENTTRAVEL shares "idtravel" with TravelContract.ID_COLUMN, so an offer
 * and a travel carry the travel id under one key.
 */
package com.obrilio.contract;

public class TaxiOfferContract {

    // prevent instantiation
    private TaxiOfferContract() {
    }

    public static final String PARENTTRAVEL = "idtravel";
    public static final String COMMENT = "comm";
    public static final String TAXI = "tx";
    public static final String PRICE = "price";
    public static final String ID_OFFER = "idoffer";
}
