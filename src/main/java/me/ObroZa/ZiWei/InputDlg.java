/*
 * Collects a person's name, sex, calendar type, date and time, birthplace, chart type and class,
 * prefilled from main.m_mlin. On OK it checks the name length and that the date exists. It then
 * writes the fields back into main.m_mlin, including longitude and latitude parsed from the chosen
 * city entry, and returns Ret_Pai. Choosing a province rebuilds the city spinner through SetCity,
 * which keeps m_city and m_iSheng in step with it.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Birth data input for a new chart. Prefilled from main.m_mlin; OK fills main.m_mlin and returns
 * Ret_Pai with the class index in "className".
 */
public class InputDlg extends Activity implements View.OnClickListener {
	private static final String[] ClassName = { "家人", "亲戚", "朋友", "同事", "网友", "历史名人", "社会名人",
			"命理学者", "科学家", "影视明星", "军事家", "富商巨贾", "高官显贵", "特殊人才", "临时保存" };
	private EditText EdtName, EdtYear, EdtMonth, EdtDay, EdtHour, EdtMinute;
	private RadioButton RdoNan, RdoNv, RdoGong, RdoNong;
	private CheckBox ChkRun;
	private Spinner SpnSheng, SpnShi, SpnPanShi, SpnClass;
	private Button BtoOk, BtoRet;
	private String[] m_city;	// "城市=经度度:分*纬度度:分"
	private int m_iSheng;		// province whose cities m_city holds

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input);

		EdtName = (EditText) findViewById(R.id.EdtName);
		EdtYear = (EditText) findViewById(R.id.EdtYear);
		EdtMonth = (EditText) findViewById(R.id.EdtMonth);
		EdtDay = (EditText) findViewById(R.id.EdtDay);
		EdtHour = (EditText) findViewById(R.id.EdtHour);
		EdtMinute = (EditText) findViewById(R.id.EdtMinute);
		RdoNan = (RadioButton) findViewById(R.id.RdoNan);
		RdoNv = (RadioButton) findViewById(R.id.RdoNv);
		RdoGong = (RadioButton) findViewById(R.id.RdoGong);
		RdoNong = (RadioButton) findViewById(R.id.RdoNong);
		ChkRun = (CheckBox) findViewById(R.id.ChkRun);
		SpnSheng = (Spinner) findViewById(R.id.SpnSheng);
		SpnShi = (Spinner) findViewById(R.id.SpnShi);
		SpnPanShi = (Spinner) findViewById(R.id.SpnPanShi);
		SpnClass = (Spinner) findViewById(R.id.SpnClass);
		BtoOk = (Button) findViewById(R.id.BtoInputOk);
		BtoRet = (Button) findViewById(R.id.BtoInputRet);
		BtoOk.setOnClickListener(this);
		BtoRet.setOnClickListener(this);

		TMlInfo in = main.m_mlin;
		SpnSheng.setAdapter(Adapter(Global.DiName));
		SpnPanShi.setAdapter(Adapter(new String[] { "天盘", "地盘", "人盘" }));
		SpnClass.setAdapter(Adapter(ClassName));

		EdtName.setText(String.valueOf(in.name).trim());
		(in.sex ? RdoNan : RdoNv).setChecked(true);
		(in.nlorgl ? RdoNong : RdoGong).setChecked(true);
		// The leap-month box shows as checked only for a lunar date, whatever nlrun holds.
		ChkRun.setChecked(in.nlorgl && in.nlrun);
		EditText[] edt = { EdtYear, EdtMonth, EdtDay, EdtHour, EdtMinute };
		for (int i = 0; i < 5; i++)
			edt[i].setText(String.valueOf(in.date[i]));
		// SetCity must run before the city is selected so that SpnShi already has that province's
		// adapter; a stored shi beyond the list falls back to the first city.
		SetCity(in.sheng);
		SpnSheng.setSelection(in.sheng);
		SpnShi.setSelection(in.shi < m_city.length ? in.shi : 0);
		SpnPanShi.setSelection(in.panShi);
		SpnClass.setSelection(getIntent().getIntExtra("className", 0));
		// The listener is attached after the selections are restored. The position check then
		// skips the first callback for the province already loaded, so the restored city choice is
		// not reset.
		SpnSheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != m_iSheng)
					SetCity(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private ArrayAdapter<String> Adapter(String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/** Cities of a province from R.string.id<sheng>; the unknown place alone for 0. */
	private void SetCity(int sheng) {
		m_iSheng = sheng;
		// Province 0 gets only the unknown place, written in the same name=longitude*latitude form
		// as the resource entries.
		m_city = new String[] { "未知地=120:00*30:00" };
		if (sheng > 0)
			m_city = getString(getResources().getIdentifier("id" + sheng, "string", getPackageName())).split("-");
		String[] names = new String[m_city.length];
		for (int i = 0; i < m_city.length; i++)
			names[i] = m_city[i].substring(0, m_city[i].indexOf('='));
		SpnShi.setAdapter(Adapter(names));
	}

	public void onClick(View v) {
		if (v == BtoRet)
			finish();
		if (v != BtoOk)
			return;

		String name = EdtName.getText().toString().trim();
		// After trimming, a name must be 1 to 5 characters long.
		if (name.length() == 0 || name.length() > 5) {
			Toast.makeText(this, "请输入姓名，最多5个字！", Toast.LENGTH_LONG).show();
			return;
		}
		short[] date = new short[5], solar = new short[5];
		try {
			EditText[] edt = { EdtYear, EdtMonth, EdtDay, EdtHour, EdtMinute };
			for (int i = 0; i < 5; i++)
				date[i] = Short.parseShort(edt[i].getText().toString().trim());
		} catch (NumberFormatException e) {
			// A field that is empty, non-numeric or beyond the short range sets the hour to -1.
			// The range check below then fails and shows the date error.
			date[3] = -1;
		}
		boolean lunar = RdoNong.isChecked(), run = lunar && ChkRun.isChecked();
		StringBuffer msg = new StringBuffer("日期不存在！");
		MYiDateEx yi = new MYiDateEx();
		boolean ok = date[3] >= 0 && date[3] < 24 && date[4] >= 0 && date[4] < 60;
		// Lunar dates are converted by Nong_Gong, which writes its own message into the cleared
		// msg. Solar dates go through a Julian day number and back, and pass only when all five
		// fields come back identical.
		if (ok && lunar) {
			msg.setLength(0);
			ok = yi.Nong_Gong(date, solar, run, msg);
		} else if (ok) {
			yi.Julian2Cal(yi.Cal2Julian(date), solar);
			ok = java.util.Arrays.equals(date, solar);
		}
		if (!ok) {
			Toast.makeText(this, msg.toString(), Toast.LENGTH_LONG).show();
			return;
		}

		TMlInfo in = main.m_mlin;
		// The name, place and class arrays are zero-filled first, so a shorter new string leaves
		// none of the old characters behind.
		java.util.Arrays.fill(in.name, (char) 0);
		name.getChars(0, name.length(), in.name, 0);
		in.sex = RdoNan.isChecked();
		in.nlorgl = lunar;
		in.nlrun = run;
		System.arraycopy(date, 0, in.date, 0, 5);
		in.sheng = (short) SpnSheng.getSelectedItemPosition();
		in.shi = (short) SpnShi.getSelectedItemPosition();
		String city = m_city[in.shi];
		// Example: an entry ending in =120:30*30:15 splits into 120, 30, 30 and 15, giving
		// longitude 120.5 and latitude 30.25.
		String[] deg = city.substring(city.indexOf('=') + 1).split("[:*]");
		in.jingdu = Integer.parseInt(deg[0]) + Integer.parseInt(deg[1]) / 60f;
		in.weidu = Integer.parseInt(deg[2]) + Integer.parseInt(deg[3]) / 60f;
		// The place is stored as province-city, or 未知地 alone for province 0.
		String di = in.sheng == 0 ? "未知地" : Global.DiName[in.sheng] + "-" + city.substring(0, city.indexOf('='));
		java.util.Arrays.fill(in.diname, (char) 0);
		di.getChars(0, di.length(), in.diname, 0);
		in.panShi = (byte) SpnPanShi.getSelectedItemPosition();
		java.util.Arrays.fill(in.className, (char) 0);
		String cls = ClassName[SpnClass.getSelectedItemPosition()];
		cls.getChars(0, cls.length(), in.className, 0);
		ZiWeiPic.g_bLockClick = false;	// a new chart, not a record

		Intent intent = getIntent();
		// The same intent comes back with the class position under the key this screen reads at
		// start.
		intent.putExtra("className", SpnClass.getSelectedItemPosition());
		setResult(main.Ret_Pai, intent);
		finish();
	}
}
