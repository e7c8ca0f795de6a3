package me.ObroZa.ZiWei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test helper: drives the app as a user does, through main's chart view and the screens it starts.
 */
class Drive {
	final main app;
	final ZiWeiPic pic;

	Drive() {
		main.m_panFlag = false;
		ZiWeiPic.m_calSize = true;
		app = Robolectric.buildActivity(main.class).setup().get();
		pic = (ZiWeiPic) ((android.view.ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		draw();
	}

	/** Draws the chart view once, as a frame would. */
	Bitmap draw() {
		Bitmap b = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
		pic.draw(new Canvas(b));
		return b;
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches menu slot 0..4 of the chart view. */
	void menu(int slot) {
		tap(pic, pic.getWidth() / 5f * slot + 5, Global.MyMenuHei / 2f);
	}

	/** Touches the middle of the palace cell at grid column and row (pan space). */
	void cell(int col, int row) {
		MZiWeiEx z = main.m_ziWei;
		tap(pic, col * z.m_geWid + z.m_geWid / 2f, Global.MyMenuHei + 3 + row * z.m_geHei + z.m_geHei / 2f);
	}

	/** Touches chart button i of g_rcPan: 先天盘 流年盘 前一年 后一年. */
	void button(int i) {
		android.graphics.Rect r = main.m_ziWei.g_rcPan;
		tap(pic, r.left + r.width() / 4f * (i + 0.5f), Global.MyMenuHei + 3 + r.centerY());
		draw();
	}

	/** Starts the activity that from last asked for, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent it = shadowOf(from).getNextStartedActivityForResult().intent;
		if (!cls.getName().equals(it.getComponent().getClassName()))
			throw new AssertionError("started " + it.getComponent().getClassName());
		lastIntent = it;
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** The last intent next() started: hand it to back(). */
	static Intent lastIntent;

	/** Starts the activity that from last started without asking a result. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent it = shadowOf(from).getNextStartedActivity();
		if (!cls.getName().equals(it.getComponent().getClassName()))
			throw new AssertionError("started " + it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** Hands a finished child's result back to the activity that started it. */
	static void back(Activity child, Activity parent, Intent started) {
		ShadowActivity s = shadowOf(child);
		shadowOf(parent).receiveResult(started, s.getResultCode(), s.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, Object text) {
		((EditText) a.findViewById(id)).setText(String.valueOf(text));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 新建 → InputDlg with these fields filled in. */
	InputDlg input(String name, boolean male, boolean lunar, int... ymdhm) {
		menu(1);
		InputDlg in = next(app, InputDlg.class);
		type(in, R.id.EdtName, name);
		((RadioButton) in.findViewById(male ? R.id.RdoNan : R.id.RdoNv)).setChecked(true);
		((RadioButton) in.findViewById(lunar ? R.id.RdoNong : R.id.RdoGong)).setChecked(true);
		int[] ids = { R.id.EdtYear, R.id.EdtMonth, R.id.EdtDay, R.id.EdtHour, R.id.EdtMinute };
		for (int i = 0; i < 5; i++)
			type(in, ids[i], ymdhm[i]);
		return in;
	}

	/** InputDlg's OK; a result goes back to main, which casts and draws. */
	void ok(InputDlg in) {
		Intent started = lastIntent;
		click(in, R.id.BtoInputOk);
		if (in.isFinishing())
			back(in, app, started);
		shadowOf(app).clearNextStartedActivities();
		draw();
	}

	void cast(String name, boolean male, boolean lunar, int... ymdhm) {
		ok(input(name, male, lunar, ymdhm));
	}

	/** 菜单 → item: the first eight come back to main, which may start cls; the rest start from the menu. */
	<T extends Activity> T menuItem(int item, Class<T> cls) {
		menu(4);
		CusMenuDlg m = next(app, CusMenuDlg.class);
		Intent started = lastIntent;
		((ListView) m.findViewById(R.id.LstMenu)).performItemClick(null, item, 0);
		if (item >= 8)
			return next(m, cls);
		back(m, app, started);
		return cls == null ? null : next(app, cls);
	}

	/** 菜单 → 设置: one spinner position, check box or text of SetDlg, then 设置 (result 107). */
	void setting(int id, Object value) {
		SetDlg s = menuItem(0, SetDlg.class);
		View v = s.findViewById(id);
		if (v instanceof Spinner)
			((Spinner) v).setSelection((Integer) value);
		else if (v instanceof CheckBox)
			((CheckBox) v).setChecked((Boolean) value);
		else
			((EditText) v).setText(String.valueOf(value));
		click(s, R.id.BtoSet);
		back(s, app, lastIntent);
	}

	String text() {
		return main.m_txtShow.getText().toString();
	}
}
