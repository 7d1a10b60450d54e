/*
 * Drives LusherActivity under Robolectric through its whole flow: the instruction dialog, the
 * first colour round on a LusherView, the rest dialog with its countdown, the second round, and
 * the ResultsView with its share button and banner. The helpers build on each other. Start
 * dismisses the instruction, Pick turns slot numbers into touch points for Tap, and SecondRound
 * chains both rounds. Idle runs queued main-looper work after each step so that dialogs and
 * content swaps are in place before assertions read package-visible fields such as LusherState,
 * m_SelectedList, m_IndexesArr, time and tv.
 */
package Privotix.Lusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LusherActivityTest {

	/**
	 * The eight slot numbers in order, used both as a full pick order and as the sorted form a
	 * shuffle must equal.
	 */
	private static final int[] ALL = {0, 1, 2, 3, 4, 5, 6, 7};

	/**
	 * Runs every task queued on the main looper; without it, dialog shows and view swaps posted by
	 * the activity would not yet have happened when the next assertion runs.
	 */
	private static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns whichever dialog was shown last, so after a state change it yields the new dialog
	 * rather than an earlier one.
	 */
	private static AlertDialog Dialog() {
		return (AlertDialog)ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * The single child of the content frame is the view the activity currently shows, which
	 * changes from stage to stage.
	 */
	private static View Content(LusherActivity act) {
		return ((ViewGroup)act.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void PressDialogButton() {
		Dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Idle();
	}

	/**
	 * setup() brings the activity to resumed; idling lets the instruction dialog appear before its
	 * button is pressed to enter the first round.
	 */
	private static LusherActivity Start() {
		LusherActivity act = Robolectric.buildActivity(LusherActivity.class).setup().get();
		Idle();
		PressDialogButton();
		return act;
	}

	/** Draws the shown LusherView at w×h and taps the given points, x then y. */
	private static LusherView Tap(LusherActivity act, int w, int h, int... xy) {
		LusherView view = (LusherView)Content(act);
		// Layout gives the view its size before the draw, so the drawn cards and the taps use the
		// same w×h.
		view.layout(0, 0, w, h);
		view.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		// Reads xy in x,y pairs, sending one ACTION_DOWN per pair with no matching ACTION_UP.
		for (int i = 0; i < xy.length; i += 2)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[i], xy[i + 1], 0));
		return view;
	}

	/** Taps the given slots of a portrait 1000×1620 view: card 200×324, gap 67, margins 267 and 62. */
	private static LusherView Pick(LusherActivity act, int... slots) {
		// Slots run across rows: even slots are in the left column and odd slots in the right,
		// with slot/2 as the row. The centre x is 267 + 100 plus a step of 200 + 67, and the
		// centre y is 62 + 162 plus a step of 324 + 67. For example, slot 5 maps to (634, 1006).
		int[] xy = new int[slots.length * 2];
		for (int i = 0; i < slots.length; i++) {
			xy[2 * i] = 367 + (slots[i] % 2) * 267;
			xy[2 * i + 1] = 224 + (slots[i] / 2) * 391;
		}
		return Tap(act, 1000, 1620, xy);
	}

	/** Lets the countdown's Timer thread tick, running what it posts, until the condition holds or 5 s pass. */
	private static void WaitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 50 sleeps of 100 ms without failing, so the assertion that follows
		// reports a timeout.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			Idle();
		}
	}

	@Test
	public void StartShowsInstructionThenFirstRound() {
		LusherActivity act = Robolectric.buildActivity(LusherActivity.class).setup().get();
		Idle();
		assertTrue(Dialog().isShowing());
		assertTrue(((TextView)Dialog().findViewById(android.R.id.message)).getText().toString().startsWith("Из предложенных цветов выберите"));
		assertEquals("Продолжить", Dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// Back leaves the instruction in place, as closing it would leave no way into the test.
		Dialog().onBackPressed();
		assertTrue(Dialog().isShowing());

		PressDialogButton();
		assertTrue(Content(act) instanceof LusherView);
		assertEquals(LusherActivity.StateFirstSelectColors, act.LusherState);
	}

	@Test
	public void FirstRoundPicksEachCardOnceThenRests() {
		LusherActivity act = Start();
		// The repeated tap on slot 5 must not add a second entry.
		LusherView view = Pick(act, 5, 5);
		// A gap between the columns and the top margin pick nothing.
		Tap(act, 1000, 1620, 500, 224, 367, 20);
		assertEquals(Arrays.asList(5), view.m_SelectedList);
		// Sorts a copy so that the view's own order is untouched, and checks that it is a
		// permutation of 0..7.
		int[] shuffle = view.m_IndexesArr.clone();
		Arrays.sort(shuffle);
		assertTrue(Arrays.equals(ALL, shuffle));

		// Seven picks keep the round open, and the eighth ends it and moves to the rest message.
		Pick(act, 0, 7, 1, 6, 2, 3);
		assertEquals(LusherActivity.StateFirstSelectColors, act.LusherState);
		Pick(act, 4);
		assertEquals(Arrays.asList(5, 0, 7, 1, 6, 2, 3, 4), view.m_SelectedList);
		assertEquals(LusherActivity.StateSecondMessage, act.LusherState);
		assertTrue(((TextView)Dialog().findViewById(android.R.id.message)).getText().toString().startsWith("Отдохните минуту"));

		PressDialogButton();
		assertFalse(Dialog().isShowing());
		assertEquals(LusherActivity.StateSecondSelectColors, act.LusherState);
		// The second round gets a fresh LusherView rather than reusing the first.
		assertTrue(Content(act) instanceof LusherView && Content(act) != view);
	}

	@Test
	public void LandscapeSlotsRunDownEachColumn() {
		LusherActivity act = Start();
		// 1400×800: card 200×324, gap 67, margins 200 and 43; slot 1 is the lower card of the first column.
		LusherView view = Tap(act, 1400, 800, 300, 595);
		// x = 300 lies in the first column (200–400), and y = 595 lies in its lower card
		// (434–758), which gives slot 1 where portrait order would give 2.
		assertEquals(Arrays.asList(1), view.m_SelectedList);
	}

	@Test
	public void RestCountdownVibratesAndStartsSecondRound() throws Exception {
		LusherActivity act = Start();
		Pick(act, ALL);
		AlertDialog dialog = Dialog();
		Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		// Waits for the first countdown tick to change the label, which must then show 60 seconds.
		WaitFor(() -> !button.getText().toString().equals("Продолжить"));
		assertEquals("Продолжить \n(60 сек)", button.getText().toString());

		// Lowering time to 1 lets the countdown finish within the wait instead of after a minute.
		act.time = 1;
		WaitFor(() -> act.LusherState == LusherActivity.StateSecondSelectColors);
		assertFalse(dialog.isShowing());
		assertTrue(Content(act) instanceof LusherView);
		Vibrator vibrator = (Vibrator)act.getSystemService(Context.VIBRATOR_SERVICE);
		// Android vibrate pattern: a delay of 0, 70 ms on, 300 ms off, then 70 ms on.
		assertTrue(Arrays.equals(new long[] {0, 70, 300, 70}, shadowOf(vibrator).getPattern()));
	}

	/**
	 * Returns the line that follows the first line equal to key, or null if the key is absent or
	 * is the last line.
	 */
	private static String Text(Context context, int resId, String key) throws Exception {
		BufferedReader input = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId), "UTF-8"));
		for (String s; (s = input.readLine()) != null; )
			if (s.equals(key))
				return input.readLine();
		return null;
	}

	/** Plays round 1 and round 2, taking round 2's cards in the given slot order. */
	private static LusherView SecondRound(LusherActivity act, int... slots) {
		Pick(act, ALL);
		PressDialogButton();
		return Pick(act, slots);
	}

	private static ViewGroup Row(ResultsView results, int i) {
		return (ViewGroup)((ViewGroup)((ViewGroup)results.getChildAt(0)).getChildAt(0)).getChildAt(i);
	}

	@Test
	public void SecondRoundShowsResultsFromRawFilesAndBanner() throws Exception {
		LusherActivity act = Start();
		int[] slots = {3, 0, 6, 1, 7, 2, 5, 4};
		LusherView second = SecondRound(act, slots);
		assertEquals(LusherActivity.StateResults, act.LusherState);
		ResultsView results = (ResultsView)Content(act);

		String[] c = new String[8];
		// Maps each tapped slot to the colour index the second view placed there.
		for (int i = 0; i < 8; i++)
			c[i] = "" + second.m_IndexesArr[slots[i]];
		// Tap pairs in order select keys in four raw files by prefix: "+" for picks 1–2, "x" for
		// 3–4, "=" for 5–6 and "-" for 7–8, each text followed by a blank line. For example,
		// colours 2 and 6 first give the key "+2+6".
		String expected = Text(act, R.raw.results_pp, "+" + c[0] + "+" + c[1]) + "\n\n"
				+ Text(act, R.raw.results_xx, "x" + c[2] + "x" + c[3]) + "\n\n"
				+ Text(act, R.raw.results_ee, "=" + c[4] + "=" + c[5]) + "\n\n"
				+ Text(act, R.raw.results_mm, "-" + c[6] + "-" + c[7]) + "\n\n";
		assertEquals(expected, results.tv.getText().toString());
		assertEquals("Результаты", ((TextView)Row(results, 0).getChildAt(0)).getText().toString().trim());

		// The banner is the second child of the results view and must be pinned to the bottom.
		View banner = results.getChildAt(1);
		assertTrue(banner instanceof AdView);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams)banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	@Test
	public void ShareSendsTheShownResults() {
		LusherActivity act = Start();
		SecondRound(act, ALL);
		ResultsView results = (ResultsView)Content(act);
		// The share button is the first child of the first child of the third row.
		Button share = (Button)((ViewGroup)Row(results, 2).getChildAt(0)).getChildAt(0);
		assertEquals("Опубликовать", share.getText().toString());
		share.performClick();

		// The chooser wraps the send intent, whose text must equal the results shown on screen.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Опубликовать как", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/*", send.getType());
		assertEquals("Результат теста Люшера", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(results.tv.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void BackKeyAndBackPressCloseTheActivity() {
		LusherActivity act = Robolectric.buildActivity(LusherActivity.class).setup().get();
		// true means the back key was consumed.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(act.isFinishing());

		// A new activity is built because the first one is already finishing.
		act = Robolectric.buildActivity(LusherActivity.class).setup().get();
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void ResultsFilesHoldEveryOrderedPair() {
		LusherActivity act = Robolectric.buildActivity(LusherActivity.class).setup().get();
		for (int a = 0; a < 8; a++)
			for (int b = 0; b < 8; b++)
				if (a != b) {
					// Repeats the pair (a, b) so that every raw file is looked up with it,
					// covering all 56 ordered pairs. A key missing from a file would show up as
					// the word null in the text.
					String text = new ResultsView(act, new Integer[] {a, b, a, b, a, b, a, b}).tv.getText().toString();
					assertFalse(a + "," + b + ": " + text, text.contains("null"));
				}
	}
}
