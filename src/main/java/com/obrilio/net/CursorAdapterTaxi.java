/*
 * Fills the rows of a taxi list from a database cursor and wires each row's actions. newView
 * inflates an empty row, and bindView turns the cursor row into a Message and then a Taxi before
 * filling the row's text and images. The busy and delete actions write through MessageManager or
 * LogicManager and then reload whichever list loader is set, TaxiFragment's first, otherwise
 * FavoriteActivity's. The comments and free actions hand the message to the next screen through
 * static fields, CommentActivity.message and PositionActivity.message. These must be set before
 * that activity starts.
 */
package com.obrilio.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Message;
import com.obrilio.data.Taxi;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.io.File;

public class CursorAdapterTaxi extends CursorAdapter{

	ContactManager cm;	
	/**
	 * Passes the cursor straight to the support CursorAdapter, which calls newView once per new
	 * row and bindView each time a row is shown.
	 */
	public CursorAdapterTaxi(Context context, Cursor c) {
		super(context, c); 
	}
	@Override
	public void bindView(View childview, final Context context, Cursor cursor) {		
		try {
			// A null message skips all binding, so a recycled view keeps its previous taxi's
			// contents.
			final Message message = MessageManager.getFillMessage(cursor,false,context);
			if (message != null){
				// The Taxi is built from the message, and its position, counters, photo, driver
				// and type drive everything bound below.
				final Taxi taxi = new Taxi(message,context);
				ViewHolder holderview = new ViewHolder();
		    	holderview.messagename  = (TextView)childview.findViewById(R.id.message_contactitem_namecontact);
				holderview.messagedate = (TextView)childview.findViewById(R.id.message_contactitem_date_receive);
				holderview.imagecontact = (ImageView)childview.findViewById(R.id.message_contactitem_image);
				holderview.imagetaxi = (ImageView)childview.findViewById(R.id.message_taxi_image);
				holderview.initial = (TextView)childview.findViewById(R.id.message_contactitem_initial);
				holderview.menuClose = (ImageView)childview.findViewById(R.id.message_contactitem_close);
				holderview.likecount = (TextView)childview.findViewById(R.id.message_wall_count_like);
				holderview.unlikecount = (TextView)childview.findViewById(R.id.message_wall_count_unlike);
				holderview.countComment = (TextView)childview.findViewById(R.id.message_wall_comment);
				
				holderview.taxiposition= (TextView)childview.findViewById(R.id.message_taxi_position);
				holderview.taxibusy= (TextView)childview.findViewById(R.id.message_taxi_busy);
				holderview.taxifree= (TextView)childview.findViewById(R.id.message_taxi_free);
				holderview.taxichapa= (TextView)childview.findViewById(R.id.message_contactitem_chapa);
				holderview.taximarca= (TextView)childview.findViewById(R.id.message_contactitem_marca);
				holderview.taxicolor= (TextView)childview.findViewById(R.id.message_contactitem_color);
				holderview.taxiplazas= (TextView)childview.findViewById(R.id.message_contactitem_pasajeros);
				holderview.taxitipo= (TextView)childview.findViewById(R.id.message_contactitem_tipo);
				holderview.taxiagencia= (TextView)childview.findViewById(R.id.message_contactitem_agencia);

				// Clearing first stops a recycled row from keeping a map listener from another
				// taxi when this one has no valid GPS.
				holderview.taxiposition.setOnClickListener(null);
				if (taxi.position!=null){
					holderview.taxiposition.setText(taxi.position.toString());
					if (taxi.position.isValidGPS()){	
						holderview.taxiposition.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(taxi.position.getUri());						
									// Checking for a handler avoids an exception when no map app
									// is installed; the toast reports that case instead.
									if (intent.resolveActivity(context.getPackageManager()) != null) {
									    context.startActivity(intent);
									}
									else{
										Toast.makeText(context,"No tienes una app de mapas para mostrar la ubicación",Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {}
							}
						});
					}
				}
				else
					holderview.taxiposition.setText("Posición desconocida");
				
				holderview.likecount.setText(String.valueOf(taxi.countlike));
				// With countcomments of 3 the label reads "3 Comentarios"; zero or less hides it,
				// so no tap is possible.
				if (taxi.countcomments > 0){
					holderview.countComment.setText(String.valueOf(taxi.countcomments) +" Comentarios");
					holderview.countComment.setVisibility(View.VISIBLE);
					holderview.countComment.setOnClickListener(new OnClickListener() {				
						@Override
						public void onClick(View arg0) {
								// CommentActivity takes the message from this static field, so it
								// is assigned before the intent is sent. The extras carry the
								// contact code, the message id and type 2. NEW_TASK is set because
								// the context may not be an Activity.
								CommentActivity.message = message;
								Intent intent = new Intent(context, CommentActivity.class);
								intent.putExtra("mailcontact",message.contact.code);
								intent.putExtra("idmessage",message.id);
								intent.putExtra("typeselect",2);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
						}
					});
				}
				else
					holderview.countComment.setVisibility(View.GONE);
				
				
				// Marks the taxi as busy, stores it locally and sends the new state when connected
				holderview.taxibusy.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							// An already busy taxi is left untouched and only a hint toast is
							// shown.
							if (!taxi.free){
								Toast.makeText(context, "El taxi se encuentra en estado OCUPADO. Si desea cambiar el estado presione el botón LIBRE", Toast.LENGTH_LONG).show();
							}
							else{
								taxi.free = false;
								// Sent busy (25), the server only saves the taxi and looks for no
								// more requests for it.
								if (message.sync || message.action == 24)
									message.action = 25;
								// Trace: a synced message becomes action 25, as does an unsynced
								// one with action 24; any other unsynced action stays as it was.
								// Clearing sync and storing the taxi's JSON as text saves the busy
								// state in the message row.
								message.sync = false;
								MessageManager mm = new MessageManager(context);
								message.text = taxi.toJSON().toString();
								message.favorite = false;
								mm.updateMessage(message);
								
								// Only one loader is reloaded, TaxiFragment's taking precedence,
								// so the visible list shows the new state.
								if (TaxiFragment.cursorLoader!=null)
									TaxiFragment.cursorLoader.forceLoad();
								else if (FavoriteActivity.cursorLoader!=null)
									FavoriteActivity.cursorLoader.forceLoad();
								// Offline, the update stays stored as unsynced and only a toast is
								// shown; the update task is started only when connected.
								if (LogicSyncronizer.IsConnected(context)){
									Toast.makeText(context, "Enviando estado del taxi OCUPADO", Toast.LENGTH_LONG).show();
									LogicManager.startUpdateTask(context,true);
								}
								else
									Toast.makeText(context, "No tienes conexión. Se enviará cuando estes conectado.", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							FileServer.saveException("CursorAdapterTaxi-taxibusy", e.toString(),context);
						}
					}
				});
				
				holderview.taxifree.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View arg0) {							
							// Freeing goes through PositionActivity, which reads the message from
							// this static field, instead of changing the state here.
							PositionActivity.message = message;
							Intent intent = new Intent(context, PositionActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);						
					}
				});
				
				holderview.taxichapa.setText(taxi.chapa);
				holderview.taximarca.setText(taxi.marca);
				holderview.taxiplazas.setText(String.valueOf(taxi.capacidad) + " pasajeros");
				holderview.taxicolor.setText(taxi.colortext);	
				holderview.taxiagencia.setText(taxi.typetext);
				// taxi.type indexes the R.array.taxi_tipo entries; an index outside the array
				// throws, and the outer catch then leaves the photo, driver, date and remaining
				// listeners unbound. With aire true the label gains a second line, "Aire
				// acondicionado".
				String[] typ = context.getResources().getStringArray(R.array.taxi_tipo);
				String textTaxi = typ[taxi.type];
				if (taxi.aire)
					textTaxi+="\n" + "Aire acondicionado";
				holderview.taxitipo.setText(textTaxi);
				// Taxi photo handling is skipped silently when the path is empty, the file is gone
				// or decoding fails; the image view then shows the plain taxi icon and opens nothing.
				holderview.imagetaxi.setImageDrawable(context.getResources().getDrawable(R.drawable.taxi_select));
				holderview.imagetaxi.setOnClickListener(null);
				if (!TextUtils.isEmpty(taxi.photo)){
					final File f = new File(taxi.photo);
					if (f.exists()){
						Bitmap b = ImageCompression.getCircleBitmap(taxi.photo);
						if (b != null){
							holderview.imagetaxi.setImageBitmap(b);
							
							holderview.imagetaxi.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent();
									
						            Uri uri = Uri.fromFile(f);
						            intent.setDataAndType(uri, "image/*");
								    intent.setAction(Intent.ACTION_VIEW);	
								    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									
									// The viewer is started only when some app can display the
									// image, so the tap otherwise does nothing.
									if (intent.resolveActivity(context.getPackageManager()) != null) {
									    context.startActivity(intent);
									}
								}
							});
						}
					}
				}
				// With a driver, the photo is used when its file exists and decodes; otherwise the
				// first letter of the name is shown in its place.
				if (taxi.driver != null){
					holderview.messagename.setText(taxi.driver.getShowName());
					holderview.messagename.setVisibility(View.VISIBLE);

					File f = new File(taxi.driver.photo);
					if (f.exists()){
						Bitmap b = ImageCompression.getCircleBitmap(taxi.driver.photo);
						if (b != null){
							holderview.imagecontact.setImageBitmap(b);
							holderview.imagecontact.setVisibility(View.VISIBLE);
							holderview.initial.setVisibility(View.GONE);
						}
						else{
							holderview.imagecontact.setVisibility(View.GONE);
							holderview.initial.setVisibility(View.VISIBLE);
							holderview.initial.setText(message.contact.getShowName().substring(0,1));	
						}
						
					}
					else{
						holderview.imagecontact.setVisibility(View.GONE);
						holderview.initial.setVisibility(View.VISIBLE);
						holderview.initial.setText(taxi.driver.getShowName().substring(0,1));	
					}						
				}
				else{
					// Without a driver the row shows no name, photo or initial, as a new row does.
					holderview.messagename.setText("");
					holderview.imagecontact.setVisibility(View.GONE);
					holderview.initial.setVisibility(View.VISIBLE);
					holderview.initial.setText("");
				}

		    	// The date text comes from message.getShortDateReceive, with a fixed "Publicado: "
		    	// prefix.
		    	holderview.messagedate.setText("Publicado: " + message.getShortDateReceive());
		    	
		    	// The photo and the initial both open the profile for message.from, so whichever
		    	// of the two is visible responds to a tap.
		    	holderview.imagecontact.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ProfileActivity.class);
						intent.putExtra("mailcontact",message.from);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
				
		    	holderview.initial.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ProfileActivity.class);
						intent.putExtra("mailcontact",message.from);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});	
		    	
		    	holderview.menuClose.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) { 
						try {
							// The dialog needs an Activity context. Any other context makes the
							// cast throw, and the inner catch logs it as
							// "CursorAdapterTaxi-closed".
							AlertDialog.Builder builder = new AlertDialog.Builder((Activity)context);
				            builder.setTitle("Desea eliminar este taxi");
				            builder.setIcon(android.R.drawable.ic_menu_delete);
				            builder.setMessage("El taxi será eliminado permanentemente.");
				            builder.setPositiveButton(R.string.message_dialog_delte_button_ok, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int id) {
				                	try {
										// After deleting, the visible list is reloaded. A GetMenu
										// task is started only while MainActivity.taskMenu is
										// null, so a new one is not launched while a task is still
										// referenced there.
										LogicManager.DeleteMessage(context, message,true);
										Toast.makeText(context, "Taxi eliminado", Toast.LENGTH_SHORT).show();
										if (TaxiFragment.cursorLoader!=null)
											TaxiFragment.cursorLoader.forceLoad();
										else if (FavoriteActivity.cursorLoader!=null)
											FavoriteActivity.cursorLoader.forceLoad();
										if (MainActivity.taskMenu == null){
											MainActivity.taskMenu = new GetMenu();
											MainActivity.taskMenu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,context);
										}
									} catch (Exception e) {
										FileServer.saveException("CursorAdapterTaxi-delete", e.toString(),context);
									}
								
				                }
				            });
				            // Cancel does nothing beyond the dialog's own dismissal, so the taxi
				            // is kept.
				            builder.setNegativeButton(R.string.message_dialog_secure_button_cancel, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int id) {
				                }
				            });
				            
				            AlertDialog dialog = builder.create();
				            
				            dialog.show(); 
						} catch (Exception e) {
							FileServer.saveException("CursorAdapterTaxi-closed", e.toString(),context);
						}
					}
				});
			}
		} catch (Exception e) {
			FileServer.saveException("CursorAdapterTaxi", e.toString(),context);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup arg2) {
	    // The layout is inflated without a parent; all content and listeners are set later in
	    // bindView.
	    View v = View.inflate(context, R.layout.message_taxi, null);
	    return v;
	}	
	
	/**
	 * Holds the row's views for one bindView call. It is created fresh each time and never
	 * attached to the view, so every lookup repeats on each bind.
	 */
	static class ViewHolder { 
        TextView messagename;
        TextView messagedate;
        ImageView imagecontact;
        ImageView imagetaxi;
        TextView initial;
        ImageView menuClose;
        TextView likecount;
        TextView unlikecount;
        TextView countComment;
        
        TextView taxiposition;
        TextView taxibusy;
        TextView taxifree;
        
        
        TextView taxichapa;
        TextView taximarca;
        TextView taxicolor;
        TextView taxiplazas;
        TextView taxitipo;
        TextView taxiagencia;
    }

}
