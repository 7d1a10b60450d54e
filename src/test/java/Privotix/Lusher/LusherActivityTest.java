package Privotix.Lusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LusherActivityTest {

	private static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog Dialog() {
		return (AlertDialog)ShadowAlertDialog.getLatestDialog();
	}

	private static View Content(LusherActivity act) {
		return ((ViewGroup)act.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void StartShowsInstructionThenFirstRound() {
		LusherActivity act = Robolectric.buildActivity(LusherActivity.class).setup().get();
		Idle();
		assertTrue(Dialog().isShowing());
		assertTrue(((TextView)Dialog().findViewById(android.R.id.message)).getText().toString().startsWith("Из предложенных цветов выберите"));
		assertEquals("Продолжить", Dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

		Dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Idle();
		assertTrue(Content(act) instanceof LusherView);
		assertEquals(LusherActivity.StateFirstSelectColors, act.LusherState);
	}
}
