/*
 * Lets the user edit a set of record search conditions and runs the search against
 * main.m_openData. onCreate loads the caller's TSearchData and class index from the intent extras,
 * fills the three spinners and maps each stored field onto a widget. When Search is pressed,
 * GetInputSearch maps the widgets back into the same TSearchData. A successful search returns that
 * object, the chosen class position and the ID array through the result intent, so the caller can
 * reopen the dialog with the same conditions.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Search-criteria dialog: edits the caller's TSearchData and returns Ret_SearchData with extras
 * "TSearchData", "classInd" and "getId" when records are found, or RESULT_CANCELED when closed.
 */
public class SearchDlg extends Activity implements View.OnClickListener {
	/**
	 * Spinner position of the class filter; it is read from the intent, replaced by the chosen
	 * position in GetInputSearch and returned as "classInd".
	 */
	private int m_iClass = 0;
	private Spinner SpnSex, SpnSheng, SpnClass;
	private EditText EdtStart, EdtEnd, EdtName;
	private CheckBox ChkClass, ChkName;
	private Button BtoAll, BtoSearch, BtoClose;
	/**
	 * SearchData fills IDs from index 0, and its count is then used as the index of the -2 end
	 * mark, so at most 500 matches fit in the 501 slots.
	 */
	private int[] m_id = new int[501]; // 找到的记录ID, 以-2结尾
	/**
	 * Text size handed to each spinner adapter; it stays 0 when the stored size is the default 5.
	 */
	private int m_iTextSize = 0;
	private TSearchData m_search = new TSearchData();// 输入查找条件

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		Intent intent = getIntent();
		m_search = (TSearchData) intent.getSerializableExtra("TSearchData");
		m_iClass = intent.getExtras().getInt("classInd");

		BtoAll = (Button) findViewById(R.id.BtoAll);
		BtoSearch = (Button) findViewById(R.id.BtoSearchData);
		BtoClose = (Button) findViewById(R.id.BtoClose);
		BtoAll.setOnClickListener(this);
		BtoSearch.setOnClickListener(this);
		BtoClose.setOnClickListener(this);

		SpnSex = (Spinner) findViewById(R.id.SpnSex);
		SpnSheng = (Spinner) findViewById(R.id.SpnShengFen);
		SpnClass = (Spinner) findViewById(R.id.SpnClassBie);
		EdtStart = (EditText) findViewById(R.id.EdtStartY);
		EdtEnd = (EditText) findViewById(R.id.EdtEndY);
		EdtName = (EditText) findViewById(R.id.EdtNameS);
		ChkClass = (CheckBox) findViewById(R.id.ChkClass);
		ChkName = (CheckBox) findViewById(R.id.ChkName);

		// Must run after the widgets are looked up, since it resizes the edit fields, check boxes
		// and buttons held in fields.
		UiSetTextSize();
		// Spinner
		String[] my_cClass = new String[16];
		my_cClass[0] = "不用此项";
		my_cClass[1] = "家人";
		my_cClass[2] = "亲戚";
		my_cClass[3] = "朋友";
		my_cClass[4] = "同事";
		my_cClass[5] = "网友";
		my_cClass[6] = "历史名人";
		my_cClass[7] = "社会名人";
		my_cClass[8] = "命理学者";
		my_cClass[9] = "科学家";
		my_cClass[10] = "影视明星";
		my_cClass[11] = "军事家";
		my_cClass[12] = "富商巨贾";
		my_cClass[13] = "高官显贵";
		my_cClass[14] = "特殊人才";
		my_cClass[15] = "临时保存";
		MySpinnerAdapter adapter = new MySpinnerAdapter(this,
				android.R.layout.simple_spinner_item, my_cClass);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.g_iTextSize = m_iTextSize;
		SpnClass.setAdapter(adapter);

		String[] my_cSex = new String[3];
		my_cSex[0] = "不用此项";
		my_cSex[1] = "男";
		my_cSex[2] = "女";
		adapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, my_cSex);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.g_iTextSize = m_iTextSize;
		SpnSex.setAdapter(adapter);

		// Position p from 1 to 35 stands for Global.DiName[p-1] and position 0 switches the filter
		// off, which is why a sheng of -1 selects position 0 and GetInputSearch stores p-1.
		String[] my_Sheng = new String[36];
		my_Sheng[0] = "不用此项";
		for (int i = 0; i < 35; i++) {
			my_Sheng[i + 1] = Global.DiName[i];
		}
		adapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, my_Sheng);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.g_iTextSize = m_iTextSize;
		SpnSheng.setAdapter(adapter);

		// Sex maps to position 0 when Bsex is off, 1 when sex is true and 2 when it is false, the
		// reverse of the mapping in GetInputSearch.
		int n = 0;
		if (m_search.Bsex) {
			if (m_search.sex)
				n = 1;
			else
				n = 2;
		} else
			n = 0;
		SpnSex.setSelection(n);

		SpnSheng.setSelection(m_search.sheng + 1);
		// Stored years count a year zero while the text shows none: a stored 0 is shown as -1 and
		// a stored -1 as -2, while positive years show unchanged.
		if (m_search.Bdate) {
			n = m_search.y1;
			if (n <= 0)
				n--;
			EdtStart.setText(String.format("%d", n));
			n = m_search.y2;
			if (n <= 0)
				n--;
			EdtEnd.setText(String.format("%d", n));
		} else {
			EdtStart.setText("");
			EdtEnd.setText("");
		}
		if (m_search.Iname == 0)
			EdtName.setText("");
		else {
			// An Iname of 1 leaves the box clear and any other nonzero value ticks it;
			// GetInputSearch writes 2 when the box is ticked.
			ChkName.setChecked(m_search.Iname == 1 ? false : true);
			EdtName.setText(String.valueOf(m_search.name).trim());
		}
		// The class spinner is set from the classInd extra in both branches, so only the check box
		// depends on Icname.
		if (m_search.Icname == 0)
			SpnClass.setSelection(m_iClass);
		else {
			ChkClass.setChecked(m_search.Icname == 1 ? false : true);
			SpnClass.setSelection(m_iClass);
		}
	}

	public void onClick(View v) {
		if (v == BtoClose) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
		// Resets the widgets only; m_search changes when Search next runs GetInputSearch.
		if (v == BtoAll) {
			SpnSex.setSelection(0);
			SpnSheng.setSelection(0);
			EdtStart.setText("");
			EdtEnd.setText("");
			SpnClass.setSelection(0);
			ChkClass.setChecked(false);
			EdtName.setText("");
			ChkName.setChecked(false);
			Toast.makeText(this, "清空所有查找条件后，可以查找所有命例！", Toast.LENGTH_LONG).show();
		}
		if (v == BtoSearch) {
			int nf = 0; // 找到的命例数
			// An empty store ends the search before the inputs are read, so m_search is left as it
			// was.
			if (main.m_openData.GetRecordCount() == 0) {
				Toast.makeText(this, "没有记录，无从查找。", Toast.LENGTH_LONG).show();
				return;
			}
			if (!GetInputSearch())
				return;
			// SearchData returns the match count nf, and the -2 written at index nf marks the end
			// of the IDs for the receiver.
			nf = main.m_openData.SearchData(m_search, m_id);
			m_id[nf] = -2;
			if (nf == 0) // 没有要找的命例
			{
				Toast.makeText(this, "没有找到符合条件的命例。", Toast.LENGTH_LONG).show();
				return;
			} else {
				Toast.makeText(this, String.format("共找到%d条记录！", nf), Toast.LENGTH_LONG)
						.show();
			}
			/* 找到了命例,返回,Ret_SearchData, m_id */

			Intent intent = getIntent();
			/** Bundle数据包 **/
			Bundle bundle = new Bundle();
			// The intent that brought the extras is reused, so these keys replace the values read
			// in onCreate.
			bundle.putSerializable("TSearchData", m_search);
			bundle.putInt("classInd", m_iClass);
			bundle.putIntArray("getId", m_id);
			intent.putExtras(bundle);
			// 设置返回数据,并处理响应
			setResult(main.Ret_SearchData, intent);
			finish();
		}
	}

	/**
	 * Copies the widget values into m_search and returns false after a toast when a year is
	 * outside -4713 to 9999 or the years are reversed; sex and province may already have been
	 * written at that point.
	 */
	private boolean GetInputSearch() {
		int i, n;
		int st, et;
		String s;
		if (SpnSheng.getSelectedItemPosition() == 0)
			// 省份,sheng
			m_search.sheng = -1;
		else
			m_search.sheng = (short) (SpnSheng.getSelectedItemPosition() - 1);
		if (SpnSex.getSelectedItemPosition() == 0)
			m_search.Bsex = false;
		else {
			m_search.Bsex = true;
			if (SpnSex.getSelectedItemPosition() == 1)
				m_search.sex = true;
			else
				m_search.sex = false;
		}
		// The date filter is used only when both year fields hold text; one empty field turns it
		// off.
		if ((EdtStart.getText().toString().trim().length() == 0)
				|| (EdtEnd.getText().toString().trim().length() == 0)) {
			m_search.Bdate = false;
		} else {
			m_search.Bdate = true;
			/* 年份问题 */
			try {
				st = Integer.parseInt(EdtStart.getText().toString().trim(), 10);
				et = Integer.parseInt(EdtEnd.getText().toString().trim(), 10);
			} catch (NumberFormatException e) {
				st = et = Integer.MIN_VALUE;	// not a year: refused by the range check below
			}

			if ((st < -4713) || (st > 9999) || (et < -4713) || (et > 9999)) {
				Toast.makeText(this, "年份必须在-4713到9999年之间", Toast.LENGTH_LONG).show();
				return false;
			}
			if (st > et) {
				Toast.makeText(this, "结束年必须大于或等于起始年", Toast.LENGTH_LONG).show();
				return false;
			}
			// Converts to the stored numbering: entering -1 stores 0 and -4713 stores -4712, the
			// inverse of the display step in onCreate.
			if (st < 0)
				st++;
			if (et < 0)
				et++;
			m_search.y1 = (short) st;
			m_search.y2 = (short) et;
		}
		/* 取得name */
		s = EdtName.getText().toString().trim();
		i = s.length();
		if (i == 0) {
			m_search.Iname = 0;
		} else {
			// Name match mode: 0 for no name, 1 with the box clear, 2 with it ticked.
			m_search.Iname = (byte) (ChkName.isChecked() ? 2 : 1);
			// Clears the first six slots so a shorter name does not keep characters of an earlier
			// one; getChars then copies every character of s from index 0.
			for (n = 0; n < 6; n++)
				m_search.name[n] = 0;
			s.getChars(0, s.length(), m_search.name, 0);
		}
		/* 取Class名,Class名别 */
		if (SpnClass.getSelectedItemPosition() == 0) {
			m_search.Icname = 0;
		} else {
			String className = (String) (SpnClass.getItemAtPosition(SpnClass
					.getSelectedItemPosition()));
			m_search.Icname = (byte) (ChkClass.isChecked() ? 2 : 1);
			// Same scheme for the class name: seven slots are cleared, then the selected spinner
			// text is copied in.
			for (n = 0; n < 7; n++)
				m_search.cname[n] = 0;
			className.getChars(0, className.length(), m_search.cname, 0);
		}
		m_iClass = SpnClass.getSelectedItemPosition(); // 更新当前级别
		// Ievent is always reset, so this dialog never sets an event condition.
		m_search.Ievent = 0;
		return true;
	}

	/* 设置字体大小 */
	private void UiSetTextSize() {
		float f;
		SharedPreferences setData = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		m_iTextSize = 0;
		// A stored size of 5 is the default and leaves every widget at its layout size.
		int iTextSize = setData.getInt("uisize", 5);
		if (iTextSize == 5)
			return;
		m_iTextSize = iTextSize;

		TextView TextViewSex = (TextView) findViewById(R.id.TextViewSex);
		TextView TextViewSheng = (TextView) findViewById(R.id.TextViewSheng);
		TextView TextViewStartY = (TextView) findViewById(R.id.TextViewStartY);
		TextView TextViewToY = (TextView) findViewById(R.id.TextViewToY);
		TextView TxtClass = (TextView) findViewById(R.id.TextViewClass2);
		TextView TxtName = (TextView) findViewById(R.id.TextViewName2);
		f = iTextSize;
		TextViewSex.setTextSize(f);
		TextViewSheng.setTextSize(f);
		TextViewStartY.setTextSize(f);
		TextViewToY.setTextSize(f);
		TxtClass.setTextSize(f);
		TxtName.setTextSize(f);
		EdtStart.setTextSize(f);
		EdtEnd.setTextSize(f);
		EdtName.setTextSize(f);
		ChkClass.setTextSize(f);
		ChkName.setTextSize(f);
		BtoAll.setTextSize(f);
		BtoSearch.setTextSize(f);
		BtoClose.setTextSize(f);
	}
}
