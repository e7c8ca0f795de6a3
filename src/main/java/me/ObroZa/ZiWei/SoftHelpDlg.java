/*
 * Shows help text loaded from the raw help resource, lets the home label open a web page through
 * an ACTION_VIEW intent, and closes on BtoClose. UiSetTextSize runs before the text is loaded and
 * applies the saved interface size when it is not the default 5.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;

public class SoftHelpDlg   extends Activity implements View.OnClickListener {
	private Button BtoClose;									//关闭
	private TextView TxtHome;									//网址
	private TextView TxtHelp;									//说明

	@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.softhelp);
			BtoClose = (Button)this.findViewById(R.id.BtoHelpOk);
			TxtHelp  = (TextView)this.findViewById(R.id.TxtHelp);
			BtoClose.setOnClickListener(this);
	      TxtHome = (TextView)this.findViewById(R.id.TextViewHome);
	      TxtHome.setClickable(true);
	      UiSetTextSize();
	      ShowText(R.raw.help, TxtHelp);
	      // 点击关于的连接
	        TxtHome.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
	                Intent intent = new Intent();
	                intent.setData(Uri.parse("http://www.softhome.example/and.html"));
	                intent.setAction(Intent.ACTION_VIEW);
	                startActivity(intent);
	            }
	        });
		}
	//设置点击事件响应函数
	public void onClick(View v) {
		if (v.equals(BtoClose))
			finish();
	}
	//显示文件文本
	private void ShowText(int id, TextView txt)
	{
		// try-with-resources closes the stream whether or not reading succeeds, and any exception,
		// including a missing resource, replaces the text with an error message.
		try (InputStream inf = getResources().openRawResource(id)) {
			// The buffer is sized from available() plus 10 bytes and filled by a single read call.
			int x = inf.available()+10;
			byte b[] = new byte [x];
		    for (int y = 0;  y < x; y++)
		    {
		    	b[y] = 0;
		    }
			x = inf.read(b);
	        String text = new String (b);
	        // Carriage returns are removed so CRLF line endings become single newlines in the
	        // TextView.
	        text = text.replace("\r", "");
	        txt.setText(text);
		}
		catch (Exception e) {
			txt.setText("文件丢失，无法读取！");
		}
	}

    /**
     * Only the three static labels, the button, the help text and the home label are resized, and
     * only when uisize differs from the default 5.
     */
    private void UiSetTextSize()
    {
    	SharedPreferences myPre = getSharedPreferences(Global.PreName, MODE_PRIVATE);
    	int ix = myPre.getInt("uisize", 5);
    	if (ix == 5)
    		return;
    	TextView m_Txt1 = (TextView) this.findViewById(R.id.TextViewShow0);
		TextView m_Txt2 = (TextView) this.findViewById(R.id.TextViewShow1);
		TextView m_Txt3 = (TextView) this.findViewById(R.id.TextViewShow2);
		float fx = ix;
        m_Txt1.setTextSize(fx);
        m_Txt2.setTextSize(fx);
        m_Txt3.setTextSize(fx);
        BtoClose.setTextSize(fx);
        TxtHelp.setTextSize(fx);
        TxtHome.setTextSize(fx);
    }

}
