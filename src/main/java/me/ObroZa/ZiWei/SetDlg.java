/*
 * Lets the user choose chart and display options held in the Global.PreName preferences. onCreate
 * builds a fixed list for each Spinner and then selects the stored value. For the two font-size
 * lists that value is shifted by a constant offset; for the rest it is the list position itself.
 * onClick adds the same offsets back, so an unchanged screen saves the numbers it loaded.
 * UiSetTextSize then resizes the labels, buttons and height field when a non-default interface
 * size is stored.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Settings screen: loads each option from the Global.PreName preferences into its control and writes
 * them all back only when BtoSet passes the menu-height check.
 */
public class SetDlg  extends Activity implements View.OnClickListener {
	
	/**
	 * Each spinner's selected position is what gets saved, so the order in which onCreate adds
	 * entries defines what every stored number means.
	 */
	private Spinner SpnDate;									//历法时间选择
	private Spinner SpnWu;										//戊干
	private Spinner SpnGeng;									//庚干
	private Spinner SpnRen;										//壬干
	private Spinner SpnTianMa;									//天马
	private Spinner SpnRun;										//润月
	private Spinner SpnMiao;									//庙旺
	private Spinner SpnLi;										//天文历法
	private Spinner SpnMiaoStyle;								//庙旺显示样式
	private Spinner SpnFontSize;								//字体大小
	private Spinner SpnUiFontSize;								//界面字体大小
	private Spinner SpnZiShi;									//子时设置
	/**
	 * Holds the menu height as typed text; it is parsed and range-checked only when BtoSet is
	 * pressed.
	 */
	private EditText	EdtMenuHei;								//菜单高度
	private TextView	TxtMenuHei;								//菜单高度
	private CheckBox ChkClick;									//点击显示
	private CheckBox ChkZiHua;									//显示自化
	private Button	BtoSet;										//设置
	private Button	BtoCancel;									//关闭
	
	/**
	 * Views are looked up before adapters are attached and before UiSetTextSize runs, since that
	 * method sizes BtoSet, BtoCancel, EdtMenuHei and TxtMenuHei directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		
		//获取Spinner对象
		SpnDate 	= (Spinner)this.findViewById(R.id.SpniDate);
		SpnWu 		= (Spinner)this.findViewById(R.id.SpnWuGan);
		SpnGeng 	= (Spinner)this.findViewById(R.id.SpnGengGan);
		SpnRen 		= (Spinner)this.findViewById(R.id.SpnRenGan);
		SpnTianMa 	= (Spinner)this.findViewById(R.id.SpnTianMa);
		SpnRun 		= (Spinner)this.findViewById(R.id.SpnRunYue);
		SpnMiao 	= (Spinner)this.findViewById(R.id.SpnMiaoWang);
		SpnMiaoStyle= (Spinner)this.findViewById(R.id.SpnMiaoWangStyle);
		SpnLi 		= (Spinner)this.findViewById(R.id.SpnYunLi);
		SpnZiShi 	= (Spinner)this.findViewById(R.id.SpnZiShi);

		ChkClick	= (CheckBox)this.findViewById(R.id.ChkShowStar);
		ChkZiHua	= (CheckBox)this.findViewById(R.id.ChkShowZiHua);
		BtoSet 		= (Button)this.findViewById(R.id.BtoSet);
		BtoCancel	= (Button)this.findViewById(R.id.BtoCancel);
		BtoSet.setOnClickListener(this);
		BtoCancel.setOnClickListener(this);
		

		//建立数据源
		ArrayAdapter dateAdapter 	= new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		ArrayAdapter wuAdapter 		= new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		ArrayAdapter gengAdapter 	= new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		ArrayAdapter renAdapter 	= new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		ArrayAdapter tianMaAdapter 	= new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		ArrayAdapter runAdapter 	= new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		ArrayAdapter miaoAdapter 	= new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		ArrayAdapter miaoStyleAdapter 	= new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		ArrayAdapter liAdapter 		= new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		ArrayAdapter ziShiAdapter 		= new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		//添加Spinner显示条目
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateAdapter.add(		"北京时间");
		dateAdapter.add(		"真太阳时");
		dateAdapter.add(		"地方时");
		SpnDate.setAdapter(dateAdapter);
		wuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wuAdapter.add(		"贪阴弼机");
		wuAdapter.add(		"贪阴阳机");
		SpnWu.setAdapter(wuAdapter);
		gengAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gengAdapter.add(		"阳武同阴");
		gengAdapter.add(		"阳武阴同");
		gengAdapter.add(		"阳武府同");
		SpnGeng.setAdapter(gengAdapter);
		renAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		renAdapter.add(		"梁紫辅武");
		renAdapter.add(		"梁紫府武");
		SpnRen.setAdapter(renAdapter);
		tianMaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tianMaAdapter.add(		"按生月起");
		tianMaAdapter.add(		"按生年起");
		SpnTianMa.setAdapter(tianMaAdapter);
		runAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		runAdapter.add(		"当做下月");
		runAdapter.add(		"当做上月");
		runAdapter.add(		"月中分界");
		SpnRun.setAdapter(runAdapter);
		miaoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		miaoAdapter.add(		"起法一　");
		miaoAdapter.add(		"起法二　");
		SpnMiao.setAdapter(miaoAdapter);
		miaoStyleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		miaoStyleAdapter.add(		"庙旺闲平陷");
		miaoStyleAdapter.add(		"☆ ◎ ○ △ Ｘ");
		SpnMiaoStyle.setAdapter(miaoStyleAdapter);
		liAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		liAdapter.add(		"公历精算");
		liAdapter.add(		"农历精算");
		liAdapter.add(		"公历简算");
		liAdapter.add(		"农历简算");
		liAdapter.add(		"公历节气");
		liAdapter.add(		"农历节气");
		liAdapter.add(		"盲派起法");
		SpnLi.setAdapter(liAdapter);
		ziShiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ziShiAdapter.add(		"明日明时");
		ziShiAdapter.add(		"明日今时");
		ziShiAdapter.add(		"今日明时");
		ziShiAdapter.add(		"今日今时");
		SpnZiShi.setAdapter(ziShiAdapter);
		
		//字体大小
		ArrayAdapter fontAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		SpnFontSize = (Spinner)this.findViewById(R.id.SpnFontSize);
		fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Entries run from 6 to 150 inclusive, 145 items, so position p shows size p+6: position 0
		// is 6号 and position 144 is 150号.
		for(int p=6; p <=150; p++)
		{
			String sTxt = String.format("%d号", p);
			fontAdapter.add(sTxt);
		}
		SpnFontSize.setAdapter(fontAdapter);
		
		//UI字体大小
		SpnUiFontSize = (Spinner)this.findViewById(R.id.SpnUiFontSize);
		ArrayAdapter uiFontAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		uiFontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The extra first entry shifts this list by one against the chart font list: position 0
		// means default and position k shows size k+5, so 6号 sits at position 1.
		uiFontAdapter.add("默认");
		for(int p=6; p <=150; p++)
		{
			String sTxt = String.format("%d号", p);
			uiFontAdapter.add(sTxt);
		}
		SpnUiFontSize.setAdapter(uiFontAdapter);
		SharedPreferences myPre = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		// uisize is stored as position+5, so the default 5 maps back to position 0, the 默认 entry,
		// and a stored 12 selects position 7, 12号.
		int ix = myPre.getInt("uisize", 5);
		SpnUiFontSize.setSelection(ix - 5);
		// fontsize is stored as position+6, so a stored 20 selects position 14; the default
		// Global.G_DefFontSize gives a position inside the list only when it lies in 6..150.
		ix = myPre.getInt("fontsize", Global.G_DefFontSize);
		SpnFontSize.setSelection(ix -6);
		// The remaining options are stored directly as list positions and default to the first
		// entry.
		ix = myPre.getInt("idate", 0);
		SpnDate.setSelection(ix);
		ix = myPre.getInt("tg5", 0);
		SpnWu.setSelection(ix);
		ix = myPre.getInt("tg7", 0);
		SpnGeng.setSelection(ix);
		ix = myPre.getInt("tg9", 0);
		SpnRen.setSelection(ix);
		ix = myPre.getInt("run", 0);
		SpnRun.setSelection(ix);
		ix = myPre.getInt("tm", 0);
		SpnTianMa.setSelection(ix);
		ix = myPre.getInt("miaoxian", 0);
		SpnMiao.setSelection(ix);
		ix = myPre.getInt("miaoXianStyle", 0);
		SpnMiaoStyle.setSelection(ix);
		ix = myPre.getInt("yunLi", 0);
		SpnLi.setSelection(ix);
		ix = myPre.getInt("iZiShi", 0);
		SpnZiShi.setSelection(ix);
		ChkClick.setChecked(myPre.getBoolean("clickText", true)); 
		ChkZiHua.setChecked(myPre.getBoolean("bZiHua", true)); 
		
		//菜单栏高度
		EdtMenuHei = (EditText)this.findViewById(R.id.EdtMenuHei);
		TxtMenuHei = (TextView)this.findViewById(R.id.TextViewMenuHei);
		// The stored height is shown as plain decimal text for editing and is not checked here.
		ix = myPre.getInt("menuHei", Global.G_DefMenuHei);
		String sTxt = String.format("%d", ix);
		EdtMenuHei.setText(sTxt);
		// Runs last because it uses fields assigned above, including EdtMenuHei and TxtMenuHei.
		UiSetTextSize();
	}		
	//设置点击事件响应函数
	public void onClick(View v) {
		// Cancel only finishes and leaves preferences untouched. Set stages every value in one
		// editor but writes them only after the height check passes.
		if (v == BtoCancel)
			finish();
		if (v == BtoSet)
		{
			SharedPreferences myPre = getSharedPreferences(Global.PreName, MODE_PRIVATE);
			SharedPreferences.Editor mEditor 		= myPre.edit();		
			// The +5 and +6 undo the position offsets subtracted when loading.
			mEditor.putInt("uisize", 	SpnUiFontSize.getSelectedItemPosition() +5);
			mEditor.putInt("fontsize", 	SpnFontSize.getSelectedItemPosition() +6);
			mEditor.putInt("idate", 	SpnDate.getSelectedItemPosition());
			mEditor.putInt("tg5", 		SpnWu.getSelectedItemPosition());
			mEditor.putInt("tg7", 		SpnGeng.getSelectedItemPosition());
			mEditor.putInt("tg9", 		SpnRen.getSelectedItemPosition());
			mEditor.putInt("run", 		SpnRun.getSelectedItemPosition());
			mEditor.putInt("tm", 		SpnTianMa.getSelectedItemPosition());
			mEditor.putInt("miaoxian", 	SpnMiao.getSelectedItemPosition());
			mEditor.putInt("miaoXianStyle", 	SpnMiaoStyle.getSelectedItemPosition());
			mEditor.putInt("yunLi", 	SpnLi.getSelectedItemPosition());
			mEditor.putInt("iZiShi", 	SpnZiShi.getSelectedItemPosition());
			mEditor.putBoolean("clickText", ChkClick.isChecked()); 
			mEditor.putBoolean("bZiHua", 	ChkZiHua.isChecked()); 
			//菜单栏高度
			String sTxt = EdtMenuHei.getText().toString().trim();
			// An empty or whitespace-only entry returns before commit, so none of the values
			// staged above are saved and the screen stays open.
			if (sTxt.length() < 1)
			{
				Toast.makeText(this, "导航栏高度，数字在 30-400之间！！",
						Toast.LENGTH_LONG).show();
				return;
			}
			int iHei;
			try {
				iHei = Integer.parseInt(sTxt);
			} catch (NumberFormatException e) {
				//无法解析的数字按超出范围处理
				iHei = -1;
			}
			// Bounds are inclusive: 30 and 400 are accepted, while 29 or 401 show the toast and
			// abort; unparsable text arrives here as -1 and is rejected the same way.
			if (iHei < 30 || iHei > 400)
			{
				Toast.makeText(this, "导航栏高度，数字在 30-400之间！！",
						Toast.LENGTH_LONG).show();
				return;
			}
			mEditor.putInt("menuHei", iHei);
			// Global.MyMenuHei is set alongside the stored value, and only after validation
			// succeeds.
			Global.MyMenuHei = iHei;
			// commit writes synchronously and is reached only when every check above passed.
			mEditor.commit();		
			// Ret_Set_Ok marks that settings were saved; Cancel returns without setting it.
			setResult(main.Ret_Set_Ok, this.getIntent());
			finish();
		}
	}
	
	/**
	 * Reads uisize from preferences rather than from the spinner, so it reflects the saved value.
	 * 5 is the default marker and leaves the layout's own sizes in place; any other value goes to
	 * every listed label, both buttons and the height field, and setTextSize(float) treats it as
	 * scaled pixels.
	 */
	private void UiSetTextSize()
	{
		SharedPreferences myPre = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		int ix = myPre.getInt("uisize", 5);
		if (ix == 5)
			return;
		TextView m_Txt1 = (TextView) this.findViewById(R.id.TextViewWu);
		TextView m_Txt2 = (TextView) this.findViewById(R.id.TextViewPanFont);
		TextView m_Txt3 = (TextView) this.findViewById(R.id.TextViewUiFont);
		TextView m_Txt4 = (TextView) this.findViewById(R.id.TextViewGeng);
		TextView m_Txt5 = (TextView) this.findViewById(R.id.TextViewRen);
		TextView m_Txt6 = (TextView) this.findViewById(R.id.TextViewTianMa);
		TextView m_Txt7 = (TextView) this.findViewById(R.id.TextViewRunYue);
		TextView m_Txt8 = (TextView) this.findViewById(R.id.TextViewTime);
		TextView m_Txt9 = (TextView) this.findViewById(R.id.TextViewXingYao);
		float fx = ix;
        m_Txt1.setTextSize(fx);
        m_Txt2.setTextSize(fx);
        m_Txt3.setTextSize(fx);
        m_Txt4.setTextSize(fx);
        m_Txt5.setTextSize(fx);
        m_Txt6.setTextSize(fx);
        m_Txt7.setTextSize(fx);
        m_Txt8.setTextSize(fx);
        m_Txt9.setTextSize(fx);
		BtoSet.setTextSize(fx);
		BtoCancel.setTextSize(fx);
		EdtMenuHei.setTextSize(fx);
		TxtMenuHei.setTextSize(fx);
	}
}
