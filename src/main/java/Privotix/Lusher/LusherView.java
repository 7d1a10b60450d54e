/*
 * Shows eight coloured cards and records the order in which the user taps them. On the first draw,
 * each card slot is given a colour from a random permutation, and every draw recomputes the card
 * rectangles from the view size. A press on an unpicked card appends its slot index to the pick
 * list, and picked cards stop being drawn. The eighth pick hands control back to the activity,
 * which later reads the pick list and the permutation.
 */
package Privotix.Lusher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LusherView extends View {

	public LusherView(Context context, int selectIndex) {
		super(context);
		
		m_Act = (LusherActivity)context;
		// 1 or 2, the round this view serves; it decides which state the eighth pick moves to.
		m_SelectIndex = selectIndex;
		
		m_IndexesArr = new int[8];
	}

	private int m_SelectIndex;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
        // Only the initial press counts, so moving or lifting the finger picks nothing more.
        if((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {

            for (int i = 0; i < 8; i++)
            	if (m_RectList.get(i).contains((int)event.getX(), (int)event.getY())
            			&& !m_SelectedList.contains(i))
            		m_SelectedList.add(i);
        	
        	invalidate();

        	// when all selected
        	if (m_SelectedList.size() == 8) {
        		if (m_SelectIndex == 1)  
        			m_Act.Loop(LusherActivity.StateSecondMessage);

        		if (m_SelectIndex == 2)  
        			m_Act.Loop(LusherActivity.StateResults);
        	}
        }

        return true;
    }

	private void LoadColors() {
		
		m_ColorsList = new ArrayList<Integer>();

		m_ColorsList.add(Color.argb(255, 115, 115, 115));
		m_ColorsList.add(Color.argb(255,   0,   0, 139));
		m_ColorsList.add(Color.argb(255,   0, 100,   0));
		m_ColorsList.add(Color.argb(255, 201,   0,  24));
		m_ColorsList.add(Color.argb(255, 188, 146,   0));
		m_ColorsList.add(Color.argb(255, 172,  45, 126));
		m_ColorsList.add(Color.argb(255, 102,  47,  23));
		m_ColorsList.add(Color.argb(255,  10,  10,  10));
		
		// indexes for random colors
		List<Integer> tList = new ArrayList<Integer>();
		for (int i = 0; i < 8; i++)
			tList.add(i);
		
		// set random indexes
		Random rand = new Random();
		// Draws without replacement, so m_IndexesArr ends as a permutation of 0..7; e.g. if the
		// first draw takes position 3 of [0..7], slot 0 gets colour 3 and seven indexes remain.
		for (int i = 0; i < 8; i++) {
			int x = rand.nextInt(tList.size());
			int next = tList.get(x);
			m_IndexesArr[i] = next;
			tList.remove(x);
		}
	}
	
	private boolean m_Inited;
	private List<Rect> m_RectList = new ArrayList<Rect>();
	private List<Integer> m_ColorsList;
	public List<Integer> m_SelectedList = new ArrayList<Integer>();
	private LusherActivity m_Act;
	public int[] m_IndexesArr;
	
	@Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL); 
        paint.setAntiAlias(true);
        
        canvas.drawColor(Color.argb(255, 230, 230, 230));
        
        CalcRects();
        DrawCards(canvas, paint);
    }
    
    private void CalcRects() {
    	m_RectList = new ArrayList<Rect>();

    	// screen
    	float w = this.getWidth();
    	float h = this.getHeight();
    	
    	// for landscape layout
    	if (w > h) {
        	// Landscape uses four columns of cards w/7 wide with gaps of a third of a card,
        	// filling 5w/7 and leaving w/7 on each side; for w=1400, cw=200, sw≈66.7 and
        	// scr_sw=200. With x as the outer loop, slots are numbered down each column.
        	float cw = w / 7.0f;
        	float ch = cw * 1.62f;
        	float sw = cw / 3.0f;
        	float sh = sw;
        	
        	float scr_sw = ((w - sw*3 - cw*4) * 0.5f);
        	float scr_sh = ((h - sh - ch*2) * 0.5f);
        	
    		for (int x = 0; x < 4; x++)
    			for (int y = 0; y < 2; y++) {
    		    	float cx1 = scr_sw + x*(cw+sw);
    		    	float cy1 = scr_sh + y*(ch+sh); 
    		    	float cx2 = cx1 + cw;
    		    	float cy2 = cy1 + ch; 
    		    	
    				m_RectList.add(new Rect((int)cx1, (int)cy1, (int)cx2, (int)cy2));
    			}
    	}
    	else
    	{
        	// Portrait uses cards a fifth of the height with the same 1.62 ratio, centred in four
        	// rows of two; with y as the outer loop, slots run across each row, so a slot's
        	// position depends on orientation.
        	float ch = h / 5.0f;
        	float cw = ch / 1.62f;
        	float sw = cw / 3.0f;
        	float sh = sw;
        	
        	float scr_sh = ((h - sh*3 - ch*4) * 0.5f);
        	float scr_sw = ((w - sw - cw*2) * 0.5f);
        	
    		for (int y = 0; y < 4; y++)
    			for (int x = 0; x < 2; x++) {
    		    	float cx1 = scr_sw + x*(cw+sw);
    		    	float cy1 = scr_sh + y*(ch+sh); 
    		    	float cx2 = cx1 + cw;
    		    	float cy2 = cy1 + ch; 
    		    	
    				m_RectList.add(new Rect((int)cx1, (int)cy1, (int)cx2, (int)cy2));
    			}
    	}
    }
    
    
    private void Init() {
    	LoadColors();
    }


	private void DrawCards(Canvas canv, Paint paint) {

		// Shuffling happens once, on the first draw rather than in the constructor, so each slot
		// keeps its colour for the whole round.
		if (!m_Inited) {
			Init();
			m_Inited = true;
		}
		
    	for (int i = 0; i < 8; i++) {
    		if (!m_SelectedList.contains(i)) {
    			paint.setColor(m_ColorsList.get(m_IndexesArr[i]));
        	
    			canv.drawRect(m_RectList.get(i), paint);
    		}
    	}
	}
}
