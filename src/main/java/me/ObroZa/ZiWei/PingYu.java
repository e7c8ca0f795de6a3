/*
 * Screen for editing a free-text comment: on opening it fills the text box from a private app
 * file, and on save writes the trimmed text back to that file. When started with a "mingId" extra,
 * the save also copies the text into that stored record's tagText character array through
 * main.m_openData, reading the record first and writing it back with EditData. The text size of
 * the buttons and the box follows the "uisize" preference.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PingYu extends Activity implements OnClickListener{

    private Button BtoSave,BtoRet;
    private EditText EdtYu;
    private int m_selId;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.pingyu);
		
		// -1 when the extra is missing, meaning only the file is saved.
		m_selId=getIntent().getIntExtra("mingId", -1);
	    BtoSave=(Button)findViewById(R.id.BtoSave);
	    BtoRet=(Button)findViewById(R.id.BtoRet);     
	    BtoSave.setOnClickListener(this);
	    BtoRet.setOnClickListener(this);
	    
	    EdtYu=(EditText)findViewById(R.id.EdtPingYu);
	    try (FileInputStream fis=openFileInput(Global.PingPath)) {
              byte[] buffer = new byte[1510];
              fis.read(buffer);
              // The whole buffer is decoded, so unused bytes stay as zero characters; trim removes
              // them along with surrounding spaces.
              String strPinYu = new String(buffer);
              EdtYu.setText(strPinYu.trim());
          }
          catch (FileNotFoundException e) 
          {
              e.printStackTrace();
          }
          catch (IOException e) 
          {
              e.printStackTrace();
          }
          UiSetTextSize();
	}

	@Override
	public void onClick(View v) {
        TDataStruct struData=new TDataStruct();		
		String strPinYu="";
		if(v==BtoRet){
			this.finish();//直接退出
		}
		if(v==BtoSave)
		{
			strPinYu = EdtYu.getText().toString().trim();
			
			// Saves over 500 characters are refused before the file is opened, so the comment
			// saved before stays. That limit also keeps the text inside the 501-slot tagText array.
			if(strPinYu.length()>500)
			{
				Toast.makeText(this,"评语字数过多，最多只允许有500个字", Toast.LENGTH_LONG).show();
				return;
			}
			try (FileOutputStream fos = openFileOutput(Global.PingPath,Context.MODE_PRIVATE)) {
				fos.write(strPinYu.getBytes());
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "评语保存失败！", Toast.LENGTH_LONG).show();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "评语保存失败！", Toast.LENGTH_LONG).show();
				return;
			}	
			
			if(m_selId==-1)
			{
				Toast.makeText(this, "评语保存完成！", Toast.LENGTH_SHORT).show();
			}
			else
			{   
				
				// A false result means the record is gone, so the file is already saved but the
				// record is left untouched.
				if(!main.m_openData.ReadData(m_selId, struData))
				{
					Toast.makeText(this, "这个命例记录已经被删除，无法保存！", Toast.LENGTH_LONG).show();
					return;
				}
				// Clearing first stops an older, longer comment from showing through: saving 3
				// characters over 10 would otherwise leave old characters 3 to 9 in place.
				for(int i=0;i<501;i++)
					struData.tagText[i]=0;

				strPinYu.getChars(0, strPinYu.length(), struData.tagText, 0);
			    main.m_openData.EditData(m_selId, struData);
			    Toast.makeText(this, "历史记录评语保存完成", Toast.LENGTH_SHORT).show();
			}
		}
	}
    private void UiSetTextSize()
    {
		 SharedPreferences preferences=getSharedPreferences(Global.PreName, MODE_PRIVATE);
		 int iPtSize=preferences.getInt("uisize", 5);
		 // 5 is the default and leaves the sizes from the layout unchanged.
		 if(iPtSize==5)
			 return;
    	
		BtoSave.setTextSize(iPtSize); 
		BtoRet.setTextSize(iPtSize); 
		EdtYu.setTextSize(iPtSize); 
   }

	
}
