/*
 * Lets the user choose a flow year for main.m_liuIn, either directly or as an age. It checks the
 * year lies within the 130 years that start at the birth year, updates the solar year and
 * recomputes the lunar date with Gong_Nong before returning Ret_LiuNianPan.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Picks the flow year, by year or by age, within birth year … +129; sets main.m_liuIn and returns
 * Ret_LiuNianPan.
 */
public class LiuNianDlg extends Activity implements View.OnClickListener {
	private EditText EdtYear, EdtAge;
	private Button BtoOk, BtoRet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liunian);
		EdtYear = (EditText) findViewById(R.id.EdtLiuYear);
		EdtAge = (EditText) findViewById(R.id.EdtLiuAge);
		BtoOk = (Button) findViewById(R.id.BtoLiuOk);
		BtoRet = (Button) findViewById(R.id.BtoLiuRet);
		BtoOk.setOnClickListener(this);
		BtoRet.setOnClickListener(this);
		int birth = main.m_liuIn.iShengNian;
		((TextView) findViewById(R.id.TxtLiuRange)).setText(String.format("流年：%d年（1岁）到%d年（130岁）", birth, birth + 129));
		EdtYear.setText(String.valueOf(main.m_liuIn.date[0]));
	}

	public void onClick(View v) {
		if (v == BtoRet)
			finish();
		if (v != BtoOk)
			return;
		TLiuPan liu = main.m_liuIn;
		String year = EdtYear.getText().toString().trim(), age = EdtAge.getText().toString().trim();
		int y;
		// Age counts the birth year as 1: with birth year 1990, age 1 gives 1990 and age 30 gives
		// 2019.
		try {
			// an age entered wins over the year
			y = age.length() > 0 ? liu.iShengNian + Integer.parseInt(age) - 1 : Integer.parseInt(year);
		} catch (NumberFormatException e) {
			y = -1;
		}
		// The bounds are inclusive: birth year 1990 allows 1990 through 2119.
		if (y < liu.iShengNian || y > liu.iShengNian + 129) {
			Toast.makeText(this, String.format("流年必须在%d年到%d年之间！", liu.iShengNian, liu.iShengNian + 129),
					Toast.LENGTH_LONG).show();
			return;
		}
		liu.date[0] = (short) y;
		// Only the year changes, so a 29 February kept from an earlier date moves to the 28th
		// before conversion, since the new year may lack that day.
		if (liu.date[1] == 2 && liu.date[2] == 29)
			liu.date[2] = 28;
		new MYiDateEx().Gong_Nong(liu.date, liu.nDate);
		setResult(main.Ret_LiuNianPan, getIntent());
		finish();
	}
}
