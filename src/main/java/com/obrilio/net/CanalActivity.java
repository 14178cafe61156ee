/*
 * Builds one HTML page from local data and shows it in a WebView. For each type 6 contact of this
 * device's code, the page gets a heading with its name and then that contact's messages, with each
 * unread one marked read while the page is built. The progress bar hides when the WebView reports
 * the page finished. The "menu" extra decides what the up button does.
 */
package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;

import java.util.List;

/**
 * The obrilio channel: the posts of the channel contact (type 6, the one the registration adds
 * with the welcome message), newest first, shown as a page.
 */
public class CanalActivity extends Activity {

	/**
	 * Read from the "menu" extra. A value above zero makes the home button navigate up to the
	 * parent; zero or a missing extra just closes the screen.
	 */
	int menu = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canal);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		menu = getIntent().getIntExtra("menu", 0);

		final ProgressBar progress = (ProgressBar) findViewById(R.id.canal_progress);
		WebView webview = (WebView) findViewById(R.id.canal_webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});

		StringBuilder page = new StringBuilder("<html><body>");
		try {
			String code = LogicManager.GetMyCode(this);
			MessageManager mm = new MessageManager(this);
			for (Contact canal : new ContactManager(this).getContactByType(6, code)) {
				page.append("<h3>").append(canal.getShowName()).append("</h3>");
				List<Message> posts = mm.getAllMessagesFromTo(canal.code);
				// Walks the list from its end, so the last message the manager returns is drawn
				// first: posts [a, b, c] come out as c, b, a.
				for (int i = posts.size() - 1; i >= 0; i--) {
					Message post = posts.get(i);
					// Newlines become <br/> so that the text keeps its line breaks in HTML.
					page.append("<p><small>").append(post.getLongDate()).append("</small><br/>")
							.append(post.text.replace("\n", "<br/>")).append("</p>");
					// Opening the page counts as reading it: each unread post is flagged and saved
					// back through updateMessage as it is appended.
					if (!post.read) {
						post.read = true;
						mm.updateMessage(post);
					}
				}
			}
		} catch (Exception e) {
			// An exception stops the loops, but whatever was appended so far is still closed off
			// and shown below.
			FileServer.saveException("CanalActivity-onCreate", e.toString(), this);
		}
		// There is no base URL; the page is loaded as in-memory HTML.
		webview.loadDataWithBaseURL(null, page.append("</body></html>").toString(), "text/html", "utf-8", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (menu > 0)
				NavUtils.navigateUpFromSameTask(this);
			else
				finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
