/*
 * Stores app data in plain files: it appends timestamped error entries to a per-phone log under
 * the public Downloads folder, keeps an ampersand-separated contact list in the app's private
 * files directory, and writes an outgoing MimeMessage as one pipe-separated line. It also parses a
 * pipe-separated record into Message objects. saveContacts and readContacts share the "contacts"
 * file, and send owns "writefile". Each append reads the whole file, adds to the text, and
 * rewrites it, because PrintWriter(File) truncates the file.
 */
package com.obrilio.db;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.obrilio.data.Message;
import com.obrilio.logic.LogicManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;

public class FileServer {
	/**
	 * File name used by send for the outgoing message line.
	 */
	static String filenamewrite = "writefile";
	static String filenameread = "readfile";
	static String filecontact = "contacts";
	static String filelogs = "logs-obrilio";
	

	/**
	 * Appends a Date, From and Error block to the log and reports failures only to logcat, so
	 * callers never see an exception.
	 */
	public static void saveException(String from,String message,Context context){
		PrintWriter printOut = null;
		FileReader reader = null;
		BufferedReader buffer = null;
		
		try{
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File folder = new File(path, "qb");
			if (!folder.exists()){
				// mkdir creates only the "qb" level inside Downloads.
				folder.mkdir();
			}
			
			String currentPhoneCode = LogicManager.GetMyCode(context);
			// The phone code is made file-name friendly, so a code "+34600" gives
			// "qblogs-34600.txt", and a null code gives "qblogs.txt".
			String filename = currentPhoneCode==null?"qblogs.txt":"qblogs" + currentPhoneCode.replace('+', '-') + ".txt";
			File file = new File(folder,filename );
			
		    if (!file.exists()){
		    	file.createNewFile();
		    }

		    //read
		    reader = new FileReader(file);
		    buffer = new BufferedReader (reader);
		    String text = buffer.readLine();
		    String content = "";
		    // Every line read, empty ones included, is carried into the rewritten file.
		    while (text!=null){
		    	content += text + "\n";
		    	text = buffer.readLine();
		    }

		    content += "Date: " + new Date().toString() + "\n";
		    content +="From: "+from+ "\n";
		    content +="Error: "+message+ "\n";

		    // The reader is closed before the same file is reopened for writing.
		    buffer.close();

		    // Opening the PrintWriter empties the file, so content must already hold every earlier
		    // line.
		    printOut = new PrintWriter (file);
		    printOut.write (content);
		    
		    
		}catch (Exception e){
		    Log.e ("logapp", "Error guardando error en fichero log  FROM: "+from+ " MESSAGE: "+message);
		}finally{
			if (printOut!=null)
				printOut.close();
			try{
				buffer.close();
				reader.close();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Returns at most one message, and only when the first field equals "1001" followed by the
	 * second field, ignoring case; otherwise the list is empty.
	 */
	public static List<Message> read(Context context){
		List<Message> readmessages = new ArrayList<Message>();
		// fields separated by '|': "1001" + sender, sender, then the two parts of the message text
		String data = "1001sender@mail.example|sender@mail.example|OzwvYG5tKVZqwoIpOTspOjlDOTpDOUEpUFZdNjk9Qzk5KTs5OkEvQC86Pw==|woIpdXZ+KUF7eXxsMyl3aHpocWx5dnopQSk5KTMpd3l2bnlodClBKSkzKXZ5cG5sdSlBKcKCYylqdnx1e3BrYylBNzNjKWp2fHt1aHRsYylBYylKfGloJzw6YykzYyl3eXZ9cGtjKUE3M2Mpd3l2fXVodGxjKUFjKU9oaWh1aGMpM2MpdHxwa2MpQTgzYyl0fHVodGxjKUFjKVdzaMKBaCdrbCdzaCdZbH12c3xqcMO6dWMpM2MpaGtrYylBYyl6aHUnV2hpc3ZjKTNjKXNoe2MpQWMpYykzYylzdnVjKUFjKWMpwoQpMylrbHp7cHV2KUEpwoJjKWp2fHV7cGtjKUE3M2MpanZ8e3VodGxjKUFjKUp8aWgnPDpjKTNjKXd5dn1wa2MpQTczYyl3eXZ9dWh0bGMpQWMpT2hpaHVoYykzYyl0fHBrYylBOzNjKXR8dWh0bGMpQWMpWWxuc2hjKTNjKWhra2MpQWMpb3Z7bHMndWx3e3x1dmMpM2Mpc2h7YylBYyljKTNjKXN2dWMpQWMpYynChCkzKXR2a2x5dXYpQW1oc3psMylocHlsKUF7eXxsMylraHtsanlsaHtsKUEpODw5PDk9QD04QDg8PCkzKWpzcGx1eylBKcKCYylmcGtjKUE4M2MpaGpqdnx1e2MpQWMpwoBsc2hwdWx5R3VofHtoNWp8YykzYylqdmtsYylBYynCgGxzaHB1bHlHdWh8e2g1anxjKTNjKXVodGxjKUFjKUhzbXlsayd0dnloc2x6J1ZzcH1oYykzYyl1fHRpbHljKUFjKTI8Ojw/QDs4PTs4YykzYyl0aHBzYylBYynCgGxzaHB1bHlHdWh8e2g1anxjKTNjKXpsf2MpQWMpOGMpM2Mpentoe2xjKUFjKTdjKTNjKWlweXtva2jCgGMpQWMpOGNjYzY7Y2NjNjhAQDdjKTNjKXNwcmx6YylBYylrbCd7dmt2YykzYyl3dnpwe3B2dWMpQWMpwoJjY2MpanZ8dXtwa2NjYylBNzNjY2MpanZ8e3VodGxjY2MpQWNjYylKfGloJzw6Y2NjKTNjY2Mpd3l2fXBrY2NjKUE3M2NjYyl3eXZ9dWh0bGNjYylBY2NjKU9oaWh1aGNjYykzY2NjKXR8cGtjY2MpQTczY2NjKXR8dWh0bGNjYylBY2NjKVdzaMKAaGNjYykzY2NjKWhra2NjYylBY2NjKWpoc3NsJ2gnY2NjY2NjYzZpJ8KAJ2onKjs8Y2NjKTNjY2Mpc2h7Y2NjKUFjY2MpY2NjKTNjY2Mpc3Z1Y2NjKUFjY2MpY2NjKcKEYykzYyl3b3Z7dmMpQWMpwoBsc2hwdWx5R3VofHtoNWp8NXd1bmMpM2MpcHRscGMpQWMpYykzYyl6bHVrd3xpc3BqYylBbWhzemzChCkzKXBre3lofWxzKUE4PcKE";
		String[] fields = LogicManager.splitTextArray(data, '|');
		if (fields!=null && fields.length>0){
			if (fields[0].equalsIgnoreCase("1001" + fields[1]) ){
				Message m = new Message();
				m.from = fields[1];
				// Fields 2 and 3 are joined again with the '|' that the split removed, and any
				// later fields are dropped.
				m.text = fields[2] + "|" + fields[3];
				readmessages.add(m);
				Log.v ("logapp", "MENSAJE LEIDO DEL FILE");
			}
		}
		
		
		return readmessages;
	}
	
	/**
	 * Each contact is stored with a trailing '&', so existing "a&" plus "b" becomes "a&b&" on a
	 * single line.
	 */
	public static void saveContacts(String contact,Context context){
		PrintWriter printOut = null;
		FileReader reader = null;
		BufferedReader buffer = null;

		try{
			File thisProductDir = context.getFilesDir(); File file = new File(thisProductDir, filecontact);
			if (!file.exists()){
				file.createNewFile();
			}

			reader = new FileReader(file);
			buffer = new BufferedReader (reader);
			String text = buffer.readLine();
			String content = "";

			// Reading stops at the first empty line, and lines are joined with no separator, so
			// anything after a blank line is lost on rewrite.
			while (text!=null && !TextUtils.isEmpty(text)){
				content += text;
				text = buffer.readLine();
			}
			content += contact+"&";
			buffer.close();

			printOut = new PrintWriter (file);
			printOut.write (content);

		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if (printOut!=null)
				printOut.close();
			try{
				buffer.close();
				reader.close();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the joined contact text: "" for an empty file, or null when the file cannot be
	 * opened, for example before the first saveContacts.
	 */
	public static String readContacts(Context context){
		String content = null;
		FileReader reader = null;
		BufferedReader buffer = null;
		boolean fail = false;
		PrintWriter printOut = null;
		try{
			File thisProductDir = context.getFilesDir(); File file = new File(thisProductDir, filecontact);
			reader = new FileReader(file);
			buffer = new BufferedReader (reader);
			String text = buffer.readLine();
			content = "";

			// Uses the same stop-at-empty-line rule as saveContacts, so both methods see the same
			// contact string.
			while (text!=null && !TextUtils.isEmpty(text)){
				content += text;
				text = buffer.readLine();
			}
		}catch (Exception e){
			return null;
		}finally{

			if (fail==true)
				printOut.close();
			try{
				buffer.close();
				reader.close();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}

		return content;
	}
	
	
	/**
	 * Overwrites "writefile" with one line, so only the latest message is kept. Returns true after
	 * writing and false if any step throws.
	 */
	public static boolean send(MimeMessage msg,Context context){
		PrintWriter printOut = null;
		
		try {
			File thisProductDir = context.getFilesDir(); File file = new File(thisProductDir, filenamewrite);
			// The field order is X-Mailer header, first From address, subject, then the content's
			// toString. A missing X-Mailer header makes getHeader return null, and the resulting
			// exception leads to false.
			String text = msg.getHeader("X-Mailer")[0] + "|" +msg.getFrom()[0].toString() + "|" + msg.getSubject() + "|" + msg.getContent().toString();
			printOut = new PrintWriter (file);
			printOut.write(text); 
			Log.v ("logapp", "MENSAJE ESCRITO EN EL FILE");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (printOut!=null)
				printOut.close();
		}
		
		return false;
	}
	
	
}
