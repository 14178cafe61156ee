/*
 * Maps an app Message onto a DynamoDB item in the messages table through the bean getters the
 * mapper reads, each annotated with its attribute name. The message constructor builds the key
 * pair. The hash key "from" is the message's recipient. The range key "to" is the sender joined to
 * the message id, so one recipient can hold many items. Numeric fields are stored as their
 * String.valueOf text, and the no-arg constructor with the setters lets the mapper fill the
 * instances it loads.
 */
package com.obrilio.data;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * DAta Objet.
 */
@DynamoDBTable(tableName = "obrilio-mobilehub-1672780627-messages")

public class MessagesDO {
	/**
	 * Every attribute is kept as text; _subject is never set by the message constructor, so items
	 * built from a Message carry a null subject.
	 */
	private String _body;
	private String _countcomments;
	private String _dateSend;
	private String _dateRecieve;
	private String _attachs;
	private String _from;
	private String _subject;
	private String _parent;
	private String _position;
	private String _action;
	private String _to;
	private String _type;
	private String _securetime;

	public MessagesDO(Message msg) {
		// The service address and the service number stand in for each other
		if (msg.to.equalsIgnoreCase("service@messaging.example"))
			_from = "+15550000000";
		else
			_from = msg.to;

		// The range key is the sender, a dash and the id, so sender "abc" with id 42 gives
		// "abc-42". When the sender is the service number, the service address becomes the prefix
		// instead.
		if (msg.from.equalsIgnoreCase("+15550000000"))
			_to = "service@messaging.example" + "-" + String.valueOf(msg.id);
		else
			_to = msg.from + "-" + String.valueOf(msg.id);

		_body = msg.text;
		_action = String.valueOf(msg.action);
		_attachs = msg.attachs;
		_countcomments = String.valueOf(msg.countComments);
		_dateSend = msg.dateSend;
		_dateRecieve = msg.dateRecieve;
		// parent holds the bare id that the range key carries after its dash.
		_parent=String.valueOf(msg.id);
		_position=msg.position;
		_securetime=String.valueOf(msg.securetime);
		_type=String.valueOf(msg.type);
	}
	
	/**
	 * The DynamoDB mapper needs this to create instances, which it then fills through the setters.
	 */
	public MessagesDO(){
		
	}

	/**
	 * The hash key; items that share a recipient are told apart by the range key "to".
	 */
	@DynamoDBAttribute(attributeName = "from")
	@DynamoDBHashKey(attributeName = "from")
	public String getFrom() {
		return _from;
	}

	public void setFrom(String _from) {
		this._from = _from;
	}

	@DynamoDBAttribute(attributeName = "to")
	@DynamoDBRangeKey(attributeName = "to")
	public String getTo() {
		return _to;
	}

	public void setTo(String _to) {
		this._to = _to;
	}

	@DynamoDBAttribute(attributeName = "action")
	public String getAction() {
		return _action;
	}

	public void setAction(String _action) {
		this._action = _action;
	}

	@DynamoDBAttribute(attributeName = "attachs")
	public String getAttachs() {
		return _attachs;
	}

	public void setAttachs(String _attachs) {
		this._attachs = _attachs;
	}

	@DynamoDBAttribute(attributeName = "body")
	public String getBody() {
		return _body;
	}

	public void setBody(String _body) {
		this._body = _body;
	}

	@DynamoDBAttribute(attributeName = "countcomments")
	public String getCountcomments() {
		return _countcomments;
	}

	public void setCountcomments(String _countcomments) {
		this._countcomments = _countcomments;
	}

	

	@DynamoDBAttribute(attributeName = "dateRecieve")
	public String getDateRecieve() {
		return _dateRecieve;
	}

	public void setDateRecieve(String _dateRecieve) {
		this._dateRecieve = _dateRecieve;
	}
	
	@DynamoDBAttribute(attributeName = "dateSend")
	public String getDateSend() {
		return _dateSend;
	}

	public void setDateSend(String _dateSend) {
		this._dateSend = _dateSend;
	}

	@DynamoDBAttribute(attributeName = "parent")
	public String getParent() {
		return _parent;
	}

	public void setParent(String _parent) {
		this._parent = _parent;
	}

	@DynamoDBAttribute(attributeName = "position")
	public String getPosition() {
		return _position;
	}

	public void setPosition(String _position) {
		this._position = _position;
	}

	@DynamoDBAttribute(attributeName = "securetime")
	public String getSecuretime() {
		return _securetime;
	}

	public void setSecuretime(String _securetime) {
		this._securetime = _securetime;
	}

	@DynamoDBAttribute(attributeName = "subject")
	public String getSubject() {
		return _subject;
	}

	public void setSubject(String _subject) {
		this._subject = _subject;
	}
	@DynamoDBAttribute(attributeName = "type")
	public String getType() {
		return _type;
	}

	public void setType(String _type) {
		this._type = _type;
	}
}
