/*
 * Robolectric tests that drive main as a user would through Drive. They cast charts via InputDlg
 * and compare the chart text in main's text view, switch the three chart kinds, feed bad input,
 * and use the analysis page. They also touch palace cells and read pixels from a drawn bitmap,
 * which needs the native graphics mode. Each test builds its own Drive, which resets main's chart
 * flag first.
 */
package me.ObroZa.ZiWei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 新建, the chart's rules, 分析 and touching palaces. Unregistered, main casts the year 1999. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {
	@Test
	public void newChartFollowsTheRules() {
		Drive d = new Drive();
		d.cast("张三", true, false, 1984, 2, 5, 12, 0);
		String t = d.text();
		// 1999-02-05 12:00 is 戊寅年十二月二十 午时, after 立春 1999
		assertTrue(t, t.contains("公历：1999年2月5日12时0分"));
		assertTrue(t, t.contains("八字：己卯 丙寅 戊子 戊午"));
		// 命宫 寅+11-午 = 未, its stem by 五虎遁 from 戊: 己未 天上火
		assertTrue(t, t.contains("五行局：火六局　命主：武曲　身主：天梁"));
		// day 20 in 火六局: 紫微 酉; 天府 mirrors it to 未; 戊 transforms 贪狼 太阴 右弼 天机
		assertTrue(t, t.contains("命宫（己未）身宫：天府庙 天钺 火星 大限6-15岁"));
		assertTrue(t, t.contains("福德（辛酉）：紫微旺 贪狼平化禄 铃星 大限26-35岁"));
		// 阳男: 大限 clockwise; 庚 of 申 transforms 太阴 into 忌 there (自化)
		assertTrue(t, t.contains("父母（庚申）：天机平化忌 太阴平化权自忌 大限16-25岁"));
		assertTrue(t, t.contains("官禄（癸亥）：天相平 右弼化科 天马 大限46-55岁"));
	}

	@Test
	public void lunarDateCastsTheSameChartAsItsSolarDate() {
		Drive d = new Drive();
		d.cast("甲", false, false, 1999, 5, 6, 8, 0);
		String solar = d.text();
		d.cast("甲", false, true, 1999, 3, 21, 8, 0);
		assertEquals(solar, d.text());
		assertTrue(solar.contains("农历：己卯年3月21日辰时"));
	}

	@Test
	public void diPanAndRenPanMoveThePalaceNames() {
		Drive d = new Drive();
		// Indexed by spinner position 0, 1, 2, which are 天盘, 地盘 and 人盘 in the same order as
		// TMlInfo.panShi.
		String[] ming = { "命宫（丙子）", "命宫（壬申）身宫", "命宫（丙寅）" };	// 命宫 子, 身宫 申, 福德 寅
		for (int pan = 0; pan < 3; pan++) {
			// Each pass opens a new InputDlg through 新建, because OK finishes the previous one.
			InputDlg in = d.input("乙", true, false, 1999, 5, 6, 8, 0);
			((Spinner) in.findViewById(R.id.SpnPanShi)).setSelection(pan);
			d.ok(in);
			assertTrue(d.text(), d.text().contains(ming[pan]));
		}
	}

	@Test
	public void mistakesGetToastsAndNoChart() {
		Drive d = new Drive();
		// The empty name is caught first. The name is then filled in so the date check can be
		// reached.
		InputDlg in = d.input("", true, false, 1999, 5, 6, 8, 0);
		Drive.click(in, R.id.BtoInputOk);
		assertEquals("请输入姓名，最多5个字！", ShadowToast.getTextOfLatestToast());
		Drive.type(in, R.id.EdtName, "丙");
		((android.widget.RadioButton) in.findViewById(R.id.RdoNong)).setChecked(true);
		Drive.type(in, R.id.EdtMonth, 2);
		Drive.type(in, R.id.EdtDay, 30);
		Drive.click(in, R.id.BtoInputOk);
		assertEquals("农历1999年2月30日不存在！", ShadowToast.getTextOfLatestToast());
		((android.widget.RadioButton) in.findViewById(R.id.RdoGong)).setChecked(true);
		Drive.click(in, R.id.BtoInputOk);
		assertEquals("日期不存在！", ShadowToast.getTextOfLatestToast());
		// After refusals the dialog stays open and main still has no chart.
		assertFalse(in.isFinishing());
		assertFalse(main.m_panFlag);
	}

	@Test
	public void analysisPageExplainsAgesAndCopies() {
		Drive d = new Drive();
		d.cast("张三", true, false, 1999, 2, 5, 12, 0);
		String chart = d.text();
		// Menu slot 0 swaps the chart view out for the analysis layout.
		d.menu(0);
		ViewGroup content = d.app.findViewById(android.R.id.content);
		assertSame(main.layoutMain, content.getChildAt(0));
		// Idling lets the layout's posted work finish before the spinner is set.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) d.app.findViewById(R.id.SpnLiuNianAge)).setSelection(29);
		shadowOf(Looper.getMainLooper()).idle();
		String age30 = main.m_ziWei.Explain_YunQi(30);
		assertEquals(age30, d.text());
		// BtoZiWeiExplain toggles between the chart text and the age text.
		Drive.click(d.app, R.id.BtoZiWeiExplain);
		assertEquals(chart, d.text());
		Drive.click(d.app, R.id.BtoZiWeiExplain);
		assertEquals(age30, d.text());
		Drive.click(d.app, R.id.BtoCopyText);
		ClipboardManager cm = (ClipboardManager) d.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(age30, cm.getPrimaryClip().getItemAt(0).getText().toString());
		// BtoRetTu puts the chart view back as the content.
		Drive.click(d.app, R.id.BtoRetTu);
		assertSame(d.pic, content.getChildAt(0));
	}

	@Test
	public void touchSelectsAPalaceThenDescribesIt() {
		Drive d = new Drive();
		d.cast("张三", true, false, 1999, 2, 5, 12, 0);
		// The touch is not handled at once, so no activity starts yet.
		d.cell(0, 0);	// 巳
		assertNull(shadowOf(d.app).getNextStartedActivity());
		d.draw();	// the frame that replays the touch and selects
		Bitmap b = d.draw();
		MZiWeiEx z = main.m_ziWei;
		// The cell width and height come from the cast chart. The top edge is the menu bar plus 3,
		// and 4 more pixels put the sample just inside each cell's top right corner.
		int w = z.m_geWid, h = z.m_geHei, y = Global.MyMenuHei + 3 + 4;	// near each cell's top right corner
		assertEquals(0xFFFFE08A, b.getPixel(w - 4, y));				// 巳 selected
		// Column 3 spans x from 3w to 4w, so 4w-4 is its right edge; rows 1 and 3 hold 酉 and 亥.
		assertEquals(0xFFDCEBFF, b.getPixel(4 * w - 4, y + h));		// 酉, 三方
		assertEquals(0xFFDCEBFF, b.getPixel(4 * w - 4, y + 3 * h));	// 亥, 对宫
		assertEquals(Global.BkColor, b.getPixel(2 * w - 4, y));		// 午
		// A second touch on the selected palace opens ShowTextDlg with its description as
		// "ClickInfo".
		d.cell(0, 0);
		ShowTextDlg s = Drive.open(d.app, ShowTextDlg.class);
		String info = s.getIntent().getStringExtra("ClickInfo");
		assertTrue(info, info.startsWith("夫妻（丁巳）：武曲平 破军平 禄存 地空 地劫 大限106-115岁"));
		assertTrue(info, info.contains("三方四正：夫妻 福德 迁移 官禄"));
	}
}
