/*
 * Searches forward from a start year for a calendar moment whose year, month, day and hour pillars
 * match four pillars the user picks, and hands that moment back to the calling activity. onCreate
 * fills the stem and branch spinners and preselects them from the caller's "ganzhi" array. onClick
 * checks the picked pillars, stores their 0–59 cycle numbers in gznum and then runs fantui, which
 * scans candidate years 60 apart. A found moment is kept in m_date and enables the button that
 * returns it with the Ret_FanTui result code.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class FanTuiDlg extends Activity implements View.OnClickListener {

	/**
	 * Cycle numbers of the year, month, day and hour pillars as gzxushu builds them; the month and
	 * hour checks read the year and day entries, so they must be filled in index order.
	 */
	private int gznum[] = new int[4];
	/**
	 * Last match from fantui as year, month, day, hour, minute, with the year on the astronomical
	 * scale (0 for 1 BC); BtoPai sends it back as it is.
	 */
	private short m_date[] = new short[5];
	/**
	 * Caller's four pillar numbers; onCreate reads entries 0 to 3, so the extra must hold at least
	 * four.
	 */
	private short aganzhi[];
	private boolean sex;
	private Button BtoFanTui,BtoPai,BtoClose;
	private Spinner SpnTian0,SpnDi0,SpnDi1,SpnTian2,SpnDi2,SpnDi3;
	private EditText EdtStart;
	private RadioButton RdoNan,RdoNv;
	private TextView TxtOut;
	private MYiDateEx yiConn = new MYiDateEx();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fantui);

        Intent intent = getIntent();
        aganzhi = intent.getShortArrayExtra("ganzhi");
        sex = intent.getBooleanExtra("sex", true);

        BtoFanTui = (Button)findViewById(R.id.BtoFanTui);
        BtoPai = (Button)findViewById(R.id.BtoFanPai);
        BtoClose = (Button)findViewById(R.id.BtoRetFanTui);

        BtoFanTui.setOnClickListener(this);
        BtoPai.setOnClickListener(this);
        BtoClose.setOnClickListener(this);
        
        SpnTian0 = (Spinner)findViewById(R.id.SpnTian0);
        SpnDi0 = (Spinner)findViewById(R.id.SpnDi0);
        SpnDi1 = (Spinner)findViewById(R.id.SpnDi1);
        SpnTian2 = (Spinner)findViewById(R.id.SpnTian2);
        SpnDi2 = (Spinner)findViewById(R.id.SpnDi2);
        SpnDi3 = (Spinner)findViewById(R.id.SpnDi3);
        EdtStart = (EditText)findViewById(R.id.EdtStartYear);
        RdoNan = (RadioButton)findViewById(R.id.RdoNanFan);
        RdoNv = (RadioButton)findViewById(R.id.RdoNvFan);
        TxtOut = (TextView)findViewById(R.id.TextViewOut);
        
        // Must run after the views above are found, since it resizes them, and before the adapters
        // are built, because each adapter copies m_iTextSize.
        UiSetTextSize();
        
        String tianNames[] = new String[10];
		String diNames[] = new String[12];
        int i;  

        // Spinner position p shows Tiangan[(p+1)%10] and Dizhi[(p+1)%12], so the lists run 甲…癸 and
        // 子…亥 while the tables keep 癸 and 亥 at index 0.
        for(i=1;i<=12;i++) {
			if(i<11)
				tianNames[i-1] = Global.Tiangan[i%10];
			diNames[i-1] = Global.Dizhi[i%12];
		}	     
        
        MySpinnerAdapter adapterTian = new MySpinnerAdapter(FanTuiDlg.this, android.R.layout.simple_spinner_item, tianNames );
        adapterTian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterTian.g_iTextSize = m_iTextSize;
        SpnTian0.setAdapter(adapterTian);
        
        MySpinnerAdapter adapterTian2 = new MySpinnerAdapter(FanTuiDlg.this, android.R.layout.simple_spinner_item, tianNames );
        adapterTian2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterTian2.g_iTextSize = m_iTextSize;
        SpnTian2.setAdapter(adapterTian2);
        
        MySpinnerAdapter adapterDi0 = new MySpinnerAdapter(FanTuiDlg.this, android.R.layout.simple_spinner_item, diNames );
        adapterDi0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterDi0.g_iTextSize = m_iTextSize;
        SpnDi0.setAdapter(adapterDi0);
        
        MySpinnerAdapter adapterDi1 = new MySpinnerAdapter(FanTuiDlg.this, android.R.layout.simple_spinner_item, diNames );
        adapterDi1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterDi1.g_iTextSize = m_iTextSize;
        SpnDi1.setAdapter(adapterDi1);
        
        MySpinnerAdapter adapterDi2 = new MySpinnerAdapter(FanTuiDlg.this, android.R.layout.simple_spinner_item, diNames );
        adapterDi2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterDi2.g_iTextSize = m_iTextSize;
        SpnDi2.setAdapter(adapterDi2);
        
        MySpinnerAdapter adapterDi3 = new MySpinnerAdapter(FanTuiDlg.this, android.R.layout.simple_spinner_item, diNames );
        adapterDi3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterDi3.g_iTextSize = m_iTextSize;
        SpnDi3.setAdapter(adapterDi3);
        
        EdtStart.setText("1950");
        
        // Stays off until a search finds a moment, since m_date holds nothing useful before that.
        BtoPai.setEnabled(false);

        int iTian,iDi;
        
        for(i=0;i<4;i++){

        	// A pillar number n maps back to positions n%10-1 and n%12-1, with -1 wrapping to the
        	// last item: n=11 gives stem 1 (甲, position 0) and branch 11 (戌, position 10).
        	iTian = aganzhi[i] % 10 - 1;
        	if(iTian<0) iTian=9;
        	iDi = aganzhi[i] % 12 - 1;
        	if(iDi<0) iDi=11;
        	
        	switch(i){
        	case 0:
        		SpnTian0.setSelection(iTian);
        		SpnDi0.setSelection(iDi);
        		break;       		
        	case 1:
        		SpnDi1.setSelection(iDi);
        		break;        		
        	case 2:
        		SpnTian2.setSelection(iTian);
        		SpnDi2.setSelection(iDi);
        		break;        		
        	case 3:
        		SpnDi3.setSelection(iDi);
        		break;        		
        	}
        }
        
        if(sex==true)
        	RdoNan.setChecked(true);
        else
        	RdoNv.setChecked(true);

    }
    
    /**
     * Builds the 0–59 cycle number whose %10 is iGan and %12 is iZhi; both must share parity or no
     * such number exists. Example: iGan=1, iZhi=11 gives iOff=-10+12=2 and result 1+10=11 (甲戌);
     * iGan=0, iZhi=0 gives 0, so 癸亥 is 0, not 60.
     */
    private int gzxushu(short iGan, short iZhi){
    	short iOff = (short) (iGan - iZhi);
    	if(iOff<0) {
    		iOff += 12;
    	}
    	
    	return iGan + iOff/2 * 10;    	
    }
    
	@Override
	public void onClick(View v) {
		
		String s[] = {"年","月","日","时"};
		
		// RESULT_CANCELED returns nothing; Ret_FanTui below carries the date and the sex.
		if (v == BtoClose){
			setResult(RESULT_CANCELED); 
			finish(); 
		} 

		if(v == BtoPai){
			// The result rides on the launching intent, whose sex extra is replaced by the current
			// radio choice.
			Intent intent = getIntent();
			intent.putExtra("date", m_date);
			intent.putExtra("sex", RdoNan.isChecked()); 
			setResult(main.Ret_FanTui,intent); 
			finish(); 
		}

		if(v == BtoFanTui){

			int iStart,iGan=0,iZhi=0,i,k;
    		String strStart = EdtStart.getText().toString().trim();
    		
    		if (strStart.length()==0)
    			iStart = -1;
    		else
    			try {
    				iStart = Integer.parseInt(strStart);
    			} catch (NumberFormatException e) {
    				iStart = 0;	// not a year: refused below like year 0
    			}
    		
    		if(iStart<-4713 || iStart>9999 || iStart==0){
    			Toast.makeText(FanTuiDlg.this, 
 					   "起始年必须在-4713到9999年之间，并且没有公元0年\n"
 					   + "注意：公元前用负数，比如公元前120年，就输入-120",
 					   Toast.LENGTH_LONG).show(); 
    			return;
    		}

    		BtoPai.setEnabled(false);
			
			for(i=0;i<4;i++) {// 遍历每个柱
    			if(i==0){
					iGan = (SpnTian0.getSelectedItemPosition()+1)%10;
					iZhi = (SpnDi0.getSelectedItemPosition()+1)%12;
    			}else if(i==1){
					// Month stem follows the year stem: k=1..5 for 甲/己 through 戊/癸 becomes
					// 3,5,7,9,11, the stem of the 寅 month; position 2 (寅) gives offset 0, so a 甲
					// year's 寅 month is 丙 and its 卯 month 丁, while k=11 wraps to 甲寅.
					k = gznum[0]%10;
					if(k==0) k=10;
					if(k>5) k-=5;
					k = 3+(k-1)*2; // 3,5,7,9,11
					iGan = ((SpnDi1.getSelectedItemPosition() - 2 + 12) % 12 + k)%10;
					iZhi = (SpnDi1.getSelectedItemPosition()+1)%12;		    	
    			}else if(i==2){
					iGan = (SpnTian2.getSelectedItemPosition()+1)%10;
					iZhi = (SpnDi2.getSelectedItemPosition()+1)%12;		    	
    			}else if(i==3){
					// Hour stem follows the day stem the same way, starting at 子 (position 0): a 甲
					// or 己 day gives k=1, so its 子 hour is 甲子 and its 丑 hour 乙丑.
					k = gznum[2]%10;
					if(k==0) k=10;
					if(k>5) k-=5;
					k = 1+(k-1)*2; // 1,3,5,7,9
					iGan = (SpnDi3.getSelectedItemPosition() % 10 + k)%10;
					iZhi = (SpnDi3.getSelectedItemPosition()+1)%12;		    
    			}
    			
	    		// Year and day stems and branches are picked freely, so a mixed-parity pair such
	    		// as 甲丑 is refused here; the derived month and hour stems always carry their
	    		// branch's parity.
	    		if(( iGan % 2 ) != (iZhi % 2)){
	    			Toast.makeText(FanTuiDlg.this, 
	    					String.format("不存在这个%s柱！",s[i]),
	    					Toast.LENGTH_LONG).show();
	    			return;
	    		} 
	    		
	    		gznum[i] = gzxushu((short)iGan,(short)iZhi);

	    		// 判断月柱、时柱是否可用

	    		boolean fail=false;
	    		int x,y,z;

	    		if(i==1){
	    			
	    	        // Recomputes the month stem from gznum: x counts months from 寅 (index 3), y
	    	        // maps year stems 1..5 and 6..9,0 onto 6..10 and then onto 3..11, and the
	    	        // stored stem must equal (y+x)%10.
	    	        x = (gznum[1] % 12) - 3; if (x<0) x+=12;
	    	        
	    	        y = gznum[0] % 10;
	    	        if (y<6) y+=5;
	    	        if (y==5) y=10;
	    	        y=3+(y-6)*2;    // 甲己之年丙作首，乙庚之岁戊为头;丙辛必定寻庚起，丁壬壬位觅起戊，若问戊癸何处起，甲寅之上好追求。
	    	        z=gznum[1]%10;
	    	        
	    	        if(z%10==(y+x)%10){
	    	        	fail=false;
	    	        }else{
	    	        	fail=true;
	    	        }
	    	        
	    		}else if(i==3){

	    	        // Same test for the hour, counting from 子 (index 1) and starting the stems at
	    	        // 1..9.
	    	        x = (gznum[3] % 12) - 1; if (x<0) x+=12;
	    	        
	    	        y = gznum[2] % 10;
	    	        if (y<6) y+=5;
	    	        if (y==5) y=10;
	    	        y=1+(y-6)*2;
	    	        z=gznum[3]%10;
	    	        
	    	        if(z%10==(y+x)%10){
	    	        	fail=false;
	    	        }else{
	    	        	fail=true;
	    	        }
	    		}
	    		
	    		if(fail==true){
	    			Toast.makeText(FanTuiDlg.this, 
	    					String.format("不存在这个%s柱！",s[i]),
	    					Toast.LENGTH_LONG).show();
	    			return;	    			
	    		}
	    			
	    	}

			// Reached only once all four pillars have passed, with gznum fully filled.
			fantui();
		
		}
	}
	
	/**
	 * Scans years whose year pillar matches, taking the month's two bounding solar terms from
	 * yiConn, then the day and hour inside that month; the first moment falling between the terms
	 * wins, otherwise the next year with the same pillar, 60 on, is tried up to 9999.
	 */
	private void fantui() {
		int i,x,y,days;
        short m_input[] = new short[5];
		double jd,jd1,jd2,jd3;
		String str="",s1;
		
		String strStart = EdtStart.getText().toString().trim();
		
		long iStart;
		

		if(strStart.length()==0)
			iStart = -9000;
		else 
			iStart = Integer.parseInt(strStart);
		
		if(iStart<-4713 || iStart>9999 || iStart==0){
			Toast.makeText(FanTuiDlg.this, 
					   "起始年必须在-4713到 9999年之间，并且没有公元0年\n"
					   + "注意：公元前用负数，比如公元前120年，就输入-120",
					   Toast.LENGTH_LONG).show(); 
			return;
		}
		
		// Drops the missing year 0: 1 BC (-1) becomes 0 so the cycle count runs on without a gap.
		if(iStart<0) iStart++;
		// Cycle number of the start year, 1 for 甲子: 1984 gives (1984+6897)%60=1; the extra 6000
		// keeps the sum positive down to -4712.
		x = (short) ((iStart+897+6000)%60);
		// Years to the next year with the wanted year pillar, 0..59.
		x = gznum[0]-x;
		if(x<0) x+=60;
		
		// 第一个年柱相符的年份
		iStart = iStart + x;

		BtoPai.setEnabled(false);
		
		while(true){
			 
			y = (short)iStart;

			// 判断月柱 gznum[1]
			x = gznum[1] % 12 - 1;
			// Branch index becomes the Gregorian month holding that month's opening term: 寅 (3)
			// gives 2, 子 (1) gives 0 then 12, 亥 (0) gives -1 then 11; 丑 gives 1, whose term falls
			// in January of the next year, hence y+1.
			if( x<1 ) x+=12;
			if( x==1 ) y=y+1;
            
			yiConn.GetJieQiDate((short) y,(short)x,true,m_input);
            jd = yiConn.Cal2Julian(m_input); // 当月节气时间

			m_input[3] = 12;
			m_input[4] = 30;            
			jd1 = yiConn.Cal2Julian(m_input); // 节气当日12:30

			x++;
			if( x>12 ){
				y=y+1;
				x=1;
			}

			yiConn.GetJieQiDate((short) y,(short)x,true,m_input);
			jd2 = yiConn.Cal2Julian(m_input); // 下月节气时间

			m_input[3] = 12;
			m_input[4] = 30;
			// Whole days from this term's day to the next term's day, both taken at 12:30 so the
			// terms' clock times cannot shift the count.
			days = (short) Math.floor(yiConn.Cal2Julian(m_input)-jd1);	// 本月天数
	
            // 判断日柱 gznum[2]：用节气当日的日柱推算
            yiConn.Julian2Cal(jd1,m_input);
            x=yiConn.GetRiZhu(m_input);
            // Days after the term day until the wanted day pillar, 0..59; only offsets up to days,
            // inside this month, are tried.
            x=gznum[2]-x;
            if(x<0) x+=60;
            
            if(x>=0 && x<=days){

            	// 判断时柱 gznum[3]
            	i = gznum[3] % 12 - 1;
            	if( i<0 ) i+=12;

            	// 0.5208333… is 12.5/24, so jd1 minus it is midnight of the term day; adding x
            	// days and 2 hours per branch step puts 子 at 00:00, 丑 at 02:00 and 亥 at 22:00.
            	jd3 = jd1 - 0.5208333333333334 + x + i * 2 / 24.0;

            	// The moment must be on or after this month's term and before the next one, or it
            	// belongs to another month pillar.
            	if(jd3>=jd && jd3<jd2){

            		yiConn.Julian2Cal(jd3,m_date); // 生成推荐时间
            		m_date[4]=0;
                	// A year of 0 or less is shown one lower, so 0 prints as -1 (1 BC).
                	str = String.format("%d年 %d月 %d日 %d时 %d分",
                			m_date[0]>0?m_date[0]:(short)(m_date[0]-1),
                			m_date[1],
                			m_date[2],
                			m_date[3],
                			m_date[4]);

                	break;
            	}
            }

            iStart+=60;	// 下一个年柱相符的年份

            // At 9999 or beyond the search gives up with an empty result.
            if(iStart>=9999){
            	str="";
            	break;
            }
		}
        
        if(str.length()==0){
        	TxtOut.setText("没有符合的八字，改变起始年反推，或许可以找到");
        	return;
        }
        
        s1 = "符合命例\n" + str + "\n";
        
        TxtOut.setText(s1);
        
    	BtoPai.setEnabled(true);


	}
	
	private int m_iTextSize = 0;

	/**
	 * Applies the saved "uisize" preference; the default 5 leaves the layout sizes alone and keeps
	 * m_iTextSize at 0, which the spinner adapters then receive.
	 */
	private void UiSetTextSize() {

		SharedPreferences settings = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		m_iTextSize = 0;
		int iUiSize = settings.getInt("uisize",5);

		if(iUiSize==5) return;
		
		m_iTextSize = iUiSize;
		
		((TextView)findViewById(R.id.TextViewY)).setTextSize(iUiSize);
		((TextView)findViewById(R.id.TextViewM)).setTextSize(iUiSize);
		((TextView)findViewById(R.id.TextViewD)).setTextSize(iUiSize);
		((TextView)findViewById(R.id.TextViewH)).setTextSize(iUiSize);
		((TextView)findViewById(R.id.TextViewStartYear)).setTextSize(iUiSize);
		
		BtoFanTui.setTextSize(iUiSize);
		BtoPai.setTextSize(iUiSize);
		BtoClose.setTextSize(iUiSize);
		EdtStart.setTextSize(iUiSize);
		RdoNan.setTextSize(iUiSize);
		RdoNv.setTextSize(iUiSize);
		TxtOut.setTextSize(iUiSize);
	}

}
