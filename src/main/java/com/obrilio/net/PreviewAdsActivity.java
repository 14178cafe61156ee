/*
 * Shows a read-only preview of an ad from three string extras: title, body and an image file path.
 * A missing or empty title or body leaves the layout's own text in place. The image is shown only
 * when the path names an existing file; otherwise the image view is hidden. Close simply finishes
 * the activity.
 */
package com.obrilio.net;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class PreviewAdsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_ads);
		
		String title = getIntent().getStringExtra("title");
		String body = getIntent().getStringExtra("body");
		String image = getIntent().getStringExtra("image");
		
		Button close = (Button) findViewById(R.id.preview_close);
		close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		TextView titletext = (TextView) findViewById(R.id.preview_title);
		TextView bodytext = (TextView) findViewById(R.id.preview_body);
		ImageView imagepost = (ImageView) findViewById(R.id.preview_image);
		
		if(title != null && !title.isEmpty())
			titletext.setText(title);
		if(body != null && !body.isEmpty())
			bodytext.setText(body);
		if(image != null && !image.isEmpty()){
			File file = new File(image);
			// exists() checks the local filesystem, so a path to a deleted or missing file hides
			// the image just like an empty path.
			if (file.exists()) {
				Uri ur = Uri.fromFile(file);
				imagepost.setImageURI(ur);
				imagepost.setVisibility(View.VISIBLE);
			} else
				imagepost.setVisibility(View.GONE);
		}
		else
			imagepost.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so the returned menu has no items.
		return true;
	}
}
