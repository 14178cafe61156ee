/*
 * Maps one travel record to a row of a DynamoDB table through the annotated getters and setters,
 * which the mobile DynamoDB mapper uses together with the no-argument constructor. The Message
 * constructor instead fills a row from the travel JSON carried in the message text. toJSON writes
 * the row back into that same JSON shape. A field stays null when its key is absent from the JSON.
 */
package com.obrilio.data;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import com.obrilio.contract.TravelContract;

import org.json.JSONObject;

@DynamoDBTable(tableName = "obrilio-mobilehub-1672780627-travel")
public class TravelDO {
	/**
	 * Hash key of the row, built in the Message constructor as sender, a dash and the parent id.
	 */
	private String _codetravel;
	private Boolean _accept;
	private Boolean _aire;
	private String _body;
	private String _client;
	private String _datecreate;
	private String _dateupdate;
	private String _destino;
	private String _driver;
	private Boolean _moderno;
	private Boolean _now;
	private String _origen;
	private String _parent;
	private String _pasajeros;
	/**
	 * Only reachable through the mapper or setPrice: neither the Message constructor nor toJSON
	 * touches it.
	 */
	private Double _price;
	private String _program;
	private String _senddriver;
	/**
	 * Holds the JSON's integer "type" as text, and toJSON parses it back into an integer.
	 */
	private String _typetaxi;

	/**
	 * No-argument constructor used by the DynamoDB mapper.
	 */
	public TravelDO() {

	}

	/**
	 * Builds a DynamoDB row from a travel request message whose text is a travel JSON; "idtravel"
	 * (or the message id) becomes the parent id, and the hash key is sender plus "-" plus parent.
	 */
	public TravelDO(Message msg) {
		try {
			JSONObject json = new JSONObject(msg.text);
			// The travel id is read as a long and stored as text, for example 42 becomes "42";
			// without the key the message id is used. A non-numeric id throws here, so every later
			// field stays null.
			_parent = String.valueOf(json.has(TravelContract.ID_COLUMN) ? json.getLong(TravelContract.ID_COLUMN) : msg.id);
			if (json.has("client")) {
				_client = json.getString("client");
			}
			if (json.has("now")) {
				_now = json.getBoolean("now");
			}
			if (json.has("pasajeros")) {
				_pasajeros = json.getString("pasajeros");
			}
			if (json.has("program")) {
				_program = json.getString("program");
			}
			if (json.has("origen")) {
				_origen = json.getString("origen");
			}
			if (json.has("destino")) {
				_destino = json.getString("destino");
			}
			if (json.has("type")) {
				// getInt throws on a non-numeric "type", which skips every later assignment,
				// including the hash key.
				_typetaxi = String.valueOf(json.getInt("type"));
			}
			if (json.has("aire")) {
				_aire = json.getBoolean("aire");
			}
			if (json.has("moderno")) {
				_moderno = json.getBoolean("moderno");
			}
			if (json.has("datecreate")) {
				_datecreate = json.getString("datecreate");
			}
			if (json.has("body")) {
				_body = json.getString("body");
			}
			// A new row starts with its update date equal to its creation date, so both are null
			// when "datecreate" is missing.
			_dateupdate = _datecreate;
			// A row built from a request starts unaccepted.
			_accept = false;
			// A sender "ana" and parent "42" give the hash key "ana-42"; an earlier exception
			// leaves it null.
			_codetravel = msg.from + "-" + _parent;
		} catch (Exception e) {
			// Errors are only printed, so the caller gets a partly filled object rather than an
			// exception.
			e.printStackTrace();
		}
	}

	/**
	 * The travel as the JSON that Travel(Message) reads back.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("client", _client);
			// Null flags are written as false here and for aire and moderno, so a missing value
			// and false read back the same.
			json.put("now", _now != null && _now);
			json.put("pasajeros", _pasajeros);
			json.put("program", _program);
			json.put("origen", _origen);
			json.put("destino", _destino);
			// "type" and the id are only added when set, because parsing null would throw and end
			// the remaining puts.
			if (_typetaxi != null) {
				json.put("type", Integer.parseInt(_typetaxi));
			}
			if (_parent != null) {
				// The parent goes back out as a number; text that isn't numeric throws, and every
				// later key is then missing from the returned object.
				json.put(TravelContract.ID_COLUMN, Long.parseLong(_parent));
			}
			json.put("aire", _aire != null && _aire);
			json.put("moderno", _moderno != null && _moderno);
			json.put("datecreate", _datecreate);
			json.put("body", _body);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The same attribute serves as the table's hash key, so it must be set before the mapper saves
	 * the row.
	 */
	@DynamoDBAttribute(attributeName = "codetravel")
	@DynamoDBHashKey(attributeName = "codetravel")
	public String getCodetravel() {
		return _codetravel;
	}

	public void setCodetravel(String _codetravel) {
		this._codetravel = _codetravel;
	}

	@DynamoDBAttribute(attributeName = "accept")
	public Boolean getAccept() {
		return _accept;
	}

	public void setAccept(Boolean _accept) {
		this._accept = _accept;
	}

	@DynamoDBAttribute(attributeName = "aire")
	public Boolean getAire() {
		return _aire;
	}

	public void setAire(Boolean _aire) {
		this._aire = _aire;
	}

	@DynamoDBAttribute(attributeName = "body")
	public String getBody() {
		return _body;
	}

	public void setBody(String _body) {
		this._body = _body;
	}

	@DynamoDBAttribute(attributeName = "client")
	public String getClient() {
		return _client;
	}

	public void setClient(String _client) {
		this._client = _client;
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

	@DynamoDBAttribute(attributeName = "destino")
	public String getDestino() {
		return _destino;
	}

	public void setDestino(String _destino) {
		this._destino = _destino;
	}

	@DynamoDBAttribute(attributeName = "driver")
	public String getDriver() {
		return _driver;
	}

	public void setDriver(String _driver) {
		this._driver = _driver;
	}

	@DynamoDBAttribute(attributeName = "moderno")
	public Boolean getModerno() {
		return _moderno;
	}

	public void setModerno(Boolean _moderno) {
		this._moderno = _moderno;
	}

	@DynamoDBAttribute(attributeName = "now")
	public Boolean getNow() {
		return _now;
	}

	public void setNow(Boolean _now) {
		this._now = _now;
	}

	@DynamoDBAttribute(attributeName = "origen")
	public String getOrigen() {
		return _origen;
	}

	public void setOrigen(String _origen) {
		this._origen = _origen;
	}

	@DynamoDBAttribute(attributeName = "parent")
	public String getParent() {
		return _parent;
	}

	public void setParent(String _parent) {
		this._parent = _parent;
	}

	@DynamoDBAttribute(attributeName = "pasajeros")
	public String getPasajeros() {
		return _pasajeros;
	}

	public void setPasajeros(String _pasajeros) {
		this._pasajeros = _pasajeros;
	}

	@DynamoDBAttribute(attributeName = "price")
	public Double getPrice() {
		return _price;
	}

	public void setPrice(Double _price) {
		this._price = _price;
	}

	@DynamoDBAttribute(attributeName = "program")
	public String getProgram() {
		return _program;
	}

	public void setProgram(String _program) {
		this._program = _program;
	}

	@DynamoDBAttribute(attributeName = "senddriver")
	public String getSenddriver() {
		return _senddriver;
	}

	public void setSenddriver(String _senddriver) {
		this._senddriver = _senddriver;
	}

	@DynamoDBAttribute(attributeName = "typetaxi")
	public String getTypetaxi() {
		return _typetaxi;
	}

	public void setTypetaxi(String _typetaxi) {
		this._typetaxi = _typetaxi;
	}
}
