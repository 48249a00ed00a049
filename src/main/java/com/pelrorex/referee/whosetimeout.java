/*
 * Lets the user pick one of two players before the timeout activity opens. The radio buttons are
 * labelled with players.p1String and players.p2String. Tapping either button marks it selected,
 * starts timeout and finishes this activity, so pressing back does not return here. timeout1 is
 * kept in a public static field, so the button from the latest creation stays reachable from other
 * classes, while timeout2 stays private.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

public class whosetimeout extends Activity {

    private RadioButton timeout2 = null;
    public static RadioButton timeout1 = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whosetimeout);

        timeout1 = findViewById(R.id.TimePlayer1);
        timeout2 = findViewById(R.id.TimePlayer2);

        timeout1.setText(players.p1String);
        timeout2.setText(players.p2String);

        timeout1.setOnClickListener(timeout1Listener);
        timeout2.setOnClickListener(timeout2Listener);

    }

    private View.OnClickListener timeout1Listener = new View.OnClickListener() {
        public void onClick(View v) {

            timeout1.setSelected(true);

            Intent intent = new Intent();
            intent.setClass(whosetimeout.this,timeout.class);
            startActivity(intent);
            finish();

        }
    };

    private View.OnClickListener timeout2Listener = new View.OnClickListener() {
        public void onClick(View v) {

            timeout2.setSelected(true);

            Intent intent = new Intent();
            intent.setClass(whosetimeout.this,timeout.class);
            startActivity(intent);
            finish();

        }
    };





}
