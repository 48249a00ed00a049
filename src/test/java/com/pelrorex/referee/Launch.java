package com.pelrorex.referee;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): does the launcher's part, here under Robolectric, and prints what the main
 * screen then shows. Not a test; surefire runs it only when asked by name (-Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		AceReferee main = Robolectric.buildActivity(AceReferee.class, launcher).setup().get();
		System.out.println("== " + main.getTitle() + " ==");
		for (int id : new int[] { R.id.NewMatch, R.id.ResumeMatch, R.id.ViewScores }) {
			Button button = main.findViewById(id);
			System.out.println(button.getText() + ": " + (button.isEnabled() ? "enabled" : "disabled"));
		}
		System.out.println("Status: " + ((TextView) main.findViewById(R.id.LicenseStatus)).getText());
	}
}
