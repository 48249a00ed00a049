/*
 * Builds the end-of-match result from the per-game scores in play.scores1 and play.scores2. It
 * counts the games each player won and picks the winner by that count. Two score strings are built
 * side by side, one written from each player's side, and the chosen one fills the on-screen scores
 * and the subject and content report texts, along with players.divisionName. Continue only
 * finishes the screen.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class matchOver extends Activity
{
	private static EditText email;
	String subject = null;
	String content = null;
	static String emailAddress;
  private View.OnClickListener finishListener=new View.OnClickListener()
    {
      public void onClick(View v)
      {
        finish();
      }
    }; 
    
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.matchend);
    TextView winners=(TextView)findViewById(R.id.TVWinner);
    TextView scores=(TextView)findViewById(R.id.TVScores);
    // Every slot of the score arrays is scanned, including games that were never played.
    int maxgames = play.scores1.length;
    int p1total=0;
    int p2total=0;
    String outString="";
    String tags="";
    for (int i=0;i<maxgames;i++)
    {
    	// The comparison is strict, so equal scores, such as 0-0 in an unplayed slot, count for
    	// nobody and add no entry.
    	boolean p1wins = play.scores1[i]>play.scores2[i];
    	if (p1wins)
    	{
    		p1total++;
    		// A separator goes before every entry except one for the first slot.
    		if (i!=0) {outString+=",";tags+=",";}
    		// In outString, player one's wins show only player two's points, and player two's wins
    		// show player one's points in parentheses; tags mirrors this the other way. For games
    		// 15-8, 10-15 and 11-5 this gives outString "8,(10),5" and tags "(8),10,(5)".
    		outString+=play.scores2[i];
    		tags+="("+play.scores2[i]+")";
    	} else 
    	{
    		if ( play.scores1[i]!=play.scores2[i])
    		{
    			p2total++;
    			if (i!=0) {outString+=",";tags+=",";}
    			tags+=play.scores1[i];
    			outString+="("+play.scores1[i]+")";
    		}
    	}
    }
    // A tie in games won falls to player two's branch.
    if (p1total>p2total)
      {
        winners.setText(play.p1Name+" defeats "+play.p2Name);
        scores.setText(outString);
        // The subject and content repeat the on-screen result in text form.
        subject = "Score Report: " + players.divisionName + " " + play.p1Name+" d. "+play.p2Name+" " + outString;
        content = "Score Report:\nDivision: " + players.divisionName;
        content += "\nWinner: " + play.p1Name;
        content += "\nOpponent: " + play.p2Name;
        content += "\nScores " + outString;
      }
    else
      {
        winners.setText(play.p2Name+" defeats "+play.p1Name);
        scores.setText(tags);
        subject = "Score Report: " + players.divisionName + " " + play.p2Name+" d. "+play.p1Name+" " + tags;
        content = "Score Report:\nDivision: " + players.divisionName;
        content += "\nWinner: " + play.p2Name;
        content += "\nOpponent: " + play.p1Name;
        content += "\nScores " + tags;
      }
    Button cont=(Button)findViewById(R.id.MatchEndContinue);
    cont.setOnClickListener(finishListener);
  }
}
