/*
 * Shows a menu list of eleven labelled icons. Taps on the first eight finish at once with result
 * code Ret_Cus_Menu_One plus position plus one, and main handles them. The last three start a
 * screen from Screens and wait for it. When such a screen finishes with Ret_ClearFile or
 * Ret_ExitApp, this list passes the same code on and closes; any other result keeps the list open.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The 菜单 list: its first eight items return 20000+N to main (MyOptionsMenu N); the rest open
 * their screens here and pass results Ret_ClearFile and Ret_ExitApp back to main.
 */
public class CusMenuDlg extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Items, Icons and Screens line up by position. Icons needs one entry per item, and Screens
	 * covers the items from index 8 on, so an item added past 8 needs a screen class at the same
	 * offset.
	 */
	private static final String[] Items = { "设置", "保存", "流年盘", "首页", "反推", "注册", "使用说明", "退出",
			"导出", "分析文字", "数据管理" };
	private static final int[] Icons = { R.drawable.ic_set, R.drawable.ic_save, R.drawable.ic_liunian,
			R.drawable.ic_home, R.drawable.ic_fantui, R.drawable.ic_reg, R.drawable.ic_help, R.drawable.ic_exit,
			R.drawable.ic_export, R.drawable.ic_dec, R.drawable.ic_manag };
	private static final Class<?>[] Screens = { SelExportDlg.class, ShowDecDlg.class, ManagRecordDlg.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cusmenu);
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < Items.length; i++) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("text", Items[i]);
			row.put("icon", Icons[i]);
			data.add(row);
		}
		MyListItemAdapter adapter = new MyListItemAdapter(this, data, R.layout.menuitem,
				new String[] { "text", "icon" }, new int[] { R.id.TxtMenu, R.id.ImgMenu });
		// A stored uisize of 5, which is also the default when none is stored, reaches the adapter
		// as 0; any other value passes through unchanged.
		int uisize = getSharedPreferences(Global.PreName, MODE_PRIVATE).getInt("uisize", 5);
		adapter.g_iTextSize = uisize == 5 ? 0 : uisize;
		ListView list = (ListView) findViewById(R.id.LstMenu);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: position 2 (流年盘) returns Ret_Cus_Menu_One + 3, while position 9 (分析文字) opens
		// Screens[1], ShowDecDlg.
		if (position < 8) {
			setResult(main.Ret_Cus_Menu_One + position + 1);
			finish();
		} else
			startActivityForResult(new Intent(this, Screens[position - 8]), 0);
	}

	/**
	 * The request code is not checked, since every screen here is started with 0.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == main.Ret_ClearFile || resultCode == main.Ret_ExitApp) {
			setResult(resultCode);
			finish();
		}
	}
}
