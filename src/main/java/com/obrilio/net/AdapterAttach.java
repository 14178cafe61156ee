/*
 * Binds a list of Attach records to list rows and picks one of three layouts for each row from its
 * file name: an image preview, an audio strip, or a name-and-extension pair. getView inflates each
 * row, sets visibility and wires click listeners. These open the file with an ACTION_VIEW intent,
 * pass audio to MessageActivity.playAudio, or delete the attachment. The audio fields are shared
 * by playAudio, startPlaying, showProgressBarForPlaying and updateProgressBar, and
 * updateProgressBar needs a prepared mediaplayer. Most methods catch exceptions and log them
 * through FileServer.saveException instead of rethrowing.
 */
package com.obrilio.net;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Attach;
import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;

import java.io.File;
import java.util.List;

public class AdapterAttach extends ArrayAdapter<Attach>{
	private Context context;
	private List<Attach> items;
	private LayoutInflater inflater;
	private boolean showdelete;
	/**
	 * Chooses which activity's static attachment list a delete edits: 1 NewMessageActivity, 2
	 * MessageActivity, 3 PublicWallActivity, 4 AddMarketActivity, 5 AddTaxiActivity. Any other
	 * value leaves every list unchanged.
	 */
	private int source;
	private boolean realdelete;
	/**
	 * These view fields are reassigned on every getView call that has an item, so they refer to
	 * the most recently built row.
	 */
	LinearLayout layoutAudio;
	TextView playtime,timecurrent;
	ProgressBar playProgress;
	ImageView play;
	/**
	 * When true, the next playAudio call starts playback; when false, it stops it.
	 */
	boolean playaudio;
	/**
	 * secondmax is the clip duration in whole seconds, set by updateProgressBar and used as the
	 * progress bar's limit.
	 */
	int second,secondmax;
	MediaPlayer mediaplayer;
	public AdapterAttach(Context context,List<Attach> items,boolean showdelete,int source,boolean realdelete)
	{
		super(context, R.layout.message_myitem, items);
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.showdelete = showdelete;
		this.source = source;
		this.realdelete = realdelete;
		playaudio = true;
		second = 0;
		secondmax = 0;
	}
	
	@Override
	public int getCount(){
		// A null list counts as empty, so the list shows no rows.
		return (items != null) ? items.size() : 0;
	}
	
	@Override
	public Attach getItem(int position){
		return (items != null) ? items.get(position) : null;
	}
	
	@Override
	public long getItemId(int position){
		// Every row reports the same id, 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		// convertView is returned unchanged only when the item is null; otherwise a fresh row is
		// inflated and the recycled view is ignored.
		View result = convertView;
		try{
		
			final Attach attach = getItem(position);
		
			if(attach != null){
				result = inflater.inflate(R.layout.attachitem, null);
		
				ImageView imageattach = (ImageView) result.findViewById(R.id.attach_item_image);
				TextView sizeattach = (TextView) result.findViewById(R.id.attach_item_size);
				TextView nameattach = (TextView) result.findViewById(R.id.attach_item_name);
				ImageView deleteattach = (ImageView) result.findViewById(R.id.attach_item_delete_btn);
				play = (ImageView)result.findViewById(R.id.attach_item_audio_play);
				playtime = (TextView) result.findViewById(R.id.attach_item_audio_time);
				timecurrent = (TextView) result.findViewById(R.id.attach_item_audio_timecurrent);
				layoutAudio = (LinearLayout) result.findViewById(R.id.attach_item_audio_layout);
				playProgress = (ProgressBar) result.findViewById(R.id.attach_item_audio_progressBar);
				LinearLayout namelayout = (LinearLayout) result.findViewById(R.id.attach_item_layout_name);
				TextView nameext = (TextView) result.findViewById(R.id.attach_item_name_ext);
				
				sizeattach.setText(attach.size);
			
			
			
				// The File and Uri are built once per row and captured by the listeners, and each
				// click checks f.exists() again at click time.
				final File f = new File(attach.filepath);
				final Uri u = Uri.fromFile(f);
				
				
				if(isImage(attach)){
					layoutAudio.setVisibility(View.GONE);
					namelayout.setVisibility(View.GONE);
					imageattach.setImageURI(u);
					imageattach.setVisibility(View.VISIBLE);
					imageattach.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							if(f.exists()){
							intent.setDataAndType(u, "image/*");
							intent.setAction(intent.ACTION_VIEW);
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							// The viewer starts only if some activity resolves the intent;
							// otherwise the click does nothing.
							if (intent.resolveActivity(context.getPackageManager()) != null) {
								context.startActivity(intent);
							}
							}else{
								Toast.makeText(context, "El archivo no existe", Toast.LENGTH_SHORT).show();
							}
						}
					
					});
				}
				else{
					
					imageattach.setVisibility(View.GONE);
					if(isAudio(attach)){
						layoutAudio.setVisibility(View.VISIBLE);
						namelayout.setVisibility(View.GONE);
						// This player is prepared synchronously so that updateProgressBar can read
						// the duration into this row's labels.
						mediaplayer  = new MediaPlayer();
						mediaplayer.setDataSource(attach.filepath);
						mediaplayer.prepare();
						updateProgressBar();
						// This player only reads the duration; playing goes through MessageActivity.
						mediaplayer.release();
						play.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								try{
								MessageActivity.playAudio(attach, context);
								}catch(Exception ex){
									FileServer.saveException("AdapterAttach-playbuttonclic", ex.toString(), context);
								}
								
							}
						});
					}
					else{
						layoutAudio.setVisibility(View.GONE);
						namelayout.setVisibility(View.VISIBLE);
						// The first part of the split is shown as the name, and the last part is
						// shown as the extension only when the split yields more than one part.
						List<String> val = LogicManager.splitText(attach.name, '.');
						nameattach.setText(val.get(0));
						if(val.size() > 1)
							nameext.setText(val.get(val.size()-1));
						
						nameext.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();    
								if(f.exists()){
									intent.setAction(android.content.Intent.ACTION_VIEW);
									MimeTypeMap myMime = MimeTypeMap.getSingleton();  
									// The MIME type comes from the path's extension; for an
									// unknown extension getMimeTypeFromExtension returns null and
									// the intent carries no type.
									String ext=MimeTypeMap.getFileExtensionFromUrl(u.getPath());
									String mimeType = myMime.getMimeTypeFromExtension(ext);
									intent.setDataAndType(u,mimeType);  
									intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
									// Tapping the extension always shows the chooser, while
									// tapping the name opens the resolved app directly and falls
									// back to the chooser.
									Intent j = Intent.createChooser(intent, "Selecciona un app");                             	
									context.startActivity(j);  
								
								
								}else{
									Toast.makeText(context, "El archivo no existe", Toast.LENGTH_SHORT).show();
								}
								} 
						});//fin onclick name ext attach
						nameattach.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();    
								if(f.exists()){
									intent.setAction(android.content.Intent.ACTION_VIEW);
									MimeTypeMap myMime = MimeTypeMap.getSingleton();  
									String ext=MimeTypeMap.getFileExtensionFromUrl(u.getPath());
									String mimeType = myMime.getMimeTypeFromExtension(ext);
									intent.setDataAndType(u,mimeType);  
									intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
									if (intent.resolveActivity(context.getPackageManager()) != null) {
										
										context.startActivity(intent);
									}
									else{
										Intent j = Intent.createChooser(intent, "Selecciona un app");                             	
										context.startActivity(j);
									}
								
									
								}else{
									Toast.makeText(context, "El archivo no existe", Toast.LENGTH_SHORT).show();
								}
								} 
						});//fin onclick name attach
					}//fin else audio
					
				}//fin else no imagen
				
				if(!showdelete){
					deleteattach.setVisibility(View.GONE);
				}
				else{
					deleteattach.setVisibility(View.VISIBLE);
					deleteattach.setOnClickListener(new View.OnClickListener(){
						
						@Override
						public void onClick(View arg0){
							try{
							File file = new File(attach.filepath);
							// The file on disk is deleted only when it exists and its path
							// contains "obrilio", but the list entry below is removed either way.
							if(file.exists()){
								//Eliminar el fichero si es la app
								if(attach.filepath.contains("obrilio"))
									file.delete();
							}
							// After the attachment is removed from the chosen activity's list,
							// that activity's attachment list view is hidden.
							switch(source){
								case 1:
									NewMessageActivity.listattachitems.remove(attach);
									NewMessageActivity.listattach.setVisibility(View.GONE);
									break;
								case 2:
									MessageActivity.listattachitems.remove(attach);
									MessageActivity.listattach.setVisibility(View.GONE);
									break;
								case 3:
									PublicWallActivity.listattachitems.remove(attach);
									PublicWallActivity.listattach.setVisibility(View.GONE);
									break;
								case 4:
									AddMarketActivity.listattachitems.remove(attach);
									AddMarketActivity.listattach.setVisibility(View.GONE);
									break;
								case 5:
									AddTaxiActivity.listattachitems.remove(attach);
									AddTaxiActivity.listattach.setVisibility(View.GONE);
									break;
								}
							}catch(Exception ex){
								FileServer.saveException("AdapterAttach-delete", ex.toString(), context);
							}
								
						}
						
					});//fin del boton delete
				}//fin else show delete
				
			}
			
			
		
		}catch(Exception ex){
			// A failure part-way through leaves the row partly bound, and that row is still
			// returned.
			FileServer.saveException("AdapterAttach", ex.toString(), context);
		}
		
		return result;
	}


	/**
	 * This is a substring test, so "clip.3gp" matches and so does any name with ".3gp" anywhere in
	 * it.
	 */
	private boolean isAudio(Attach attach) {
		return attach.name.contains(".3gp");
	}

	/**
	 * This is also a substring test, for example "photo.jpg" or "a.png.bak" both count as images.
	 */
	private boolean isImage(Attach attach) {
		return attach.name.contains(".png") || attach.name.contains(".jpg");
	}


	


	/**
	 * Toggles playback and the play/pause icon. It is also called on completion and when the
	 * progress count reaches secondmax, which stops playback because playaudio is false by then.
	 */
	protected void playAudio(Attach messages) {
		try{
		if(playaudio){
			play.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_media_pause));
			startPlaying(messages);
			playaudio = false;
		}
		else{
			stopPlaying(messages);
			play.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_media_play));
			playaudio = true;
		}
		}catch(Exception ex){
			FileServer.saveException("AdapterAttach-PlayAudio", ex.toString(), context);
		}
	}

	/**
	 * Requires a non-null mediaplayer; a null one throws here, and playAudio's catch logs it.
	 */
	private void stopPlaying(Attach messages) {
		mediaplayer.stop();
		mediaplayer.release();
		mediaplayer = null;
	}

	private void startPlaying(final Attach messages) {
		mediaplayer  = new MediaPlayer();
        try {
        	
        	mediaplayer.setDataSource(messages.filepath);
        	mediaplayer.prepare();
            updateProgressBar();
        	mediaplayer.start();
        	showProgressBarForPlaying(messages,0);
        } catch (Exception e) {
        	FileServer.saveException("AdapterAttach-StartPLaying", e.toString(), context);
        }
        // The listener is attached even if prepare failed inside the try above.
        mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
        	 @Override
        	 public void onCompletion(MediaPlayer arg0) {
        		playAudio(messages);
        	 }
        });
		
	}
	
	

	/**
	 * Counts up one step per second on a new thread each time. For example, with secondmax 3 it
	 * sets progress 0, 1 and 2, labels 0s, 1s and 2s, and at progress 3 calls playAudio.
	 */
	private  void showProgressBarForPlaying(final Attach messages, final int progress) {
		try{
		if(progress < secondmax){
			playProgress.setProgress(progress);
			Thread th = new Thread(new Runnable() {
		        @Override
		        public void run() {
		        	try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
		        	timecurrent.setText(String.valueOf(progress)+"s");
		        	showProgressBarForPlaying(messages,progress+1);
		        	
		        }
		    });
		    th.start();
		}else{
			playAudio(messages);
		}
		}catch(Exception ex){
        	FileServer.saveException("AdapterAttach-ShowProgressForPLayin", ex.toString(), context);
        }
	}

	private void updateProgressBar() {
		try{
		long maxtime = mediaplayer.getDuration();
		// Milliseconds are truncated to whole seconds, for example 65400 ms gives secondmax 65 and
		// a label of "65s".
		secondmax = ((int)maxtime) / 1000;
		playProgress.setMax(secondmax);
		playProgress.setProgress(0);
		playtime.setText(String.valueOf(secondmax)+"s");
		timecurrent.setText("0s");
		}catch(Exception ex){
			FileServer.saveException("AdapterAttach-updateProgresBar", ex.toString(), context);
		}
	}
	
}
