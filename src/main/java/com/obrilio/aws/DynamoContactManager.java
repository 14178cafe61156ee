/*
 * Finds friend suggestions in the DynamoDB contacts table and copies them into the local contact
 * store. getSuggestContacts scans with a filter built from the JSON request and rechecks each
 * candidate with isValidContact. It adds new candidates as local contacts and records the
 * requester in each candidate's contactssend. Those candidates are batch-saved after a summary
 * message is posted. loadContact is a direct key lookup.
 */
package com.obrilio.aws;

import android.content.Context;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.ScanResultPage;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.obrilio.data.Contact;
import com.obrilio.data.ContactsDO;
import com.obrilio.data.Message;
import com.obrilio.data.Position;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DynamoContactManager {
	
	/**
	 * mapper.load returns null when no item has this key. Exceptions are swallowed and also yield
	 * null, so the two cases look the same to callers.
	 */
	public static ContactsDO loadContact(DynamoDBMapper mapper, String code){
		ContactsDO cdo=null;
		
		try{
			cdo = mapper.load(ContactsDO.class, code);
		}catch (Exception e){}
		
		return cdo;
	}

	/**
	 * Expects message.text to have integer keys cid, st and sex. st and sex are turned into
	 * strings because the filter compares them as string attributes, so st 7 matches "7".
	 */
	public static boolean getSuggestContacts(DynamoDBMapper mapper, Message message, Context context){
		
		boolean ok=true;
		try{
			ContactManager cm = new ContactManager(context);
			int r = 0;
			
			JSONObject js = new JSONObject(message.text);
			int country = js.getInt("cid");
			String state = String.valueOf(js.getInt("st"));
			String sexo = String.valueOf(js.getInt("sex"));
			
			Map<String, AttributeValue> eav = new HashMap<String, AttributeValue>();
			// sendpublic is a number attribute; only public items (value 1) match.
			eav.put(":pu", new AttributeValue().withN("1"));
			eav.put(":sex", new AttributeValue().withS(sexo));
			eav.put(":state", new AttributeValue().withS(state));
			Map<String, String> name = new HashMap<String, String>();
			name.put("#name", "number");
			name.put("#estado", "state");
			// The country id is mapped to its country code, which the filter then looks for inside
			// the number attribute.
			eav.put(":country", new AttributeValue().withS(LogicManager.getCodeCountryById(country)));
			
			// public contacts of the same state and sex whose number carries the country code
			DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
			.withFilterExpression("#estado = :state and sex = :sex and sendpublic = :pu and (contains(#name, :country))")
						.withExpressionAttributeValues(eav).withExpressionAttributeNames(name);
			
			ScanResultPage<ContactsDO> contactsresult = mapper.scanPage(ContactsDO.class, scanExpression);
			
			Map<String, AttributeValue> position=null;
			
			List<ContactsDO> savelist = new ArrayList<ContactsDO>();
			// The filter is applied after reading, so pages are followed by LastEvaluatedKey until
			// the last page, one that comes back empty, or 10 contacts added.
			do
			{
				position = contactsresult.getLastEvaluatedKey();
				
				List<ContactsDO> contacts = contactsresult.getResults();
				if(contacts!=null && contacts.size()>0){
					for(ContactsDO candidate:contacts){
						// Each candidate is handled in its own try block, so an exception is
						// logged and the loop moves on to the next one.
						try{
						
							// The scan filter already checks state, sex and public flag;
							// isValidContact also checks the country stored in the position JSON.
							if(isValidContact(candidate,country,state,sexo,context)){
								Contact tmp = cm.getContactbyCode(candidate.getCode());
								// Candidates already stored locally are skipped: they are not
								// counted and their contactssend is not updated.
								if(tmp==null){
									Contact tmp1 = new Contact();
									tmp1 = LogicAWS.FillContactProfileFrom(tmp1, candidate,context,false);
									tmp1.account=LogicManager.GetMyCode(context);
									tmp1.sync=true;
									tmp1.type=3;
									
									if(candidate.getPhoto() !=null && !candidate.getPhoto().isEmpty()){
										tmp1.photo = LogicAWS.DownloadFileFromS3(candidate.getPhoto(), context, "obrilio-userfiles-mobilehub-1672780627",false,true);
									}
									
									cm.addContact(tmp1);
									r++;
									
									if (candidate.getContactssend()!=null){
										candidate.setContactssend(candidate.getContactssend() + "," + message.from);
									}
									else{
										candidate.setContactssend(message.from);
									}
									
									savelist.add(candidate);
									
									// Leaves the page after the tenth new contact, when r reaches
									// 10; the outer loop then ends at its r<10 test.
									if(r>9)
										break;
								}							
							}
						
						}catch (Exception e){
							FileServer.saveException("DynamoContactManager-getSuggestContact", e.toString(), context);
						}
					}
				}
				
				// position is null on the last page, so there is no further page to request.
				if(r>10 || position==null)
					break;
				
				// withExclusiveStartKey sets the key on the same expression and returns it, so
				// each scan continues after the previous page.
				contactsresult=mapper.scanPage(ContactsDO.class, scanExpression.withExclusiveStartKey(position));
			} while (contactsresult.getResults().size()>0 && r<10);
			
			Message m = new Message();
			m.from="team@mailapp.example";
			m.contact=cm.getContactbyCode(m.from);
			m.to=message.from;
			m.text="La busqueda de amigos arrojo "+ r + " resultados";
			m.type=0;
			m.action = 4;
			m.sync=true;
			
			MessageManager mm = new MessageManager(context);
			mm.addMessage(m);
			mm.close();
			cm.close();
			LogicSyncronizer.setNotificacion(context, m);
			
			if(savelist.size()>0){
				try{
					// All contactssend updates are written in one batchSave. A failure here is
					// logged and does not change the returned value.
					mapper.batchSave(savelist);
				}catch(Exception e){
					FileServer.saveException("DynamoContactManager-getSuggestContact-savebach", e.toString(), context);
				}
			}
			
		}catch (Exception e){
			ok=false;
			FileServer.saveException("DynamoContactManager-getSuggestContact", e.toString(), context);
		}
		
		return ok;
	}
	
	/**
	 * Requires sex and state to match, ignoring case. With country 0 and no position the contact
	 * passes; otherwise the position JSON must parse and its country must equal the requested id.
	 * For example, country 3 rejects a contact with no position, and country 0 rejects one whose
	 * position has country 2. A JSON parse error is logged and rejects the contact.
	 */
	private static boolean isValidContact(ContactsDO contact, int country, String state, String sexo,Context context){
		boolean ok=true;
		
		try{
			if(contact.getSex()==null || contact.getSex().compareToIgnoreCase(sexo)!=0)
				ok=false;
			else{
				if(contact.getState()==null || contact.getState().compareToIgnoreCase(state)!=0)
					ok=false;
				else{
					if(country !=0 || contact.getPosition() != null){
					
						if(contact.getPosition()!=null){
							Position p = new Position(new JSONObject(contact.getPosition()));
							if( p.country != country )
								ok=false;
						}	
						else
							ok=false;
					}	
				}
			}
		}catch (Exception e){
			FileServer.saveException("DynamoContactManager-isValidContact", e.toString(), context);
			ok =false;
		}
		
		return ok;
	}
}
