/*
 * Shows the internet help screen; its cancel button closes the screen with finish(), and the
 * options menu hook adds no items.
 */
package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class HelpInternetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_internet);

        Button cancel = (Button)findViewById(R.id.helpinternet_cancel_boton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true still lets the activity show an options menu, which stays empty here.
        return true;
    }
}
