/*
 * Holds one message with its sender, receiver and text, send and receive times as
 * epoch-millisecond strings, and a list of comment messages. A type 7 message has its text read as
 * Taxi data. The helpers shape it for display: truncated text, relative or short dates through
 * shortDate, and counts over comments.
 */
package com.obrilio.data;

import com.obrilio.logic.LogicManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Message {
	public long id;
	public String from;//origen
	public String to;//destino
	public String text;
	public String dateSend;//enviado
	public String dateRecieve;//recibido
	public boolean read;//leido
	public boolean sync;//sincronizado
	public int type;
	public long parent; // id del mensaje padre
	public Contact contact;// contacto
	public List<Message> comments;// comentarios si lo hubiera
	public int action;
	public int securetime;// Tiempo de seguridad del mensaje si tiene
	public boolean favorite;
	public String attachs;
	public int countComments;
	public int countLikes;
	public String position;

	/**
	 * Both dates are stamped from separate Date calls, so they can differ by a millisecond.
	 */
	public Message() {
		super();
		this.id = 0;
		this.from = "";
		this.to = "";
		this.text = "";
		this.favorite = false;
		this.dateSend = String.valueOf((new Date()).getTime());
		this.dateRecieve = String.valueOf((new Date()).getTime());
		this.read = false;
		this.sync = false;
		this.type = 0;
		this.parent = 0;
		this.comments = new ArrayList<Message>();
		this.action = 0;
		this.securetime = 0;
		this.attachs = "";
		this.countComments = 0;
		this.countLikes = 0;
		this.position = "";
	}

	/**
	 * Trims the text and stores the trimmed value back. Text of 200 or more characters keeps its
	 * first 199 plus " ... "; for example, 250 characters gives 204.
	 */
	public String getShowText() {
		text = text.trim();
		if (text.length() < 200) {
			return text;
		}
		return text.substring(0, 199) + " ... ";
	}

	public String toString() {
		String temp = "";
		if (type == 7) {
			Taxi info = new Taxi(text);
			temp = (info.marca + "->" + info.chapa).toUpperCase();
		} else {
			if (contact != null) {
				// Text and show name are joined with no separator.
				temp = text + contact.getShowName();
			} else {
				temp = text;
			}
		}
		return temp;
	}

	public String getShortDateReceive() {
		return shortDate(dateRecieve);
	}

	public String getShortDateSend() {
		return shortDate(dateSend);
	}

	/**
	 * Uses the same buckets as Contact.getLastConnect without the prefix: seconds under 60 s, then
	 * minutes, then hours under 6, then parts of Date.toString. Example: 90 s gives "1 min".
	 * Non-numeric input is split as text, and returned as is if that fails.
	 */
	private String shortDate(String date) {
		String temp = "";
		try {
			long dateNow = (new Date()).getTime();
			long messagedate = Long.parseLong(date);
			long diffTime = (dateNow - messagedate) / 1000;
			if (diffTime < 0) {
				diffTime = 0;
			}
			if (diffTime < 60) {
				temp = diffTime + " seg";
			} else {
				diffTime = diffTime / 60;// valor de minutos
				if (diffTime < 60) {
					temp = diffTime + " min";
				} else {
					diffTime = diffTime / 60;// valor de horas
					if (diffTime < 6) {
						temp = diffTime + " hr";
					} else {
						date = new Date(messagedate).toString();
						temp = date;
						if (temp.contains(".")) {
							List<String> tempArray = LogicManager.splitText(temp, '.');
							temp = tempArray.get(0);
						} else if (temp.contains(",")) {
							List<String> tempArray = LogicManager.splitText(temp, ',');
							temp = tempArray.get(0);
						} else {
							List<String> tempArray = LogicManager.splitText(temp, ' ');
							temp = tempArray.get(1) + " " + tempArray.get(2);
						}
					}
				}
			}
		} catch (Exception e) {
			try {
				temp = date;
				if (temp.contains(".")) {
					List<String> tempArray = LogicManager.splitText(temp, '.');
					temp = tempArray.get(0);
				} else if (temp.contains(",")) {
					List<String> tempArray = LogicManager.splitText(temp, ',');
					temp = tempArray.get(0);
				} else {
					List<String> tempArray = LogicManager.splitText(temp, ' ');
					temp = tempArray.get(1) + " " + tempArray.get(2);
				}
			} catch (Exception ex) {
				temp = date;
			}
		}
		return temp;
	}

	/**
	 * Overwrites countComments with the current list size, so a stored count is lost.
	 */
	public int getCountComment() {
		countComments = comments.size();
		return countComments;
	}

	/**
	 * Counts the comments whose action equals the argument; countLikes is not touched.
	 */
	public int getCountLike(int action) {
		int temp = 0;
		for (Message message : comments) {
			if (message.action == action) {
				temp++;
			}
		}
		return temp;
	}

	public boolean isLike() {
		return text.equalsIgnoreCase("Me gusta");
	}

	/**
	 * Uses dateSend whenever it is non-null, even if empty, and falls back to dateRecieve only on
	 * null. A parse failure hands the chosen value to shortDate.
	 */
	public CharSequence getLongDate() {
		CharSequence temp = "";
		long messagedate;
		try {
			if (dateSend != null) {
				messagedate = Long.parseLong(dateSend);
			} else {
				messagedate = Long.parseLong(dateRecieve);
			}
			temp = new Date(messagedate).toString();
		} catch (Exception e) {
			if (dateSend != null) {
				temp = shortDate(dateSend);
			} else {
				temp = shortDate(dateRecieve);
			}
		}
		return temp;
	}
}
