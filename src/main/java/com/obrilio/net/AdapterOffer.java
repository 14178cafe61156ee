/*
 * Shows each reply to a travel request as a row with the sender's photo or initial, a taxi
 * picture, the price and a comment, and lets the user accept one offer or delete a row. getView
 * reads the offer's details from the message text as JSON and looks up the travel it answers
 * through MessageManager. Accepting marks both the offer and that travel as accepted, queues a
 * reply message and starts LogicManager's update task. Deleting changes CommentActivity's static
 * comment list and replaces its adapter, so that activity's static fields must be set before any
 * row's close button is pressed.
 */
package com.obrilio.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.contract.TaxiOfferContract;
import com.obrilio.data.Message;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class AdapterOffer extends ArrayAdapter<Message> {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The adapter keeps its own reference to the list, and getCount, getItem and getItemId read
	 * from it rather than from the superclass.
	 */
	private List<Message> items;
	private long idparent;

	public AdapterOffer(Context context, List<Message> items) {
		super(context, R.layout.message_myitem, items);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.idparent = 0;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Message getItem(int index) {
		// The index must be in range, because List.get throws otherwise.
		return items != null ? items.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the message's own id field, not its position in the list.
		return items != null ? items.get(position).id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This empty placeholder is returned when the message or its contact is null.
		View resultView = new View(context);
		try{
			final Message message = getItem(position);
			
			if (message != null && message.contact != null){
				// Every row is inflated fresh, so convertView is never reused. A message with no
				// contact gets an empty view.
				resultView = inflater.inflate(R.layout.travel_offer, null);
				TextView initial = (TextView) resultView.findViewById(R.id.comment_wall_initial);
				TextView messageText = (TextView) resultView.findViewById(R.id.comment_wall_text);
				TextView nameText = (TextView) resultView.findViewById(R.id.comment_wall_name);
				TextView messageDate = (TextView) resultView.findViewById(R.id.comment_wall_date);
				ImageView imageContact = (ImageView) resultView.findViewById(R.id.comment_wall_image);
				final ImageView imageTaxi = (ImageView) resultView.findViewById(R.id.comment_wall_taxi);
				ImageView close = (ImageView) resultView.findViewById(R.id.comment_wall_close);
				LinearLayout content = (LinearLayout) resultView.findViewById(R.id.comment_content);
				final Button accept = (Button) resultView.findViewById(R.id.comment_wall_accept);
				
				MessageManager mm = new MessageManager(context);
				// If the travel has already accepted an offer, this row's accept button is
				// disabled, so only one offer per travel can be accepted.
				final Message parentmessage = mm.getMessage(message.parent);
				if (parentmessage != null && parentmessage.favorite)
					accept.setEnabled(false);
				
				// A grey background marks rows whose sync flag is false.
				if (!message.sync)
					content.setBackgroundColor(context.getResources().getColor(R.color.grey));
				
				if (message.favorite){
					accept.setBackground(context.getResources().getDrawable(R.drawable.back_botton_red));
					accept.setText("OFERTA ACEPTADA");
				}
				
				// If a photo path is set but the file is missing, neither branch runs, and the
				// layout's own visibility for the photo and initial is kept.
				if (!TextUtils.isEmpty(message.contact.photo)){
					if (new File(message.contact.photo).exists()){
						Bitmap b = ImageCompression.getCircleBitmap(message.contact.photo);
						if(b != null){
							imageContact.setImageBitmap(b);
							imageContact.setVisibility(View.VISIBLE);
							initial.setVisibility(View.GONE);
		   				}
						else{
    						imageContact.setVisibility(View.GONE);
    						initial.setVisibility(View.VISIBLE);
    						initial.setText(message.contact.getShowName().substring(0, 1));
    					}
					}
				}
				else{
					imageContact.setVisibility(View.GONE);
					initial.setVisibility(View.VISIBLE);
					// An empty display name makes substring throw, and the catch below turns the
					// row into the error text.
					initial.setText(message.contact.getShowName().substring(0, 1));
				}

				// The attachment path is used as the taxi picture only when the file exists and
				// decodes.
				if (!TextUtils.isEmpty(message.attachs)){
					if (new File(message.attachs).exists()){
						Bitmap b = ImageCompression.getCircleBitmap(message.attachs);
						if(b != null)
							imageTaxi.setImageBitmap(b);
		   			}
				}
				
				// The offer text is the JSON that TravelOfferActivity writes (idtravel, tx, comm,
				// price). Accepting sends it back with the id of the travel it answers.
				final JSONObject json = new JSONObject(message.text);
				// optString returns an empty string for a missing key, so the row still renders.
				// For example, price "20" and comment "ok" show as "20 CUC  - ok".
				String taxi = json.optString(TaxiOfferContract.TAXI);
				String price = json.optString(TaxiOfferContract.PRICE);
				String comment = json.optString(TaxiOfferContract.COMMENT);
				// The travel id is added when the row is bound, before any click, and the accept
				// listener sends this same object later.
				if (parentmessage != null)
					json.put(TaxiOfferContract.PARENTTRAVEL, parentmessage.id);
				
				if (TextUtils.isEmpty(taxi))
					imageTaxi.setVisibility(View.GONE);
				else{
					// The taxi string travels in the view's tag and is read back in onClick.
					imageTaxi.setTag(taxi);
					imageTaxi.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Message m = new Message();
							m.text = (String)v.getTag();
							m.attachs = message.attachs;
							Intent intent = new Intent(context, TaxiProfileActivity.class);
							// The profile screen takes its data from these static fields, so they
							// are set before the activity starts.
							TaxiProfileActivity.message = m;
							TaxiProfileActivity.offer = true;
							// NEW_TASK lets the start work even when the context is not an
							// Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
						}
					});

				}
				
				// The user's own offers have no accept button, and the code is compared without
				// regard to case.
				if (message.from.equalsIgnoreCase(LogicManager.GetMyCode(context))){
					accept.setVisibility(View.GONE);
				}
				else{
					accept.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v1) {
							
							// The button changes at once, before the database writes, so a second
							// tap on it is not possible.
							accept.setBackground(context.getResources().getDrawable(R.drawable.back_botton_red));
							accept.setText("OFERTA ACEPTADA");
							accept.setEnabled(false);
							MessageManager mm = new MessageManager(context);
							
							message.favorite = true;
							mm.updateMessage(message);
							
							// The travel keeps the accepted mark, so no other offer can be accepted,
							// and moves to the agenda.
							if (parentmessage != null) {
								parentmessage.favorite = true;
								parentmessage.type = 19;
								mm.updateMessage(parentmessage);
							}
							
							// The reply carries the offer JSON with the travel id, is addressed to
							// the offering contact's code, and is stored with sync false.
							Message m = new Message();
							m.text = json.toString();
							String mymail = LogicManager.GetMyCode(context);
							m.from = mymail;
							m.to = message.contact.code;
							m.sync = false;
							m.type = 10;
							m.action = 27;
							mm.addMessage(m);
							// This manager is opened for the click alone and is closed here once
							// all three writes are done.
							mm.close();		
							
							Toast.makeText(context, "Agendando el viaje", Toast.LENGTH_LONG).show();
							// The rows shown are bound again, so the other offers lose their accept.
							notifyDataSetChanged();
					        
							LogicManager.startUpdateTask(context, true);
						}
					});
				}
				messageText.setText(price + " CUC " + " - " + comment);
				nameText.setText(message.contact.getShowName());
				messageDate.setText(message.getShortDateSend());
				
				// The list is changed only when the database delete succeeds. When it becomes
				// empty, the list is hidden instead of getting a new adapter.
				close.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						MessageManager mm = new MessageManager(context);
						if (mm.deleteMessage(message.id)){
							Toast.makeText(context, "Comentario eliminado", Toast.LENGTH_LONG).show();
							CommentActivity.message.comments.remove(message);
							if (CommentActivity.message.comments.size() > 0){
								CommentActivity.commentlist.setAdapter(new AdapterOffer(context, CommentActivity.message.comments));
							}
							else
								CommentActivity.commentlist.setVisibility(View.GONE);
						}
					}
				});
				
				// The photo, the initial and the name all open the sender's profile, passing the
				// sender code in the "mailcontact" extra.
				imageContact.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ProfileActivity.class);
						intent.putExtra("mailcontact", message.from);
   				  		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   				  		context.startActivity(intent);
					}
				});

				initial.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ProfileActivity.class);
						intent.putExtra("mailcontact", message.from);
   				  		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   				  		context.startActivity(intent);
					}
				});

				nameText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ProfileActivity.class);
						intent.putExtra("mailcontact", message.from);
   				  		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   				  		context.startActivity(intent);
					}
				});
			}
		} catch (Exception e){
			// Any failure while binding shows a red error row with the exception message instead
			// of crashing the list.
			TextView error = new TextView(getContext());
			error.setText("ERROR EN COMENTARIO: " + e.getMessage());
			error.setTextColor(context.getResources().getColor(R.color.red_dark));
			resultView = error;
		}
  		return resultView;
	}
}
