/*
 * Checks main's start-up: the title with version and unregistered state, the start toast, creation
 * of the ZiWei.dat record file and menu slot 4 opening CusMenuDlg. It also checks that two back
 * presses are needed to exit.
 */
package me.ObroZa.ZiWei;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	@Test
	public void startShowsChartViewTitleToastAndRecordFile() {
		Drive d = new Drive();
		assertEquals("紫微斗数3.9未注册！", d.app.getTitle().toString());
		assertEquals(d.app.getString(R.string.Id_StartInfo), ShadowToast.getTextOfLatestToast());
		assertTrue(main.m_openData.m_path.endsWith("ZiWei.dat"));
		assertTrue(new File(main.m_openData.m_path).exists());
		d.menu(4);	// the menu bar's 菜单 slot
		Drive.next(d.app, CusMenuDlg.class);
	}

	@Test
	public void backTwiceExits() {
		Drive d = new Drive();
		// The first back press only warns, and main keeps running. The second one finishes it.
		d.app.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(d.app.isFinishing());
		d.app.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(d.app.isFinishing());
	}
}
