/*
 * Offers two jobs: saving the current chart as a text file and a PNG picture in the export folder,
 * and copying the record data file between main.m_openData.m_path and a fixed name in
 * main.g_sdPath. Each job starts from onClick; export and import of records run only after a
 * confirming AlertDialog. Every job reports its outcome both in a toast and in TxtPath. onCreate
 * asks for write storage permission, and a grant ends the dialog with Ret_ExitApp.
 */
package me.ObroZa.ZiWei;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SelExportDlg extends Activity implements View.OnClickListener {
	private Button BtoOk, BtoCancel, BtoExport, BtoImport;
	private CheckBox ChkTxt, ChkPic;
	private TextView TxtPath;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selexport);

		ChkTxt = (CheckBox) findViewById(R.id.checkTxt);
		ChkPic = (CheckBox) findViewById(R.id.checkPic);
		BtoOk = (Button) findViewById(R.id.buttonOkExport);
		BtoCancel = (Button) findViewById(R.id.buttonCancelExport);
		BtoExport = (Button) findViewById(R.id.BtoExportRecord);
		BtoImport = (Button) findViewById(R.id.BtoImportRecord);
		TxtPath = (TextView) findViewById(R.id.TextViewFilePath);
		BtoOk.setOnClickListener(this);
		BtoCancel.setOnClickListener(this);
		BtoImport.setOnClickListener(this);
		BtoExport.setOnClickListener(this);
		ChkTxt.setChecked(true);
		ChkPic.setChecked(true);

		UiSetTextSize();
		setTitle("文件根目录在手机“内部存储”");
		CheckStoragePermission(); // 请求存储权限
	}

	public void onClick(View v) {
		if (v == BtoCancel) {
			finish();
		}
		if (v == BtoOk) {
			boolean btxt = false;
			boolean bpic = false;

			// Export reads the chart name, main.m_txtShow and main.m_ziWei.m_scBitmap, so it needs
			// m_panFlag to be set by a completed chart.
			if (!main.m_panFlag) {
				Toast.makeText(this, "请先排一个正确的盘，才能导出排盘图片、排盘分析！",
						Toast.LENGTH_LONG).show();
				return;
			}

			btxt = ChkTxt.isChecked();
			bpic = ChkPic.isChecked();
			if (btxt == false && bpic == false) {
				Toast.makeText(this, "没有选择导出类型！", Toast.LENGTH_LONG).show();
				return;
			}
			BtoOk.setEnabled(false);
			ExportFile();
			BtoOk.setEnabled(true);
		}
		if (v == BtoExport) {
			new AlertDialog.Builder(this)
					.setTitle("导出数据")
					.setMessage("导出案例数据!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BtoExport.setEnabled(false);
							Export_Record();
							BtoExport.setEnabled(true);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
		if (v == BtoImport) {
			new AlertDialog.Builder(this)
					.setTitle("导入数据")
					.setMessage("导入案例数据!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BtoImport.setEnabled(false);
							Import_Record();
							BtoImport.setEnabled(true);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}

	/**
	 * Fixed file name in main.g_sdPath shared by Export_Record and Import_Record.
	 */
	private final String App_DataFileName = "紫微斗数.dat";

	private boolean Export_Record() {
		String path1 = main.m_openData.m_path;
		String path2 = main.g_sdPath + App_DataFileName;
		File file = new File(path2);

		// Any earlier export is removed before the open data file is copied over it.
		if (file.exists()) { // 先删
			file.delete();
		}
		if (CopyFile(path1, path2) == 0) {
			String strTmp = "导出文件：" + path2 + "，是导出案例数据文件，请到手机内部存储里面找，可以导入新的手机。";
			TxtPath.setText(strTmp);
			Toast.makeText(this, App_DataFileName + "，是导出案例数据文件，请到手机内部存储里面找，可以导入新的手机。", Toast.LENGTH_LONG).show();
			return true;
		} else {
			TxtPath.setText("导出失败！");
			Toast.makeText(this, "导出失败！", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Needs the export file in main.g_sdPath; when it is absent, this shows where to put it and
	 * returns false without touching the data file.
	 */
	private boolean Import_Record()
	{
		String path1 = main.g_sdPath + App_DataFileName;
		String path2 = main.m_openData.m_path;
		File file1 = new File(path1);

		if (file1.exists() == false) {
			String strTmp = "这里先放导入文件：" + path1;
			TxtPath.setText(strTmp);
			Toast.makeText(this, App_DataFileName + "，这个文件要先放在手机内部存储！", Toast.LENGTH_LONG).show();
			return false;
		}

		File file2 = new File(path2);
		File fileTmp = new File(path2 + ".tmp");
		// The import is copied beside the data file at m_path, which is replaced only once the
		// copy is whole, so a failed copy leaves the records as they were.
		int result = CopyFile(path1, fileTmp.getPath());
		if (result == 0 && file2.exists()) { // 先删
			file2.delete();
		}
		if (result == 0 && fileTmp.renameTo(file2)) {
			String strTmp = "成功导入案例数据文件！";
			Toast.makeText(this, strTmp, Toast.LENGTH_LONG).show();
			TxtPath.setText(strTmp);
			return true;
		} else {
			String strTmp = "导入失败！";
			Toast.makeText(this, strTmp, Toast.LENGTH_LONG).show();
			TxtPath.setText(strTmp);
			return false;
		}
	}

	/**
	 * Copies in 1024-byte blocks and returns 0 on success or -1 on any exception;
	 * try-with-resources closes both streams on either path, and a partly written ToFile may
	 * remain after a failure.
	 */
	public int CopyFile(String FromFile, String ToFile) {
		try (InputStream iSt = new FileInputStream(FromFile); OutputStream oSt = new FileOutputStream(ToFile)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = iSt.read(buf)) != -1) {
				oSt.write(buf, 0, len);
			}
			oSt.flush();
			return 0;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Picks the first unused index for each kind on its own: with name_1.txt and name_2.txt
	 * present and no pictures, the files become name_3.txt and name_1.png.
	 */
	private void ExportFile() {
		boolean bTol = false;
		int nf = 1, nSave = 0;
		boolean bSavePic, bSaveTxt;

		bSavePic = ChkPic.isChecked();
		bSaveTxt = ChkTxt.isChecked();

		String sdPath = main.g_sdPath + Global.G_ExportPath + "/";
		String sPathTxt = "", sPathPic = "";
		do {
			String fname = new String(main.m_mlin.name).trim() + String.format("_%d.txt", nf++);
			sPathTxt = sdPath + fname;
			File file = new File(sPathTxt);
			if (!file.exists())
				break;
		} while (true);
		nf = 1;
		do {
			String fname = new String(main.m_mlin.name).trim() + String.format("_%d.png", nf++);
			sPathPic = sdPath + fname;
			File file = new File(sPathPic);
			if (!file.exists())
				break;
		} while (true);
		if (bSaveTxt) {
			// Line ends become CR LF in the saved text.
			String sTxt = main.m_txtShow.getText().toString().replace("\n", "\r\n");
			bTol = saveFile(sTxt, sPathTxt);
			if (bTol)
				nSave++;
		} else
			sPathTxt = "";
		if (bSavePic) {
			bTol = saveMyBitmap(main.m_ziWei.m_scBitmap, sPathPic);
			if (bTol)
				nSave++;
		} else
			sPathPic = "";
		// nSave counts the files written; the message lists both paths, with an empty line for a
		// type that was not chosen.
		String strTmp;
		if (nSave > 0)
			strTmp = sPathPic + "\n" + sPathTxt + "\n以上文件已经成功保存";
		else
			strTmp = "文本或图片文件保存失败！";
		Toast.makeText(this, strTmp, Toast.LENGTH_LONG).show();
		TxtPath.setText(strTmp);
	}

	/**
	 * Writes the string's bytes in the platform default charset and returns false on any
	 * exception.
	 */
	public boolean saveFile(String sp, String sPath) {
		boolean bTol = true;
		try (FileOutputStream fos = new FileOutputStream(sPath)) {
			byte bt[] = sp.getBytes();
			fos.write(bt);
		} catch (Exception e) {
			bTol = false;
		}
		return bTol;
	}

	/**
	 * bTol turns true once the file opens and turns false again if flush or close throws.
	 */
	public boolean saveMyBitmap(Bitmap mBitmap, String sPath) {
		boolean bTol = false;
		File f = new File(sPath);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			bTol = true;
		} catch (Exception e) {
		}
		if (fOut == null) // 文件无法创建
			return false;
		// PNG is lossless, so the quality value 70 has no effect on the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut);
		try {
			fOut.flush();
		} catch (Exception e) {
			bTol = false;
		}
		try {
			fOut.close();
		} catch (Exception e) {
			bTol = false;
		}
		return bTol;
	}

	/* 设置字体大小 */
	private void UiSetTextSize(){
		final int defaultValue= 5;
		SharedPreferences setData = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		int iTextSize = setData.getInt("uisize", defaultValue);
		// The default size 5 leaves the layout sizes in place.
		if(iTextSize == defaultValue) return;
		float f = iTextSize;

		ChkTxt.setTextSize(f);
		ChkPic.setTextSize(f);
		BtoOk.setTextSize(f);
		BtoCancel.setTextSize(f);
		BtoExport.setTextSize(f);
		BtoImport.setTextSize(f);
		TxtPath.setTextSize(f);
	}


	/*
	 * 请求写存储权限，结果在onRequestPermissionsResult()中处理
	 */
	private void CheckStoragePermission() {
		// Asks only when write permission is missing; 1314 is the request code matched in
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { // 没有存储权限
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1314);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1314) {
			// An empty grantResults counts as a refusal.
			boolean bTol = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (bTol == false)
				Toast.makeText(this, "没有开启存储权限，无法查看外部存储案例！", Toast.LENGTH_LONG).show();
			else {
				Toast.makeText(this, "已经开启存储权限，请重启软件！", Toast.LENGTH_LONG).show();
				// Ret_ExitApp tells the caller that permission was just granted.
				setResult(main.Ret_ExitApp, getIntent());
				finish();
			}
		}
	}
}
