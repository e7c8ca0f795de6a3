/*
 * Shows text produced through the shared main.m_ziWei object. Both on opening and whenever BtoDec
 * is pressed, LinkDecString is called first and then MZiWeiEx.m_strInfo is placed in the TextView,
 * while BtoRet closes the screen.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ShowDecDlg extends Activity implements View.OnClickListener {
    private Button BtoDec;
    private Button BtoRet;
    private TextView TxtDec;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.showdec);
    	BtoDec = (Button)this.findViewById(R.id.BtoShowDec);
    	BtoRet 		= (Button)this.findViewById(R.id.BtoRetDec);
    	TxtDec    = (TextView)this.findViewById(R.id.TxtShowDec);
    	BtoDec.setOnClickListener(this);
    	BtoRet.setOnClickListener(this);
    	UiSetTextSize();
    	main.m_ziWei.LinkDecString();
    	TxtDec.setText(MZiWeiEx.m_strInfo);
    }
    //设置点击事件响应函数
    public void onClick(View v) {
    	if (v == BtoRet)
    	{
    		finish();
    	}
    	if (v == BtoDec)
    	{
    		main.m_ziWei.LinkDecString();
    		TxtDec.setText(MZiWeiEx.m_strInfo);
    	}
    }

    /**
     * A stored uisize of 5 is the default and keeps the layout's sizes; any other value is applied
     * to both buttons and the text.
     */
    private void UiSetTextSize()
    {
    	SharedPreferences myPre = getSharedPreferences(Global.PreName, MODE_PRIVATE);
    	int ix = myPre.getInt("uisize", 5);
    	if (ix == 5)
    		return;
    	float fx = ix;
        BtoDec.setTextSize(fx);
        BtoRet.setTextSize(fx);
        TxtDec.setTextSize(fx);
    }
}
