/*
 * Tests the flow-year chart through the chart's four buttons, through LiuNianDlg and through
 * Explain_YunQi. Expected years come from the current date at run time. Each test casts the same
 * 1999 male chart first.
 */
package me.ObroZa.ZiWei;

import static org.junit.Assert.*;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** 流年盘: the chart's buttons, LiuNianDlg and the explanation of an age. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlowTest {
	/**
	 * Menu item 2 opens LiuNianDlg. Its result goes back to main only when the dialog finished; a
	 * refused value leaves it open and main unchanged.
	 */
	private static void pickYear(Drive d, String field, int value) {
		LiuNianDlg l = d.menuItem(2, LiuNianDlg.class);
		Drive.type(l, field.equals("year") ? R.id.EdtLiuYear : R.id.EdtLiuAge, value);
		Drive.click(l, R.id.BtoLiuOk);
		if (l.isFinishing())
			Drive.back(l, d.app, Drive.lastIntent);
		d.draw();
	}

	@Test
	public void chartButtonsStepTheFlowYearWithinItsRange() {
		Drive d = new Drive();
		d.cast("张三", true, false, 1999, 2, 5, 12, 0);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// m_selPan is 2 for the flow-year chart and 1 for the natal chart.
		d.button(1);
		assertEquals(2, main.m_ziWei.m_selPan);
		assertTrue(d.text(), d.text().contains("流年：" + year + "年"));
		// One 前一年 and then two 后一年 give the current year plus one.
		d.button(2);
		assertTrue(d.text().contains("流年：" + (year - 1) + "年"));
		d.button(3);
		d.button(3);
		assertTrue(d.text().contains("流年：" + (year + 1) + "年"));

		Rect r = main.m_ziWei.g_rcLiuHua;
		// The chart's touch coordinates are offset by the menu bar plus 3, like the cells.
		Drive.tap(d.pic, r.centerX(), Global.MyMenuHei + 3 + r.centerY());
		assertFalse(main.m_ziWei.m_bLiuSiHua);

		// At the lower end, 1999, 前一年 leaves the year unchanged; at the upper end, 2128 (129 years
		// later), 后一年 does too.
		pickYear(d, "year", 1999);
		d.button(2);
		assertTrue(d.text().contains("流年：1999年"));
		pickYear(d, "year", 2128);
		d.button(3);
		assertTrue(d.text().contains("流年：2128年"));
		d.button(0);
		assertEquals(1, main.m_ziWei.m_selPan);
		assertFalse(d.text().contains("流年："));
	}

	@Test
	public void liuNianDialogTakesAYearOrAnAge() {
		Drive d = new Drive();
		d.cast("张三", true, false, 1999, 2, 5, 12, 0);
		pickYear(d, "year", 1998);
		// 1998 is before the birth year, so the dialog refuses it.
		assertEquals("流年必须在1999年到2128年之间！", ShadowToast.getTextOfLatestToast());
		pickYear(d, "year", 2024);
		assertTrue(d.text(), d.text().contains("26岁运\n") && d.text().contains("流年：2024年甲辰，流年命宫在辰（子女）"));
		// Age 30 maps to 2028: age 1 is 1999, and 1999 + 30 - 1 = 2028.
		pickYear(d, "age", 30);
		assertTrue(d.text().contains("流年：2028年戊申"));
	}

	@Test
	public void ageExplanationFollowsTheLimitRules() {
		Drive d = new Drive();
		d.cast("张三", true, false, 1999, 2, 5, 12, 0);	// 戊寅年 阳男, 火六局, 命宫 未
		String t = main.m_ziWei.Explain_YunQi(30);
		assertTrue(t, t.startsWith("30岁运\n大限：福德（辛酉）26-35岁，紫微旺 贪狼平化禄 铃星 \n"
				+ "大限四化：辛：巨门化禄 太阳化权 文曲化科 文昌化忌 \n"));
		// 小限 of a 寅 year starts at 辰, clockwise for a man: age 30 is 酉
		assertTrue(t, t.contains("小限：福德（辛酉）\n流年：2028年戊申，流年命宫在申（父母）\n流年四化：戊："));
		// Age 5 comes before the first major limit at 6, so it is the 童限.
		assertTrue(main.m_ziWei.Explain_YunQi(5).contains("大限：童限"));
		// The same moment cast as female runs both limits the other way.
		d.cast("李四", false, false, 1999, 2, 5, 12, 0);	// 阳女: both counter-clockwise
		t = main.m_ziWei.Explain_YunQi(16);
		assertTrue(t, t.contains("大限：兄弟（戊午）16-25岁") && t.contains("小限：迁移（乙丑）"));
	}
}
