/*
 * Converts strings to reversible encoded text and back, for passwords, message subjects and
 * bodies, and activation records. Two schemes are used: a per-character shift by a key number
 * followed by Base64, and AES/ECB/PKCS5 with a key built from a fixed string plus that number,
 * then Base64-encoded. Each encode and decode pair must use the same number: 7 for passwords, 9
 * for subjects, 11 for active days and 8 for active dates.
 */
package com.obrilio.logic;

import android.text.TextUtils;

import com.amazonaws.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Encrypted {
	public static String getPasswordEncryt(String text) {
		return myEncryt(text,7);
	}
	public static String getPasswordDecryt(String text) {
		return myDecryt(text,7);
	}
	public static String getTextSubjectEncrypted(String text){
		return myEncrytAES(text,9);
	}
	public static String getTextBodyEncrypted(String text,int key){return myEncrytAES(text,key);}
	public static String getTextSubjectDecrypt(String text){
		return myDecrytAES(text,9);
	}
	
	/**
	 * The key bytes are a fixed prefix plus the decimal digits of mykey; AES accepts only 16, 24
	 * or 32 bytes, so a key number with a different digit count can make init throw
	 * InvalidKeyException.
	 */
	private static SecretKey generateKey(int mykey) {
		String password = "KEY_PLACEHOLDER"+mykey;
		return new SecretKeySpec(password.getBytes(), "AES");
	}
		
	/**
	 * Each caught failure ends in the IllegalStateException below. As a size example, 5 UTF-8
	 * bytes pad to one 16-byte block, which Base64 turns into 24 characters.
	 */
	private static String myEncrytAES(String text,int mykey)
	{
		try 

		{
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, generateKey(mykey));
		byte[] encodedBytes = c.doFinal(text.getBytes("UTF-8"));
		String mytext = Base64.encodeAsString(encodedBytes);
		return mytext;
		}
		catch(InvalidKeyException ex)
		{
			ex.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		throw new IllegalStateException("AES encryption failed");
	}
	
	/**
	 * Char arithmetic wraps modulo 65536. With key 7, "ab" becomes "hi" and then "aGk=". Empty
	 * text or key 0 comes back unchanged.
	 */
	private static String myEncryt(String text,int mykey){
		if (!TextUtils.isEmpty(text) && mykey != 0) {
			char[] ch = new char[text.length()];
			for (int i = 0; i < text.length(); i++) {
				char t = text.charAt(i);
				t += mykey;
				ch[i] = t;
			}
			text = String.valueOf(ch);
			byte[] data = Base64.encode(text.getBytes());
			try {
				text = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return text;
	}
	
	private static String myDecryt(String text,int mykey){
		if (!TextUtils.isEmpty(text) && mykey != 0) {
			try {
				text = new String(Base64.decode(text), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			char[] ch = new char[text.length()];
			for (int i = 0; i < text.length(); i++) {
				char t = text.charAt(i);
				t -= mykey;
				ch[i] = t;
			}
			text = String.valueOf(ch);
		}
	return text;
	}
	
	
	/**
	 * On any caught failure the input is returned as given instead of throwing.
	 */
	private static String myDecrytAES(String text,int mykey){
		try{
			
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, generateKey(mykey));
		
		byte decodedValue[]	 = Base64.decode(text.getBytes("UTF-8"));
		byte[] decodedBytes = c.doFinal(decodedValue);	
		return new String(decodedBytes);	
		}catch(InvalidKeyException ex){
			ex.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		return text;
	}


	public static String getTextBodyDecrypt(String text,int key) {
		return myDecrytAES(text,key);
	}
		
	
	/**
	 * Key 11 matches getEncrytActiveTime, whose plain text is count|date, so element 0 is the day
	 * count.
	 */
	public static String getActiveDaysDecryt(String actualdays){
		String actives = myDecryt(actualdays,11);
		String[] items = LogicManager.splitTextArray(actives, '|');
		return items[0];
	}
	/**
	 * Key 8 matches getEncrytActiveDate, whose plain text is now|date, so element 1 is the date
	 * the caller passed in.
	 */
	public static String getActiveDateDecryt(String actualdate){
		String actives = myDecryt(actualdate,8);
		String[] items = LogicManager.splitTextArray(actives, '|');
		return items[1];
	}
	public static String getEncrytActiveDate(String date){
		date = new Date().toString() + "|"+date;
		return myEncryt(date, 8);
	}
	/**
	 * For countday 30 the plain text is "30|" plus the current Date.toString(), and that whole
	 * string is shifted by 11.
	 */
	public static String getEncrytActiveTime(int countday){
		String days = String.valueOf(countday)+ "|"+new Date().toString();
		return myEncryt(days, 11);
	}
}
