/*
 * Maps a DynamoDB item of the client-codes table keyed only by phone, with mail as its one other
 * attribute, so there is at most one item per phone number; the no-argument constructor lets the
 * mapper create instances on load, and the two-argument one builds an item to save.
 */
package com.obrilio.data;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "obrilio-mobilehub-1672780627-client-codes")
public class ClientCodesDO {

    private String _phone;
    private String _mail;

    @DynamoDBAttribute( attributeName = "phone")
    @DynamoDBHashKey (attributeName = "phone")
    public String getPhone() {
        return _phone;
    }

    public void setPhone(final String _phone) {
        this._phone = _phone;
    }

    @DynamoDBAttribute( attributeName = "mail")
    public String getMail() {
        return _mail;
    }

    public void setMail(final String _mail) {
        this._mail = _mail;
    }

    public ClientCodesDO(){

    }

    public ClientCodesDO(String phone, String mail){
        this._phone = phone;
        this._mail = mail;
    }
}
