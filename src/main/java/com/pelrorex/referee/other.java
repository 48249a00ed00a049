/*
 * Works as the in-game menu of side screens: each button opens one activity (timeout selection,
 * equipment timeout, injury selection, technical, score edit or server change) and then finishes
 * this menu. Coming back from that screen therefore returns past the menu. onCreate also lists the
 * scores of games already completed, taken from play, and enables the server-change button only in
 * doubles.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class other extends Activity
{
  /**
   * Each navigation listener follows the same pattern: start the target screen, then finish the
   * menu.
   */
  private View.OnClickListener timeoutListener=new View.OnClickListener()
  {
    public void onClick(View v)
    {
      Intent intent = new Intent();
      intent.setClass(other.this, whosetimeout.class);
      startActivity(intent);
      finish();
    }
  };  
  private View.OnClickListener equipmentListener=new View.OnClickListener()
  {
    public void onClick(View v)
    {
      Intent intent = new Intent();
      intent.setClass(other.this, equipment.class);
      startActivity(intent);
      finish();
    }
  };      
  private View.OnClickListener injuryListener=new View.OnClickListener()
  {
    public void onClick(View v)
    {
      Intent intent = new Intent();
      intent.setClass(other.this, whoseinjury.class);
      startActivity(intent);
      finish();
    }
  };
  private View.OnClickListener technicalListener=new View.OnClickListener()
  {
    public void onClick(View v)
    {
      Intent intent = new Intent();
      intent.setClass(other.this, technical.class);
      startActivity(intent);
      finish();
    }
  };
  private View.OnClickListener editScoreListener=new View.OnClickListener()
  {
    public void onClick(View v)
    {
      Intent intent = new Intent();
      intent.setClass(other.this, editScore.class);
      startActivity(intent);
      finish();
    }
  };
  private View.OnClickListener changeServersListener=new View.OnClickListener()
  {
    public void onClick(View v)
    {
      Intent intent = new Intent();
      intent.setClass(other.this, changeServers.class);
      startActivity(intent);
      finish();
    }
  };
  /**
   * Only closes the menu, returning to the screen that opened it.
   */
  private View.OnClickListener resumeListener=new View.OnClickListener()
  {
    public void onClick(View v)
    {
      finish();
    }
  }; 
    
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.other);
    // declare buttons
    Button timeout=(Button)findViewById(R.id.TimeOut);
    Button equip=(Button)findViewById(R.id.EquipmentTime);
    Button tech=(Button)findViewById(R.id.Technical);
    Button edit=(Button)findViewById(R.id.EditScore);
    Button change = (Button)findViewById(R.id.ChangeServers);
    Button back=(Button)findViewById(R.id.Return);
    Button injury=(Button)findViewById(R.id.InjuryTimeout);
    TextView scores=(TextView)findViewById(R.id.Scores);
    // Only the first gameCount slots are listed; with gameCount 2 and games of 15-8 and 10-15 this
    // reads "Prior scores: 15-8, 10-15".
    if (play.gameCount>0)
    {
    	String message="Prior scores: ";
    	for(int i=0;i<play.gameCount;i++)
   		{
    		if (i>0) {message+=", ";}
    		message+=play.scores1[i]+"-"+play.scores2[i];
   		}
    	scores.setText(message);
    } else {scores.setText("");}
    // Changing servers applies only to doubles, so the button is disabled otherwise.
    if (play.doubles){change.setEnabled(true);} else {change.setEnabled(false);}
    // Create listener
    timeout.setOnClickListener(timeoutListener);
    equip.setOnClickListener(equipmentListener);
    injury.setOnClickListener(injuryListener);
    tech.setOnClickListener(technicalListener);
    edit.setOnClickListener(editScoreListener);
    // The listener is attached even while the button is disabled; a disabled button takes no
    // clicks.
    change.setOnClickListener(changeServersListener);
    back.setOnClickListener(resumeListener);
  }
}
