/*
 * Robolectric tests for saving charts, reopening them from the record list, per-record comments,
 * the screen lock, and search and delete. Small helpers open the record list through main's menu
 * bar and pick a row by the name at its start. They pass the result back to main and redraw, open
 * the comment screen, and run one SearchDlg query whose result goes back to the open list.
 */
package me.ObroZa.ZiWei;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 保存, 命例, 评语, 查找 and deleting records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {
	private static DataRecordDlg records(Drive d) {
		// Menu bar button 3 opens the record list.
		d.menu(3);
		return Drive.next(d.app, DataRecordDlg.class);
	}

	private static ListView list(DataRecordDlg r) {
		return (ListView) r.findViewById(R.id.LstRecord);
	}

	private static void open(Drive d, String name) {
		DataRecordDlg r = records(d);
		android.content.Intent started = Drive.lastIntent;
		ListView l = list(r);
		// A row matches only when it starts with the name followed by a space, so 王五 does not
		// match a longer name that begins with it.
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i).toString().startsWith(name + " "))
				l.performItemClick(null, i, 0);
		// The result goes back to main with the intent main started the list with, and the chart
		// is then drawn.
		Drive.back(r, d.app, started);
		d.draw();
	}

	private static PingYu comment(Drive d) {
		d.menu(2);
		return Drive.open(d.app, PingYu.class);
	}

	private static void search(Drive d, DataRecordDlg r, String name, int sex, String... years) {
		Drive.click(r, R.id.BtoFind);
		SearchDlg s = Drive.next(r, SearchDlg.class);
		Drive.type(s, R.id.EdtNameS, name);
		if (years.length == 2) {
			Drive.type(s, R.id.EdtStartY, years[0]);
			Drive.type(s, R.id.EdtEndY, years[1]);
		}
		((Spinner) s.findViewById(R.id.SpnSex)).setSelection(sex);
		Drive.click(s, R.id.BtoSearchData);
		// SearchDlg finishes only when it has a result; when it stays open, as with no records or
		// a bad year, its toast is what the test checks.
		if (s.isFinishing())
			Drive.back(s, r, Drive.lastIntent);
	}

	@Test
	public void savedChartsAreListedAndNamesStayUnique() {
		Drive d = new Drive();
		d.cast("王五", true, false, 1999, 2, 5, 12, 0);
		d.menuItem(1, null);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		d.cast("赵六", false, false, 1999, 5, 6, 8, 0);
		d.menuItem(1, null);
		d.cast("王五", false, false, 1999, 5, 6, 8, 0);
		d.menuItem(1, null);
		// A third chart named 王五 is refused, so only two rows show; the first reads as name, sex,
		// date, time and class.
		assertEquals("记录文件中已经有这个姓名，请修改姓名重新排盘，再保存！", ShadowToast.getTextOfLatestToast());
		ListView l = list(records(d));
		assertEquals(2, l.getCount());
		assertEquals("王五 男 1999-2-5 12:00 家人", l.getItemAtPosition(0));
	}

	@Test
	public void openedRecordKeepsItsOwnComment() {
		Drive d = new Drive();
		d.cast("王五", true, false, 1999, 2, 5, 12, 0);
		d.menuItem(1, null);
		d.cast("赵六", false, false, 1999, 5, 6, 8, 0);
		open(d, "王五");
		assertTrue(d.text().startsWith("姓名：王五　男"));
		MZiWeiEx z = main.m_ziWei;	// a record's chart has the lock button at the centre's top right
		// The tap point's x is the view width less m_geWid, a fifth of m_ziWid and 2; its y is the
		// menu height plus m_geHei, a fifth of m_ziHei and 2.
		Drive.tap(d.pic, d.pic.getWidth() - z.m_geWid - z.m_ziWid / 5f - 2, Global.MyMenuHei + z.m_geHei + z.m_ziHei / 5f + 2);
		assertEquals("锁定屏幕！", ShadowToast.getTextOfLatestToast());
		org.robolectric.Shadows.shadowOf(d.app).clearNextStartedActivities();
		d.menu(1);	// locked: the menu bar does not answer
		assertNull(org.robolectric.Shadows.shadowOf(d.app).getNextStartedActivity());
		Drive.tap(d.pic, d.pic.getWidth() - z.m_geWid - z.m_ziWid / 5f - 2, Global.MyMenuHei + z.m_geHei + z.m_ziHei / 5f + 2);
		assertEquals("屏幕可点击！", ShadowToast.getTextOfLatestToast());
		PingYu p = comment(d);
		// A record with no comment shows the prompt text itself.
		assertEquals("写上你的评语：", ((EditText) p.findViewById(R.id.EdtPingYu)).getText().toString());
		Drive.type(p, R.id.EdtPingYu, "一段比提示更长的评语内容");
		Drive.click(p, R.id.BtoSave);
		assertEquals("历史记录评语保存完成", ShadowToast.getTextOfLatestToast());
		// 501 characters exceed the 500-character limit.
		Drive.type(p, R.id.EdtPingYu, new String(new char[501]).replace('\0', '长'));
		Drive.click(p, R.id.BtoSave);	// refused, and the saved comment stays
		assertEquals("评语字数过多，最多只允许有500个字", ShadowToast.getTextOfLatestToast());
		assertEquals("一段比提示更长的评语内容", ((EditText) comment(d).findViewById(R.id.EdtPingYu)).getText().toString());
		open(d, "王五");
		assertEquals("一段比提示更长的评语内容", ((EditText) comment(d).findViewById(R.id.EdtPingYu)).getText().toString());
		// a new chart saved after it starts from the prompt alone
		d.cast("孙七", true, false, 1999, 5, 6, 8, 0);
		d.menuItem(1, null);
		open(d, "孙七");
		assertEquals("写上你的评语：", ((EditText) comment(d).findViewById(R.id.EdtPingYu)).getText().toString());
	}

	@Test
	public void searchFiltersTheListAndDeleteRemoves() {
		Drive d = new Drive();
		DataRecordDlg r = records(d);
		// Searching an empty record file only shows a toast.
		search(d, r, "", 0);
		assertEquals("没有记录，无从查找。", ShadowToast.getTextOfLatestToast());
		d.cast("王五", true, false, 1999, 2, 5, 12, 0);
		d.menuItem(1, null);
		d.cast("赵六", false, false, 1999, 5, 6, 8, 0);
		d.menuItem(1, null);
		r = records(d);
		search(d, r, "王", 0);
		assertEquals(1, list(r).getCount());
		assertTrue(list(r).getItemAtPosition(0).toString().startsWith("王五 "));
		// Sex spinner position 2 selects 女.
		search(d, r, "", 2);	// 女
		assertEquals(1, list(r).getCount());
		assertTrue(list(r).getItemAtPosition(0).toString().startsWith("赵六 "));
		// Long-pressing the filtered row and confirming deletes 赵六. The filtered list empties,
		// while a fresh list still shows 王五.
		list(r).getOnItemLongClickListener().onItemLongClick(list(r), null, 0, 0);
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, list(r).getCount());
		assertEquals(1, list(records(d)).getCount());
		// A lone minus sign and 70000 are both refused as start years.
		for (String year : new String[] { "-", "70000" }) {
			search(d, records(d), "", 0, year, "2000");
			assertEquals(year, "年份必须在-4713到9999年之间", ShadowToast.getTextOfLatestToast());
		}
	}
}
