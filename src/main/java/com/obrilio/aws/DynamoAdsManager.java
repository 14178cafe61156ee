/*
 * Turns ad search requests and featured-ad lookups into local contacts, stored messages and
 * notifications, with DynamoDB as the source. searchAds parses a JSON query from the incoming
 * message and queries one category/province partition. Each ad that passes isValidAds is stored:
 * its advertiser as a contact and the ad itself as a message. The ad is then marked as delivered
 * by appending the user's code to its sendto field and saving it back. searchDestacados does the
 * same for the "premium" partition with no filters, and uses sendto only to skip ads already
 * delivered. Both methods log any exception through FileServer and return false.
 */
package com.obrilio.aws;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.obrilio.data.Ads;
import com.obrilio.data.AdsDO;
import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DynamoAdsManager {
	
	/**
	 * Expects message.text to be JSON with integer keys cid, pid, count, min and max, and a string
	 * key "key". A missing or mistyped key throws, is logged, and makes the method return false
	 * without sending a summary message. Returns true even when no ad matches.
	 */
	public static boolean searchAds(DynamoDBMapper mapper, Message message, Context context){
		
		boolean ok=true;
		try{
			String mycode = message.from;
			
			JSONObject js = new JSONObject(message.text);
			int category = js.getInt("cid");
			int province = js.getInt("pid");
			int count = js.getInt("count");
			String keywords = js.getString("key");
			int pricemin = js.getInt("min");
			int pricemax = js.getInt("max");
			
			DynamoDBQueryExpression<AdsDO> queryExpression = new DynamoDBQueryExpression<AdsDO>();
			
			// hash key format: category-subcategory-province
			AdsDO hashKey = new AdsDO();
			// Subcategory is always 0, so category 5 and province 12 query the partition "5-0-12".
			hashKey.setCodead(String.valueOf(category)+"-"+"0"+"-"+String.valueOf(province));
			
			queryExpression.setHashKeyValues(hashKey);
	
			List<AdsDO> res = mapper.query(AdsDO.class, queryExpression.withLimit(10));
			
			// r feeds the summary text and i is checked against count; both are incremented in the
			// same branch, so they stay equal.
			int r = 0;
			ContactManager cm = new ContactManager(context);
			MessageManager mm = new MessageManager(context);
			
			if(res!=null && res.size()>0){
				int i = 0;
				for(AdsDO ad:res){
					// Ads with no position are skipped, and so are ads that fail isValidAds or
					// have no category.
					if(ad.getPosition()!=null && !TextUtils.isEmpty(ad.getPosition())){
						
						if(isValidAds(ad,keywords, pricemin,pricemax,mycode)){
					
							if(ad.getCategory()!=null){
								Ads ads = new Ads(ad.toJSON());
								// If the advertiser's code is already known locally, that contact
								// is reused. Otherwise a new type 3 contact owned by this account
								// is built. In both cases its fields are then refreshed from the
								// ad.
								Contact contacttmp = cm.getContactbyCode(ads.anunciante.code);
								boolean exist = true;
								if(contacttmp == null){
									exist = false;
									contacttmp = new Contact();
									contacttmp.type=3;
									contacttmp.sync=true;
									contacttmp.code = ads.anunciante.code;
									contacttmp.account = mycode;
								}
								contacttmp.update(ads.anunciante);
	
								if(contacttmp.photo !=null && !contacttmp.photo.isEmpty()){
									// The photo field holds a remote key, which is replaced by
									// whatever the S3 download returns.
									contacttmp.photo = LogicAWS.DownloadFileFromS3(contacttmp.photo, context,"obrilio-userfiles-mobilehub-1672780627", true,true);
								}
								if(exist){
									cm.updateContact(contacttmp);
								}
								else{
									// addContact returns the stored contact, whose code then
									// becomes the sender of the ad message.
									contacttmp = cm.addContact(contacttmp);
								}
								
								Message adsmessage = new Message();
								// The message type is derived from the ad category; action 20
								// together with the raw AdsDO JSON as text carries the ad itself.
								adsmessage.type = LogicManager.getTypeAdsByCategory(ads.category);
								adsmessage.action=20;
								adsmessage.sync=true;
								adsmessage.from = contacttmp.code;
								adsmessage.to = mycode;
								adsmessage.parent = ads.parent;
								adsmessage.text = ad.toJSON().toString();
								adsmessage.attachs=ads.photo;
								
								if(ads.photo!=null && !ads.photo.isEmpty()){
									adsmessage.attachs = LogicAWS.DownloadFileFromS3(ads.photo, context,"obrilio-deployments-mobilehub-1672780627",false,false);
								}
								
								adsmessage = mm.addMessage(adsmessage);
								// The contact is attached only after storing, so the notification
								// has the advertiser available.
								adsmessage.contact = contacttmp;
								
								LogicSyncronizer.setNotificacion(context, adsmessage);
								r++;
								
								// Codes are joined with "&". isValidAds tests sendto with
								// contains, so once this save succeeds the same ad is filtered out
								// for this user.
								if (ad.getSendto()!=null){
									ad.setSendto(ad.getSendto() + "&" + mycode);
								}
								else{
									ad.setSendto(mycode);
								}
								
								try{
									// A failed save is logged but neither removes the stored
									// message nor stops the loop.
									mapper.save(ad);
								}catch(Exception e){
									FileServer.saveException("DynamoAdsSearch-Saveadssendtome", e.toString(), context);
								}
	
								i++;
								// Stops once count ads have been delivered. The test follows the
								// increment, so a count of 0 or less still lets one ad through.
								if(i>=count)
									break;
							}
						}
					}
				}
			}
			
			// The summary reply goes back to the requester from the app's system contact (the
			// channel contact made at registration), with action 4 in both branches.
			Message m = new Message();
			m.from="team@mailapp.example";
			m.contact = cm.getContactbyCode(m.from);
			m.to=message.from;
			m.type=0;
			// r is 0 when the partition has no items or when none of them pass the filters.
			if(r>0){
				m.text="La busqueda de anuncios arrojo "+ r + " resultados";
				m.action = 4;
			}
			else{
				m.text="No se econtraron anuncios con esos criterios de búsqueda";
				m.action = 4;
			}
			m.sync=true;
			mm.addMessage(m);
			mm.close();
			cm.close();
			LogicSyncronizer.setNotificacion(context, m);
			
		}catch (Exception e){
			ok=false;
			FileServer.saveException("DynamoAdsManager-searchAds", e.toString(), context);
		}
		
		return ok;
	}
	
	/**
	 * Reads the "premium" partition and delivers every ad whose sendto does not contain the user's
	 * code. No keyword, price or count limit is applied.
	 */
	public static boolean searchDestacados(DynamoDBMapper mapper, Context context){
		boolean ok=true;
		try{
			String mycode = LogicManager.GetMyCode(context);
			
			DynamoDBQueryExpression<AdsDO> queryExpression = new DynamoDBQueryExpression<AdsDO>();
			
			AdsDO hashKey = new AdsDO();
			hashKey.setCodead("premium");
			
			queryExpression.setHashKeyValues(hashKey);
	
			List<AdsDO> res = mapper.query(AdsDO.class, queryExpression.withLimit(10));
			
			MessageManager mm = new MessageManager(context);
			ContactManager cm = new ContactManager(context);
			
			if(res!=null && res.size()>0){
				for(AdsDO ad:res){
					
					if(ad.getSendto()==null || !ad.getSendto().contains(mycode)){
						
						// sendto is changed in memory here but written back only by the save that
						// follows storing the message.
						if (ad.getSendto()==null){
							ad.setSendto(mycode);
						}else{
							ad.setSendto(ad.getSendto() + "|" + mycode);
						}
						
						Ads ads = new Ads(ad.toJSON());
						
						Message adsmessage = new Message();
						adsmessage.type = 21;
						adsmessage.action=35;
						adsmessage.sync=true;
						adsmessage.from = "team@mailapp.example";
						adsmessage.to = mycode;
						// Uses the ad's premium value when it is set. Otherwise the value is the
						// current epoch milliseconds plus 7*24*3600*1000 = 604800000.
						if(ad.getPremium()!=null)
							adsmessage.dateRecieve =ad.getPremium();
						else{
							// one week from now
							long tshoras = 7*24*3600*1000L;
							long date =(new Date()).getTime() + tshoras;							
							adsmessage.dateRecieve = String.valueOf(date);
						}
						// Unlike searchAds, the text here is the JSON of the parsed Ads object
						// rather than the raw AdsDO.
						adsmessage.text = ads.toJson().toString();
						
						adsmessage.attachs=ads.photo;
						if(ads.photo!=null && !ads.photo.isEmpty()){
							adsmessage.attachs = LogicAWS.DownloadFileFromS3(ads.photo, context,"obrilio-deployments-mobilehub-1672780627",false,true);
						}
						adsmessage = mm.addMessage(adsmessage);
						
						// This save has no local catch, so an exception here ends the loop and the
						// method returns false, with the message already stored.
						mapper.save(ad);
						adsmessage.contact = cm.getContactbyCode("team@mailapp.example");
						
						LogicSyncronizer.setNotificacion(context, adsmessage);						
					}
				}
			}
			mm.close();
			cm.close();
			
		}catch (Exception e){
			ok=false;
			FileServer.saveException("DynamoAdsManager-searchDestacados", e.toString(), context);
		}
		
		return ok;
	}
	
	/**
	 * Accepts an ad only when all of these hold: sendto does not contain mycode; the price lies in
	 * [pricemin, pricemax] when pricemax is above 0; and, if keywords are given, at least one
	 * comma-separated keyword occurs in the title or description. Example: "bici,casco" with min
	 * 100 and max 500 accepts a 300-priced ad whose title contains "casco".
	 */
	private static boolean isValidAds(AdsDO ad,String keywords, int pricemin, int pricemax, String mycode){
		boolean ok=false;
		// nothis starts true and turns false at the first failed rule, which skips every later
		// check.
		boolean nothis = true;
		if(ad.getSendto()!=null){
			
			if(ad.getSendto().contains(mycode))
				nothis=false;
		}
		
		if(nothis){
		
			if(pricemax>0){
				if(ad.getPrice()<pricemin || ad.getPrice()>pricemax)
					nothis=false;
			}
				
		
			if(nothis){
			
				if(keywords!=null && !keywords.isEmpty()){
					List<String> values = LogicManager.splitText(keywords, ',');
					for(String key:values){
						// Empty entries are ignored. If every entry is empty, ok stays false and
						// the ad is rejected. Matching uses String.contains, which is
						// case-sensitive.
						if(!key.isEmpty()){
							if(ad.getTitle().contains(key) ||
									ad.getDescription().contains(key)){
								ok=true;	
								break;									
							}
						}
					}
				}
				else
					ok=true;
			}
		}
		
		return ok;
	}
}
