/*
 * Maps a taxi onto a DynamoDB item in the taxi table, keyed only by codetaxi, which joins an owner
 * string and the taxi id with a dash. One constructor reads a Message's JSON text and the other
 * copies a Taxi. Both store numbers as text and the position as the JSON string its Position kept.
 * Photos are reduced to the bare file name, and only when the path exists on this device. The
 * mapper loads and saves items through the no-arg constructor and the annotated accessors;
 * countlike, counttravel and premium are filled only through setters.
 */
package com.obrilio.data;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.io.File;

import org.json.JSONObject;

@DynamoDBTable(tableName = "obrilio-mobilehub-1672780627-taxi")
public class TaxiDO {
	/**
	 * Hash key in the form owner + "-" + taxi id.
	 */
	private String _codetaxi;
	private Boolean _aire;
	private String _capacidad;
	private String _chapa;
	private String _chofer;
	private String _color;
	private String _countlike;
	private String _counttravel;
	private String _datecreate;
	private String _dateupdate;
	private String _marca;
	private Boolean _moderno;
	private String _parent;
	private String _photo;
	private String _premium;
	private String _type;
	/**
	 * Stored under the attribute "lib" and holds the taxi's "free" flag.
	 */
	private Boolean _lib;
	private String _position;

	public TaxiDO() {

	}

	/**
	 * Any exception, including unparsable msg.text, is printed and leaves the fields already set.
	 * codetaxi is assigned last, so a failure before that leaves the key null.
	 */
	public TaxiDO(Message msg) {
		JSONObject json;
		try {
			json = new JSONObject(msg.text);
			if (json.has("idtaxi")) {
				// Unlike Taxi(Message), the id comes from the JSON "idtaxi", not from msg.id.
				_parent = String.valueOf(json.getLong("idtaxi"));
			}
			if (json.has("marca")) {
				_marca = json.getString("marca");
			}
			if (json.has("chapa")) {
				_chapa = json.getString("chapa");
			}
			if (json.has("capacidad")) {
				_capacidad = String.valueOf(json.getInt("capacidad"));
			}
			if (json.has("aire")) {
				_aire = json.getBoolean("aire");
			}
			if (json.has("moderno")) {
				_moderno = json.getBoolean("moderno");
			}
			if (json.has("color")) {
				_color = String.valueOf(json.getInt("color"));
			}
			if (json.has("type")) {
				_type = String.valueOf(json.getInt("type"));
			}
			if (json.has("position")) {
				String pos = json.getString("position");
				// Keeps the position as its raw JSON text; empty text leaves it null.
				if (!pos.isEmpty())
					_position = pos;
			}
			if (json.has("chofer")) {
				_chofer = json.getString("chofer");
			}
			// A path on the message is kept only as its file name, so "/sdcard/x/car.jpg" gives
			// "car.jpg". A missing file leaves photo null rather than falling back to the JSON
			// "photo".
			if (!TextUtils.isEmpty(msg.attachs)) {
				File f=new File(msg.attachs);
				if(f.exists()){
					_photo = f.getName();
				}
			} else if (json.has("photo")) {
				_photo = json.getString("photo");
			}
			if (json.has("free")) {
				_lib = json.getBoolean("free");
			}
			if (json.has("datecreate")) {
				_datecreate = json.getString("datecreate");
			}
			if (json.has("dateupdate")) {
				_dateupdate = json.getString("dateupdate");
			}
			// The key joins the sender and the idtaxi text, so sender "abc" with idtaxi 7 gives
			// "abc-7"; without "idtaxi" it ends in "-null".
			_codetaxi = msg.from + "-" + String.valueOf(_parent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Here the key uses the driver string in place of a sender, so chofer "abc" with id 7 gives
	 * "abc-7". taxi.position must be non-null: the no-arg Taxi sets one, but a Taxi parsed from
	 * JSON without "position" has none.
	 */
	public TaxiDO(Taxi taxi){
		_codetaxi = taxi.chofer + "-" + String.valueOf(taxi.id);
		_parent = String.valueOf(taxi.id);
		_chofer = taxi.chofer;
		_chapa = taxi.chapa;
		_aire = taxi.aire;
		_color = String.valueOf(taxi.color);
		_lib = taxi.free;
		_marca = taxi.marca;
		_moderno = taxi.moderno;
		// A photo path that does not exist on disk leaves photo null.
		if(!TextUtils.isEmpty(taxi.photo)){
			File f=new File(taxi.photo);
			if(f.exists()){
				_photo = f.getName();
			}
		}
		_type = String.valueOf(taxi.type);
		_datecreate = taxi.datecreate;
		_dateupdate = taxi.dateupdate;
		_capacidad=String.valueOf(taxi.capacidad);
		_position=taxi.position.getStringPosition();
	}
	
	/**
	 * The only key; this table has no range key.
	 */
	@DynamoDBAttribute(attributeName = "codetaxi")
	@DynamoDBHashKey(attributeName = "codetaxi")
	public String getCodetaxi() {
		return _codetaxi;
	}

	public void setCodetaxi(String _codetaxi) {
		this._codetaxi = _codetaxi;
	}

	@DynamoDBAttribute(attributeName = "aire")
	public Boolean getAire() {
		return _aire;
	}

	public void setAire(Boolean _aire) {
		this._aire = _aire;
	}

	@DynamoDBAttribute(attributeName = "capacidad")
	public String getCapacidad() {
		return _capacidad;
	}

	public void setCapacidad(String _capacidad) {
		this._capacidad = _capacidad;
	}

	@DynamoDBAttribute(attributeName = "chapa")
	public String getChapa() {
		return _chapa;
	}

	public void setChapa(String _chapa) {
		this._chapa = _chapa;
	}

	@DynamoDBAttribute(attributeName = "chofer")
	public String getChofer() {
		return _chofer;
	}

	public void setChofer(String _chofer) {
		this._chofer = _chofer;
	}

	@DynamoDBAttribute(attributeName = "color")
	public String getColor() {
		return _color;
	}

	public void setColor(String _color) {
		this._color = _color;
	}

	@DynamoDBAttribute(attributeName = "countlike")
	public String getCountlike() {
		return _countlike;
	}

	public void setCountlike(String _countlike) {
		this._countlike = _countlike;
	}
	
	@DynamoDBAttribute(attributeName = "counttravel")
	public String getCounttravel() {
		return _counttravel;
	}

	public void setCounttravel(String _counttravel) {
		this._counttravel = _counttravel;
	}

	@DynamoDBAttribute(attributeName = "datecreate")
	public String getDatecreate() {
		return _datecreate;
	}

	public void setDatecreate(String _datecreate) {
		this._datecreate = _datecreate;
	}

	@DynamoDBAttribute(attributeName = "dateupdate")
	public String getDateupdate() {
		return _dateupdate;
	}

	public void setDateupdate(String _dateupdate) {
		this._dateupdate = _dateupdate;
	}

	@DynamoDBAttribute(attributeName = "marca")
	public String getMarca() {
		return _marca;
	}

	public void setMarca(String _marca) {
		this._marca = _marca;
	}

	@DynamoDBAttribute(attributeName = "moderno")
	public Boolean getModerno() {
		return _moderno;
	}

	public void setModerno(Boolean _moderno) {
		this._moderno = _moderno;
	}

	@DynamoDBAttribute(attributeName = "parent")
	public String getParent() {
		return _parent;
	}

	public void setParent(String _parent) {
		this._parent = _parent;
	}

	@DynamoDBAttribute(attributeName = "photo")
	public String getPhoto() {
		return _photo;
	}

	public void setPhoto(String _photo) {
		this._photo = _photo;
	}

	@DynamoDBAttribute(attributeName = "position")
	public String getPosition() {
		return _position;
	}

	public void setPosition(String _position) {
		this._position = _position;
	}

	@DynamoDBAttribute(attributeName = "premium")
	public String getPremium() {
		return _premium;
	}

	public void setPremium(String _premium) {
		this._premium = _premium;
	}

	@DynamoDBAttribute(attributeName = "type")
	public String getType() {
		return _type;
	}

	public void setType(String _type) {
		this._type = _type;
	}

	@DynamoDBAttribute(attributeName = "lib")
	public Boolean getLib() {
		return _lib;
	}

	public void setLib(Boolean _lib) {
		this._lib = _lib;
	}

}
