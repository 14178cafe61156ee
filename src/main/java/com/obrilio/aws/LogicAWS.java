package com.obrilio.aws;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClient;
import com.obrilio.data.AdsDO;
import com.obrilio.data.ClientCodesDO;
import com.obrilio.data.Contact;
import com.obrilio.data.ContactsDO;
import com.obrilio.data.ContactsOffDO;
import com.obrilio.data.Message;
import com.obrilio.data.MessagesDO;
import com.obrilio.data.Position;
import com.obrilio.data.Taxi;
import com.obrilio.data.TaxiDO;
import com.obrilio.data.TravelDO;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.Encrypted;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;
import com.obrilio.logic.MailSender;
import com.obrilio.net.R;
import com.obrilio.net.RechargeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.FileCopyUtils;

public class LogicAWS {

	/**
	 * Shared service clients, built on first use by the getters below. They stay null until the
	 * matching getter has run once, so other code should obtain them through the getters rather
	 * than read these fields directly.
	 */
	public static AmazonDynamoDBClient clientdb;
	public static AmazonS3Client clients3;
	public static AmazonSimpleEmailServiceClient clientses;

	/**
	 * Returns the shared DynamoDB client, building it on the first call. Later calls return the
	 * same instance whatever Context is passed, because the Context is only used while building
	 * the credentials.
	 */
	public static AmazonDynamoDB getClientDB(Context context) {
		if (clientdb == null) {
			buildClientDB(context);
		}
		return clientdb;
	}

	/**
	 * Returns the shared S3 client, building it on the first call; every upload, download,
	 * existence check and delete in this class goes through it.
	 */
	public static AmazonS3Client getClientS3(Context context) {
		if (clients3 == null) {
			buildClientS3(context);
		}
		return clients3;
	}

	/**
	 * Returns the shared SES client, building it on the first call. SendMessageByMail calls this
	 * before handing the mail to MailSender.
	 */
	public static AmazonSimpleEmailServiceClient getClientSES(Context context) {
		if (clientses == null) {
			buildClientSES(context);
		}
		return clientses;
	}

	/**
	 * Creates a new Cognito caching credentials provider for the identity pool in the US_EAST_1
	 * region. Each client builder calls this, so each of the three clients holds its own provider
	 * instance.
	 */
	private static CognitoCachingCredentialsProvider getCredentials(Context context) {
		CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
				context,
				"us-east-1:COGNITO_IDENTITY_POOL_ID",
				Regions.US_EAST_1 );
		return credentialsProvider;
	}

	private static void buildPinPoint(Context context){
	}

	private static void buildClientDB(Context context) {
		// 250 * 1000 gives 250000 ms, that is 250 seconds, for both the connection and the socket
		// timeout. Failed requests are retried up to 5 times over HTTPS; the S3 and SES builders
		// use the same values.
		ClientConfiguration cc = new ClientConfiguration();
		cc.setConnectionTimeout(250 * 1000);
		cc.setSocketTimeout(250 * 1000);
		cc.setMaxErrorRetry(5);
		cc.setProtocol(Protocol.HTTPS);
		clientdb = new AmazonDynamoDBClient(getCredentials(context), cc);
		// When the matching system property is set, the client is pointed at that endpoint instead
		// of the SDK default. When it is absent, the default endpoint for the credentials' setup
		// is kept.
		if (System.getProperty("obrilio.aws.dynamodb") != null)
			clientdb.setEndpoint(System.getProperty("obrilio.aws.dynamodb"));
	}

	private static void buildClientS3(Context context) {
		ClientConfiguration cc = new ClientConfiguration();
		cc.setConnectionTimeout(250 * 1000);
		cc.setSocketTimeout(250 * 1000);
		cc.setProtocol(Protocol.HTTPS);
		cc.setMaxErrorRetry(5);
		// Same configuration as the DynamoDB client; the endpoint can likewise be overridden by a
		// system property.
		clients3 = new AmazonS3Client(getCredentials(context), cc);
		if (System.getProperty("obrilio.aws.s3") != null)
			clients3.setEndpoint(System.getProperty("obrilio.aws.s3"));
	}

	private static void buildClientSES(Context context) {
		ClientConfiguration cc = new ClientConfiguration();
		cc.setConnectionTimeout(250 * 1000);
		cc.setProtocol(Protocol.HTTPS);
		cc.setSocketTimeout(250 * 1000);
		cc.setMaxErrorRetry(5);
		// Same configuration again for SES, with its own endpoint override property.
		clientses = new AmazonSimpleEmailServiceClient(getCredentials(context), cc);
		if (System.getProperty("obrilio.aws.ses") != null)
			clientses.setEndpoint(System.getProperty("obrilio.aws.ses"));

	}

	/**
	 * Creates, or overwrites, the ContactsDO row keyed by code with the given identity fields. The
	 * mail attribute is derived from the phone number plus a fixed domain, so number 555 yields
	 * 555 at that domain. Returns true only if the save returned without an exception; failures
	 * are logged and give false.
	 */
	public static boolean Register(Context context, String code, String imei, String name, String number, String password) {
		boolean result = false;
		try {
			ContactsDO contact = new ContactsDO();
			contact.setCode(code);
			contact.setImei(imei);
			contact.setName(name);
			contact.setNumber(number);
			contact.setMail(number+"@mailer.example");
			contact.setUserPwd(password);
			DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
			mapper.save(contact);
			result = true;
		} catch (Exception ex) {
			FileServer.saveException("LogicAWS-Register",
					ex.toString(), context);
		}
		return result;
	}

	/**
	 * Announces the given contact to every code in its ContactsOffDO friends list, encrypting a
	 * fresh subject and body per friend. Friend entries containing '@' are mailed, and the rest
	 * are queued as MessagesDO rows for that friend.
	 */
	private static void sendToMyFriends(ContactsDO contact, DynamoDBMapper mapper, Context context) {
		JSONArray json;
		try {
			// ContactsOffDO is keyed by the contact's code. When no row exists, or it has no
			// friends string, nothing is sent.
			ContactsOffDO contactoff = mapper.load(
					ContactsOffDO.class, contact.getCode());
			if(contactoff != null && contactoff.getFriends() != null){
				// The friends string is codes joined by '&', as written by SendContactToDynamo and
				// findContactsFromDynamo, for example a&b& gives a and b. Empty pieces are skipped
				// by the isEmpty check below.
				List<String> friends = LogicManager.splitText(contactoff.getFriends(), '&');
				if(friends != null && friends.size() > 0){
					json = new JSONArray();
					// The array holds a single element: the contact's JSON as a string, not as a
					// nested object. The receiver therefore gets a JSON array containing one
					// string.
					json.put(contact.toJSON().toString());
					for (String f : friends) {
						try {
							if(!f.isEmpty()){
								// Subject layout is action 29, '&', the current date text, then
								// '&' and the pass before encryption.
								String subject = "29"
										+ "&" + new Date().toString();
								// nextInt(9) returns 0 to 8 and 0 is replaced by 7, so pass is
								// always 1 to 8, with 7 coming up 2 times in 9. The same value is
								// appended to the plain subject and used to encrypt the body.
								int pass = new Random().nextInt(9);
								if (pass == 0) {
									pass = 7;
								}
								subject += "&" + pass;
								subject = Encrypted.getTextSubjectEncrypted(subject);
								String body = json.toString();
								body = Encrypted
										.getTextBodyEncrypted(body, pass);
								// Mail recipients go through SES from the no-reply sender.
								// Everything else becomes a queued row with from set to the
								// friend's code and to set to the no-reply address plus '-' and
								// the current millis. That is the shape DownloadMessageFromServer
								// queries by from and splits on '-'.
								if(f.contains("@")){
									Message m = new Message();
									m.from ="noreply@mailer.example";
									m.to = f;
									SendMessageByMail(context, subject, body, m);
								}else{
									// send to cue
									MessagesDO m = new MessagesDO();
									m.setFrom(f);
									m.setTo("noreply@mailer.example"+"-"+new Date().getTime());
									m.setSubject(subject);
									m.setBody(body);
									mapper.save(m);
								}
							}
						} catch (Exception e) {
							// A failure for one friend is printed and the loop moves on to the
							// next friend.
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void uploadAnalitycs(Context context){
	}

	/**
	 * Queues one MessagesDO row in DynamoDB, uploading its attachment to S3 first when it has one.
	 * The row is saved only when there is no attachment or the upload succeeded. Returns false on
	 * any exception.
	 */
	private static boolean SendMessage(MessagesDO message, Context context) {
		boolean result = false;
		try {
			DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
			String path = message.getAttachs();
			// If attachs is the path of an existing local file, it is replaced by the bare file
			// name. That name is the same key UploadFileToS3 derives, while path keeps the full
			// path for the upload itself.
			if(path != null){
				File f = new File(path);
				if(f.exists()){
					String key = f.getName().trim();
					message.setAttachs(key);
				}
			}
			result = true;
			// A path to a missing file keeps the full path in attachs. UploadFileToS3 then returns
			// false for that missing file and the row is not saved.
			if(message.getAttachs() != null && !TextUtils.isEmpty(message.getAttachs())){
				result = UploadFileToS3(context, path, "obrilio-deployments-mobilehub-1672780627");
			}
			if(result){
				mapper.save(message);
				SendNotification(context, message.getTo());
			}
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-SendMessage",
					e.toString(), context);
			result = false;
		}
		return result;
	}

	private static void SendNotification(Context context, String to) {
	}

	/**
	 * Uploads a local file to the given bucket under its trimmed file name, so /dir/photo.jpg gets
	 * the key photo.jpg. Progress notification 10004 is cancelled after success and after an
	 * exception. A missing file returns false without touching the notification.
	 */
	public static boolean UploadFileToS3(Context context, String photo, String bucketname) {
		boolean result = false;
		try {
			File f = new File(photo);
			if(f.exists()){
				String key = f.getName().trim();
				getClientS3(context).putObject(bucketname, key, f);
				LogicSyncronizer.cancelShowProgress(context, 10004);
				result = true;
			}
		} catch (Exception e) {
			FileServer.saveException("LogiwAWS-UploadFileToS3",
					e.toString(), context);
			LogicSyncronizer.cancelShowProgress(context, 10004);
		}
		return result;
	}

	/**
	 * Central dispatcher for outgoing actions, chosen by message.action. Subject and body are
	 * encrypted with the same pass before the switch whenever the flags ask for it, even for
	 * actions that never send them. Actions not listed, and unknown delete types under action 32,
	 * end at the final return with false. Any exception is logged and also gives false.
	 */
	public static boolean SendMessageByInternet(Message message, String text,
			String subject, Context context, boolean subjectencryt,
			boolean bodyencryt) {
		boolean result = false;
		try {
			String car = "&";
			Random random = new Random();
			// Same pass rule as elsewhere: a value from 1 to 8, with 0 turned into 7.
			int pass = random.nextInt(9);
			if (pass == 0) {
				pass = 7;
			}
			if (subjectencryt) {
				// The pass is appended as '&' and the digit before the subject is encrypted, for
				// example 4&x with pass 3 encrypts 4&x&3.
				subject = Encrypted.getTextSubjectEncrypted(subject + car + pass);
			}
			if (bodyencryt) {
				text = Encrypted.getTextBodyEncrypted(text, pass);
			}
			switch (message.action) {
			case 4:
				// Action 4 mails only recipients that validate as addresses and are not the
				// no-reply address. The no-reply address and plain codes are queued through
				// SendMessage instead.
				if(!message.to.equalsIgnoreCase("noreply@mailer.example") && LogicManager.isValidMail(message.to)){
					// send ot mail
					return SendMessageByMail(context, subject, text, message);
				}else{
					MessagesDO messagedo = new MessagesDO(message);
					messagedo.setSubject(subject);
					messagedo.setBody(text);
					return SendMessage(messagedo, context);
				}
				case 5:
				{
					// Action 5 fans one message out as a separate queued row for each recipient
					// returned by LogicManager.getToPublicMessage. An empty or null recipient list
					// returns false.
					List<String> tomessage = LogicManager.getToPublicMessage(context);
					if(tomessage != null && tomessage.size() > 0){
						List<MessagesDO> wallmessage = new ArrayList<MessagesDO>();
						boolean s3 = true;
						// The attachment is uploaded once, before any row is built. A failed
						// upload aborts the whole fan-out.
						if(!TextUtils.isEmpty(message.attachs)){
							s3 = UploadFileToS3(context, message.attachs, "obrilio-deployments-mobilehub-1672780627");
						}
						if(!s3)return false;
						String att = "";
						// att stays empty unless the attachment path names an existing file; only
						// then do the rows carry its file name.
						if(!TextUtils.isEmpty(message.attachs)) {
							File f = new File(message.attachs);
							if (f.exists()) {
								att = f.getName();
							}
						}
						String tolist = "";
						// A recipient is skipped when its code already occurs anywhere in the
						// comma-joined tolist text. For example, after a,b, a second a is skipped.
						for(String to:tomessage){
							if(!tolist.contains(to)){
								// The shared Message's to field is overwritten each time, so each
								// MessagesDO copies a different recipient. After the loop it holds
								// the last recipient.
								message.to = to;
								MessagesDO messagewall = new MessagesDO(message);
								messagewall.setSubject(subject);
								messagewall.setBody(text);
								if(!att.isEmpty()){
									messagewall.setAttachs(att);
								}
								wallmessage.add(messagewall);
								tolist += to +",";
							}
						}
						if(wallmessage.size() > 0){
							try {
								DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
								// batchSave reports failed batches rather than throwing for them.
								// Each failure is logged and the action returns false, even if
								// other batches were written.
								List<DynamoDBMapper.FailedBatch> re = mapper.batchSave(wallmessage);
								if(re != null && re.size() > 0){
									for(DynamoDBMapper.FailedBatch batch:re){
										FileServer.saveException("wall failed exception", batch.getException().toString(), context);
									}
									return false;
								}
								return true;
							} catch (Exception e) {
								FileServer.saveException("LogicAWS-SaveSendPublicToAmazon",
										e.toString(), context);
								return false;
							}
						}else{
							return false;
						}

					}else{
						return false;
					}
				}
				// Action 6 uses the same routing as action 4 but without the no-reply exclusion:
				// valid mail addresses go to SES, anything else is queued.
				case 6:
				{
					if(LogicManager.isValidMail(message.to)){
						// send ot mail
						return SendMessageByMail(context, subject, text, message);
					}else{
						MessagesDO messagedo = new MessagesDO(message);
						messagedo.setSubject(subject);
						messagedo.setBody(text);
						return SendMessage(messagedo, context);
					}
				}
			// Actions 9 and 14 share one branch with the same mail-or-queue routing.
			case 9:
			case 14:{
						if(LogicManager.isValidMail(message.to)){
							// send ot mail
							return SendMessageByMail(context, subject, text, message);
						}else{
							MessagesDO messagedo = new MessagesDO(message);
							messagedo.setSubject(subject);
							messagedo.setBody(text);
							return SendMessage(messagedo, context);
						}
			}
			// Action 17 is handed to DynamoContactManager, and its result is returned unchanged.
			case 17:
			{
				DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
				return  DynamoContactManager.getSuggestContacts(mapper, message, context);
			}
			// Action 18 saves an ad whose sendto is the sender. The attachment upload result is
			// ignored, so the action returns true once the save succeeds.
			case 18:{
					AdsDO adsdo = new AdsDO(message);
					adsdo.setSendto(message.from);
					DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
					mapper.save(adsdo);
					if(!TextUtils.isEmpty(message.attachs)){
						UploadFileToS3(context, message.attachs, "obrilio-deployments-mobilehub-1672780627");
					}
					return true;
			}
			case 19:
			{
				// Action 19 is handed to DynamoAdsManager.searchAds, and its result is returned.
				DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
				return  DynamoAdsManager.searchAds(mapper, message, context);
			}
			// Action 21 uses the same mail-or-queue routing.
			case 21:
			{
				if(LogicManager.isValidMail(message.to)){
					// send ot mail
					return SendMessageByMail(context, subject, text, message);
				}else{
					MessagesDO messagedo = new MessagesDO(message);
					messagedo.setSubject(subject);
					messagedo.setBody(text);
					return SendMessage(messagedo, context);
				}
			}
				// Action 22 saves the taxi record; as with ads, the photo upload result does not
				// affect the returned true.
				case 22:{
					TaxiDO taxido = new TaxiDO(message);
					DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
					mapper.save(taxido);
					if(!TextUtils.isEmpty(message.attachs)){
						UploadFileToS3(context, message.attachs, "obrilio-deployments-mobilehub-1672780627");
					}
					return true;
				}
				// Action 23 saves a new travel request and then mails it to matching free taxis
				// through SendTravelToDriver.
				case 23:{
					TravelDO traveldo = new TravelDO(message);
					DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
					mapper.save(traveldo);
					SendTravelToDriver(traveldo, mapper, context);
					return true;
				}
				// Action 24 saves the taxi and then looks for open travel requests it can serve,
				// notifying this device locally.
				case 24:{
					TaxiDO taxido = new TaxiDO(message);
					DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
					mapper.save(taxido);
					GetTravelToMyTaxi(taxido, mapper, context);
					return true;
				}
				// Action 25 only stores the taxi record.
				case 25:{
					TaxiDO taxido = new TaxiDO(message);
					DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
					mapper.save(taxido);
					return true;
				}
				// Action 26 uses the same mail-or-queue routing.
				case 26:
					if(LogicManager.isValidMail(message.to)){
						// send ot mail
						return SendMessageByMail(context, subject, text, message);
					}else{
						MessagesDO messagedo = new MessagesDO(message);
						messagedo.setSubject(subject);
						messagedo.setBody(text);
						return SendMessage(messagedo, context);
					}
				// Action 27 accepts a driver's offer for a travel. It marks the travel accepted
				// with price and driver, bumps the offering taxi's trip counter, then forwards the
				// message by mail or queue.
				case 27:{
					// message.text must be JSON with idtravel as a number and price as a string
					// that parses as a double. A missing key or bad value throws and the action
					// ends as false.
					JSONObject json = new JSONObject(message.text);
					long parent = json.getLong("idtravel");
					String price = json.getString("price");
					DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
					// The travel key is the client code plus '-' plus idtravel, so from c1 and
					// idtravel 12 give c1-12. If no travel exists, nothing is changed and the
					// action returns false.
					TravelDO travelaccept = GetTravelByCode(context, message.from+"-"+parent);
					if(travelaccept != null){
						travelaccept.setAccept(true);
						travelaccept.setPrice(Double.parseDouble(price));
						travelaccept.setDriver(message.to);
						mapper.save(travelaccept);
						long idtaxi = 0;
						String taxista = "";
						// tx is optional and holds the offering taxi as JSON. Its driver's code
						// and the taxi id form the TaxiDO key, for example d1 and 3 give d1-3.
						if(json.has("tx")){
							try {
								String taxioffer = json.getString("tx");
								Taxi taxiof = new Taxi(taxioffer);
								idtaxi = taxiof.id;
								JSONObject chofer = new JSONObject(taxiof.chofer);
								Contact ch = new Contact(chofer);
								taxista = ch.code;
							} catch (Exception e) {
								e.printStackTrace();
							}

							// idtaxi stays 0 when tx could not be parsed, and then the counter
							// update is skipped.
							if (idtaxi != 0) {
								TaxiDO taxidotmp = mapper
										.load(TaxiDO.class,
												taxista + "-" + idtaxi);
								if (taxidotmp != null) {
									int ct = 0;
									try {
										// The counter is stored as a string; null counts as 0, so
										// 4 becomes 5 and a missing value becomes 1. A parse or
										// save failure is logged and the forward still happens.
										if (taxidotmp.getCounttravel() != null) {
											ct = Integer.parseInt(taxidotmp.getCounttravel());
										}
										ct++;
										taxidotmp.setCounttravel(String.valueOf(ct));
										mapper.save(taxidotmp);
									} catch (Exception e) {
										FileServer.saveException("LogicAWS-UpdateTaxiCountTravel", e.toString(), context);
									}
								}
							}
						}
						if(LogicManager.isValidMail(message.to)){
							// send ot mail
							return SendMessageByMail(context, subject, text, message);
						}else{
							MessagesDO messagedo = new MessagesDO(message);
							messagedo.setSubject(subject);
							messagedo.setBody(text);
							return SendMessage(messagedo, context);
						}
					}
					return false;
				}
				case 30:
					if(LogicManager.isValidMail(message.to)){
						// send ot mail
						return SendMessageByMail(context, subject, text, message);
					}else{
						MessagesDO messagedo = new MessagesDO(message);
						messagedo.setSubject(subject);
						messagedo.setBody(text);
						return SendMessage(messagedo, context);
					}
				case 31:{
					if(LogicManager.isValidMail(message.to)){
						// send ot mail
						return SendMessageByMail(context, subject, text, message);
					}else{
						MessagesDO messagedo = new MessagesDO(message);
						messagedo.setSubject(subject);
						messagedo.setBody(text);
						return SendMessage(messagedo, context);
					}
				}
				// Action 32 deletes a published item. message.text is id&type&att, with a fourth
				// part codead for ads. For example 12&7&car.jpg deletes the taxi sender-12 and its
				// photo car.jpg. Fewer parts throw and end as false.
				case 32:
				{
					DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
					List<String> valuesdelete = LogicManager.splitText(message.text, '&');
					String id = valuesdelete.get(0);
					int typ = Integer.parseInt(valuesdelete.get(1));
					String att = valuesdelete.get(2);
					switch (typ) {
						// Type 5 deletes the ad by advertiser key sender-id and ad code. The S3
						// object named att is removed only when message.attachs is non-empty.
						case 5:{
							try {
								AdsDO adsdo = new AdsDO();
								adsdo.setAnunciante(message.from+"-"+ id);
								adsdo.setCodead(valuesdelete.get(3));
								mapper.delete(adsdo);
								if(!TextUtils.isEmpty(message.attachs)){
									getClientS3(context).deleteObject("obrilio-deployments-mobilehub-1672780627", att);
								}
							} catch (Exception e) {
								FileServer.saveException("LogicAWS-DeleteAds",
										e.toString(), context);
							}
						}
						return true;
					// Type 7 deletes the taxi row and then its photo. Each step has its own catch,
					// so the photo is still deleted when the row delete fails.
					case 7:{
						TaxiDO taxido = new TaxiDO();
						taxido.setCodetaxi(message.from+"-"+ id);
						try {
							mapper.delete(taxido);
						} catch (Exception e) {
							FileServer.saveException("LogicAWS-DeleteTaxi",
									e.toString(), context);
						}
						if(!TextUtils.isEmpty(att)){
							try {
								getClientS3(context).deleteObject("obrilio-deployments-mobilehub-1672780627", att);
							} catch (Exception e) {
								FileServer.saveException("LogicAWS-DeleteTaxiPhotoTaxi",
										e.toString(), context);
							}

						}
					}
					return true;
						// Type 8 looks up the travel by sender-id and deletes it when found; it
						// returns true even when nothing was found or the lookup failed.
						case 8:{
							try {
								TravelDO traveldo = GetTravelByCode(context, message.from + "-" + id);
								if(traveldo != null){
									mapper.delete(traveldo);
								}
								return true;
							} catch (Exception e) {
								FileServer.saveException("LogicAWS-DeleteTravel",
										e.toString(), context);
							}
						}
						return true;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			FileServer.saveException("Logic-AWS-SendMessageByInternet",
					e.toString(), context);
		}
		return result;
	}

	/**
	 * Scans for open travel requests this taxi has not yet been offered and marks each matching
	 * one as offered to it. For those with a parent it adds the client as a local contact and
	 * records a local action-23 message with a notification. At most 11 local messages are created
	 * per call.
	 */
	public static void GetTravelToMyTaxi(TaxiDO taxi, DynamoDBMapper mapper, Context context) {
		int r = 0;
		int i = 0;
		try {
			Map<String, AttributeValue> eavads = new HashMap<String, AttributeValue>();
			// accept is compared as the number 0, and senddriver must not already contain this
			// taxi's code. withLimit(20) caps how many items each scan request reads before the
			// filter is applied.
			eavads.put(":accept", new AttributeValue().withN("0"));
			eavads.put(":senddriver", new AttributeValue().withS(taxi.getCodetaxi()));

			DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
					.withFilterExpression("accept = :accept and not (contains(senddriver, :senddriver))").withExpressionAttributeValues(eavads);
			List<TravelDO> res = mapper.scan(TravelDO.class, scanExpression.withLimit(20));
			if (res != null && res.size() > 0) {
				MessageManager mm = new MessageManager(context);
				ContactManager cm = new ContactManager(context);
				int send = 0;
				LogicSyncronizer.showProgressSync(context,
						10001, "buscando en " + res.size() + " viajes nuevos",1);
				for (TravelDO traveldo : res) {
					r++;
					// accept is checked again on the loaded item, on top of the scan filter.
					if (!traveldo.getAccept()) {
						if (isValidTaxiToTravel(taxi, traveldo, context)) {
							i++;
							try {
								// The taxi code is appended with a comma and saved before anything
								// else. isValidTaxiToTravel and later scans then treat this travel
								// as already offered to this taxi.
								if (traveldo.getSenddriver() != null) {
									traveldo.setSenddriver(traveldo.getSenddriver()+","+taxi.getCodetaxi());
								}else{
									traveldo.setSenddriver(taxi.getCodetaxi());
								}
								mapper.save(traveldo);
								// Envio la solicitud al taxista
								Message message = new Message();
								message.type = 9;
								message.action = 23;
								Contact clienttravel = new Contact(new JSONObject(traveldo.getClient()));
								message.from = clienttravel.code;
								String mycode = LogicManager.GetMyCode(context);
								message.to = mycode;
								message.text = traveldo.toJSON().toString();
								message.sync = true;
								// Only travels with a parent produce a local contact, message and
								// notification. The others are still marked as offered above.
								if(traveldo.getParent() != null){
									message.parent = Long.parseLong(traveldo.getParent());
									Contact c1 = cm.getContactbyCode(clienttravel.code);
									// An unknown client is stored as a new contact of type 3 under
									// this account, with the photo downloaded from the user-files
									// bucket. A known client is refreshed from the travel's client
									// JSON instead.
									if(c1 == null){
										// es un contacto nuevo
										clienttravel.account = mycode;
										clienttravel.sync = true;
										clienttravel.type = 3;
										if(!clienttravel.photo.isEmpty()){
											clienttravel.photo = LogicAWS.DownloadFileFromS3(clienttravel.photo, context, "obrilio-userfiles-mobilehub-1672780627", true, true);
										}
										c1 = cm.addContact(clienttravel);
									}else{
										// actualizo el contacto
										c1.update(clienttravel);
										c1.code = clienttravel.code;
										c1.account = mycode;
										c1.sync = true;
										cm.updateContact(c1);
									}
									message = mm.addMessage(message);
									message.contact = c1;
									LogicSyncronizer.setNotificacion(context, message);
									send++;
									// send is incremented after each notification and the loop
									// breaks once it exceeds 10, so 11 is the most per call.
									if(send > 10){
										break;
									}
								}
							} catch (JSONException ex) {
								FileServer
										.saveException(
												"GetTravelToMyTaxi inter TravelDO Process",
												ex.toString(), context);
							}
						}
					}
				}
			}
			// Written on every successful run, not only on errors. r counts travels examined and i
			// counts those that passed isValidTaxiToTravel.
			FileServer
					.saveException(
							"LogicAWS-getTravelToMyTaxi",
							"Count down = " + r + " Count ok =  " + i,
							context);
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-GetTravelToMyTaxi",
					e.toString(), context);
		}
	}

	/**
	 * Mails a new travel request to free taxis whose driver code is a mail address and that match
	 * it by isValidTaxiToTravel. Each mail gets its own pass, and mailing stops after 11 taxis.
	 */
	private static void SendTravelToDriver(TravelDO traveldo,
			DynamoDBMapper mapper, Context context) {
		try {
			Map<String, AttributeValue> eavads = new HashMap<String, AttributeValue>();
			// lib is compared as the number 1; as in the travel scan, each scan request reads at
			// most 20 items before filtering.
			eavads.put(":lib", new AttributeValue().withN("1"));

			DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
					.withFilterExpression("lib = :lib").withExpressionAttributeValues(eavads);
			List<TaxiDO> res = mapper.scan(TaxiDO.class, scanExpression.withLimit(20));
			if (res != null && res.size() > 0) {
				int count = 0;
				List<MessagesDO> taxismessages = new ArrayList<MessagesDO>();
				String text = traveldo.toJSON().toString();
				for (TaxiDO taxi : res) {
					if (isValidTaxiToTravel(taxi, traveldo, context)) {
						Random random = new Random();
						int pass = random.nextInt(9);
						if (pass == 0) {
							pass = 7;
						}
						// Action 23 subject: 23, '&', the date text, '&', the pass, then
						// encrypted; the body is the travel JSON encrypted with that pass.
						String subject = "23"+"&"+new Date().toString()+"&"+pass;
						subject = Encrypted.getTextSubjectEncrypted(subject);
						String body = Encrypted.getTextBodyEncrypted(text, pass);
						Contact chofer = new Contact(new JSONObject(
								taxi.getChofer()));
						// Drivers whose code has no '@' are skipped without a message. Only mailed
						// taxis increase count, and the loop stops once count passes 10.
						if (chofer.code.contains("@")) {
							Message message = new Message();
							message.to = chofer.code;
							message.from = "noreply@mailer.example";
							SendMessageByMail(context, subject, body, message);
							count++;
						}
					} else {
						// A rejected taxi is logged with the travel's code, not the taxi's.
						FileServer.saveException("Viaje no valido", traveldo.getCodetravel(), context);
					}
					if(count > 10){
						break;
					}
				}
				if (taxismessages.size() > 0) {
					mapper.batchSave(taxismessages);
				}
			}
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-SenTravelToDriver", traveldo.getCodetravel(), context);
		}
	}

	/**
	 * Decides whether a taxi may be offered a travel. The types must match, the taxi must not
	 * already be in senddriver, capacity must cover passengers, the air requirement must be met,
	 * and the taxi's position must be near the travel's origin. Any parse or JSON error is logged
	 * and gives false.
	 */
	private static boolean isValidTaxiToTravel(TaxiDO taxi, TravelDO traveldo, Context context) {
		boolean result = false;
		try {
			int taxicapacidad = 0;
			int pasajeros = 0;

			// Missing types default to "0" and are written back into both objects, so callers that
			// later save them persist the default.
			if(traveldo.getTypetaxi() == null){
				traveldo.setTypetaxi("0");
			}
			if(taxi.getType() == null){
				taxi.setType("0");
			}

			// Types are compared as strings, so "1" and "01" do not match.
			if(traveldo.getTypetaxi().compareTo(taxi.getType()) == 0){

				// This is a substring test on the comma-joined senddriver list, so a code is also
				// found inside a longer code that contains it.
				if(traveldo.getSenddriver() == null || !traveldo.getSenddriver().contains(taxi.getCodetaxi())){

					if(taxi.getCapacidad() != null){
						taxicapacidad = Integer.parseInt(taxi.getCapacidad());
					}
					if(traveldo.getPasajeros() != null){
						pasajeros = Integer.parseInt(traveldo.getPasajeros());
					}
					// Missing capacity or passenger counts are 0. So capacity 4 with 5 passengers
					// fails, and both missing passes with 0 >= 0.
					if(taxicapacidad >= pasajeros){
						// The check passes when the travel does not ask for air (null or false) or
						// when the taxi explicitly has it.
						if(traveldo.getAire() == null || !traveldo.getAire() || (taxi.getAire() != null && taxi.getAire())){
							// A destination must be present, but only the taxi position and the
							// origin are compared.
							if(taxi.getPosition() != null && traveldo.getOrigen() != null && traveldo.getDestino() != null){
								JSONObject jsontaxiposition = new JSONObject(taxi.getPosition());
								Position taxipos = new Position(jsontaxiposition);
								JSONObject jsonorigen = new JSONObject(traveldo.getOrigen());
								Position origen = new Position(jsonorigen);
								result = isValidPosition(taxipos, origen);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-isValidTaxiToTravel", e.toString(), context);
		}
		return result;
	}

	/**
	 * Positions must share country and provincia, compared with ==. In provincia 0 the taxi's
	 * municipio selects a list of accepted origin municipios; in any other provincia they must be
	 * equal.
	 */
	private static boolean isValidPosition(Position taxipos,
								Position origen) {
		boolean result = false;
		if(taxipos.country == origen.country){
			if(taxipos.provincia == origen.provincia){
				if(taxipos.provincia == 0){
					// municipios colindantes
					switch (taxipos.municipio) {

						// Example: a taxi in municipio 0 accepts origins 0, 1, 9 and 10 and
						// rejects origin 2. The list is read from the taxi's side only.
						case 0:
							if(origen.municipio == 0 || origen.municipio == 1 || origen.municipio == 10 || origen.municipio == 9){
								result = true;
							}else{
								result = false;
							}
							break;
						case 1:
							if(origen.municipio == 1 || origen.municipio == 0 || origen.municipio == 9 || origen.municipio == 2 || origen.municipio == 8){
								result =  true;
							}else{
								result = false;
							}
							break;
						case 2:
							if(origen.municipio == 2 || origen.municipio == 1 || origen.municipio == 3 || origen.municipio == 8){
								result =  true;
							}else{
								result =  false;
							}
							break;
						case 3:
							if(origen.municipio == 3 || origen.municipio == 2 || origen.municipio == 8 || origen.municipio == 4){
								result =  true;
							}else{
								result =  false;
							}
							break;
						case 4:
							if(origen.municipio == 4 || origen.municipio == 5 || origen.municipio == 6 || origen.municipio == 7 || origen.municipio == 8){
								result =  true;
							}else{
								result =  false;
							}
							break;
						case 5:
							if(origen.municipio == 5 || origen.municipio == 4 || origen.municipio == 6){
								result =  true;
							}else{
								result =  false;
							}
							break;
						case 6:
							if(origen.municipio == 6 || origen.municipio == 4 || origen.municipio == 5 || origen.municipio == 7){
								result =  true;
							}else{
								result =  false;
							}
							break;
						case 7:
							if(origen.municipio == 7 || origen.municipio == 8 || origen.municipio == 6 || origen.municipio == 13 || origen.municipio == 14){
								result =  true;
							}else{
								result = false;
							}
							break;
						case 8:
							if(origen.municipio == 8 || origen.municipio == 2 || origen.municipio == 3 || origen.municipio == 4 || origen.municipio == 9 || origen.municipio == 7 || origen.municipio == 13){
								result =  true;
							}else{
								result =  false;
							}
							break;
						case 9:
							if(origen.municipio == 9 || origen.municipio == 0 || origen.municipio == 1 || origen.municipio == 2 || origen.municipio == 8 || origen.municipio == 10 || origen.municipio == 13){
								result =  true;
							}else{
								result =  false;
							}
							break;
						case 10:
							if(origen.municipio == 10 || origen.municipio == 11 || origen.municipio == 12 || origen.municipio == 0 || origen.municipio == 9){

								result =  true;
							}else{
								result =  false;
							}
							break;
						case 11:
							if(origen.municipio == 11 || origen.municipio == 10 || origen.municipio == 12){
								result =  true;
							}else{
								result =  false;
							}
							break;
						case 12:
							if(origen.municipio == 12 || origen.municipio == 11 || origen.municipio == 10 || origen.municipio == 13){
								result =  true;
							}else{
								result =  false;
							}
							break;
						case 13:
							if(origen.municipio == 13 || origen.municipio == 9 || origen.municipio == 7 || origen.municipio == 14 || origen.municipio == 12){
								result = true;
							}else{
								result =  false;
							}
							break;
						case 14:
							if(origen.municipio == 14 || origen.municipio == 7 || origen.municipio == 13){
								result =  true;
							}else{
								result =  false;
							}
							break;
						// A taxi municipio outside 0 to 14 accepts any origin municipio within
						// provincia 0.
						default:
							result = true;
							break;
					}
				}else{
					// mismo municipio
					result = taxipos.municipio == origen.municipio;
				}
			}
		}
		return result;
	}

	/**
	 * Makes sure the SES client exists, then delegates to MailSender. Any exception is swallowed
	 * and reported as false.
	 */
	private static boolean SendMessageByMail(Context context, String subject,
			String text, Message message) {
		boolean result = false;
		try {
			getClientSES(context);
			result = MailSender.sendToAmazonSES(subject, text, message);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Pulls every queued MessagesDO row addressed to this user, turns the recognised ones into
	 * local messages with downloaded attachments, and hands them to ProcessDownloadMessages. It
	 * then deletes all pulled rows and refreshes the user's online record. Returns the number of
	 * messages handed on, or 0 after an exception.
	 */
	public static int DownloadMessageFromServer(Context context) {
		int result =0;
		try {
			DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
			String mycode = LogicManager.GetMyCode(context);
			// The hash key is from, and queued rows store the recipient's code there, so this
			// query returns every row waiting for this user.
			DynamoDBQueryExpression<MessagesDO> queryExpression = new DynamoDBQueryExpression<MessagesDO>();
			MessagesDO hashKey = new MessagesDO();
			hashKey.setFrom(mycode);
			queryExpression.setHashKeyValues(hashKey);
			List<MessagesDO> messages = mapper.query(MessagesDO.class, queryExpression);
			List<MessagesDO> received = new ArrayList<MessagesDO>();
			if (messages != null && messages.size() > 0) {
				// Broadcast state 1 marks the start of a download with content. State 2 is sent at
				// the end on both the normal and the error path.
				LogicManager.sendBroadcastUpdateSync(context,1);
				LogicSyncronizer.showProgressSync(context,
						10001, "recibiendo " + messages.size() + " mensajes",1);
				for(MessagesDO m:messages){
					received.add(m);
				}
			}
			if (received != null && received.size() > 0) {
				List<Message> readmessages = new ArrayList<Message>();
				int c = 1;
				for (MessagesDO item : received){
					LogicSyncronizer.showProgressSync(context,
							10001, "recibiendo " + c + "/"+received.size()+" mensajes",1);
					c++;
					// Rows whose subject LogicManager.isSubjectNet rejects are not converted. They
					// are still in messages and are deleted by the batchDelete below.
					if (LogicManager.isSubjectNet(item.getSubject())) {
						Message m = new Message();
						// The sender is the part of to before the first '-'. For example abc-42
						// gives abc, and a code containing '-' is cut at that point.
						List<String> fromvalues = LogicManager.splitText(item.getTo(), '-');
						m.from = fromvalues.get(0);
						// Subject and body travel together as one text separated by '|' for
						// ProcessDownloadMessages to take apart.
						m.text = item.getSubject()+"|"+item.getBody();

						try {
							if(item.getDateSend() != null){
								m.dateSend = item.getDateSend();
							}
						} catch (Exception e) {}

						if(item.getAttachs() != null && !TextUtils.isEmpty(item.getAttachs())){
							// update is true, so an existing local copy is replaced, and cache is
							// false, so a plain get is used. A failed download leaves attachs as
							// an empty string.
							m.attachs = DownloadFileFromS3(item.getAttachs(), context,
									"obrilio-deployments-mobilehub-1672780627", true, false);
						}

						readmessages.add(m);
						result++;
						if(item.getAttachs() != null && !TextUtils.isEmpty(m.attachs)){
							// Attachments of rows with type "0" are deleted from S3 only after a
							// successful local download; otherwise the object is kept.
							if("0".equals(item.getType())){
								try {
									if(getClientS3(context).doesObjectExist("obrilio-deployments-mobilehub-1672780627", item.getAttachs())){
										getClientS3(context).deleteObject("obrilio-deployments-mobilehub-1672780627", item.getAttachs());
									}
								} catch (Exception e) {
									FileServer.saveException(
											"LogicAWS-DownloadMessageFromServer-DeleteAttach",
											e.toString(), context);
								}
							}
						}
					}
				}
				if (readmessages.size() > 0) {
					LogicSyncronizer.ProcessDownloadMessages(context, readmessages);
				}
				// Deleted from the server only once they are processed, so a failure keeps them there.
				try {
					mapper.batchDelete(messages);
				} catch (Exception e) {
					FileServer.saveException(
							"LogicAWS-DownloadMessageFromServer-DeleteMessages",
							e.toString(), context);
				}
				UpdateContactOnline(context);
			}
			LogicManager.sendBroadcastUpdateSync(context,2);
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-DownloadMessageFromServer",
					e.toString(), context);
			LogicManager.sendBroadcastUpdateSync(context,2);
			result = 0;
		}
		return result;
	}

	/**
	 * Stamps the user's own ContactsDO row with the current millis as dateupdate and the app's
	 * version string in gcm. Returns the saved row, or null when the user is not registered or the
	 * call fails. updateRegisterId writes the same gcm attribute.
	 */
	public static ContactsDO UpdateContactOnline(Context context) {
		ContactsDO cdo = null;
		try {
			DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
			String mycode = LogicManager.GetMyCode(context);
			cdo = mapper.load(ContactsDO.class, mycode);
			if (cdo != null) {
				cdo.setCode(mycode);
				cdo.setDateupdate(String.valueOf(new Date().getTime()));
				cdo.setGcm(context.getString(R.string.version));
				mapper.save(cdo);
			}
		} catch (Exception ex) {
			FileServer
					.saveException("LogicAWS-UpdateContactOnline",
							ex.toString(), context);
			cdo = null;
		}
		return cdo;
	}

	/**
	 * Downloads an S3 object into a subfolder of the public Pictures directory and returns the
	 * local path. The path is "" when the key is missing or anything fails. With update false an
	 * existing local file is returned without any network call.
	 */
	public static String DownloadFileFromS3(String key, Context context, String bucketname, boolean update, boolean cache) {
		String originalkey = key.trim();
		String path = "";
		try {
			key = originalkey.trim();
            File pictureDir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "obrilio");
            // mkdir creates only the last folder level; if that fails, the later file write throws
            // and the method returns "".
            if(!pictureDir.exists()){
                pictureDir.mkdir();
            }
            File saveFile = new File(pictureDir, key);
			// Rejects keys that resolve outside the folder, such as ../x, before any file is read
			// or written.
			if (!isInsideDir(pictureDir, saveFile)) {
				throw new IOException("Invalid file key");
			}
			// With update true an existing file is downloaded again and overwritten. If the key
			// then turns out to be missing, "" is returned even though an older local copy exists.
			if (saveFile.exists()) {
				if (update) {
				} else {
					path = saveFile.getPath();
					return path;
				}
			}
			boolean isOK = getClientS3(context).doesObjectExist(bucketname, key);
			if (!isOK) {
				key = URLEncoder.encode(originalkey);
				isOK = getClientS3(context).doesObjectExist(bucketname, key);
				if (!isOK) {
					if (originalkey.contains("%40")) {
						key = originalkey.replace("%40", "@");
						isOK = getClientS3(context).doesObjectExist(bucketname,
								key);
					} else if (originalkey.contains("@")) {
						key = originalkey.replace("@", "%40");
						isOK = getClientS3(context).doesObjectExist(bucketname,
								key);
					}
				}
			}
			S3Object objectapp = null;
			if (isOK) {
				ResponseHeaderOverrides header = new ResponseHeaderOverrides().withCacheControl("No-cache");
				GetObjectRequest request = new GetObjectRequest(bucketname, key);
				// cache true adds a Cache-Control No-cache response header override to the
				// request; cache false uses the plain getObject call.
				if(cache){
					request.withResponseHeaders(header);
					objectapp = getClientS3(context).getObject(request);
				}else{
					objectapp = getClientS3(context).getObject(bucketname, key);
				}
			}else{
				FileServer.saveException("LogicAWS-DowloadFileFromS3", "La KEY NO EXISTE: "
						+ originalkey, context);
			}

			if (objectapp != null) {
				InputStream objectDataAPP = objectapp.getObjectContent();
				// The whole object is read into memory before being written. The local name always
				// comes from the trimmed original key, not from whichever variant was found.
				FileOutputStream write = new FileOutputStream(saveFile);
				write.write(FileCopyUtils.copyToByteArray(objectDataAPP));
				write.close();
				objectapp.close();
				path = saveFile.getPath();
			}
		} catch (Exception e) {
			FileServer.saveException(
					"LogicAWS-DowloadFileFromS3",
					"File Key " + originalkey
							+ " "+ e.toString(), context);
			path = "";
		}
		return path;
	}

	/**
	 * Fetches an app package from S3 unless a local copy already exists. The copy is named by the
	 * version string followed by the key, so 2.1 and app.apk give 2.1app.apk. When the object does
	 * not exist, the path of the not-yet-created file is still returned, which is why
	 * UpdateLastVersionAPP checks existence.
	 */
	public static String DownloadLastAppFromS3(String key, Context context, String bucketname, String version) {
		String path = "";
		try {
			key = key.trim();
			File pictureDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"obrilio");
			if(!pictureDir.exists()){
				pictureDir.mkdir();
			}
			File saveFile = new File(pictureDir, version+key);
			if (!isInsideDir(pictureDir, saveFile)) {
				throw new IOException("Invalid file key");
			}
			if (saveFile.exists()) {
				path = saveFile.getPath();
			}else{
				S3Object objectapp = null;
				if(getClientS3(context).doesObjectExist(bucketname, key)){
					objectapp = getClientS3(context).getObject(new GetObjectRequest(bucketname,
							key));
				}
				if (objectapp != null) {
					InputStream objectDataAPP = objectapp.getObjectContent();
					FileOutputStream write = new FileOutputStream(saveFile);
					write.write(FileCopyUtils.copyToByteArray(objectDataAPP));
					write.close();
					objectapp.close();
				}
				path = saveFile.getPath();
			}
		} catch (Exception e) {
			FileServer.saveException(
					"LogicAWS-DowloadFileFromS3",
					"File Key " + key
							+ " "+ e.toString(), context);
			path = "";
		}
		return path;
	}

	/**
	 * Compares canonical paths, which resolve .. and links, and appends a separator to the folder.
	 * A sibling folder whose name merely starts with the same text, or the folder itself,
	 * therefore does not count as inside.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Stores a new registration id in the gcm attribute of the user's ContactsDO row. Nothing
	 * happens when the row does not exist, and errors only go to the platform log.
	 */
	public static void updateRegisterId(Context context, String regiterid){
		try {
			DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
			ContactsDO mycontact = mapper.load(ContactsDO.class, LogicManager.GetMyCode(context));
			if(mycontact != null){
				mycontact.setGcm(regiterid);
				mapper.save(mycontact);
			}
		} catch (Exception e) {
			Log.v("logapp", e.getMessage());
		}
	}

	/**
	 * Copies every non-null field of the server record onto the given local contact and returns
	 * that same instance; null fields leave local values as they were. The photo key is replaced
	 * by the local path from DownloadFileFromS3, or by "" when that download fails, and
	 * updatephoto forces a fresh download.
	 */
	public static Contact FillContactProfileFrom(Contact contact, ContactsDO register, Context context, boolean updatephoto) {
		if(register.getCode() != null){
			contact.code = register.getCode();
		}
		if(register.getName() != null){
			contact.name = register.getName();
		}
		if(register.getBirthday() != null){
			contact.birthday = register.getBirthday();
		}
		if(register.getLikes() != null){
			contact.likes = register.getLikes();
		}
		if(register.getSex() != null){
			contact.sex = register.getSex();
		}
		if(register.getDateupdate() != null){
			contact.dateupdate = register.getDateupdate();
		}
		if(register.getMail() != null){
			contact.mail = register.getMail();
		}
		if(register.getNumber() != null){
			contact.number = register.getNumber();
		}
		if(register.getState() != null){
			contact.state = register.getState();
		}
		if(register.getPosition() != null){
			contact.position = register.getPosition();
		}
		if(register.getSendpublic() != null){
			contact.sendpublic = register.getSendpublic();
		}
		if(register.getPhoto() != null){
			contact.photo = DownloadFileFromS3(register.getPhoto(), context, "obrilio-userfiles-mobilehub-1672780627", updatephoto, true);
		}
		if(register.getMycontactsonline() != null){
			contact.mycontactsonline = register.getMycontactsonline();
		}
		return contact;
	}

	/**
	 * Sorts pending local contacts by action: 1 and 3 are sent as invitations, 2 as acceptances,
	 * and 9 updates the user's profile immediately inside the loop. Other actions are ignored.
	 * Returns 1 once the sends have returned and 0 after an exception.
	 */
	public static Integer uploadContactsToDynamo(Context context, List<Contact> contacts, String mycode, ContactsDO mycontact) {
		try {
			DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
			ContactManager cm = new ContactManager(context);
			MessageManager mm = new MessageManager(context);
			List<Object> contacttosend = new ArrayList<Object>();
			String codessend = "";
			List<Contact> contacttoinvitate = new ArrayList<Contact>();
			List<Contact> contactaccept = new ArrayList<Contact>();
			if(mycontact == null){
				mycontact = mapper.load(ContactsDO.class, mycode);
			}
			String online = "";
			for (Contact contact : contacts) {
				switch (contact.action) {
					case 1:
						contacttoinvitate.add(contact);
						break;
					case 2:
						contactaccept.add(contact);
						break;
					case 3:
						contacttoinvitate.add(contact);
						break;
					case 9:
						updateProfile(context, contact);
						break;
					default:
						break;
				}
			}
			if(!TextUtils.isEmpty(online) && mycontact != null){
				try {
					if(mycontact.getMycontactsonline() != null){
						mycontact.setMycontactsonline(mycontact.getMycontactsonline()+online);
					}else{
						mycontact.setMycontactsonline(online);
					}
					mapper.save(mycontact);
				} catch (Exception e) {
					FileServer.saveException("LogicAWS-saveonlineinuploadcontacs", e.toString(), context);
				}
			}
			if(contacttosend.size() > 0){
				SendContactToDynamo(mapper, mycode, codessend, contacttosend, context, cm, mm, mycontact);
			}
			// The user's own ContactsDO row is loaded only when a send needs it and was not passed
			// in.
			if(contacttoinvitate.size() > 0){
				if(mycontact == null){
					mycontact = mapper.load(ContactsDO.class, mycode);
				}
				SendInvitationToDynamo(mapper, mycode, contacttoinvitate, context, cm, mm, mycontact);
			}
			if(contactaccept.size() > 0){
				if(mycontact == null){
					mycontact = mapper.load(ContactsDO.class, mycode);
				}
				SendAcceptInvitationToDynamo(mapper, mycode, contactaccept, context, cm, mm, mycontact);
			}
			return 1;
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-uploadcontacs", e.toString(), context);
		}
		return 0;
	}

	/**
	 * Loads a ContactsDO row by code and logs a not-found entry when there is none. Errors are
	 * printed and give null.
	 */
	private static ContactsDO FindContactOnline(Context context, DynamoDBMapper mapper, String code) {
		ContactsDO cdo = null;
		try {
			cdo = mapper.load(ContactsDO.class, code);
			if(cdo == null){
				FileServer.saveException("Test-ContactUpload", "Contacto no encontrado por LOAD " + code, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cdo = null;
		}
		return cdo;
	}

	/**
	 * Finds a registered contact by scanning, on the mail attribute when the code contains '@' and
	 * on number otherwise. Each scan request reads at most 10 items before filtering, and the
	 * first match wins.
	 */
	private static ContactsDO FindContactByScan(Context context, DynamoDBMapper mapper, String code) {
		ContactsDO cdo = null;
		try {
			FileServer.saveException("Test-ContactUpload", "Buscando por SCAN " + code, context);
			if(code.contains("@")){
				Map<String, AttributeValue> eavads = new HashMap<String, AttributeValue>();
				eavads.put(":mail", new AttributeValue().withS(code));
				DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
						.withFilterExpression("mail = :mail").withExpressionAttributeValues(eavads);
				List<ContactsDO> res = mapper.scan(ContactsDO.class, scanExpression.withLimit(10));
				if(res != null && res.size() > 0){
					cdo = res.get(0);
				}
			}else{
				DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
				Map<String, AttributeValue> valueMap = new HashMap<String, AttributeValue>();
				valueMap.put(":number", new AttributeValue().withS(code));
				// number goes through the #n placeholder because NUMBER is a DynamoDB reserved
				// word and cannot appear directly in an expression.
				scanExpression.withFilterExpression("#n = :number").withExpressionAttributeValues(valueMap);
				Map<String, String> names = new HashMap<String, String>();
				names.put("#n", "number");
				scanExpression.withExpressionAttributeNames(names);
				List<ContactsDO> res = mapper.scan(ContactsDO.class, scanExpression.withLimit(10));
				if(res != null && res.size() > 0){
					cdo = res.get(0);
				}
			}
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-findscancontac-code", e.toString(), context);
			cdo = null;
		}
		return cdo;
	}

	/**
	 * Queues an acceptance for each contact, carrying the user's local profile as JSON encrypted
	 * with a fresh pass. Contacts are marked synced locally only when the batch save reports no
	 * failed batches; otherwise all of them stay unsynced.
	 */
	private static void SendAcceptInvitationToDynamo(DynamoDBMapper mapper, String mycode, List<Contact> contactaccept,
			Context context, ContactManager cm, MessageManager mm, ContactsDO mycontact) {
		Contact myprofile = cm.getContactbyCode(mycode);
		List<MessagesDO> savemessage = new ArrayList<MessagesDO>();
		for (Contact contact : contactaccept) {
			int pass = new Random().nextInt(9);
			if (pass == 0) {
				pass = 7;
			}
			String subject = contact.action + "&" + new Date().toString() + "&" + pass;
			subject = Encrypted.getTextSubjectEncrypted(subject);
			String text = Encrypted.getTextBodyEncrypted(myprofile.toJson().toString(), pass);
			MessagesDO message = new MessagesDO();
			message.setFrom(contact.code);
			message.setSubject(subject);
			message.setBody(text);
			// from holds the recipient's code and to is the user's code plus -c and the local
			// contact id. For example m and id 5 give m-c5, which the receiver splits back to m.
			message.setTo(myprofile.code + "-c" + contact.id);
			savemessage.add(message);
		}
		List<DynamoDBMapper.FailedBatch> res = mapper.batchSave(savemessage);
		if(res == null || res.size() == 0){
			for (Contact contact : contactaccept) {
				contact.sync = true;
				cm.updateContact(contact);
			}
		}
	}

	/**
	 * Queues an invitation for each contact. Unlike acceptances, the subject carries no pass and
	 * the body is the user's server record as plain JSON. Contacts are marked synced only when the
	 * batch save reports no failed batches.
	 */
	private static void SendInvitationToDynamo(DynamoDBMapper mapper, String mycode, List<Contact> contacttoinvitate,
			Context context, ContactManager cm, MessageManager mm, ContactsDO mycontact) {
		List<MessagesDO> savemessage = new ArrayList<MessagesDO>();
		for (Contact contact : contacttoinvitate) {
			String subject = contact.action + "&" + new Date().toString();
			subject = Encrypted.getTextSubjectEncrypted(subject);
			String text = mycontact.toJSON().toString();
			MessagesDO message = new MessagesDO();
			message.setFrom(contact.code);
			message.setSubject(subject);
			message.setBody(text);
			message.setTo(mycode + "-c" + contact.id);
			savemessage.add(message);
		}
		List<DynamoDBMapper.FailedBatch> res = mapper.batchSave(savemessage);
		if(res == null || res.size() == 0){
			for (Contact contact : contacttoinvitate) {
				contact.sync = true;
				cm.updateContact(contact);
			}
		}
	}

	/**
	 * For each ContactsDO in the list that exists locally, marks the local contact synced and
	 * queues a ContactsOffDO whose friends string is the user's code followed by '&'. That is the
	 * format sendToMyFriends splits. A single batch save writes them all.
	 */
	private static void SendContactToDynamo(DynamoDBMapper mapper, String mycode, String codessend,
			List<Object> contacttosend, Context context, ContactManager cm, MessageManager mm, ContactsDO mycontact) {
		List<ContactsOffDO> contactoffsave = new ArrayList<ContactsOffDO>();
		for (Object con : contacttosend) {
			try {
				String code = ((ContactsDO) con).getCode();
				Contact tmp = cm.getContactbyCode(code);
				if(tmp != null){
					tmp.sync = true;
					cm.updateContact(tmp);
					ContactsOffDO contactoff = null;
					if(contactoff == null){
						ContactsOffDO contactoff1 = new ContactsOffDO();
						contactoff1.setCode(code);
						contactoff1.setFriends(mycode + "&");
						contactoffsave.add(contactoff1);
					}else{
						String friendscontact = contactoff.getFriends();
						if(friendscontact != null){
							if(!friendscontact.contains(mycode)){
								contactoff.setFriends(contactoff.getFriends() + mycode + "&");
								contactoffsave.add(contactoff);
							}
						}else{
							contactoff.setFriends(mycode + "&");
							contactoffsave.add(contactoff);
						}
					}
				}
			} catch (Exception e) {
				FileServer.saveException("LogicAWS-sendofflinecontact", e.toString(), context);
			}
		}
		try {
			if(contactoffsave != null && contactoffsave.size() > 0){
				mapper.batchSave(contactoffsave);
			}
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-uploadcontacs", e.toString(), context);
		}
	}

	/**
	 * Reads a version file from the app bucket and compares its version with the installed version
	 * string. When they differ, it downloads the named package and posts an install notification.
	 * Returns 1 when a notification was posted, 0 when nothing was done, and -1 after an
	 * exception.
	 */
	public static int UpdateLastVersionAPP(Context context) {
		int result = 0;
		try {
			S3Object objecttext = getClientS3(context).getObject(new GetObjectRequest("obrilio-app", "obrilio-version.txt"));
			if(objecttext != null){
				InputStream objectDataText = objecttext.getObjectContent();
				if(objectDataText != null){
					BufferedReader reader = new BufferedReader(new InputStreamReader(objectDataText));
					String version = "";
					String file = "";
					String line;
					// lee hasta encontrar la version y el fichero
					while ((TextUtils.isEmpty(version) || TextUtils.isEmpty(file)) && (line = reader.readLine()) != null) {
						if(line.contains("version:")){
							version = line;
						}else if(line.contains("file:")){
							file = line;
						}
					}
					reader.close();
					objectDataText.close();
					version = version.replace("version:", "").trim();
					file = file.replace("file:", "").trim();
					String installversion = context.getResources().getString(R.string.version).trim();
					// Any difference triggers the download, not only a higher version.
					if(version.compareTo(installversion) != 0){
						String app = DownloadLastAppFromS3(file, context, "obrilio-app", version);
						if(!TextUtils.isEmpty(app)){
							File saveFile = new File(app);
							if(saveFile.exists()){
								SendNotificationAPP(context, saveFile);
								result = 1;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-updateLastVersionAPP", e.toString(), context);
			result = -1;
		}
		return result;
	}

	/**
	 * Posts a notification that opens the downloaded package with ACTION_VIEW. The MIME type is
	 * looked up from the file extension, so an .apk file gets the package-archive type.
	 */
	public static void SendNotificationAPP(Context context, File file) {
		Context applicationContext = context.getApplicationContext();
		Intent intent = new Intent();
		Uri u = Uri.fromFile(file);
		intent.setAction(Intent.ACTION_VIEW);
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(u.getPath()));
		intent.setDataAndType(u, mimeType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingintent = PendingIntent.getActivity(applicationContext, 0, intent, 0);
		Notification notification = new Notification.Builder(applicationContext)
				.setContentTitle("Actualiza obrilio")
				.setContentText("Nueva versi\u00f3n de obrilio. Actualiza!!!")
				.setSmallIcon(R.drawable.qbolapplogo)
				.setContentIntent(pendingintent)
				.setAutoCancel(true)
				.build();
		notification.defaults = Notification.DEFAULT_SOUND;
		NotificationManager nm = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id 9999, so a newer update notification replaces the previous one.
		int id = 9999;
		nm.notify(id, notification);
	}

	/**
	 * Posts a notification that opens RechargeActivity in a new task.
	 */
	public static void SendNotificationRecharge(Context context) {
		Context applicationContext = context.getApplicationContext();
		Intent intent = new Intent(applicationContext, RechargeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingintent = PendingIntent.getActivity(applicationContext, 0, intent, 0);
		Notification notification = new Notification.Builder(applicationContext)
				.setContentTitle("Hazte Premium")
				.setContentText("Para algunos servicios especiales necesitas una cuenta Premium")
				.setSmallIcon(R.drawable.qbolapplogo)
				.setContentIntent(pendingintent)
				.setAutoCancel(true)
				.build();
		notification.defaults = Notification.DEFAULT_SOUND;
		NotificationManager nm = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id 7777 so repeated prompts replace one another instead of stacking.
		int id = 7777;
		nm.notify(id, notification);
	}

	/**
	 * Loads a ContactsDO by code with no exception handling, so service errors reach the caller;
	 * returns null when the row does not exist.
	 */
	public static ContactsDO getContactByCode(Context context, String code) {
		DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
		ContactsDO result = mapper.load(ContactsDO.class, code);
		return result;
	}

	/**
	 * Checks the given contacts against DynamoDB in batches through checkContactsBatch and appends
	 * the returned online codes to the user's mycontactsonline attribute. Returns the user's row,
	 * which stays null when none was passed and no codes came back, and null after an exception.
	 */
	public static ContactsDO updateContactsFromDynamo(Context context, List<Contact> contactson, boolean first,
			String mycode, ContactsDO mycontact) {
		try {
			DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
			ContactManager cm = new ContactManager(context);
			MessageManager mm = new MessageManager(context);
			List<Object> contacttosend = new ArrayList<Object>();
			List<Object> contactoffsave = new ArrayList<Object>();
			String codes = "";
			String result = "";
			for (Contact c : contactson) {
				ContactsDO con = new ContactsDO();
				con.setCode(c.code);
				ContactsOffDO contactoff = new ContactsOffDO();
				// Contacts of type 0 are skipped. The codes text prevents the same code entering
				// one batch twice, but it is reset per batch, so a duplicate can reappear in a
				// later batch.
				if(c.type != 0 && !codes.contains(c.code)){
					codes += c.code + ";";
					contacttosend.add(con);
					contactoff.setCode(c.code);
					contactoff.setFriends(mycode + "&");
					contactoffsave.add(contactoff);
				}
				// se procesan en lotes de 20
				if(contacttosend.size() >= 20){
					// With 45 eligible contacts this runs for batches of 20 and 20 inside the loop
					// and 5 after it.
					result += checkContactsBatch(context, mapper, contacttosend, first, cm, mm, mycode, contactoffsave);
					contacttosend.clear();
					contactoffsave.clear();
					codes = "";
				}
			}
			if(contacttosend.size() > 0){
				result += checkContactsBatch(context, mapper, contacttosend, first, cm, mm, mycode, contactoffsave);
			}
			// Codes are appended to the existing list, not replacing it. The row is loaded here
			// only if it was not passed in.
			if(!TextUtils.isEmpty(result)){
				try {
					if(mycontact == null){
						mycontact = mapper.load(ContactsDO.class, mycode);
					}
					if(mycontact != null){
						if(mycontact.getMycontactsonline() != null){
							mycontact.setMycontactsonline(mycontact.getMycontactsonline() + result);
						}else{
							mycontact.setMycontactsonline(result);
						}
						mapper.save(mycontact);
					}
				} catch (Exception e) {
					FileServer.saveException("LogicAWS-saveonlineinuploadcontacsToMyContact", e.toString(), context);
				}
			}
			return mycontact;
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-updateContactsFromsDynamo", e.toString(), context);
		}
		return null;
	}

	/**
	 * Batch-loads the given contacts. Each one found is refreshed locally and its code is added to
	 * the result as code|. Contacts still not found, whose code has no '@', are looked up again
	 * through the client-codes table by phone and then by the mail it maps to. Returns the
	 * collected code| text, possibly partial after an error.
	 */
	private static String checkContactsBatch(Context context, DynamoDBMapper mapper, List<Object> contacttosend,
			boolean first, ContactManager cm, MessageManager mm, String mycode, List<Object> contactoffsave) {
		String online = "";
		Map<String, List<Object>> mapres;
		List<Object> response;
		try {
			mapres = mapper.batchLoad(contacttosend);
			// batchLoad returns results keyed by table name, so this lookup depends on the
			// ContactsDO table name.
			response = mapres.get("obrilio-mobilehub-1672780627-contacts");
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-checkContactsBach-loadcontact", e.toString(), context);
			return online;
		}
		boolean loadok = true;
		// On the first run, a ContactsOffDO row is saved for every contact in the batch, whether
		// or not it is registered.
		if(first && contactoffsave != null){
			try {
				if(contactoffsave.size() > 0){
					mapper.batchSave(contactoffsave);
				}
			} catch (Exception e) {
				FileServer.saveException("LogicAWS-checkContactsBach-savecontactoff", e.toString(), context);
			}
		}
		if(loadok){
			if(response != null && response.size() > 0){
				for (Object o : response) {
					try {
						if(o instanceof ContactsDO){
							Contact tmp = cm.getContactbyCode(((ContactsDO) o).getCode());
							if(tmp != null){
								online += tmp.code + "|";
								tmp = FillContactProfileFrom(tmp, (ContactsDO) o, context, true);
								boolean accept = false;
								// A contact of type 8 becomes type 1, and a local
								// accept-invitation message with a notification is added for it.
								if(tmp.type == 8){
									tmp.type = 1;
									accept = true;
								}
								tmp.sync = true;
								cm.updateContact(tmp);
								if(accept){
									Message message = new Message();
									message.to = mycode;
									message.from = tmp.code;
									message.type = 0;
									message.action = 4;
									message.contact = tmp;
									message.text = context.getResources().getString(R.string.contact_accept_invitation);
									message.sync = true;
									mm.addMessage(message);
									LogicSyncronizer.setNotificacion(context, message);
								}
							}
						}
					} catch (Exception e) {
						FileServer.saveException("LogicAWS-updateContactsFromsDynamo", e.toString(), context);
						// An error on one item stops the batch and returns the codes collected so
						// far; the client-code pass is not reached.
						return online;
					}
				}
			}
			// los que no estan online se buscan por codigo de cliente
			List<Object> clientscodes = new ArrayList<Object>();
			for (Object c : contacttosend) {
				if(c instanceof ContactsDO){
					Contact tmp = cm.getContactbyCode(((ContactsDO) c).getCode());
					if(tmp != null){
						tmp.sync = true;
						cm.updateContact(tmp);
					}
					// The online check is a substring test on the code| text, and only codes
					// without '@' get a phone lookup.
					if(tmp != null && !online.contains(tmp.code) && !tmp.code.contains("@")){
						ClientCodesDO cl = new ClientCodesDO();
						cl.setPhone(tmp.code);
						clientscodes.add(cl);
					}
				}
			}
			if(clientscodes.size() > 0){
				try {
					mapres = mapper.batchLoad(clientscodes);
					response = mapres.get("obrilio-mobilehub-1672780627-client-codes");
					if(response != null && response.size() > 0){
						for (Object o : response) {
							try {
								if(o instanceof ClientCodesDO){
									String mail = ((ClientCodesDO) o).getMail();
									if(mail != null){
										// The mail found in the client-codes row is used directly
										// as the ContactsDO key.
										ContactsDO contacton = mapper.load(ContactsDO.class, mail);
										if(contacton != null){
											Contact tmp = cm.getContactbyCode(((ClientCodesDO) o).getPhone());
											if(tmp != null){
												online += tmp.code + "|";
												tmp = FillContactProfileFrom(tmp, contacton, context, true);
												boolean accept = false;
												if(tmp.type == 8){
													tmp.type = 1;
													accept = true;
												}
												tmp.sync = true;
												cm.updateContact(tmp);
												if(accept){
													Message message = new Message();
													message.to = mycode;
													message.from = tmp.code;
													message.type = 0;
													message.action = 4;
													message.contact = tmp;
													message.text = context.getResources().getString(R.string.contact_accept_invitation);
													message.sync = true;
													mm.addMessage(message);
													LogicSyncronizer.setNotificacion(context, message);
												}
											}
										}
									}
								}
							} catch (Exception e) {
								FileServer.saveException("LogicAWS-updateContactsFromsDynamo", e.toString(), context);
								return online;
							}
						}
					}
				} catch (Exception e) {
					FileServer.saveException("LogicAWS-updateContactsFromsDynamo-findbyClientCode", e.toString(), context);
				}
			}
		}
		return online;
	}

	/**
	 * Reads the codes in a contact's mycontactsonline text, split on '|' and deduplicated, and
	 * batch-loads their ContactsDO rows to find those with sendpublic set.
	 */
	private static void getListContactSuggestByFriends(Context context, DynamoDBMapper mapper, ContactsDO contact,
			ContactManager cm, String mycode) {
		try {
			if(contact != null && contact.getMycontactsonline() != null){
				List<String> codes = LogicManager.splitText(contact.getMycontactsonline(), '|');
				if(codes.size() > 0){
					String codesvalues = "";
					List<Object> contacttosend = new ArrayList<Object>();
					for (String c : codes) {
						ContactsDO con = new ContactsDO();
						con.setCode(c);
						if(!codesvalues.contains(c)){
							codesvalues += c + ";";
							contacttosend.add(con);
						}
					}
					if(contacttosend.size() > 0){
						try {
							List<Object> response = mapper.batchLoad(contacttosend).get("obrilio-mobilehub-1672780627-contacts");
							if(response != null && response.size() > 0){
								for (Object o : response) {
									if(o instanceof ContactsDO && ((ContactsDO) o).getSendpublic() != null
											&& ((ContactsDO) o).getSendpublic()){
										Contact tmp = cm.getContactbyCode(((ContactsDO) o).getCode());
										if(tmp == null){
											tmp = FillContactProfileFrom(tmp, (ContactsDO) o, context, false);
											tmp.type = 3;
											tmp.account = mycode;
											tmp.sync = true;
											cm.addContact(tmp);
										}
									}
								}
							}
						} catch (Exception e) {
							FileServer.saveException("LogicAWS-getLIstContactSuggest-loadcontact", e.toString(), context);
						}
					}
				}
			}
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-getListContactSuggestByFriends", e.toString(), context);
		}
	}

	/**
	 * Returns row counts for contacts, messages, ads, taxis and travels, in that order. When
	 * connected, each count scans its whole table and the result is cached; when offline, the
	 * cached list is returned. Returns null on error or when nothing was cached.
	 */
	public static List<Integer> CountContacts(Context context) {
		List<Integer> list = null;
		try {
			if(LogicSyncronizer.IsConnected(context)){
				DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
				list = new ArrayList<Integer>(5);
				list.add(mapper.count(ContactsDO.class, new DynamoDBScanExpression()));
				list.add(mapper.count(MessagesDO.class, new DynamoDBScanExpression()));
				list.add(mapper.count(AdsDO.class, new DynamoDBScanExpression()));
				list.add(mapper.count(TaxiDO.class, new DynamoDBScanExpression()));
				list.add(mapper.count(TravelDO.class, new DynamoDBScanExpression()));
				saveStat(list, context);
			}else{
				list = getStat(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Parses the cached text back into integers; pieces that do not parse are dropped. Returns
	 * null when nothing has been cached.
	 */
	private static List<Integer> getStat(Context context) {
		String stat = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("stat", "");
		if(!stat.isEmpty()){
			List<String> res = LogicManager.splitText(stat, '|');
			List<Integer> list = new ArrayList<Integer>();
			for (String s : res) {
				try {
					list.add(Integer.parseInt(s));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Joins the counts with a trailing '|', so 3, 10 and 0 become 3|10|0|; apply writes the
	 * preference in the background.
	 */
	private static void saveStat(List<Integer> result, Context context) {
		String r = "";
		for (Integer i : result) {
			r += i + "|";
		}
		SharedPreferences prefre = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorre = prefre.edit();
		editorre.putString("stat", r);
		editorre.apply();
	}

	/**
	 * Loads the ContactsDO for a code. Returns null both when the code is not registered and when
	 * the load fails.
	 */
	public static ContactsDO isRegisterContact(Context context, String code) {
		ContactsDO cdo = null;
		try {
			DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
			cdo = mapper.load(ContactsDO.class, code);
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-isRegisterContact", e.toString(), context);
			cdo = null;
		}
		return cdo;
	}

	/**
	 * Loads each contact one by one. A registered contact is refreshed locally and collected as
	 * online; an unregistered one is marked synced and gets a ContactsOffDO row naming the user as
	 * its friend. The collected list then replaces the user's mycontactsonline.
	 */
	public static void findContactsFromDynamo(Context context, List<Contact> contacts) {
		try {
			DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
			ContactManager cm = new ContactManager(context);
			MessageManager mm = new MessageManager(context);
			String mycode = LogicManager.GetMyCode(context);
			String online = "";
			for (Contact contact : contacts) {
				ContactsDO contacton = null;
				boolean loadok = true;
				try {
					contacton = mapper.load(ContactsDO.class, contact.code);
				} catch (Exception e) {
					// A failed load leaves that contact untouched and unsynced, so it is neither
					// refreshed nor recorded as unregistered.
					loadok = false;
					FileServer.saveException("LogicAWS-findContactsFromsDynamo",
							"Contact: " + contact.code + " Error: " + e.toString(), context);
				}
				if(loadok){
					contact.sync = true;
					if(contacton != null){
						online += contact.code + "|";
						contact = FillContactProfileFrom(contact, contacton, context, false);
						// Types 8, 5 and 4 become type 1 with a local accept-invitation message
						// and notification; other types are just saved.
						if(contact.type == 8 || contact.type == 5 || contact.type == 4){
							contact.type = 1;
							cm.updateContact(contact);
							Message message = new Message();
							message.to = mycode;
							message.from = contact.code;
							message.type = 0;
							message.action = 4;
							message.contact = contact;
							message.text = context.getResources().getString(R.string.contact_accept_invitation);
							message.sync = true;
							mm.addMessage(message);
							LogicSyncronizer.setNotificacion(context, message);
						}else{
							cm.updateContact(contact);
						}
					}else{
						cm.updateContact(contact);
						try {
							ContactsOffDO contactoff = new ContactsOffDO();
							contactoff.setCode(contact.code);
							contactoff.setFriends(mycode + "&");
							mapper.save(contactoff);
						} catch (Exception e) {
							FileServer.saveException("LogicAWS-findContactsFromsDynamo-SaveContactOff",
									"Contact: " + contact.code + " Error: " + e.toString(), context);
						}
					}
				}
			}
			if(!online.isEmpty()){
				ContactsDO mycontact = mapper.load(ContactsDO.class, mycode);
				if(mycontact != null){
					// Unlike updateContactsFromDynamo, which appends, this replaces the stored
					// list with the codes found in this call.
					mycontact.setMycontactsonline(online);
					mapper.save(mycontact);
				}
			}
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-findContactsFromsDynamo", e.toString(), context);
		}
	}

	/**
	 * Scans the whole contacts table, without a limit, for number attributes that contain notfind,
	 * then keeps those whose number also occurs in notfind. Together the two tests keep only
	 * numbers equal to notfind. Matching local contacts of type 8 or 5 become type 1 with an
	 * accept message.
	 */
	private static String findListContactByScanNumber(Context context, String notfind, DynamoDBMapper mapper,
			ContactManager cm, MessageManager mm, String mycode) {
		String online = "";
		try {
			Map<String, AttributeValue> eavads = new HashMap<String, AttributeValue>();
			Map<String, String> name = new HashMap<String, String>();
			name.put("#name", "number");
			eavads.put(":numbers", new AttributeValue().withS(notfind));
			DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
					.withFilterExpression("contains(#name, :numbers)").withExpressionAttributeNames(name)
					.withExpressionAttributeValues(eavads);
			List<ContactsDO> result = new ArrayList<ContactsDO>();
			try {
				List<ContactsDO> res = mapper.scan(ContactsDO.class, scanExpression);
				if(res != null && res.size() > 0){
					for (ContactsDO contact : res) {
						if(contact.getNumber() != null && notfind.contains(contact.getNumber())){
							result.add(contact);
						}
					}
				}
			} catch (Exception e) {
				FileServer.saveException("LogicAWS-findListContactByScanNumberinsideScan", e.toString(), context);
			}
			if(result.size() > 0){
				for (ContactsDO contact : result) {
					if(contact.getNumber() != null){
						Contact c = cm.getContactbyCode(contact.getNumber());
						if(c != null){
							online += c.code;
							c = FillContactProfileFrom(c, contact, context, false);
							c.sync = true;
							if(c.type == 8 || c.type == 5){
								c.type = 1;
								cm.updateContact(c);
								Message message = new Message();
								message.to = mycode;
								message.from = c.code;
								message.type = 0;
								message.action = 4;
								message.contact = c;
								message.text = context.getResources().getString(R.string.contact_accept_invitation);
								message.sync = true;
								mm.addMessage(message);
								LogicSyncronizer.setNotificacion(context, message);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-findListContactByScanNumber", e.toString(), context);
			online = "";
		}
		return online;
	}

	/**
	 * Starts the travel search for a taxi built from a message, only when its lib flag is true.
	 */
	public static void getTravelToMyTaxiInternet(Context context, Message taximess) {
		TaxiDO taxi = new TaxiDO(taximess);
		if(taxi != null && taxi.getLib() != null && taxi.getLib()){
			DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
			GetTravelToMyTaxi(taxi, mapper, context);
		}
	}

	/**
	 * Queries travels by hash key codetravel, for example client-12, and returns the first result.
	 * Returns null when nothing is found or the query fails.
	 */
	public static TravelDO GetTravelByCode(Context context, String code) {
		TravelDO tdo = null;
		try {
			DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context));
			DynamoDBQueryExpression<TravelDO> queryExpression = new DynamoDBQueryExpression<TravelDO>();
			TravelDO hashKey = new TravelDO();
			hashKey.setCodetravel(code);
			queryExpression.setHashKeyValues(hashKey);
			List<TravelDO> rest = mapper.query(TravelDO.class, queryExpression);
			if(rest != null && rest.size() > 0){
				tdo = rest.get(0);
			}
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-GetTravelByCode", e.toString(), context);
			tdo = null;
		}
		return tdo;
	}

	/**
	 * Saves the user's profile to DynamoDB and marks the local contact synced. When sendpublic is
	 * set, it also publishes the profile through LogicSyncronizer. Returns true only after a
	 * successful save, and false on failure.
	 */
	public static Boolean updateProfile(Context context, Contact contact) {
		Boolean result = false;
		try {
			if(contact != null){
				ContactsDO myprofile = new ContactsDO(contact);
				myprofile.setDateupdate(String.valueOf(new Date().getTime()));
				// The profile leaves password, imei and gcm null: they keep their stored values
				DynamoDBMapper mapper = new DynamoDBMapper(getClientDB(context), new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
				ContactManager cm = new ContactManager(context);
				// A non-empty photo path is uploaded first, and nothing is saved when that upload
				// fails. The photo field must not be null, or isEmpty throws and the method
				// returns false.
				if(!contact.photo.isEmpty()){
					if(UploadFileToS3(context, contact.photo, "obrilio-userfiles-mobilehub-1672780627")){
						mapper.save(myprofile);
						contact.sync = true;
						cm.updateContact(contact);
						if(contact.sendpublic){
							LogicSyncronizer.SendToCanalMyProfile(context, contact, null);
						}
						result = true;
					}
				}else{
					mapper.save(myprofile);
					contact.sync = true;
					cm.updateContact(contact);
					if(contact.sendpublic){
						LogicSyncronizer.SendToCanalMyProfile(context, contact, null);
					}
					result = true;
				}
			}
		} catch (Exception e) {
			FileServer.saveException("LogicAWS-updateProfile", e.toString(), context);
			result = false;
		}
		return result;
	}

}
