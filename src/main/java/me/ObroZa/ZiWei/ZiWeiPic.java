/*
 * Draws a full-view screen: a strip of five equal menu cells at the top, a centred bitmap with a
 * caption until a chart is shown, the chart drawn through main.m_ziWei whenever main.m_panFlag is
 * set, and a lock toggle when g_bLockClick is on. Touches pass through a fixed chain: the lock
 * rectangle, then the menu strip, which starts other activities through the host Activity, then
 * four buttons inside m_ziWei.g_rcPan, the g_rcLiuHua toggle, and finally ClickPan for any other
 * tap on the chart. State is shared through static fields of main and Global, and m_context must
 * be an Activity for the menu actions. ChangeLiuYear and PaiLiuNianPan move the year held in
 * main.m_liuIn and rebuild the chart from it.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class ZiWeiPic extends View
{
	/**
	 * Index of the menu cell under the last touch, or -1 when the touch lies below the menu strip.
	 */
	public int m_menuId = -1;
	private static final String[] MyMenuName = {"分析","新建","评语","命例","菜单"};

	/**
	 * Static, so the screen scaling in onDraw runs once for all instances until this flag is set
	 * back to true.
	 */
	public static boolean m_calSize = true;  // 计算屏幕大小及已经字体大小

	public static boolean g_bLockClick = false;   // 命例界面是否锁定

	private Context m_context;
	private int m_wid,m_hei;

	private float m_x,m_y;
	private Point m_mouse = new Point();
	private int m_iFont;
	/**
	 * Stays false until GetMyMenuFont has fitted m_iFont and m_iFontBk; this class never resets
	 * it, so the sizes are not refitted if the width changes.
	 */
	private boolean m_bFont;

	private int m_iFontBk;
	private Bitmap m_bkBmp;
	private Rect m_bkRect = new Rect();
	/**
	 * True until the first frame that has a chart; after that this instance no longer draws the
	 * bitmap and caption.
	 */
	private boolean m_bBack;

	private Rect m_rcLock = new Rect();  // 锁定按钮（命例时才有效）
	/**
	 * True means touches are handled; false locks the view so that only the lock button responds.
	 */
	private boolean m_bClicked = true;

	public ZiWeiPic(Context context)
	{
		super(context);

		m_context = context;

		m_bFont = false;
		m_iFont = 18;

		Drawable drawable = context.getResources().getDrawable(R.drawable.yi);
		m_bkBmp = ((BitmapDrawable)drawable).getBitmap();
		// The source rectangle starts at 1, so the bitmap's first row and column are left out when
		// it is scaled.
		m_bkRect.left = 1; m_bkRect.right = m_bkBmp.getWidth();
		m_bkRect.top  = 1; m_bkRect.bottom= m_bkBmp.getHeight();

		m_bBack = true;

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	/**
	 * Grows the size from 1 until the sample reaches a fifth of the width or its height plus 6
	 * reaches Global.MyMenuHei, then steps back one; if size 41 first hits a limit, m_iFont is 40.
	 * When m_wid is 0 the first test passes at once and m_iFont ends at 0. m_iFontBk grows against
	 * the full width and is not stepped back.
	 */
	private void GetMyMenuFont(Canvas canvas,Paint paint)
	{
		Rect rect = new Rect();
		int wid = m_wid / 5;

		m_iFont = 1;
		while (true)
		{
			paint.setTextSize(m_iFont);
			String strMenu = "中国家";
			paint.getTextBounds(strMenu, 0, strMenu.length(), rect);
			if (rect.width() >= wid) break;
			if (rect.height() + 6 >= Global.MyMenuHei) break;
			m_iFont++;
		}

		m_iFont--;

		wid = m_wid;

		m_iFontBk = 1;

		while( true )
		{
			paint.setTextSize(m_iFontBk);
			String strText = "国家探索人生命运　弘扬易学文化国家";
			paint.getTextBounds(strText, 0, strText.length(), rect);
			if ( rect.width() >= wid ) break;
			m_iFontBk ++;
		}

		m_bFont = true;
	}

	protected void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();
		Rect rect = new Rect();
		RectF rcf = new RectF();

		m_wid = this.getWidth();
		m_hei = this.getHeight();

		// Scales defaults against a 1080×1920 reference: on a 720×1280 screen both factors are
		// about 0.667, so an initial size of 30 becomes 20. A saved "menuHei" preference replaces
		// the scaled menu height.
		if (m_calSize )
		{
			SharedPreferences sp = m_context.getSharedPreferences(Global.PreName, Context.MODE_PRIVATE);

			float  x = (float)(main.g_scrWid  * 1.0 /1080);
			float  y = (float)(main.g_scrHei * 1.0 /1920);

			Global.G_DefFontSize = (int)(x * Global.G_DefFontSizeInit);
			Global.G_DefMenuHei= (int)(y * Global.G_DefMenuHeiInit);
			Global.MyMenuHei = sp.getInt("menuHei", Global.G_DefMenuHei);
			Global.BkColor = 0xffffffff;

			m_calSize = false;
		}

		paint.setAntiAlias(true);
		paint.setColor(Global.BkColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);

		// 画菜单
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, m_wid, Global.MyMenuHei, paint);

		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(font);
		paint.setColor(Color.WHITE);

		if ( m_bFont == false )
		{
			GetMyMenuFont(canvas,paint);
		}

		paint.setTextSize( m_iFont );

		// Cells are m_wid/5 wide in integer division, so up to four pixels at the right edge
		// belong to no cell.
		for (int i=0;i<5;i++)
		{
			int x = (m_wid / 5) * i;
			int y = Global.MyMenuHei;

			rcf.left = x; rcf.top = 0;
			rcf.right= x + m_wid / 5;
			rcf.bottom= y;

			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);

			canvas.drawRoundRect(rcf, (m_wid / 5)/6, (m_wid / 5)/6, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(128, 128, 128));

			String strMenu = MyMenuName[i];
			paint.getTextBounds(strMenu, 0, strMenu.length(), rect);

			x = (m_wid / 5 * i) + ( ( m_wid / 5 - rect.width()) / 2);
			// Centres the text's measured height: with menu height 120 and text height 40 the
			// baseline is 40 + 40 = 80.
			y = (Global.MyMenuHei - rect.height()) / 2 + rect.height();

			canvas.drawText(MyMenuName[i], x, y, paint);
		}

		if ( m_bBack )
		{
			Rect dstRect = new Rect();
			paint.setTextSize(m_iFontBk);
			paint.setColor(Color.RED);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			// Measures all 13 characters of the caption so it can be centred under the bitmap.
			paint.getTextBounds("探索人生命运　弘扬易学文化", 0, 13, rect);

			// The bitmap is scaled into a square a quarter of the view width wide, centred in the
			// view; the caption sits 10 pixels below it.
			int wid = m_wid / 4;
			dstRect.left = (m_wid - wid) / 2;
			dstRect.right= dstRect.left + wid;
			dstRect.top  = (m_hei - wid) / 2;
			dstRect.bottom= dstRect.top + wid;

			canvas.drawBitmap(m_bkBmp, m_bkRect, dstRect,paint);
			canvas.drawText("探索人生命运　弘扬易学文化", (m_wid - rect.width()) / 2, dstRect.bottom + 10 + rect.height(), paint);
		}

		// With m_bReDraw set, ClickPan replays the stored tap with its last argument false, using
		// the same menu-height-plus-3 offset as onTouchEvent. The invalidate() below requests a
		// new frame on each draw while a chart is shown.
		if ( main.m_ziWei != null && main.m_panFlag == true )
		{
			if ( main.m_ziWei.m_bReDraw == false )
			{
				main.m_ziWei.DrawZiWeiPan( canvas, paint, m_wid, m_hei );
			}
			else
			{
				StringBuffer sb = new StringBuffer();
				main.m_ziWei.ClickPan( m_mouse.x, m_mouse.y - Global.MyMenuHei - 3, false, sb );
			}

			m_bBack = false;

			invalidate();	
		}

		// 画命例锁定按钮
		if ( g_bLockClick && main.m_ziWei != null && main.m_panFlag == true  )
		{
			int lockWid = m_wid / 20;
			int lockHei = m_hei / 20;

			// Placed from m_ziWei's cell and character sizes; the inner square is half the lock's
			// width and height, and the two lines through it form a plus sign.
			m_rcLock.right = (int)(m_wid - main.m_ziWei.m_geWid - main.m_ziWei.m_ziWid / 5.0f);
			m_rcLock.left  = m_rcLock.right - lockWid;
			m_rcLock.top   = (int)(Global.MyMenuHei + main.m_ziWei.m_geHei + main.m_ziWei.m_ziHei / 5.0f);
			m_rcLock.bottom= m_rcLock.top + lockHei;
			rect.right = m_rcLock.right;
			rect.left = rect.right - m_rcLock.width() / 2;
			rect.top = m_rcLock.top + m_rcLock.height() / 4;
			rect.bottom = rect.top + m_rcLock.height() / 2;

			if ( m_bClicked )
				paint.setColor(Color.rgb(0, 128, 0));
			else
				paint.setColor(Color.RED);

			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rect, paint);

			paint.setStyle(Paint.Style.FILL);

			canvas.drawLine(rect.left, rect.top + rect.height() / 2, rect.right, rect.top + rect.height() / 2, paint);
			canvas.drawLine(rect.left + rect.width() / 2, rect.top, rect.left + rect.width() / 2, rect.bottom, paint);
		}
	}

	/**
	 * Actions are not filtered, so each event of a gesture runs the whole chain below.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		Rect rt = new Rect();

		float 	x = event.getX();
		float   y = event.getY();

		m_x = x; m_y = y;

		// 判断是否点到锁定按钮（命例）
		if ( x > m_rcLock.left && x < m_rcLock.right )
		{
			if ( y > m_rcLock.top && y < m_rcLock.bottom )
			{
				if ( g_bLockClick && main.m_ziWei != null && main.m_panFlag == true  )
				{
					m_bClicked = !m_bClicked;

					String str = "锁定屏幕！"; 
					if ( m_bClicked )
						str = "屏幕可点击！";

					Toast.makeText(m_context, str, Toast.LENGTH_SHORT).show(); 

					invalidate();
				}
			}
		}

		if ( m_bClicked == false )
		{
			return super.onTouchEvent(event); 
		}

		// 判断菜单
		if (y < 0 || y > Global.MyMenuHei)
		{
			m_menuId = -1;
		}
		else
		{
			// With m_wid 1080 a cell is 216 wide and x = 500 gives cell 2; with m_wid 1082, x =
			// 1081 gives 5, which no case handles.
			m_menuId = (int) (x / (m_wid / 5));
		}

		boolean bClicked = false;

		switch (m_menuId)
		{
		// Replaces the whole content view of the host Activity with main.layoutMain.
		case 0:
			Activity act = (Activity)m_context;
			act.setContentView(main.layoutMain);  break;
		case 1: // 输入八字，计算紫微斗数排盘
		{
			Intent intent = new Intent(m_context, InputDlg.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("className", main.m_iClass);
			intent.putExtras(mBundle);

			act = (Activity) m_context;
			// Results come back to the host activity under request codes Ret_Pai, Ret_PaiData and
			// Ret_Cus_Menu_One.
			act.startActivityForResult(intent, main.Ret_Pai);
			break;
		}
		case 2:
			// The comment screen needs a chart; main.m_selMingId is passed as "mingId".
			if (main.m_panFlag)
			{
				Intent intent = new Intent(m_context, PingYu.class);
				intent.putExtra("mingId", main.m_selMingId);

				m_context.startActivity(intent);
			}
			else
			{
				Toast.makeText(m_context, "请先排一个正确的紫微盘！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			Intent intent = new Intent(m_context, DataRecordDlg.class);
			act = (Activity) m_context;
			act.startActivityForResult(intent, main.Ret_PaiData);
			break;
		case 4:  // 菜单
			intent = new Intent(m_context, CusMenuDlg.class);
			act = (Activity) m_context;
			act.startActivityForResult(intent, main.Ret_Cus_Menu_One);
			break;
		}

		invalidate();

		// 切换命盘/流年

		int y1 = (int)(m_y - Global.MyMenuHei - 3);

		if (main.m_panFlag && main.m_ziWei != null)
		{
			if (m_x > main.m_ziWei.g_rcPan.left && m_x < (main.m_ziWei.g_rcPan.right))
			{
				if (y1 > main.m_ziWei.g_rcPan.top && y1 < main.m_ziWei.g_rcPan.bottom)
				{
					// Splits g_rcPan into four equal buttons: width 400 gives 100 each, so a touch
					// 250 in from the left is button 2.
					int btnWid = main.m_ziWei.g_rcPan.width() / 4;
					int btnId = (int) ((m_x - main.m_ziWei.g_rcPan.left) / btnWid);

					bClicked = true;

					switch (btnId)
					{
					case 0:
					{
						main.m_ziWei.m_bReDraw = false;
						main.m_ziWei.m_selPan = 1; // 先天盘
						main.m_ziWei.LinkDecString();
						main.m_txtShow.setText(MZiWeiEx.m_strInfo);
						break;
					}
					case 1:
						PaiLiuNianPan();
						break;
					case 2: // 前一年
						ChangeLiuYear(-1);
						PaiLiuNianPan();
						break;
					case 3: // 后一年
						ChangeLiuYear(1);
						PaiLiuNianPan();
						break;
					}

					invalidate();
				}
			}
		}

		// 显示/隐藏四化
		if ( main.m_panFlag == true && main.m_ziWei != null )
		{
			Rect rectLiuHua = main.m_ziWei.g_rcLiuHua;
			// The toggle only reacts while m_selPan is 2.
			if ( main.m_ziWei.m_selPan == 2 && m_x > rectLiuHua.left && m_x < rectLiuHua.right )
			{
				if ( y1 > rectLiuHua.top && y1 < rectLiuHua.bottom )
				{
					bClicked = true;
					main.m_ziWei.m_bLiuSiHua = !main.m_ziWei.m_bLiuSiHua;
					invalidate();
				}
			}
		}

		// 处理排盘重排
		if ( main.m_ziWei != null && main.m_panFlag && bClicked == false)
		{
			StringBuffer sb = new StringBuffer();
			int re = main.m_ziWei.ClickPan( m_x, y1, true, sb);
			if ( re == 3 )
			{
				m_mouse.x = (int)m_x; m_mouse.y = (int)m_y;
				main.m_ziWei.m_bReDraw = true;
				invalidate();
			}
			else if ( re == 1 )
			{
				if ( sb.length() >= 10 )
				{
					Intent iCmd = new Intent(m_context, ShowTextDlg.class);
					iCmd.putExtra("ClickInfo", sb.toString().trim() );
					m_context.startActivity(iCmd);
				}
			}
		}

		return super.onTouchEvent(event);

	}

	/**
	 * liuIn is main.m_liuIn itself, so every change here is made in place on the shared object.
	 */
	private void ChangeLiuYear( int iDelta )
	{
		StringBuffer sb = new StringBuffer();
		MYiDateEx yiConn = main.m_ziWei.m_yiConn;
		TLiuPan liuIn = main.m_liuIn;

		boolean bReEdit = false;

		liuIn.nDate[0] += iDelta;

		// Lowers nDate[2] by one and retries until Nong_Gong returns true; there is no other way
		// out of this loop.
		while (true)
		{
			bReEdit = yiConn.Nong_Gong(liuIn.nDate, liuIn.date, false, sb);
			if ( bReEdit == false )
			{
				liuIn.nDate[2] --;
				continue;
			}
			break;
		}

		bReEdit = false;

		if ( liuIn.date[0] < main.m_liuIn.iShengNian )
		{
			bReEdit = true;
			liuIn.nDate[0] ++;
		}

		// The step is undone when this count passes 130: with iShengNian 1950 and date[0] 2080 it
		// is 131, so nDate[0] goes back one and is converted again.
		if ( ( liuIn.date[0] - main.m_liuIn.iShengNian + 1 ) > 130 )
		{
			bReEdit = true;
			liuIn.nDate[0]--;
		}

		if ( bReEdit )
			yiConn.Nong_Gong(liuIn.nDate, liuIn.date, false, sb);
	}

	/**
	 * On failure shows m_errmsg and returns false without touching the text view; callers ignore
	 * the result.
	 */
	private boolean PaiLiuNianPan()
	{
		if ( !main.m_ziWei.LiuNianPan( main.m_liuIn ) )
		{
			Toast.makeText(m_context, main.m_ziWei.m_errmsg, Toast.LENGTH_LONG).show();
			return false;
		}

		main.m_ziWei.LinkDecString();

		main.m_txtShow.setText(MZiWeiEx.m_strInfo);

		return true;
	}
}
