/*
 * Displays the string passed in the launching intent's ClickInfo extra, with one button that
 * closes the screen and text sizes that follow the saved uisize preference.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ShowTextDlg extends Activity implements View.OnClickListener {
    private Button	BtoRet;										//关闭
    private TextView	TxtShow;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      String s;
      super.onCreate(savedInstanceState);
      setContentView(R.layout.showtext);
      BtoRet	 = (Button)this.findViewById(R.id.BtoRetShow);
      TxtShow	 = (TextView)this.findViewById(R.id.TxtShowText);
      BtoRet.setOnClickListener(this);
    	Intent intent = getIntent();
    	// The extra is read once in onCreate; getStringExtra yields null when the caller did not
    	// supply ClickInfo.
    	s = intent.getStringExtra("ClickInfo");
      TxtShow.setText(s);
      UiSetTextSize();
    }
    //设置点击事件响应函数
    public void onClick(View v) {
    	if (v == BtoRet)
    	{
    		finish();
    	}
    }

    /**
     * Skips resizing when uisize is 5, the default; otherwise applies it to the button and the
     * text.
     */
    private void UiSetTextSize()
    {
    	SharedPreferences myPre = getSharedPreferences(Global.PreName, MODE_PRIVATE);
    	int ix = myPre.getInt("uisize", 5);
    	if (ix == 5)
    		return;
    	float fx = ix;
      BtoRet.setTextSize(fx);
      TxtShow.setTextSize(fx);
    }
}
