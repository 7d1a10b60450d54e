/*
 * Runs a two-round colour-choice test as a small state machine, with Loop storing the requested
 * state and then showing a dialog or swapping the content view. The first dialog's button opens a
 * LusherView for round one. When all eight cards are picked, the view calls Loop, which shows a
 * second dialog that counts down a minute on the shared Timer and then opens a fresh LusherView.
 * When round two is complete, Loop turns that view's pick order and colour shuffle into a
 * ResultsView with a bottom ad banner.
 */
package Privotix.Lusher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class LusherActivity extends Activity {

	public static int StateFirstMessage 	= 0;
	public static int StateFirstSelectColors= 1;
	public static int StateSecondMessage	= 2;
	public static int StateSecondSelectColors=3;
	public static int StateResults			= 4;
	public int LusherState = StateFirstMessage;
	
	/**
	 * Holds the current round's card view; results are read from it, so only the second round's
	 * picks reach ResultsView.
	 */
	private LusherView view = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        setContentView(R.layout.main);

        m_Act = this;
        
        Loop(StateFirstMessage);
    }
	
	/**
	 * Each branch tests the state just stored, so at most one branch runs per call; the
	 * select-colour branches build a new view, discarding the previous round's picks and shuffle.
	 */
	public void Loop(int state)
	{
		LusherState = state;
		
		if (LusherState == StateFirstMessage)
			ShowFirstMessage();

		if (LusherState == StateSecondMessage)
			ShowSecondMessage();
		
		if (LusherState == StateFirstSelectColors) {
			view = new LusherView(this, 1);
			setContentView(view);
		}
		
		if (LusherState == StateSecondSelectColors) {
			view = new LusherView(this, 2);
			setContentView(view);
		}
		
		if (LusherState == StateResults) {
			// Maps pick order to colour indexes: arr[i] is the colour on the i-th card tapped,
			// e.g. if the first tap hit slot 5 and m_IndexesArr[5] is 2, arr[0] is 2.
			Integer[] arr = new Integer[8];
			for (int i = 0; i < 8; i++) {
				arr[i] = view.m_IndexesArr[view.m_SelectedList.get(i)];
			}
			ResultsView rView = new ResultsView(this, arr);
			AdMobInit(rView);
			setContentView(rView);
		}
	}
	
	private void AdMobInit(RelativeLayout layout) {
		AdView adView = new AdView(this);
		
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.BANNER);
		
		AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        // A layout to place ad view
        RelativeLayout.LayoutParams layoutParams = 
               new RelativeLayout.LayoutParams(
               RelativeLayout.LayoutParams.WRAP_CONTENT, 
               RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Bottom-centre placement matches the bottom margin ResultsView leaves on its scroll area.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        layout.addView(adView, layoutParams);
        layout.invalidate();
	}

	private void ShowFirstMessage() {
		final OnClickListener doReset = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Loop(StateFirstSelectColors);
			}
		};
		

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(m_Act)
                		.setMessage("Из предложенных цветов выберите тот, который Вам больше всего нравится. После Вашего выбора цвет исчезнет, и Вы повторите выбор до тех пор, пока не переберете все цвета.")
                		.setNeutralButton("Продолжить", doReset)
                		.setCancelable(false)
                		.show();
            }
        });
	}
	
	private Activity m_Act;
    /**
     * Back always ends the activity instead of stepping back through the test states; other keys
     * get default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        handled = true;
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}

	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	private void ShowSecondMessage() {
		final OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both the early button press and the countdown reaching zero pass through here,
				// so the timer stops either way.
				timer.cancel();
				Loop(StateSecondSelectColors);
			}
		};
		

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_Act)
                		.setMessage("Отдохните минуту и выберите понравившиеся цвета еще раз.")
                		.setNeutralButton("Продолжить", clickListener);
                
                final AlertDialog dialog = builder.show();
                time = 60;
                timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// GetTimerTime post-decrements, so the first tick (run immediately) shows
						// 60 and the 61st tick, about sixty seconds later, returns 0.
						int time = GetTimerTime();
						if (time != 0) {
							final String str = ("Продолжить \n(" + time + " сек)");
							// change button text
							final Button b = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			                // TimerTask runs on the timer's background thread, so the button text
			                // change is posted to the UI thread.
			                runOnUiThread(new Runnable() {
					            @Override
					            public void run() {
					            	b.setText(str);	
					            }
					        });
						} else {
							// finish
			                runOnUiThread(new Runnable() {
					            @Override
					            public void run() {
					            	Vibrate();
					            	dialog.dismiss();
					            	// Reuses the button's listener, which ignores its arguments,
					            	// to start the second round.
					            	clickListener.onClick(null, 0);	
					            }
					        });
						}
					}
				}, 0, 1000);
            }
        });
	}

	private void Vibrate() {
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		long small = 70;
		long big = 300;
		// Starts with no delay, buzzes 70 ms, pauses 300 ms, buzzes 70 ms; repeat index -1 plays
		// the pattern once.
		long[] pattern = {0, small, big, small};
		v.vibrate(pattern, -1); 
	}

	private final Timer timer = new Timer();
	public int time = 0;
	private int GetTimerTime() {
		return time--;
	}
}
