/*
 * Robolectric tests for the reverse lookup screen, which turns four stem-branch pillars into a
 * moment that fits them. Each test builds FanTuiDlg straight from an intent holding the pillars
 * and sex, types a start year and presses the search button. It then reads the output text or the
 * latest toast. One test also feeds the result back into main to check that a prefilled InputDlg
 * opens and a chart gets cast.
 */
package me.ObroZa.ZiWei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 反推: registered-only, so FanTuiDlg is started directly, as main starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FanTuiTest {
	/**
	 * ganZhi must hold at least four values. They are copied into the short array the screen reads
	 * from the ganzhi extra, in year, month, day, hour order.
	 */
	private static FanTuiDlg open(Drive d, int... ganZhi) {
		Intent it = new Intent(d.app, FanTuiDlg.class);
		short[] gz = new short[4];
		for (int i = 0; i < 4; i++)
			gz[i] = (short) ganZhi[i];
		it.putExtra("ganzhi", gz);
		it.putExtra("sex", true);
		return Robolectric.buildActivity(FanTuiDlg.class, it).setup().get();
	}

	private static String find(FanTuiDlg f, Object start) {
		Drive.type(f, R.id.EdtStartYear, start);
		Drive.click(f, R.id.BtoFanTui);
		return ((TextView) f.findViewById(R.id.TextViewOut)).getText().toString();
	}

	@Test
	public void unregisteredMenuAsksForRegistration() {
		Drive d = new Drive();
		// Item 4 is 反推; without registration the menu answers with a toast.
		d.menuItem(4, null);
		assertEquals("请先注册！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pillarsOfAMomentLeadBackToItAndToACast() {
		Drive d = new Drive();
		FanTuiDlg f = open(d, 1, 3, 6, 7);	// 甲子 丙寅 己巳 庚午: 1984-02-05 12:00
		assertEquals("甲", ((Spinner) f.findViewById(R.id.SpnTian0)).getSelectedItem());
		assertEquals("巳", ((Spinner) f.findViewById(R.id.SpnDi2)).getSelectedItem());
		// The cast button stays disabled until a search has found a moment.
		assertFalse(f.findViewById(R.id.BtoFanPai).isEnabled());
		assertEquals("符合命例\n1984年 2月 5日 12时 0分\n", find(f, 1950));
		Drive.click(f, R.id.BtoFanPai);
		Intent result = shadowOf(f).getResultIntent();
		assertEquals(main.Ret_FanTui, shadowOf(f).getResultCode());

		// Hands the returned intent to main's onActivityResult as Ret_FanTui, which should open
		// InputDlg filled with the found date and time.
		shadowOf(d.app).callOnActivityResult(main.Ret_FanTui, main.Ret_FanTui, result);
		InputDlg in = Drive.next(d.app, InputDlg.class);
		assertEquals("1984", ((EditText) in.findViewById(R.id.EdtYear)).getText().toString());
		assertEquals("5", ((EditText) in.findViewById(R.id.EdtDay)).getText().toString());
		assertEquals("12", ((EditText) in.findViewById(R.id.EdtHour)).getText().toString());
		d.ok(in);
		assertTrue(main.m_panFlag);
	}

	@Test
	public void findsABcMoment() {
		// 辛酉年 寅月 己巳日 午时: the 己巳 of 隐公三年二月, 720 BC
		assertEquals("符合命例\n-720年 2月 22日 12时 0分\n", find(open(new Drive(), 58, 27, 6, 7), -740));
	}

	@Test
	public void mistakesGetToasts() {
		FanTuiDlg f = open(new Drive(), 1, 3, 6, 7);
		// Zero, a lone minus sign and a number too large for an int are each refused with the
		// range message.
		for (String year : new String[] { "0", "-", "99999999999" }) {
			ShadowToast.reset();
			find(f, year);
			assertTrue(year, ShadowToast.getTextOfLatestToast().startsWith("起始年必须在-4713到9999年之间"));
		}
		((Spinner) f.findViewById(R.id.SpnDi0)).setSelection(1);	// 甲丑
		find(f, 1950);
		assertEquals("不存在这个年柱！", ShadowToast.getTextOfLatestToast());
		assertFalse(f.findViewById(R.id.BtoFanPai).isEnabled());
	}
}
