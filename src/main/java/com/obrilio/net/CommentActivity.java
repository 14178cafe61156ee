package com.obrilio.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Message;
import com.obrilio.data.Travel;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.util.List;

/**
 * A post (wall, taxi, ad) with its comments, "typeselect" 2, or a travel request with the drivers'
 * offers, "typeselect" 10. The caller sets the static message and the extras "mailcontact" (its
 * author) and "idmessage" (its id); the children are the rows of type typeselect under it.
 */
public class CommentActivity extends Activity {

	public static Message message;
	public static ListView commentlist;

	int typeselect;
	long idmessage;
	String mailcontact;
	EditText commenttext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);

			typeselect = getIntent().getIntExtra("typeselect", 2);
			idmessage = getIntent().getLongExtra("idmessage", 0);
			mailcontact = getIntent().getStringExtra("mailcontact");
			commentlist = (ListView) findViewById(R.id.comment_list);
			commenttext = (EditText) findViewById(R.id.comment_text);
			TextView parent = (TextView) findViewById(R.id.comment_from_parent);
			((TextView) findViewById(R.id.comment_from_parent_title)).setText(message.contact != null ? message.contact.getShowName() : message.from);

			if (typeselect == 10) {
				// The offers are made from TravelOfferActivity; here they are read and accepted.
				Travel travel = new Travel(message, this);
				parent.setVisibility(View.GONE);
				findViewById(R.id.comment_content).setVisibility(View.GONE);
				((TextView) findViewById(R.id.comment_travel_from)).setText(travel.origen != null ? travel.origen.toString() : "");
				((TextView) findViewById(R.id.comment_travel_to)).setText(travel.destino != null ? travel.destino.toString() : "");
				((TextView) findViewById(R.id.comment_travel_date)).setText(travel.ahora ? getString(R.string.add_travel_time_now) : travel.program);
			} else {
				// A taxi's text is its data, which Message.toString shows as make and plate.
				parent.setText(message.type == 7 ? message.toString() : Html.fromHtml(message.text));
				findViewById(R.id.comment_layout_offer).setVisibility(View.GONE);
				findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendComment();
					}
				});
			}
			loadComments();
		} catch (Exception e) {
			FileServer.saveException("CommentActivity-onCreate", e.toString(), this);
		}
	}

	void loadComments() {
		message.comments = new MessageManager(this).getAllMessagesByType(typeselect, idmessage, true);
		commentlist.setVisibility(View.VISIBLE);
		commentlist.setAdapter(typeselect == 10 ? new AdapterOffer(this, message.comments) : new AdapterComments(this, message.comments));
	}

	/**
	 * Queues the comment as an unsynced child of the post: type 2, action 6 on a wall post and 21
	 * on the other posts.
	 */
	void sendComment() {
		String text = commenttext.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			commenttext.setError(getString(R.string.message_wall_comment_hint));
			return;
		}
		try {
			Message m = new Message();
			m.text = text;
			m.from = LogicManager.GetMyCode(this);
			m.to = mailcontact;
			m.read = true;
			m.sync = false;
			m.type = 2;
			m.action = (message.type == 1) ? 6 : 21;
			m.parent = idmessage;
			new MessageManager(this).addMessage(m);
			commenttext.setText("");
			loadComments();
			WallFragment.change = true;
			if (LogicSyncronizer.IsConnected(this)) {
				Toast.makeText(this, "Enviando comentario", Toast.LENGTH_SHORT).show();
				LogicManager.startUpdateTask(this, true);
			}
		} catch (Exception e) {
			FileServer.saveException("CommentActivity-sendComment", e.toString(), this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * One comment_wall row per comment: author, date and text.
	 */
	static class AdapterComments extends ArrayAdapter<Message> {

		AdapterComments(Context context, List<Message> items) {
			super(context, R.layout.comment_wall, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Message comment = getItem(position);
			View row = View.inflate(getContext(), R.layout.comment_wall, null);
			String name = (comment.contact != null) ? comment.contact.getShowName() : comment.from;
			((TextView) row.findViewById(R.id.comment_wall_initial)).setText(name.substring(0, 1));
			((TextView) row.findViewById(R.id.comment_wall_name)).setText(name);
			((TextView) row.findViewById(R.id.comment_wall_date)).setText(comment.getShortDateSend());
			((TextView) row.findViewById(R.id.comment_wall_text)).setText(Html.fromHtml(comment.text));
			return row;
		}
	}
}
