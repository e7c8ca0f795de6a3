/*
 * The app's main activity: it computes a Zi Wei chart from a shared birth-input record, shows it
 * in a ZiWeiPic view and shows its text explanation on a second screen with buttons and an age
 * spinner. Static fields (m_mlin, m_ziWei, m_openData, m_panFlag and others) hold state that other
 * screens read and write. Child dialogs report back through onActivityResult, which picks its
 * branch by result code. That branch then computes a new chart, loads a saved record, runs the
 * reverse lookup, builds a yearly chart, updates registration or reapplies settings. Saving copies
 * m_mlin and the comment text in the private file Global.PingPath into a database record.
 */
package me.ObroZa.ZiWei;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class main extends Activity implements View.OnClickListener {
	/**
	 * Current birth input: MyInit fills it with defaults, and a loaded record or a reverse-lookup
	 * result overwrites it. XianTianPan reads it, and a save copies it into m_data.
	 */
	public static TMlInfo m_mlin = new TMlInfo();

	public static final int Ret_Sel_Export = 200;
	public static int m_iExport;

	private ZiWeiPic m_view;

	/**
	 * onActivityResult compares this and the other Ret_ constants with resultCode, not
	 * requestCode.
	 */
	public static final int Ret_ExitApp = 11666;

	/**
	 * Static so that menu item 4 can switch back to this layout after setContentView(m_view) has
	 * replaced it.
	 */
	public static View layoutMain;

	/**
	 * isText is 0 after a chart is computed from input, which allows saving, and 1 after a record
	 * is loaded, which makes menu item 2 refuse.
	 */
	private TTextEdit m_text = new TTextEdit();
	/**
	 * One buffer serves both ReadData, when a record is loaded, and AddData, when one is saved.
	 */
	private TDataStruct m_data = new TDataStruct();

	public static final int Ret_Pai = 100, Ret_PaiData = 101;
	public static final int Ret_FanTui = 103;
	public static final int Ret_RegOk = 104;
	public static final int Ret_LiuNianPan = 106;
	public static final int Ret_Set_Ok = 107;

	public static MZiWeiEx m_ziWei;
	public static TLiuPan m_liuIn = new TLiuPan();

	public static MDataBase m_openData = new MDataBase();

	public static final int Ret_SearchData = 1000;
	public static final int Ret_Edit_Data = 1001;

	public static final int Ret_PassWord_Ok = 801;
	public static final int Ret_PassWord_Error = 802;

	/**
	 * Base for custom menu results: resultCode 20001 to 20008 maps to MyOptionsMenu(1) to
	 * MyOptionsMenu(8).
	 */
	public static final int Ret_Cus_Menu_One = 20000;

	public static int m_iClass = 0;
	/**
	 * -1 for a chart computed from input; otherwise the index of the loaded record.
	 */
	public static int m_selMingId = -1;
	public static int m_age;
	/**
	 * LetGanZhi fills this after each chart that computes without error; the reverse-lookup dialog
	 * receives it.
	 */
	public static short[] m_ganZhi = new short[4];

	private Button m_btoPan;
	private Button m_btoExplain;
	private Button m_btoCopy;
	private Button m_btoZiWeiExplain;
	public static TextView m_txtShow;

	private Spinner m_SpnAge;

	public static boolean m_regFlag; //是否已注册
	public static CSoftReg m_chkSoft;

	/**
	 * Starts at 0 so that the spinner's first selection callback, which does not come from the
	 * user, is ignored.
	 */
	private int m_iClickLiu = 0; //点击标志

	public static final int Ret_ClearFile = 810;//清理文件

	public static boolean m_panFlag = false; //排盘标志

	/**
	 * Toggles between 0 and 1: on 0 the explain button shows the chart summary, on 1 it shows the
	 * yearly explanation.
	 */
	private int m_iClickDec = 1;

	private long mExitTime = 0; //连续点两次返回结束软件

	private int m_iTextSize = 0;

	public static int g_scrWid, g_scrHei; //保存屏幕宽度和高度

	public static String g_sdPath;

	/**
	 * Stays -1 until onCreate reads the TextView's default pixel size, which UiSetTextSize needs
	 * for its default case.
	 */
	private float m_defTextSize = -1;

	/**
	 * Counts saves made by this activity instance; the storage-permission prompt runs only for the
	 * first three.
	 */
	private long m_iSaveCount = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set first so that findViewById can find its views; those references stay
		// valid after the chart view replaces it on screen.
		LayoutInflater lif = getLayoutInflater();
		layoutMain = lif.inflate(R.layout.main, null);
		setContentView(layoutMain);
		m_btoPan = (Button) findViewById(R.id.BtoRetTu);
		m_btoPan.setOnClickListener(this);
		m_btoExplain = (Button) findViewById(R.id.BtoOtherExplain);
		m_btoExplain.setVisibility(View.GONE);
		m_btoCopy = (Button) findViewById(R.id.BtoCopyText);
		m_btoCopy.setOnClickListener(this);
		m_btoZiWeiExplain = (Button) findViewById(R.id.BtoZiWeiExplain);
		m_btoZiWeiExplain.setOnClickListener(this);
		m_SpnAge = (Spinner) findViewById(R.id.SpnLiuNianAge);
		m_txtShow = (TextView) findViewById(R.id.TxtShowDecText);
		m_txtShow.setText("");
		// Read before UiSetTextSize changes the size; otherwise the default case would scale an
		// already-adjusted value.
		m_defTextSize = m_txtShow.getTextSize();
		UiSetTextSize();

		// Must come after m_SpnAge is found and UiSetTextSize has set m_iTextSize, because the
		// spinner adapter takes both.
		MyInit();

		m_view = new ZiWeiPic(this);
		// The chart view is the first screen shown; the text layout comes back through the chart
		// button path or menu item 4.
		setContentView(m_view);

		m_SpnAge
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// Position p stands for age p+1, so position 0 explains age 1. Setting
						// m_iClickDec to 0 makes the next explain-button press show the chart
						// summary.
						if (m_panFlag && m_ziWei != null && m_iClickLiu > 0) {
							m_txtShow.setText(m_ziWei
									.Explain_YunQi(position + 1));
							m_iClickDec = 0;
						}
						m_iClickLiu++;
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	/*********************************
	 // 初始化
	 **********************************/
	private void MyInit() {
		Date date = new Date();

		boolean flg_SDcardIsAva = false;

		SharedPreferences prfPlace = this.getSharedPreferences(Global.PreName, MODE_PRIVATE);

		// 110 entries, from age 1 to age 110; index i-1 holds age i.
		String[] array = new String[110];
		for (int i = 1; i <= 110; i++) {
			array[i - 1] = String.format("%d岁运", i);
		}
		MySpinnerAdapter adapter = new MySpinnerAdapter(this,
				android.R.layout.simple_spinner_item, array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.g_iTextSize = m_iTextSize;
		adapter.g_iColor = Color.BLUE;

		m_SpnAge.setAdapter(adapter);
		m_SpnAge.setSelection(0);

		m_ziWei = new MZiWeiEx(this);
		m_text.isText = 0;

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = this.getWindowManager().getDefaultDisplay();
		// getRealMetrics reports the full display size, including the system bar areas.
		display.getRealMetrics(metrics);
		int wid = metrics.widthPixels;
		int hei = metrics.heightPixels;

		m_ziWei.m_scrWid = wid;
		m_ziWei.m_scrHei = hei;
		g_scrWid = wid;
		g_scrHei = hei;


		g_sdPath = "";
		String sdPath = "";
		// If storage is mounted, the database goes in the XuanAo folder. If that folder cannot be
		// found or created, the database falls back to the app's internal files directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); //判断sd卡是否存在
		if (sdCardExist) {
			sdPath = Environment.getExternalStorageDirectory().getPath() + "/";
			g_sdPath = sdPath;
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/XuanAo/";
			File dirFirstFolder = new File(path);
			if (dirFirstFolder.exists()) {
				flg_SDcardIsAva = true;
			} else {
				if (dirFirstFolder.mkdirs()) {
					flg_SDcardIsAva = true;
				}
			}

		}

		String strPath = "";
		if (flg_SDcardIsAva == false) {
			strPath = this.getFilesDir().getAbsolutePath() + "/";
		} else {
			strPath = Environment.getExternalStorageDirectory().getPath() + "/XuanAo/";
		}
		m_openData.Create(strPath, (byte) 0);
		m_openData.m_activity = this;

		// g_sdPath stays empty when no storage is mounted; in that case export is unavailable and
		// only a warning is shown.
		if (g_sdPath.length() < 2) {
			Toast.makeText(this, "没有sd卡，无法导出断语、盘式！",
					Toast.LENGTH_LONG).show();
		} else {
			String path = g_sdPath + Global.G_ExportPath;
			File dirFirstFolder = new File(path);
			boolean ret = false;
			if (dirFirstFolder.exists()) {
				ret = true;
			} else {
				if (dirFirstFolder.mkdirs()) {
					ret = true;
				}
			}
			if (ret == false) {
				Toast.makeText(this, "导出文件夹不存在或建立失败，请检查 sd卡!",
						Toast.LENGTH_LONG).show();
			}
		}

		// Defaults to the current moment. Date.getYear counts from 1900 and getMonth from 0, so
		// March of year 2000 gives 100+1900 and 2+1.
		m_mlin.panShi = 0;
		m_mlin.date[0] = (short) (date.getYear() + 1900);
		m_mlin.date[1] = (short) (date.getMonth() + 1);
		m_mlin.date[2] = (short) (date.getDate());
		m_mlin.date[3] = (short) (date.getHours());
		m_mlin.date[4] = (short) (date.getMinutes());
		m_mlin.nlorgl = false;
		m_mlin.nlrun = false;
		m_mlin.sex = true;

		// Province and city come back from the values onDestroy saved; 0 when none were saved.
		m_mlin.sheng = (short) prfPlace.getInt("sheng", 0);
		m_mlin.shi = (short) prfPlace.getInt("shi", 0);

		m_mlin.jingdu = 120;
		m_mlin.weidu = 30;

		// Copies 2 chars into the name buffer; a save copies 6 chars of it.
		String mname = "某人";
		mname.getChars(0, 2, m_mlin.name, 0);

		mname = "未知地";
		mname.getChars(0, 3, m_mlin.diname, 0);

		m_age = 1; //流年岁数

		m_regFlag = false; //是否已注册

		m_chkSoft = new CSoftReg(this);
		String strFile = this.getFilesDir().getAbsolutePath() + "/";
		strFile = strFile + "reg.dat";
		m_chkSoft.Create(strFile);

		if (m_chkSoft.Fsoftsn.length() == 0) {
			Toast.makeText(this, "无法取得软件系列号,软件无法使用!",
					Toast.LENGTH_LONG).show();
		}

		// All three checks must pass; the result sets the title and m_regFlag for the rest of the
		// session.
		if (m_chkSoft.ChkNumA() && m_chkSoft.ChkNumB() && m_chkSoft.ChkNumC()) {
			setTitle("紫微斗数3.9");
			m_regFlag = true;
		} else {
			setTitle("紫微斗数3.9未注册！");
			Toast.makeText(this, getResources().getString(R.string.Id_StartInfo),
					Toast.LENGTH_LONG).show();
		}

	}

	/*****************************************
	 功    能：//1设置2保存 3流年盘4首页
	 //5反推6注册7使用说明8退出
	 ******************************************/
	public void MyOptionsMenu(int menuId) {
		// Handles menu ids 1 to 8, both directly and through custom results that onActivityResult
		// offsets by Ret_Cus_Menu_One.
		boolean sel;
		Intent itIO;
		switch (menuId) {
			case 1: //1 设置

				itIO = new Intent(main.this,
						SetDlg.class);
				startActivityForResult(itIO, Ret_Set_Ok);
				break;
			case 2: //2保存
				// Saving needs a chart that computed without error and came from input, not from
				// the database, and a name that the database does not already hold.
				if (m_panFlag && m_text.isText == 0) {
					boolean nameEx = m_openData
							.IsNameExists(String.valueOf(m_mlin.name)
									.trim());
					if (nameEx) {
						Toast.makeText(
								main.this,
								"记录文件中已经有这个姓名，请修改姓名重新排盘，再保存！",
								Toast.LENGTH_LONG).show();
						return;
					}

					m_data.nlorgl = m_mlin.nlorgl;
					m_data.nlrun = m_mlin.nlrun;
					m_data.sex = m_mlin.sex;
					// These lengths (5, 6, 7, 31) match the copy bounds in PaiData, so a saved
					// record loads back into the same fields.
					System.arraycopy(m_mlin.date, 0, m_data.date, 0, 5);
					System.arraycopy(m_mlin.name, 0, m_data.name, 0, 6);
					System.arraycopy(m_mlin.className, 0, m_data.className, 0, 7);
					System.arraycopy(m_mlin.diname, 0, m_data.diname, 0, 31);

					String s;
					FileInputStream fis;

					// tagText is cleared first since m_data also holds the last record opened, so
					// a comment that can't be read leaves it empty.
					java.util.Arrays.fill(m_data.tagText, (char) 0);
					try {
						// Reads up to 1510 bytes of the comment file. trim drops the trailing zero
						// bytes of the unused buffer, since String.trim removes every char up to
						// U+0020.
						fis = openFileInput(Global.PingPath);
						byte[] buffer = new byte[1510];
						fis.read(buffer);
						fis.close();
						s = new String(buffer).trim();
						s.getChars(0, s.length(), m_data.tagText, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					m_data.sheng = m_mlin.sheng;
					m_data.shi = m_mlin.shi;
					m_data.jingdu = m_mlin.jingdu;
					m_data.weidu = m_mlin.weidu;
					// Stored in tagL1; PaiData restores it and keeps it within 0 to 2.
					m_data.tagL1 = m_mlin.panShi; //排盘类型

					m_openData.AddData(m_data);

					Toast.makeText(this, "保存成功！",
							Toast.LENGTH_SHORT).show();

					m_iSaveCount++;

					if(m_iSaveCount <= 3){
						ChkStoragePermission();
					}

				} else {
					Toast.makeText(this,
							"请先点“新建”排一个正确的紫微盘才能保存！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 3: //3流年盘

				if (!m_panFlag) {
					Toast.makeText(this, "请先排一个正确的先天盘才能排流年盘！",
							Toast.LENGTH_LONG).show();
					return;
				}
				Intent it2 = new Intent(main.this,
						LiuNianDlg.class);

				it2.putExtra("Age", m_age);
				startActivityForResult(it2, Ret_LiuNianPan);
				break;
			case 4: //4首页

				setContentView(layoutMain);
				break;
			case 5: //5反推

				// The reverse lookup opens only when all three registration checks pass.
				sel = m_chkSoft.ChkNumA() && m_chkSoft.ChkNumB()
						&& m_chkSoft.ChkNumC();
				if (sel) { //已注册
					Intent it = new Intent(main.this,
							FanTuiDlg.class);
					it.putExtra("ganzhi", m_ganZhi);
					it.putExtra("sex", m_mlin.sex);
					startActivityForResult(it, Ret_FanTui);
				} else {
					Toast.makeText(this, "请先注册！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 6://6注册

				Intent it8 = new Intent(main.this,
						SoftRegDlg.class);
				it8.putExtra("reg", m_regFlag);
				startActivityForResult(it8, Ret_RegOk);

				break;
			case 7://7使用说明
				Intent it10 = new Intent(main.this,
						SoftHelpDlg.class);
				startActivity(it10);

				break;

			case 8://8退出

				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 返回
	 **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result codes are all distinct, so at most one of these branches runs; the offset at
		// the end then checks for a custom menu code.
		if (resultCode == Ret_ExitApp) {
			finish();
		}
		// Computes a chart from m_mlin as it currently stands; the dialog's extras supply only the
		// class id.
		if (resultCode == Ret_Pai) {
			int nClass = data.getExtras().getInt("className");
			m_iClass = nClass;

			boolean sel = m_chkSoft.ChkNumA() && m_chkSoft.ChkNumB()
					&& m_chkSoft.ChkNumC();

			if (!sel) { //未注册
				// If the registration checks fail, the year is replaced with 1999 before the chart
				// is computed.
				m_mlin.date[0] = 1999;
			}

			// Cleared first so that a failed chart blocks save, yearly chart and explanation until
			// a chart computes without error.
			m_panFlag = false; //未排盘
			if (!m_ziWei.XianTianPan(m_mlin)) {
				Toast.makeText(this, m_ziWei.m_errmsg, Toast.LENGTH_LONG)
						.show();
			} else { //pai

				m_panFlag = true; //已排盘

				m_ziWei.LinkDecString();
				m_txtShow.setText(m_ziWei.m_strInfo);

				m_ziWei.LiuPan_Init(m_liuIn);

				m_ziWei.LetGanZhi(m_ganZhi);

				m_view.invalidate();

				m_text.isText = 0; //to new
				m_selMingId = -1;

				// Resets the comment file to a prompt text, so that saving a new chart stores this
				// prompt unless it is replaced.
				String s = "写上你的评语：";
				FileOutputStream fos;
				try {
					fos = this.openFileOutput(Global.PingPath, MODE_PRIVATE);
					fos.write(s.getBytes());
					fos.flush();
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		// Loads record selId into m_data, then recomputes and shows it through PaiData.
		if (resultCode == Ret_PaiData) { //查询
			int selId = data.getIntExtra("selId", 0);

			m_openData.ReadData(selId, m_data);

			m_selMingId = selId;

			PaiData(m_data);
		}

		if (resultCode == Ret_FanTui) { //反推

			// The reverse lookup returns a 5-element date and a sex. Location resets to defaults,
			// then InputDlg opens with Ret_Pai as the request code, and its result comes back
			// through this method.
			short[] sdate = data.getShortArrayExtra("date");
			m_mlin.sex = data.getBooleanExtra("sex", true);

			for (int i = 0; i < 5; i++) {
				m_mlin.date[i] = sdate[i];
			}
			m_mlin.nlorgl = false;
			m_mlin.nlrun = false;
			m_mlin.sheng = 0;
			m_mlin.shi = 0;

			m_mlin.jingdu = 120;
			m_mlin.weidu = 30;
			Intent it = new Intent(this, InputDlg.class);

			Bundle bdl = new Bundle();
			bdl.putInt("className", m_iClass);
			it.putExtras(bdl);

			startActivityForResult(it, Ret_Pai);

		}
		if (resultCode == Ret_LiuNianPan) {
			if (!m_ziWei.LiuNianPan(m_liuIn)) {
				Toast.makeText(this, m_ziWei.m_errmsg, Toast.LENGTH_LONG)
						.show();
			} else {
				m_ziWei.LinkDecString();
				m_txtShow.setText(m_ziWei.m_strInfo);

				m_view.invalidate();
			}
		}

		if (resultCode == Ret_RegOk) {
			m_regFlag = data.getBooleanExtra("reg", false);
			if (m_regFlag) {
				setTitle("紫微斗数3.9");
			}
		}

		if (resultCode == Ret_Set_Ok) {
			UiSetTextSize();

			m_view.invalidate();
		}

		if (resultCode == Ret_ClearFile) {
			finish();
		}

		// Example: 20003 becomes 3 and opens the yearly chart. Smaller codes such as 100 turn
		// negative and are ignored.
		resultCode -= Ret_Cus_Menu_One;

		if (resultCode >= 1 && resultCode <= 8) {
			MyOptionsMenu(resultCode);
		}

	}

	/***************************************
	 功    能：读数据，并显示
	 ***************************************/
	private void PaiData(TDataStruct md) {
		// A single loop of 31 covers all four arrays; the bounds 7, 6 and 5 match the lengths
		// copied when saving.
		m_mlin.nlorgl = md.nlorgl;
		m_mlin.nlrun = md.nlrun;
		int i;

		for (i = 0; i < 31; i++) {
			m_mlin.diname[i] = md.diname[i];
			if (i < 7) {
				m_mlin.className[i] = md.className[i];
			}
			if (i < 6) {
				m_mlin.name[i] = md.name[i];
			}
			if (i < 5) {
				m_mlin.date[i] = md.date[i];
			}
		}
		m_mlin.sex = md.sex;
		m_mlin.sheng = md.sheng;
		m_mlin.shi = md.shi;
		m_mlin.jingdu = md.jingdu;
		m_mlin.weidu = md.weidu;
		// Values outside 0 to 2 fall back to 0; for example, tagL1 = 5 gives panShi 0.
		m_mlin.panShi = (byte) ((md.tagL1 >= 0 && md.tagL1 < 3) ? md.tagL1 : 0);//先天盘

		String s = String.valueOf(md.tagText).trim(); //断语

		// Marks the chart as loaded, so menu item 2 refuses to save it again.
		m_text.isText = 1;

		FileOutputStream fos;

		// Writes the record's stored comment into the comment file.
		try {
			fos = main.this.openFileOutput(Global.PingPath,
					MODE_PRIVATE);
			fos.write(s.getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
		}

		// Applies the same unregistered year override as a new chart does.
		boolean sel = m_chkSoft.ChkNumA() && m_chkSoft.ChkNumB()
				&& m_chkSoft.ChkNumC();
		if (!sel) { //未注册
			m_mlin.date[0] = 1999;
		}

		m_panFlag = false; //未排盘
		if (!m_ziWei.XianTianPan(m_mlin)) {
			Toast.makeText(this, m_ziWei.m_errmsg, Toast.LENGTH_LONG).show();
		} else {
			m_panFlag = true; //已排盘

			m_ziWei.LinkDecString();
			m_txtShow.setText(m_ziWei.m_strInfo);

			m_ziWei.LiuPan_Init(m_liuIn);

			m_ziWei.LetGanZhi(m_ganZhi);

			m_view.invalidate();
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		// Saves province and city so that MyInit restores them on the next start.
		m_panFlag = false;
		SharedPreferences prfPlace = this.getSharedPreferences(Global.PreName,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prfPlace.edit();

		editor.putInt("sheng", m_mlin.sheng);
		editor.putInt("shi", m_mlin.shi);
		editor.commit();

	}

	/*************************************************
	 功    能：//根据uisize设置
	 *************************************************/
	private void UiSetTextSize() {
		SharedPreferences prfPlace = this.getSharedPreferences(Global.PreName,
				MODE_PRIVATE);

		float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
		m_iTextSize = 0;
		int nT = 5;
		nT = prfPlace.getInt("uisize", nT);

		// 5 means "default": the default pixel size is converted back to sp and rounded, so 42 px
		// at scaledDensity 3 gives 14.5, then 14. Any other stored value is used directly as sp.
		if (nT == 5) {
			m_iTextSize = (int) (m_defTextSize / scaledDensity + 0.5f);
		} else
			m_iTextSize = nT;

		m_btoPan.setTextSize(m_iTextSize);
		m_btoExplain.setTextSize(m_iTextSize);
		m_btoCopy.setTextSize(m_iTextSize);

		m_txtShow.setTextSize(m_iTextSize);
	}

	@Override
	public void onClick(View v) {
		// The chart button returns to the chart view.
		if (v == m_btoPan) {
			setContentView(m_view);
		}
		if (v == m_btoCopy) {
			ClipboardManager cmb = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(m_txtShow.getText().toString());

			Toast.makeText(this, "复制完成！", Toast.LENGTH_LONG).show();
		}
		// Each press shows one of two texts and then flips m_iClickDec: 0 shows the chart summary,
		// 1 shows the explanation for the spinner's age (position + 1).
		if (v == m_btoZiWeiExplain) {
			if (m_panFlag) {
				if (m_iClickDec == 0) {
					m_txtShow.setText(MZiWeiEx.m_strInfo);
				}
				if (m_iClickDec == 1) {
					m_txtShow.setText(m_ziWei.Explain_YunQi(m_SpnAge
							.getSelectedItemPosition() + 1));
				}
				m_iClickDec++;
				m_iClickDec %= 2;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 3000 ms exit; a single press only shows a hint and stores
			// its time. Returning true consumes the key.
			if ((System.currentTimeMillis() - mExitTime) > 3000) {
				Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {

				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void ChkStoragePermission() {
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			boolean showRequestPermission = false;

			// The first save always asks for permission. The second and third saves ask only when
			// shouldShowRequestPermissionRationale returns true.
			if(m_iSaveCount == 1){
				showRequestPermission = true;
			}else{
				showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if(showRequestPermission){
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1314);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 1314 must match the request code passed in ChkStoragePermission.
		if (requestCode == 1314) {
			// an interrupted request delivers no results
			boolean permissionResult = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

			// When permission is granted the activity finishes, so the next start runs MyInit
			// again and can use the external folder.
			if (!permissionResult) {
				Toast.makeText(this, "只有开启了存储权限，才能把案例保存在手机上！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "已经开启存储权限，请重启软件！", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
