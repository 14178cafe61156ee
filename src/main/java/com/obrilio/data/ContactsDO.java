/*
 * Maps a contact to an item for the AWS DynamoDB mapper, keyed by code, with one getter and setter
 * pair for each stored attribute. The constructor that takes a Contact copies its fields, turning
 * the int fields into Double and the photo path into a bare file name. toJSON then sends a subset
 * of the stored attributes as org.json text. The no-arg constructor lets the mapper create an
 * empty item and fill it through the setters when it loads a row.
 */
package com.obrilio.data;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The table name is fixed here, so every ContactsDO the mapper loads or saves goes to this one
 * table.
 */
@DynamoDBTable(tableName = "obrilio-mobilehub-1672780627-contacts")

public class ContactsDO {
    private String _code;
    /**
     * Stored as a Double so it maps to a DynamoDB number; it holds the int value of
     * Contact.action.
     */
    private Double _action;
    private String _birthday;
    private String _contactssend;
    private String _datecreate;
    private String _dateupdate;
    private String _gcm;
    private String _imei;
    private String _likes;
    private String _mail;
    private String _mycontactsoffline;
    private String _mycontactsonline;
    private String _name;
    private String _number;
    private String _photo;
    private String _position;
    /**
     * Boxed Boolean, so an item read from a row without this attribute has null here, not false.
     */
    private Boolean _sendpublic;
    private String _sex;
    private String _state;
    private Boolean _sync;
    /**
     * Holds Contact.type widened to double, so type 3 is stored as 3.0.
     */
    private Double _type;
    private String _userPwd;

    /**
     * code is the hash key, so two items with the same code are treated as one row and a later
     * save replaces the earlier one.
     */
    @DynamoDBHashKey(attributeName = "code")
    @DynamoDBAttribute(attributeName = "code")
    public String getCode() {
        return _code;
    }

    public void setCode(final String _code) {
        this._code = _code;
    }
    @DynamoDBAttribute(attributeName = "action")
    public Double getAction() {
        return _action;
    }

    public void setAction(final Double _action) {
        this._action = _action;
    }
    @DynamoDBAttribute(attributeName = "birthday")
    public String getBirthday() {
        return _birthday;
    }

    public void setBirthday(final String _birthday) {
        this._birthday = _birthday;
    }
    @DynamoDBAttribute(attributeName = "contactssend")
    public String getContactssend() {
        return _contactssend;
    }

    public void setContactssend(final String _contactssend) {
        this._contactssend = _contactssend;
    }
    @DynamoDBAttribute(attributeName = "datecreate")
    public String getDatecreate() {
        return _datecreate;
    }

    public void setDatecreate(final String _datecreate) {
        this._datecreate = _datecreate;
    }
    @DynamoDBAttribute(attributeName = "dateupdate")
    public String getDateupdate() {
        return _dateupdate;
    }

    public void setDateupdate(final String _dateupdate) {
        this._dateupdate = _dateupdate;
    }
    @DynamoDBAttribute(attributeName = "gcm")
    public String getGcm() {
        return _gcm;
    }

    public void setGcm(final String _gcm) {
        this._gcm = _gcm;
    }
    @DynamoDBAttribute(attributeName = "imei")
    public String getImei() {
        return _imei;
    }

    public void setImei(final String _imei) {
        this._imei = _imei;
    }
    @DynamoDBAttribute(attributeName = "likes")
    public String getLikes() {
        return _likes;
    }

    public void setLikes(final String _likes) {
        this._likes = _likes;
    }
    @DynamoDBAttribute(attributeName = "mail")
    public String getMail() {
        return _mail;
    }

    public void setMail(final String _mail) {
        this._mail = _mail;
    }
    @DynamoDBAttribute(attributeName = "mycontactsoffline")
    public String getMycontactsoffline() {
        return _mycontactsoffline;
    }

    public void setMycontactsoffline(final String _mycontactsoffline) {
        this._mycontactsoffline = _mycontactsoffline;
    }
    @DynamoDBAttribute(attributeName = "mycontactsonline")
    public String getMycontactsonline() {
        return _mycontactsonline;
    }

    public void setMycontactsonline(final String _mycontactsonline) {
        this._mycontactsonline = _mycontactsonline;
    }
    @DynamoDBAttribute(attributeName = "name")
    public String getName() {
        return _name;
    }

    public void setName(final String _name) {
        this._name = _name;
    }
    @DynamoDBAttribute(attributeName = "number")
    public String getNumber() {
        return _number;
    }

    public void setNumber(final String _number) {
        this._number = _number;
    }
    @DynamoDBAttribute(attributeName = "photo")
    public String getPhoto() {
        return _photo;
    }

    public void setPhoto(final String _photo) {
        this._photo = _photo;
    }
    @DynamoDBAttribute(attributeName = "position")
    public String getPosition() {
        return _position;
    }

    public void setPosition(final String _position) {
        this._position = _position;
    }
    @DynamoDBAttribute(attributeName = "sendpublic")
    public Boolean getSendpublic() {
        return _sendpublic;
    }

    public void setSendpublic(final Boolean _sendpublic) {
        this._sendpublic = _sendpublic;
    }
    @DynamoDBAttribute(attributeName = "sex")
    public String getSex() {
        return _sex;
    }

    public void setSex(final String _sex) {
        this._sex = _sex;
    }
    @DynamoDBAttribute(attributeName = "state")
    public String getState() {
        return _state;
    }

    public void setState(final String _state) {
        this._state = _state;
    }
    @DynamoDBAttribute(attributeName = "sync")
    public Boolean getSync() {
        return _sync;
    }

    public void setSync(final Boolean _sync) {
        this._sync = _sync;
    }
    @DynamoDBAttribute(attributeName = "type")
    public Double getType() {
        return _type;
    }

    public void setType(final Double _type) {
        this._type = _type;
    }

    @DynamoDBAttribute(attributeName = "userPwd")
    public String getUserPwd() {
        return _userPwd;
    }

    public void setUserPwd(final String _userPwd) {
        this._userPwd = _userPwd;
    }

    /**
     * Copies the fields of user one to one. gcm, imei and userPwd are not set here, so they stay
     * null unless set through their setters.
     */
    public ContactsDO(Contact user){
        _code=user.code;
        // The int fields are boxed as Double to fit the number attributes; an action of 2 becomes
        // 2.0.
        _action=(double)user.action;
        _birthday=user.birthday;
        _contactssend=user.contactssend;
        _datecreate=user.datecreate;
        _dateupdate=user.dateupdate;
        _likes=user.likes;
        _mail=user.mail;
        _mycontactsoffline=user.mycontactsoffline;
        _mycontactsonline=user.mycontactsonline;
        _name=user.name;
        _number=user.number;
        // Only the file name of an existing local file is kept; an empty path, or a path to a file
        // that does not exist, leaves _photo null.
        if(user.photo!=null && !TextUtils.isEmpty(user.photo)){
            File file=new File(user.photo);
            if(file.exists()){
                _photo=file.getName();
            }
        }
        _position=user.position;
        // A primitive boolean is boxed here, so _sendpublic and _sync are never null when the item
        // is built from a Contact.
        _sendpublic=user.sendpublic;
        _sex=user.sex;
        _state=user.state;
        _sync=user.sync;
        _type=(double)user.type;

    }

    /**
     * Uses the same keys as the Contact JSON constructor for the fields it writes, but leaves out
     * "_id", "account", "type" and "userpwd". Null values are absent from the output, because the
     * org.json put on Android removes a key given null. Returns null if any put throws.
     */
    public JSONObject toJSON(){
        JSONObject result=new JSONObject();
        try {
            result.put("code",_code);
            result.put("name",_name);
            result.put("number",_number);
            result.put("mail",_mail);
            result.put("sex",_sex);
            result.put("state",_state);
            result.put("birthday",_birthday);
            result.put("likes",_likes);
            result.put("position",_position);
            result.put("photo",_photo);
            result.put("imei",_imei);
            // A null _sendpublic removes the key, so a reader that parses this JSON into a Contact
            // keeps its default false.
            result.put("sendpublic",_sendpublic);
        } catch (JSONException e) {
            e.printStackTrace();
            result=null;
        }
        return result;
    }


    /**
     * The mapper creates the object with this constructor when it loads a row and fills the fields
     * through the setters, so every field starts as null.
     */
    public ContactsDO(){
    }
}
