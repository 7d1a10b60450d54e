/*
 * Builds the results screen from the second round's colour order. Consecutive pairs of picked
 * colour indexes each select one paragraph from a separate raw text resource, and the four
 * paragraphs are joined into one text. That text sits in a scrollable table under a title and
 * above a button that sends the same text through a share chooser. GetString does the lookup by
 * scanning a resource laid out as alternating key and body lines.
 */
package Privotix.Lusher;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResultsView extends RelativeLayout {
	
	TextView tv;
	
	public ResultsView(final Context context, Integer[] secondSelect) {
		super(context);
		
		tv = new TextView(context);
		final StringBuilder sb = new StringBuilder();
		
		// Pairs are picks one-two, three-four, five-six and seven-eight, each looked up in its own
		// resource; a pair with no match yields null, which StringBuilder appends as the text
		// "null".
		sb.append(GetString(context, R.raw.results_pp, secondSelect[0], secondSelect[1]));
		sb.append("\n\n");
		sb.append(GetString(context, R.raw.results_xx, secondSelect[2], secondSelect[3]));
		sb.append("\n\n");
		sb.append(GetString(context, R.raw.results_ee, secondSelect[4], secondSelect[5]));
		sb.append("\n\n");
		sb.append(GetString(context, R.raw.results_mm, secondSelect[6], secondSelect[7]));
		sb.append("\n\n");
		
		tv.setText(sb.toString());
		
		ScrollView scrool = new ScrollView(context);
		TableLayout table = new TableLayout(context);
		// Lets the text column shrink to the available width so long paragraphs wrap.
		table.setShrinkAllColumns(true);
		RelativeLayout.LayoutParams tablePars = new RelativeLayout.LayoutParams(
				   ViewGroup.LayoutParams.MATCH_PARENT,
				   ViewGroup.LayoutParams.WRAP_CONTENT);
		table.setLayoutParams(tablePars);
		
		Button shareBut = new Button(context);
		shareBut.setText("Опубликовать");
		shareBut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/*");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Результат теста Люшера");
				// sb is final and fully built before any click, so the shared text equals the
				// displayed results.
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
				context.startActivity(Intent.createChooser(shareIntent, "Опубликовать как"));
			}
		});
		
		TableLayout.LayoutParams rowPars = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		table.setLayoutParams(tablePars);
		
		TableRow r0 = new TableRow(context);
		TableRow r1 = new TableRow(context);
		TableRow r2 = new TableRow(context);
		r0.setLayoutParams(rowPars);
		r1.setLayoutParams(rowPars);
		r2.setLayoutParams(rowPars);

		TextView tv0 = new TextView(context);
		tv0.setText("\n Результаты \n");
		r0.addView(tv0);
		tv0.setGravity(Gravity.CENTER_HORIZONTAL);
		r1.addView(tv);

		FrameLayout fLay = new FrameLayout(context);
		FrameLayout.LayoutParams fPars = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fPars.gravity = Gravity.CENTER_HORIZONTAL;
		fLay.addView(shareBut, fPars);
		
		r2.addView(fLay);
		
		table.addView(r0);
		table.addView(r1);
		table.addView(r2);

		ViewGroup.LayoutParams grPars = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		scrool.addView(table, grPars);

		RelativeLayout.LayoutParams relPars = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The 110-pixel bottom margin keeps the scrolling text clear of the banner the activity
		// pins to the bottom of this layout.
		relPars.setMargins(0, 0, 0, 110);
		addView(scrool, relPars);
	}
	
	/**
	 * Returns the body line after the first key line whose second and fourth characters equal x1
	 * and x2 as digits, or null if none matches or reading fails. The first flag flips on every
	 * line, so lines are read as key, body, key and so on; e.g. a key line "[2-5]" matches x1=2,
	 * x2=5.
	 */
	private String GetString(Context act, int resId, int x1, int x2) {
		String result = null;
		InputStream stream = null;
		BufferedReader input = null;
        try {
        	stream = act.getResources().openRawResource(resId);
            input = new BufferedReader(new InputStreamReader(stream));
            
            String s;
            boolean first = true;
            boolean find = false;
            try {
    			while((s = input.readLine()) != null){
    				if (first) {
    		        	String s1 = s.substring(1, 2);
    		        	String s2 = s.substring(3, 4);
    		        	// Key lines need single digits at those positions; a shorter line throws
    		        	// StringIndexOutOfBoundsException and a non-digit throws
    		        	// NumberFormatException, neither of which is caught here.
    		        	int k1 = Integer.parseInt(s1);
    		        	int k2 = Integer.parseInt(s2);
    		
    		        	if (k1 == x1 && k2 == x2)
    		        		find = true;
    				} else {
    					if (find) {
    						result = s;
    						break;
    					}
    				}
    				
    				first = !first;
    			}
    		} catch (IOException ex) {
    			ex.printStackTrace();
    		} finally {
    			input.close();
    			stream.close();
    		}
            

        } catch (IOException ex) {
        	ex.printStackTrace();
        }
        
        return result;
	}
}
