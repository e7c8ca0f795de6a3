/*
 * Checks that each 设置 choice changes the cast chart. Each test writes settings through d.setting,
 * then recasts with d.cast or calls XianTianPan / LiuNianPan on main.m_ziWei directly. It then
 * searches the generated text for the labels each choice should produce. Settings stay in effect
 * for later casts in the same test, so several tests change them in a loop and compare against an
 * array indexed by the choice.
 */
package me.ObroZa.ZiWei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 设置: each saved key changes what its label names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	/**
	 * Returns the first text line that begins with a palace heading, or "" if none does. A missing
	 * palace then makes contains() fail its assertion instead of throwing.
	 */
	private static String line(Drive d, String head) {
		for (String l : d.text().split("\n"))
			if (l.startsWith(head))
				return l;
		return "";
	}

	@Test
	public void stemTransformationsFollowTheChosenTables() {
		Drive d = new Drive();
		d.cast("甲", true, false, 1999, 5, 6, 8, 0);	// flow years 2008 戊, 2010 庚, 2012 壬
		MZiWeiEx z = main.m_ziWei;
		assertTrue(z.Explain_YunQi(10).contains("戊：贪狼化禄 太阴化权 右弼化科 天机化忌"));
		assertTrue(z.Explain_YunQi(12).contains("庚：太阳化禄 武曲化权 天同化科 太阴化忌"));
		assertTrue(z.Explain_YunQi(14).contains("壬：天梁化禄 紫微化权 左辅化科 武曲化忌"));
		// The three tables are switched without recasting, and z is queried again, so
		// Explain_YunQi reflects the new choices. For example, 庚 gives 天同化科 太阴化忌 by default, 天府化科
		// 天同化忌 with index 2, and 太阴化科 天同化忌 with index 1.
		d.setting(R.id.SpnWuGan, 1);
		d.setting(R.id.SpnGengGan, 2);
		d.setting(R.id.SpnRenGan, 1);
		assertTrue(z.Explain_YunQi(10).contains("戊：贪狼化禄 太阴化权 太阳化科 天机化忌"));
		assertTrue(z.Explain_YunQi(12).contains("庚：太阳化禄 武曲化权 天府化科 天同化忌"));
		assertTrue(z.Explain_YunQi(14).contains("壬：天梁化禄 紫微化权 天府化科 武曲化忌"));
		d.setting(R.id.SpnGengGan, 1);
		assertTrue(z.Explain_YunQi(12).contains("庚：太阳化禄 武曲化权 太阴化科 天同化忌"));
	}

	@Test
	public void tianMaMiaoWangAndTheirStyle() {
		Drive d = new Drive();
		d.cast("甲", true, false, 1999, 5, 6, 8, 0);	// 辰 month of a 卯 year, 命宫 子
		assertTrue(line(d, "福德（丙寅）").contains("天马"));	// 申子辰 → 寅
		assertTrue(line(d, "财帛（壬申）").contains("太阳闲"));
		d.setting(R.id.SpnTianMa, 1);
		d.setting(R.id.SpnMiaoWang, 1);
		d.setting(R.id.SpnMiaoWangStyle, 1);
		// The chart is cast again so the new 天马 rule and the 庙旺 table apply. The plain 闲 label
		// becomes the symbol △ under style 1.
		d.cast("甲", true, false, 1999, 5, 6, 8, 0);
		assertTrue(d.text(), line(d, "交友（己巳）").contains("天马"));	// 亥卯未 → 巳
		assertFalse(line(d, "福德（丙寅）").contains("天马"));
		assertTrue(line(d, "财帛（壬申）").contains("太阳△"));	// 平 in the second table
	}

	@Test
	public void timeSettingsMoveTheBirthMoment() {
		Drive d = new Drive();
		InputDlg in = d.input("乙", true, false, 1999, 5, 6, 12, 0);
		((Spinner) in.findViewById(R.id.SpnSheng)).setSelection(31);	// 新疆
		// Idling lets the province selection refill the city spinner before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("乌鲁木齐", ((Spinner) in.findViewById(R.id.SpnShi)).getSelectedItem());
		d.ok(in);	// 87°37′E
		assertTrue(d.text().contains("公历：1999年5月6日12时0分"));
		d.setting(R.id.SpniDate, 2);	// 地方时: 4 minutes a degree west of 120°
		d.cast("乙", true, false, 1999, 5, 6, 12, 0);
		// 87°37′E lies about 32.38° west of 120°, which is 129.5 minutes. So 12:00 becomes about
		// 9:50.
		assertTrue(d.text(), d.text().contains("公历：1999年5月6日9时50分"));
		d.setting(R.id.SpniDate, 1);	// 真太阳时: the equation of time adds 3.5 minutes in May
		d.cast("乙", true, false, 1999, 5, 6, 12, 0);
		// 9:50.5 plus 3.5 minutes is about 9:54.
		assertTrue(d.text().contains("公历：1999年5月6日9时54分"));
	}

	@Test
	public void lateZiHourFollowsTheChosenDayAndHourStem() {
		Drive d = new Drive();
		// 23:30 on 戊午 day 1999-05-06; the next day is 己未
		String[] bazi = { "己巳 己未 甲子", "己巳 己未 壬子", "己巳 戊午 甲子", "己巳 戊午 壬子" };
		for (int i = 3; i >= 0; i--) {
			// Choices 0 and 1 move the day to 己未 and the lunar date to 3月22日, while 2 and 3 keep
			// 戊午 and 3月21日. Even choices give the hour stem 甲子 and odd ones 壬子.
			d.setting(R.id.SpnZiShi, i);
			d.cast("丙", true, false, 1999, 5, 6, 23, 30);
			assertTrue(d.text(), d.text().contains(bazi[i]));
			assertTrue(d.text().contains(i < 2 ? "3月22日子时" : "3月21日子时"));
		}
	}

	@Test
	public void leapMonthCountsAsTheChosenMonth() {
		Drive d = new Drive();
		TMlInfo in = new TMlInfo();
		in.nlorgl = in.nlrun = in.sex = true;
		in.date = new short[] { 2023, 2, 10, 8, 0 };	// 闰二月初十, 辰时, 癸卯年
		String[] ming = { "命宫（甲子）", "命宫（癸亥）", "命宫（癸亥）" };
		for (int run = 0; run < 3; run++) {
			d.setting(R.id.SpnRunYue, run);
			// Choice 0 counts the leap month as the following month (命宫 甲子), while 1 and 2 count
			// it as the month before (癸亥).
			assertTrue(main.m_ziWei.XianTianPan(in));
			main.m_ziWei.LinkDecString();
			assertTrue(MZiWeiEx.m_strInfo.contains(ming[run]));
		}
		// The loop leaves choice 2 set, which splits the leap month at the 16th: day 10 stays with
		// the earlier month, and day 20 moves to the next one, giving 甲子.
		in.date[2] = 20;	// 月中分界: from the 16th on, the next month
		main.m_ziWei.XianTianPan(in);
		main.m_ziWei.LinkDecString();
		assertTrue(MZiWeiEx.m_strInfo.contains("命宫（甲子）"));
	}

	@Test
	public void yearOfAgeTurnsByTheChosenCalendar() {
		Drive d = new Drive();
		d.cast("丁", true, false, 1999, 5, 6, 8, 0);
		String[] flow = { "26岁运", "25岁运", "26岁运", "25岁运", "26岁运" };	// 2024-02-06: after 立春, before 春节
		for (int li = 0; li < 5; li++) {
			d.setting(R.id.SpnYunLi, li);
			// The flow date is set again on each pass so every choice is computed for the same
			// moment. Choices 0, 2 and 4 have already turned to 26岁 on that date, and 1 and 3 have
			// not.
			main.m_liuIn.date = new short[] { 2024, 2, 6, 12, 0 };
			assertTrue(main.m_ziWei.LiuNianPan(main.m_liuIn));
			main.m_ziWei.LinkDecString();
			assertTrue(MZiWeiEx.m_strInfo, MZiWeiEx.m_strInfo.contains(flow[li]));
		}
	}

	@Test
	public void displaySettings() {
		Drive d = new Drive();
		d.cast("张三", true, false, 1999, 2, 5, 12, 0);
		assertTrue(d.text().contains("太阴平化权自忌"));
		int hei = main.m_ziWei.m_ziHei;
		d.setting(R.id.ChkShowZiHua, false);
		d.setting(R.id.SpnFontSize, 54);	// 60号
		d.setting(R.id.SpnUiFontSize, 15);	// 20号
		d.setting(R.id.ChkShowStar, false);
		d.cast("张三", true, false, 1999, 2, 5, 12, 0);
		// With 自化 display off, "自忌" no longer follows 化权, and the next word follows after a space.
		assertTrue(d.text().contains("太阴平化权 大限"));
		assertTrue(main.m_ziWei.m_ziHei > hei);
		d.cell(0, 0);
		d.draw();
		d.cell(0, 0);
		// With 显示星 off, two taps on the same cell, with a redraw between them, start no activity.
		assertNull(shadowOf(d.app).getNextStartedActivity());	// 点击显示 off
		SetDlg s = d.menuItem(0, SetDlg.class);
		// The 20号 UI size is applied in scaled pixels, so the text size is 20 times scaledDensity.
		assertEquals(20 * s.getResources().getDisplayMetrics().scaledDensity, ((TextView) s.findViewById(R.id.TextViewWu)).getTextSize(), 0.01f);
	}

	@Test
	public void menuHeightOutsideItsRangeIsRefused() {
		Drive d = new Drive();
		SetDlg s = d.menuItem(0, SetDlg.class);
		// 20 is below the 30–400 range, so the dialog stays open with a toast. 60 is then accepted
		// and becomes Global.MyMenuHei.
		Drive.type(s, R.id.EdtMenuHei, 20);
		Drive.click(s, R.id.BtoSet);
		assertEquals("导航栏高度，数字在 30-400之间！！", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
		d.setting(R.id.EdtMenuHei, 60);
		assertEquals(60, Global.MyMenuHei);
	}
}
