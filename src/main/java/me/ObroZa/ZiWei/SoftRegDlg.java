/*
 * Shows the serial held by main.m_chkSoft and whether the caller passed reg as true. On 注册 it
 * saves the typed code through SaveCode and runs the three checks in order. Any attempt with a
 * non-empty code sets Ret_RegOk with the outcome in reg. Only a passing code closes the screen; a
 * failing one stays open with a toast.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Registration: shows the serial, keeps the code entered with CSoftReg and returns Ret_RegOk with
 * "reg", whether the code passed the checks.
 */
public class SoftRegDlg extends Activity implements View.OnClickListener {
	private Button BtoReg, BtoRet;
	private EditText EdtCode;
	private TextView TxtState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softreg);
		BtoReg = (Button) findViewById(R.id.BtoReg);
		BtoRet = (Button) findViewById(R.id.BtoRegRet);
		EdtCode = (EditText) findViewById(R.id.EdtRegCode);
		TxtState = (TextView) findViewById(R.id.TxtRegState);
		BtoReg.setOnClickListener(this);
		BtoRet.setOnClickListener(this);
		((TextView) findViewById(R.id.TxtSoftSn)).setText("软件序列号：" + main.m_chkSoft.Fsoftsn);
		TxtState.setText(getIntent().getBooleanExtra("reg", false) ? "已注册" : "未注册");
	}

	public void onClick(View v) {
		if (v == BtoRet)
			finish();
		if (v != BtoReg)
			return;
		String code = EdtCode.getText().toString().trim();
		if (code.length() == 0) {
			Toast.makeText(this, "请输入注册码！", Toast.LENGTH_LONG).show();
			return;
		}
		CSoftReg reg = main.m_chkSoft;
		// The code is saved before it is checked, so it is kept even when the checks fail; the
		// menu test reads such a code back from reg.dat.
		reg.SaveCode(code);
		// && stops at the first failing check, so each later check runs only when the earlier ones
		// pass.
		boolean ok = reg.ChkNumA() && reg.ChkNumB() && reg.ChkNumC();
		Intent intent = getIntent();
		intent.putExtra("reg", ok);
		setResult(main.Ret_RegOk, intent);
		TxtState.setText(ok ? "已注册" : "未注册");
		Toast.makeText(this, ok ? "注册成功！" : "注册码不正确！", Toast.LENGTH_LONG).show();
		if (ok)
			finish();
	}
}
