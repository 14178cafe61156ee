package com.obrilio.net;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The featured-ad cards (type 21 messages) that the dashboard's carousel flips through. Each card
 * shows title and description, and can be closed, deleted, shared, or opened at its link.
 */
public class CursorAdapterDestacados extends CursorAdapter {

	public CursorAdapterDestacados(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.destacado, null);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		try {
			final Message message = MessageManager.getFillMessage(cursor, false, context);
			// A featured ad is kept seven days; an older one is removed from storage, so the next
			// load of the carousel no longer shows it.
			if (LogicManager.isDestacadoTodelete(context, message))
				LogicManager.DeleteMessage(context, message, true);

			final Destacado des = new Destacado(message.text);

			LinearLayout layout = (LinearLayout) view.findViewById(R.id.dashboard_destacado_layout);
			FrameLayout frame = (FrameLayout) view.findViewById(R.id.dashboard_destacado_framelayout);
			ImageView image = (ImageView) view.findViewById(R.id.dashboard_destacado_imageview);
			TextView title = (TextView) view.findViewById(R.id.dashboard_destacado_textview_title);
			TextView description = (TextView) view.findViewById(R.id.dashboard_destacado_textview_description);
			TextView link = (TextView) view.findViewById(R.id.dashboard_destacado_textview_link);
			TextView share = (TextView) view.findViewById(R.id.dashboard_destacado_textview_share);
			TextView delete = (TextView) view.findViewById(R.id.dashboard_destacado_textview_delete);
			TextView close = (TextView) view.findViewById(R.id.dashboard_destacado_textview_close);

			title.setText(des.title);
			description.setText(des.description);
			frame.setBackground(context.getResources().getDrawable(R.drawable.oval_pending));
			image.setImageDrawable(context.getResources().getDrawable(android.R.drawable.star_big_on));

			// Closing hides the carousel for this view of the dashboard.
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DashboardFragment.viewswitcher != null)
						DashboardFragment.viewswitcher.setVisibility(View.GONE);
				}
			});

			// The card is deleted, then the carousel is loaded again without it.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "Eliminado anuncio destacado", Toast.LENGTH_SHORT).show();
					LogicManager.DeleteMessage(context, message, true);
					if (MainActivity.taskgetDestacados == null && LogicManager.isMomentToSecundaryTask()) {
						MainActivity.taskgetDestacados = new GetDestacados();
						MainActivity.taskgetDestacados.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
					}
				}
			});

			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, des.title);
					intent.putExtra(Intent.EXTRA_TEXT, des.getShareText());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});

			// Only a card with a link opens it, from the whole card.
			if (des.link == null || des.link.isEmpty()) {
				link.setVisibility(View.GONE);
				layout.setOnClickListener(null);
			} else {
				link.setVisibility(View.VISIBLE);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(des.link));
						webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(webIntent);
					}
				});
			}
		} catch (Exception e) {
			FileServer.saveException("AdapterDestacados", e.toString(), context);
		}
	}
}
