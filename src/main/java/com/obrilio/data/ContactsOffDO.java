/*
 * Maps one item of a second DynamoDB table, holding the hash key code and a single friends string.
 * The mapper reads and writes it through the annotated getter and setter pairs and the implicit
 * no-arg constructor.
 */
package com.obrilio.data;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "obrilio-mobilehub-1672780627-contactsoff")

public class ContactsOffDO {
    private String _code;
    private String _friends;

    @DynamoDBHashKey(attributeName = "code")
    @DynamoDBAttribute(attributeName = "code")
    public String getCode() {
        return _code;
    }

    public void setCode(final String _code) {
        this._code = _code;
    }
    @DynamoDBAttribute(attributeName = "friends")
    public String getFriends() {
        return _friends;
    }

    public void setFriends(final String _friends) {
        this._friends = _friends;
    }

}
