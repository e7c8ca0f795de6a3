/*
 * Robolectric tests that drive main's menu through the Drive helper and check what each item does.
 * They cover toasts when no chart exists, the help and registration screens, and export of chart
 * text and picture. They also cover export and import of the record file, import and export of
 * text cases, refusals without permission, and clearing all records. Storage tests first mark
 * external storage as mounted and, when asked, grant the write permission. They then read the
 * produced files back from main.g_sdPath to compare contents.
 */
package me.ObroZa.ZiWei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The 菜单 list and what it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	/** A card that is mounted, and, when granted, the storage permission. */
	private static Drive withStorage(boolean granted) {
		// Set before the Drive is built, so the activity it creates sees this storage state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (granted)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return new Drive();
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String read(String path) throws Exception {
		// Files are read as UTF-8, the same encoding the tests use when writing import files.
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void optionItemsDoTheirJobs() {
		Drive d = new Drive();
		// With no chart cast yet, 保存 and 流年盘 only answer with toasts.
		d.menuItem(1, null);
		assertEquals("请先点“新建”排一个正确的紫微盘才能保存！", ShadowToast.getTextOfLatestToast());
		d.menuItem(2, null);
		assertEquals("请先排一个正确的先天盘才能排流年盘！", ShadowToast.getTextOfLatestToast());
		d.menuItem(3, null);
		// 首页 puts main.layoutMain back as the first child of the content view.
		assertSame(main.layoutMain, ((ViewGroup) d.app.findViewById(android.R.id.content)).getChildAt(0));
		d.menuItem(6, null);
		SoftHelpDlg h = Drive.open(d.app, SoftHelpDlg.class);
		assertTrue(((TextView) h.findViewById(R.id.TxtHelp)).getText().toString().startsWith("紫微斗数 使用说明\n"));
		h.findViewById(R.id.TextViewHome).performClick();
		// The home link must start a view intent with an http URL.
		Intent web = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http", web.getData().getScheme());
		d.menuItem(7, null);
		// 退出 finishes the main activity.
		assertTrue(d.app.isFinishing());
	}

	@Test
	public void registrationShowsTheSerialAndRefusesAMadeUpCode() throws Exception {
		Drive d = new Drive();
		SoftRegDlg r = d.menuItem(5, SoftRegDlg.class);
		String sn = main.m_chkSoft.Fsoftsn;
		assertTrue(sn.length() > 0);
		assertEquals("软件序列号：" + sn, ((TextView) r.findViewById(R.id.TxtSoftSn)).getText().toString());
		Drive.click(r, R.id.BtoReg);
		assertEquals("请输入注册码！", ShadowToast.getTextOfLatestToast());
		// A made-up code fails the checks. The result code is still Ret_RegOk, and reg.dat keeps
		// the serial, a newline and the code.
		Drive.type(r, R.id.EdtRegCode, "1234-5678-9ABC");
		Drive.click(r, R.id.BtoReg);
		assertEquals("注册码不正确！", ShadowToast.getTextOfLatestToast());
		assertEquals(main.Ret_RegOk, shadowOf(r).getResultCode());
		// Passing the result back to main leaves it unregistered, as its title shows.
		Drive.back(r, d.app, Drive.lastIntent);
		assertFalse(main.m_regFlag);
		assertEquals("紫微斗数3.9未注册！", d.app.getTitle().toString());
		assertEquals(sn + "\n1234-5678-9ABC", read(d.app.getFilesDir() + "/reg.dat"));
	}

	@Test
	public void exportWritesChartTextAndPicture() throws Exception {
		Drive d = withStorage(true);
		d.cast("张三", true, false, 1999, 2, 5, 12, 0);
		SelExportDlg e = d.menuItem(8, SelExportDlg.class);
		Drive.click(e, R.id.buttonOkExport);
		String dir = main.g_sdPath + "AoMi_Export/";
		// Export writes the same chart text with CRLF line ends, to a file named after the person
		// plus _1, together with a PNG as wide as the chart bitmap.
		assertEquals(d.text().replace("\n", "\r\n"), read(dir + "张三_1.txt"));
		byte[] png = Files.readAllBytes(new File(dir + "张三_1.png").toPath());
		assertEquals(main.m_ziWei.m_scBitmap.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		// The record file is then exported and imported back, each step through its confirm
		// dialog.
		Drive.click(e, R.id.BtoExportRecord);
		confirm();
		assertTrue(new File(main.g_sdPath + "紫微斗数.dat").exists());
		Drive.click(e, R.id.BtoImportRecord);
		confirm();
		assertEquals("成功导入案例数据文件！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedRecordFileImportKeepsTheRecords() {
		Drive d = withStorage(true);
		d.cast("王五", true, false, 1999, 2, 5, 12, 0);
		d.menuItem(1, null);
		// A directory in place of the record file makes both import buttons fail, while the one
		// saved record survives.
		new File(main.g_sdPath + "紫微斗数.dat").mkdir();	// can't be read as a file
		SelExportDlg e = d.menuItem(8, SelExportDlg.class);
		Drive.click(e, R.id.BtoImportRecord);
		confirm();
		assertEquals("导入失败！", ShadowToast.getTextOfLatestToast());
		ManagRecordDlg m = d.menuItem(10, ManagRecordDlg.class);
		Drive.click(m, R.id.BtoImportRecord2);
		confirm();
		assertEquals("导入失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, main.m_openData.GetRecordCount());
	}

	@Test
	public void textImportSkipsBadLinesAndMatchesWholeNames() throws Exception {
		Drive d = withStorage(true);
		d.cast("张三丰", true, false, 1999, 2, 5, 12, 0);
		d.menuItem(1, null);
		// 李 starts at byte 1022, so the first 1024-byte read ends inside it
		String cases = new String(new char[1021]).replace('\0', 'x') + "\n李四 男 1990-1-1-2:3\n"
				+ "王五 男 1990-x-1-2:3\n张三 女 1991-2-3-4:5\n";
		new File(main.g_sdPath + "导入生日文件").mkdir();
		Files.write(new File(main.g_sdPath + "导入生日文件/朋友.txt").toPath(), cases.getBytes("UTF-8"));
		ManagRecordDlg m = d.menuItem(10, ManagRecordDlg.class);
		Drive.click(m, R.id.BtoImportTxt);
		confirm();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("成功导入：2 个案例"));
		assertTrue(main.m_openData.IsNameExists("李四"));
		assertTrue(main.m_openData.IsNameExists("张三"));
		assertFalse(main.m_openData.IsNameExists("王五"));
		String path = new File(main.m_openData.m_path).getCanonicalPath();	// no handle left open
		// Walks the process's open descriptors in /proc to check that the record file is closed
		// after the import.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(path, fd.getCanonicalPath());
	}

	@Test
	public void withoutPermissionStorageActionsSaySo() {
		Drive d = withStorage(false);
		SelExportDlg e = d.menuItem(8, SelExportDlg.class);
		// A denial is delivered straight to the permission callback, and the screen answers with
		// its storage toast.
		e.onRequestPermissionsResult(1314, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("没有开启存储权限，无法查看外部存储案例！", ShadowToast.getTextOfLatestToast());
		ManagRecordDlg m = d.menuItem(10, ManagRecordDlg.class);
		// Data management checks the permission itself before exporting text cases.
		Drive.click(m, R.id.BtoExportTxt);
		assertEquals("软件需要的存储权限没有开启，无法执行此功能！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void analysisScreenShowsTheChartText() {
		Drive d = new Drive();
		d.cast("张三", true, false, 1999, 2, 5, 12, 0);
		ShowDecDlg s = d.menuItem(9, ShowDecDlg.class);
		TextView t = (TextView) s.findViewById(R.id.TxtShowDec);
		assertEquals(d.text(), t.getText().toString());
		// After button 1 (流年盘), the analysis text refreshed by BtoShowDec includes the flow year
		// section.
		d.button(1);	// 流年盘
		Drive.click(s, R.id.BtoShowDec);
		assertTrue(t.getText().toString().contains("流年："));
	}

	@Test
	public void dataManagementMovesTextCasesAndTheRecordFile() throws Exception {
		Drive d = withStorage(true);
		d.cast("王五", true, false, 1999, 2, 5, 12, 0);
		d.menuItem(1, null);
		d.cast("赵六", false, false, 1999, 5, 6, 8, 0);
		d.menuItem(1, null);
		ManagRecordDlg m = d.menuItem(10, ManagRecordDlg.class);
		// With only two records, tidying is refused as unnecessary.
		Drive.click(m, R.id.BtoUpdateRecord);
		assertEquals("记录数据过少，无需整理！", ShadowToast.getTextOfLatestToast());
		Drive.click(m, R.id.BtoExportTxt);
		confirm();
		String cases = read(main.g_sdPath + "导出生日文件/家人.txt");
		// Text export writes one line per record, as name, sex, year-month-day-hour:minute with
		// CRLF ends, into a file named after the class 家人.
		assertEquals("王五 男 1999-2-5-12:0\r\n赵六 女 1999-5-6-8:0\r\n", cases);
		Drive.click(m, R.id.BtoExportRecord2);
		confirm();
		assertTrue(new File(main.g_sdPath + "紫微斗数.dat").exists());

		// The delete code is the label text after its first four characters; a wrong entry brings
		// a toast naming the right code.
		String code = ((TextView) m.findViewById(R.id.TextViewShowDelNum)).getText().toString().substring(4);
		Drive.type(m, R.id.EdtDelNum, "x");
		Drive.click(m, R.id.BtoDelAll);
		assertEquals("请输入删除码：" + code, ShadowToast.getTextOfLatestToast());
		Drive.type(m, R.id.EdtDelNum, code);
		Drive.click(m, R.id.BtoDelAll);
		// The right code returns Ret_ClearFile and removes the record file.
		assertEquals(main.Ret_ClearFile, shadowOf(m).getResultCode());
		assertFalse(new File(main.m_openData.m_path).exists());

		d = new Drive();	// reopened, with an empty record file
		new File(main.g_sdPath + "导入生日文件").mkdir();
		// The exported lines go back in as 朋友.txt, and the import reads them into the new empty
		// record file.
		Files.write(new File(main.g_sdPath + "导入生日文件/朋友.txt").toPath(), cases.getBytes("UTF-8"));
		m = d.menuItem(10, ManagRecordDlg.class);
		Drive.click(m, R.id.BtoImportTxt);
		confirm();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("成功导入：2 个案例"));
		assertEquals(2, main.m_openData.GetRecordCount());
		m = d.menuItem(10, ManagRecordDlg.class);
		Drive.click(m, R.id.BtoImportRecord2);
		confirm();
		assertEquals("成功导入案例数据文件！", ShadowToast.getTextOfLatestToast());
	}
}
