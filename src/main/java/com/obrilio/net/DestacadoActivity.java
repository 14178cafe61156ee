/*
 * Shows one featured message in full: the id in the idmessage extra is looked up through
 * MessageManager, the message text is parsed into a Destacado, and its title and description fill
 * the layout. The buttons close the screen, delete the message and finish, or share the title and
 * share text with an ACTION_SEND intent. Tapping the layout opens the link with an ACTION_VIEW
 * intent only when a link is present. A delete also starts a new featured-item fetch when none is
 * stored on MainActivity and the LogicManager timing check allows it.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Destacado;
import com.obrilio.data.Message;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;

public class DestacadoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_destacado);

		try {
			
			// 0 is the default when the extra is missing, and it is treated as "no message".
			long id = this.getIntent().getLongExtra("idmessage", 0);
			
			if (id == 0)
				finish();
			
			final MessageManager mm = new MessageManager(this);
			final Message message = mm.getMessage(id);
			// If no message matches the id, the layout stays as inflated and no listeners are
			// attached.
			if (message != null) {

				// Title, description, link and share text all come from this object, which is
				// parsed from the stored message text.
				final Destacado des = new Destacado(message.text);
				
				ViewHolder holderview = new ViewHolder();
				holderview.destacado_layout = (LinearLayout) findViewById(R.id.dashboard_destacado_layout);
				holderview.destacado_frame = (FrameLayout) findViewById(R.id.dashboard_destacado_framelayout);
				holderview.destacado_image = (ImageView) findViewById(R.id.dashboard_destacado_imageview);

				holderview.destacado_title = (TextView) findViewById(R.id.dashboard_destacado_textview_title);
				holderview.destacado_description = (TextView) findViewById(R.id.dashboard_destacado_textview_description);
				holderview.destacado_link = (TextView) findViewById(R.id.dashboard_destacado_textview_link);
				holderview.destacado_share = (TextView) findViewById(R.id.dashboard_destacado_textview_share);
				holderview.destacado_delete = (TextView) findViewById(R.id.dashboard_destacado_textview_delete);
				holderview.destacado_close = (TextView) findViewById(R.id.dashboard_destacado_textview_close);

				holderview.destacado_title.setText(des.title);
				holderview.destacado_description.setText(des.description);
				holderview.destacado_frame.setBackground(getResources().getDrawable(R.drawable.oval_pending));
				holderview.destacado_image.setImageDrawable(getResources().getDrawable(android.R.drawable.star_big_on));
						
				holderview.destacado_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DestacadoActivity.this.finish();
					}
				});
				
				holderview.destacado_delete
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Toast.makeText(
										getBaseContext(),
										"Eliminado anuncio destacado",
										Toast.LENGTH_SHORT).show();
								// Deletes first, then may start a refetch, then finishes.
								LogicManager.DeleteMessage(getBaseContext(), message, true);

								if (MainActivity.taskgetDestacados == null && LogicManager.isMomentToSecundaryTask())
								{
									
									MainActivity.taskgetDestacados = new GetDestacados();
									MainActivity.taskgetDestacados
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
													getBaseContext());
									}
								// The deleted message is not left on screen.
								DestacadoActivity.this.finish();
							}
						});
				holderview.destacado_share
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_SEND);
									intent.setType("text/plain");
									intent.putExtra(Intent.EXTRA_SUBJECT,
											des.title);
									intent.putExtra(Intent.EXTRA_TEXT,
											des.getShareText());
									// NEW_TASK is set because the intent is started from the base
									// context rather than from the activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getBaseContext().startActivity(intent);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});

					// A null or empty link hides the link label and leaves the layout without a
					// click handler.
					if (des.link == null || des.link.isEmpty()) {
					holderview.destacado_link.setVisibility(View.GONE);
				} else {
					holderview.destacado_link.setVisibility(View.VISIBLE);
					holderview.destacado_layout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try {
										Uri webpage = Uri.parse(des.link);
										Intent webIntent = new Intent(
												Intent.ACTION_VIEW, webpage);
										webIntent
												.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										getBaseContext()
												.startActivity(webIntent);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							});
				}
			}
		} catch (Exception ex) {
			// Failures while building the screen are logged through FileServer, and the activity
			// stays open.
			FileServer.saveException("AdapterDestacados", ex.toString(), this);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.destacado, menu);
		return true;
	}

	/**
	 * Groups the views looked up for this one screen so the setup code can refer to them together.
	 */
	static class ViewHolder {
		LinearLayout destacado_layout;
		ImageView destacado_image;
		FrameLayout destacado_frame;
		TextView destacado_title;
		TextView destacado_description;
		TextView destacado_link;
		TextView destacado_share;
		TextView destacado_delete;
		TextView destacado_close;
	}

}
