/*
 * Maps an ad onto a DynamoDB item for the table named in the annotation, with codead as hash key
 * and anunciante as range key, so items are grouped by category, country and province and told
 * apart by the anunciante code or message sender plus the ad id. Items are built from an Ads or
 * from a local Message whose text is ad JSON, and toJSON turns a loaded item back into the JSON
 * shape the Ads(JSONObject) constructor reads. The mapper fills loaded items through the
 * no-argument constructor and the setters; none of the constructors set _sendto, _countlike or
 * _countcomments.
 */
package com.obrilio.data;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.obrilio.logic.LogicManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@DynamoDBTable(tableName = "obrilio-mobilehub-1672780627-ads")
public class AdsDO {

    private String _sendto;
    private String _category;
    private String _datecreate;
    private String _description;
    private String _anunciante;
    private String _position;
    private String _premium;
    private String _title;
    /**
     * _price is the only numeric attribute; counts and category are kept as strings.
     */
    private Double _price;
    private String _photo;
    private String _countcomments;
    private String _countlike;
    /**
     * Holds the contact JSON from the message, which toJSON writes back under the anunciante key,
     * while the anunciante attribute itself carries the range key.
     */
    private String _body;
    private String _codead;

    @DynamoDBAttribute( attributeName = "codead")
    @DynamoDBHashKey (attributeName = "codead")
    public String getCodead() {
        return _codead;
    }

    public void setCodead(final String _codead) {
        this._codead = _codead;
    }

    @DynamoDBAttribute( attributeName = "anunciante")
    @DynamoDBRangeKey(attributeName = "anunciante")
    public String getAnunciante() {
        return _anunciante;
    }

    public void setAnunciante(final String _anunciante) {
        this._anunciante = _anunciante;
    }

    @DynamoDBAttribute( attributeName = "body")
    public String getBody() {
        return _body;
    }

    public void setBody(final String _body) {
        this._body = _body;
    }

    @DynamoDBAttribute( attributeName = "category")
    public String getCategory() {
        return _category;
    }

    public void setCategory(final String _category) {
        this._category = _category;
    }

    @DynamoDBAttribute( attributeName = "countcomments")
    public String getCountcomments() {
        return _countcomments;
    }

    public void setCountcomments(final String _countcomments) {
        this._countcomments = _countcomments;
    }

    @DynamoDBAttribute( attributeName = "countlike")
    public String getCountlike() {
        return _countlike;
    }

    public void setCountlike(final String _countlike) {
        this._countlike = _countlike;
    }

    @DynamoDBAttribute( attributeName = "datecreate")
    public String getDatecreate() {
        return _datecreate;
    }

    public void setDatecreate(final String _datecreate) {
        this._datecreate = _datecreate;
    }

    @DynamoDBAttribute( attributeName = "description")
    public String getDescription() {
        return _description;
    }

    public void setDescription(final String _description) {
        this._description = _description;
    }

    @DynamoDBAttribute( attributeName = "photo")
    public String getPhoto() {
        return _photo;
    }

    public void setPhoto(final String _photo) {
        this._photo = _photo;
    }

    @DynamoDBAttribute( attributeName = "position")
    public String getPosition() {
        return _position;
    }

    public void setPosition(final String _position) {
        this._position = _position;
    }

    @DynamoDBAttribute( attributeName = "premium")
    public String getPremium() {
        return _premium;
    }

    public void setPremium(final String _premium) {
        this._premium = _premium;
    }

    @DynamoDBAttribute( attributeName = "price")
    public Double getPrice() {
        return _price;
    }

    public void setPrice(final Double _price) {
        this._price = _price;
    }

    @DynamoDBAttribute( attributeName = "sendto")
    public String getSendto() {
        return _sendto;
    }

    public void setSendto(final String _sendto) {
        this._sendto = _sendto;
    }

    @DynamoDBAttribute( attributeName = "title")
    public String getTitle() {
        return _title;
    }

    public void setTitle(final String _title) {
        this._title = _title;
    }

    /**
     * No-argument constructor for the mapper, which creates the object and then calls the setters.
     */
    public AdsDO(){

    }

    public AdsDO(Ads ads){
        // ads.anunciante and ads.position must be non-null, or this constructor throws
        // NullPointerException.
        this._anunciante = ads.anunciante.code + "-" + ads.id;
        this._category = String.valueOf(ads.category);
        this._datecreate = ads.datecreate;
        // Only the file name is stored, and only when the path names an existing local file;
        // otherwise _photo stays null.
        if(!TextUtils.isEmpty(ads.photo)){
            File file = new File(ads.photo);
            if(file.exists()) this._photo = file.getName();
        }
        this._position = ads.position.getStringPosition();
        // Widening keeps the float's binary value, so a price of 0.1f is stored as
        // 0.10000000149011612.
        this._price = (double) ads.price;
        this._title = ads.title;
        this._description = ads.description;

        // Category, country and province, as the message constructor writes it.
        this._codead = _category + "-" + ads.position.country + "-" + ads.position.provincia;
    }

    public AdsDO(final Message m){
        try {
            JSONObject data = new JSONObject(m.text);
            if(data.has("category")) this._category = String.valueOf(data.getInt("category"));
            if(data.has("title")) this._title = data.getString("title");
            if(data.has("price")) this._price = data.getDouble("price");
            if(data.has("description")) this._description = data.getString("description");
            // A local attachment path takes priority: if it is set but the file is missing, _photo
            // stays null and the JSON photo is not used.
            if(m.attachs != null && !m.attachs.isEmpty()) {
                File f = new File(m.attachs);
                if (f.exists()) this._photo = f.getName();
            }
            else {
                if (data.has("photo")) this._photo = data.getString("photo");
            }
            if(data.has("datecreate")) this._datecreate = data.getString("datecreate");
            if(data.has("anunciante")) this._body = data.getString("anunciante");
            // Without a non-empty position, _position and the hash key _codead stay null.
            if(data.has("position")) {
                String pos = data.getString("position");
                if(!pos.isEmpty()){
                    Position p = new Position(new JSONObject(pos));
                    this._position = p.getStringPosition();
                    // Category 3 with country c and provincia p gives "3-c-p"; a missing category
                    // makes the key start with "null-".
                    this._codead = _category + "-" + p.country + "-" + p.provincia;
                }
            }
            if(data.has("premium")){
                this._premium = data.getString("premium");
            }
            // The range key takes the ad's own id, the local id of its message, so each ad keeps
            // its own item and a delete (which sends that id) finds it.
            this._anunciante = m.from + "-" + m.id;
        } catch (JSONException e) {
            // Any JSONException skips the remaining fields, including the range key set last,
            // which then stays null.
            e.printStackTrace();
        }
    }

    /**
     * Keys match the ones Ads(JSONObject) reads; category and countlike go out as strings, which
     * org.json getInt there converts back to numbers.
     */
    public JSONObject toJSON(){
        JSONObject data = null;
        try {
            data = new JSONObject();
            // Android's JSONObject.put drops the key when the value is null, so unset fields are
            // left out and the has() checks in Ads(JSONObject) skip them.
            data.put("anunciante", _body);
            data.put("category", _category);
            data.put("countlike", _countlike);
            data.put("datecreate", _datecreate);
            data.put("description", _description);
            data.put("idads", LogicManager.splitText(_anunciante, '-').get(1));
            data.put("photo", _photo);
            data.put("position", _position);
            data.put("premium", _premium);
            data.put("price", _price);
            data.put("title", _title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put throws, for example on a NaN price, the partly filled object is still returned.
        return data;
    }
}
