/*
 * Screen for maintaining the record store held in main.m_openData. It can delete all records
 * behind a three-digit code, compact away records flagged as deleted, import or export a birthday
 * text folder, and back up or restore the raw data file under main.g_sdPath. onCreate wires every
 * button to onClick and checks storage permission. Each file action in onClick needs m_bPermission
 * and a confirming AlertDialog before it calls the matching worker method. Workers report through
 * Toasts and TxtPath, and most successful data-changing actions set a result code and finish so
 * the calling screen can react.
 */
package me.ObroZa.ZiWei;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class ManagRecordDlg extends Activity implements View.OnClickListener {
    /**
     * File name used for both backup and restore under main.g_sdPath, so a backup written by
     * Export_Record is exactly the file Import_Record looks for.
     */
    private final String App_DataFileName = "紫微斗数.dat";

    private Button BtoClose;
    private Button BtoDelAll;
    private Button BtoManag;
    private TextView TxtPath;
    private TextView TxtDelNum;
    private EditText EdtDelNum;
    /**
     * Three-digit random code shown in TxtDelNum; delete-all only proceeds when EdtDelNum holds
     * the same text.
     */
    private String m_sNum;
    private Button BtoExport;
    private Button BtoImport;
    private Button BtoImportRs;
    private Button BtoExportRs;

    /**
     * Set by CheckStoragePermission and onRequestPermissionsResult; every file action in onClick
     * returns early with a Toast while it is false.
     */
    private boolean m_bPermission;

    /**
     * Folder names appended to main.g_sdPath: import expects its folder to exist already, while
     * export creates its folder if missing.
     */
    private final String StrImportTxt_Name = "导入生日文件";
    private final String StrExportTxt_Name = "导出生日文件";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String string;
        Random random = new Random();
        int m;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.managrecord);

        //产生随机数密码.
        m_sNum = "";
        // Each pass appends one digit from 0 to 9, so the code is always exactly three characters;
        // digits 0, 4, 7 give "047", and the leading zero is kept because the digits are joined as
        // text rather than formed as a number.
        for( int i=0; i<3; i++ ){
            m = random.nextInt(10);
            m_sNum += String.format("%d",m);
        }

        BtoManag = (Button)findViewById(R.id.BtoUpdateRecord);
        BtoManag.setOnClickListener(this);

        BtoDelAll = (Button)findViewById(R.id.BtoDelAll);
        BtoDelAll.setOnClickListener(this);

        BtoImport = (Button)findViewById(R.id.BtoImportTxt);
        BtoImport.setOnClickListener(this);

        BtoExport = (Button)findViewById(R.id.BtoExportTxt);
        BtoExport.setOnClickListener(this);

        BtoClose = (Button)findViewById(R.id.BtoManagRecordRet);
        BtoClose.setOnClickListener(this);

        TxtDelNum = (TextView)findViewById(R.id.TextViewShowDelNum);
        EdtDelNum = (EditText)findViewById(R.id.EdtDelNum);

        BtoExportRs = (Button)findViewById(R.id.BtoExportRecord2);
        BtoExportRs.setOnClickListener(this);
        BtoImportRs = (Button)findViewById(R.id.BtoImportRecord2);
        BtoImportRs.setOnClickListener(this);
        TxtPath = (TextView)findViewById(R.id.TextViewFilePath2);

        // Called only after all findViewById lookups, because UiSetTextSize resizes these fields
        // and they must already be assigned.
        UiSetTextSize();

        //绑定控件提示
        string = String.format("删除码：%s",m_sNum);
        TxtDelNum.setText(string);
        EdtDelNum.setText("");

        // Runs last so m_bPermission is set before any click is handled; if the permission has to
        // be requested, the flag stays false until onRequestPermissionsResult reports a grant.
        CheckStoragePermission();
    }

    @Override
    public void onClick(View v) {
        // The clicked view is tested against each button in turn with separate if blocks rather
        // than else-if.
        if( v==BtoClose ) {
            finish();
        }

        if( v==BtoManag ) {
            if(!m_bPermission) {
                Toast.makeText(ManagRecordDlg.this, "软件需要的存储权限没有开启，无法执行此功能！", Toast.LENGTH_LONG).show();
                return;
            }

            // Compaction is only offered at 500 records or more. Confirming here opens a second
            // confirmation in ManageRecord_Dialog.
            if( main.m_openData.GetRecordCount()<500 ) {
                Toast.makeText(ManagRecordDlg.this, "记录数据过少，无需整理！", Toast.LENGTH_LONG).show();
                return;
            }

            new AlertDialog.Builder(ManagRecordDlg.this)
                    .setTitle("整理数据")
                    .setMessage("开始整理数据!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ManageRecord_Dialog();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();

        }
        
        if( v==BtoDelAll ) {
            if(!m_bPermission) {
                Toast.makeText(ManagRecordDlg.this, "软件需要的存储权限没有开启，无法执行此功能！", Toast.LENGTH_LONG).show();
                return;
            }

            String string = EdtDelNum.getText().toString().trim();
            // Compared against the trimmed input, so spaces around the typed code are accepted; a
            // mismatch only shows the code again in a Toast.
            if( m_sNum.compareTo(string)==0 ) {
                main.m_openData.DelAllFile();
                Toast.makeText(ManagRecordDlg.this, "所有记录删除完毕，请退出软件重新打开！", Toast.LENGTH_LONG).show();
                // Ret_ClearFile is set after every action that empties or replaces the records:
                // delete-all, text import with a count above 0, compaction and restore.
                setResult(main.Ret_ClearFile, getIntent());
                finish();
            }else {
                string = "请输入删除码："+m_sNum;
                Toast.makeText(ManagRecordDlg.this, string, Toast.LENGTH_LONG).show();
            }
        }

        if( v==BtoImport ) {
            if(!m_bPermission) {
                Toast.makeText(ManagRecordDlg.this, "软件需要的存储权限没有开启，无法执行此功能！", Toast.LENGTH_LONG).show();
                return;
            }

            new AlertDialog.Builder(ManagRecordDlg.this)
                    .setTitle(StrImportTxt_Name)
                    .setMessage("导入案例生日文件!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The button is disabled while the import runs and re-enabled
                            // afterwards; the screen stays open unless something was imported.
                            BtoImport.setEnabled(false);

                            // Only a positive count closes the screen: 0 (folder missing or
                            // nothing imported) and -1 (open failure) leave it open.
                            if( Import_Txt_Record()>0 ) {
                                setResult(main.Ret_ClearFile, getIntent());
                                finish();
                            }

                            BtoImport.setEnabled(true);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();

        }
        
        if( v==BtoExport ) {
            if(!m_bPermission) {
                Toast.makeText(ManagRecordDlg.this, "软件需要的存储权限没有开启，无法执行此功能！", Toast.LENGTH_LONG).show();
                return;
            }

            new AlertDialog.Builder(ManagRecordDlg.this)
                    .setTitle(StrExportTxt_Name)
                    .setMessage("导出案例生日文件!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            BtoExport.setEnabled(false);

                            // The boolean result is not used here; Export_Txt_Record reports
                            // success or failure by Toast itself, and the screen stays open either
                            // way.
                            Export_Txt_Record();

                            BtoExport.setEnabled(true);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }
        
        if( v==BtoExportRs ) {
            if(!m_bPermission) {
                Toast.makeText(ManagRecordDlg.this, "软件需要的存储权限没有开启，无法执行此功能！", Toast.LENGTH_LONG).show();
                return;
            }

            new AlertDialog.Builder(ManagRecordDlg.this)
                    .setTitle("备份数据")
                    .setMessage("备份案例数据!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            BtoExportRs.setEnabled(false);

                            Export_Record();

                            BtoExportRs.setEnabled(true);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();

        }

        if( v==BtoImportRs ) {
            if(!m_bPermission) {
                Toast.makeText(ManagRecordDlg.this, "软件需要的存储权限没有开启，无法执行此功能！", Toast.LENGTH_LONG).show();
                return;
            }

            new AlertDialog.Builder(ManagRecordDlg.this)
                    .setTitle("还原数据")
                    .setMessage("还原案例数据!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            BtoImportRs.setEnabled(false);

                            // The screen closes only when the copy and the replacement of the data
                            // file both succeeded.
                            if( Import_Record() ) {
                                setResult(main.Ret_ClearFile, getIntent());
                                finish();
                            }

                            BtoImportRs.setEnabled(true);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();

        }
    }

    //导入案例数据
    public int Import_Txt_Record() {
        // Returns the count from main.m_openData.Import_TxtRecord, 0 when the folder is missing or
        // nothing was imported, or -1 when the import throws IOException or itself returns -1;
        // each of these outcomes shows its own Toast.
        int add;
        add = -1;

        String filePath;
        File file;

        // filePath names the import folder itself, not a file inside it, and is passed whole to
        // Import_TxtRecord.
        filePath = main.g_sdPath + StrImportTxt_Name;
        file = new File(filePath);
        if( !file.exists() ) { //判断文件是否存在，
            filePath = String.format("手机内部存储里面没有：%s 这个文件夹，无法导入文本案例！", StrImportTxt_Name);
            Toast.makeText(ManagRecordDlg.this, filePath, Toast.LENGTH_LONG).show();
            return 0;
        }

        try {
            add = main.m_openData.Import_TxtRecord(filePath);
        } catch (IOException e) {
            add = -1;
        }

        if( add==-1 ) {
            filePath = "导入文件打开失败！";
            Toast.makeText(ManagRecordDlg.this, filePath, Toast.LENGTH_LONG).show();
            return add;
        }
        if( add==0 ) {
            filePath = "没有导入案例，没有文件或者文本案例格式不对！";
            Toast.makeText(ManagRecordDlg.this, filePath, Toast.LENGTH_LONG).show();
            return 0;
        }

        filePath = String.format("成功导入：%d 个案例，请关闭软件，再重新进入就可以看到导入案例！", add);
        Toast.makeText(ManagRecordDlg.this, filePath, Toast.LENGTH_LONG).show();
        return add;
    }

    //导出案例数据
    public boolean Export_Txt_Record() {
        // A missing export folder is created with a single mkdir, which only creates the last path
        // element, so it fails when main.g_sdPath itself does not exist; otherwise the result of
        // Export_TxtRecord is returned.
        String filePath;
        File file;
        boolean bOK;

        filePath = main.g_sdPath + StrExportTxt_Name;
        file = new File(filePath);
        if( !file.exists() ) { //判断文件是否存在，
            if( !file.mkdir() ){
                filePath = String.format("手机内部存储里面没有：%s 这个文件夹，也无法创建，无法导出文本案例！", StrExportTxt_Name);
                Toast.makeText(ManagRecordDlg.this, filePath, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        bOK = main.m_openData.Export_TxtRecord(filePath);
        if( !bOK ) {
            filePath = "导出文件失败！";
        } else {
            filePath = String.format("成功导出到：“内部存储/%s ”，可以把导出文件传到电脑里面，用电脑版八字导入文本案例！", StrExportTxt_Name);
        }
        Toast.makeText(ManagRecordDlg.this, filePath, Toast.LENGTH_LONG).show();
        return bOK;
    }

    //整理数据前再次确认
    public void ManageRecord_Dialog() {
        new AlertDialog.Builder(ManagRecordDlg.this)
                .setTitle("整理数据")
                .setMessage("请再一次确认：将开始整理所有记录数据!")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ManagRecordFile();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    //数据记录整理, 删除已标记删除的记录
    //采用创建新文件, 再替换原文件.
    private void ManagRecordFile() {
        // Reads every record in one batch, copies those whose del is not 1 into a new MDataBase
        // with consecutive ind values, then puts the new file in place of the old one.
        MDataBase newData;
        TDataStruct xblock;
        int RCount, newIndex, i;

        newData = new MDataBase();
        xblock = new TDataStruct();

        RCount = main.m_openData.GetRecordCount();
        
        // The new store is created in m_appPath; its own m_path is used later as the rename
        // source.
        newData.Create(main.m_openData.m_appPath);
        // The batch is opened here and closed before the source file is deleted further down.
        main.m_openData.BatchRead_Start();

        newIndex = 0;
        // Example: with RCount 5 and records 1 and 3 flagged del==1, records 0, 2 and 4 are
        // written with ind 0, 1 and 2, so indices have no gaps after compaction.
        for( i=0; i<RCount; i++ ) {
        	// xblock is one object reused for every record, overwritten on each read before
        	// AddData is called.
        	main.m_openData.BatchReadData(i, xblock); //读记录
            if( xblock.del==1 ) continue;
            xblock.ind = newIndex; //写新记录,更改ind
            newData.AddData(xblock); //增加记录
            newIndex++; //有效记录数增加
        }
        
        main.m_openData.BatchRead_End();

        //创建的记录数据文件改名, 采用先删除后改名.
        File file = new File(main.m_openData.m_path);
        file.delete(); //删除源数据文件

        File file2 = new File(newData.m_path);
        file2.renameTo(new File(main.m_openData.m_path));

        Toast.makeText(ManagRecordDlg.this, "数据整理完成，请退出软件重新打开！", Toast.LENGTH_LONG).show();

        setResult(main.Ret_ClearFile, getIntent());
        finish();
    }

    //导出案例数据库文件
    private boolean Export_Record() {
        // Copies the live data file at main.m_openData.m_path to main.g_sdPath plus
        // App_DataFileName, deleting any earlier backup first, and returns true only when CopyFile
        // returns 0.
        String path, path2;
        File file;
        int result;

        //要复制文件的位置
        path = main.m_openData.m_path;
        //复制文件到指定目录
        path2 = main.g_sdPath + App_DataFileName;

        //如果已经存在该文件，删除文件
        file = new File(path2);
        if( file.exists() ) file.delete();

        result = CopyFile(path, path2);
        if( result==0 ) {
            // TxtPath gets the full path, while the Toast text set below shows only the file name.
            path2 = "导出文件："+path2+"，是导出案例数据文件，请到手机“内部存储(我的手机)”里面找，可以导入新的手机。";
            TxtPath.setText(path2);
            path2 = App_DataFileName+"，是导出案例数据文件，请到手机“内部存储(我的手机)”里面找，可以导入新的手机。";
        } else {
            path2 = "导出失败！";
            TxtPath.setText(path2);
        }

        Toast.makeText(ManagRecordDlg.this, path2, Toast.LENGTH_LONG).show();

        return result==0;
    }

    //导入案例数据库文件
    private boolean Import_Record() {
        // Returns true only when the backup exists, the copy into the temp file succeeds and the
        // rename onto m_path succeeds; a failed rename sets result to -1 so the failure message is
        // shown.
        String path, path2;
        File file;
        int result;

        //要复制文件的位置
        path = main.g_sdPath + App_DataFileName;
        //复制文件到指定目录
        path2 = main.m_openData.m_path;

        //导入文件不存在则提示
        file = new File(path);
        // When the backup is missing, TxtPath shows the full path where it has to be placed and
        // the method returns false without touching the data file.
        if( !file.exists() ) {
            path2 = "这里先放导入文件："+path;
            TxtPath.setText(path2);
            Toast.makeText(ManagRecordDlg.this, App_DataFileName+"，这个文件要先放在手机“内部存储(我的手机)”！", Toast.LENGTH_LONG).show();
            return false;
        }

        //复制到数据文件旁边，整个复制成功后才替换数据文件
        file = new File(path2);
        File fileTmp = new File(path2 + ".tmp");
        result = CopyFile(path, fileTmp.getPath());
        //如果已经存在该文件，删除文件
        if( result==0 && file.exists() ) file.delete();
        if( result==0 && !fileTmp.renameTo(file) ) result = -1;
        if( result==0 ) path2 = "成功导入案例数据文件！";
        else path2 = "导入失败！";

        Toast.makeText(ManagRecordDlg.this, path2, Toast.LENGTH_LONG).show();
        TxtPath.setText(path2);

        return result==0;
    }

    //复制文件
    public int CopyFile(String fileFrom, String fileTo) {
        // Copies in 1024-byte chunks, writing only byteread bytes of each read so the final
        // partial chunk is not padded; it returns 0 on success and -1 if opening, reading or
        // writing throws. try-with-resources closes both streams on either path, and
        // FileOutputStream truncates an existing fileTo.
        int byteread;

        try (InputStream in = new FileInputStream(fileFrom); OutputStream out = new FileOutputStream(fileTo)) {
            byte[] buffer = new byte[1024];
            while( (byteread = in.read(buffer)) != -1 ) {
                out.write(buffer, 0, byteread);
            }
            out.flush();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    private void CheckStoragePermission() {
        // The request code passed below has to match the one checked in
        // onRequestPermissionsResult.
        if( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ) {
            m_bPermission = false;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1314);
        }else {
            m_bPermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if(requestCode==1314) {
            //请求被中断时结果数组为空, 按未授权处理
            boolean bOK = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if(!bOK) {
                m_bPermission = false;
                Toast.makeText(ManagRecordDlg.this,"没有开启存储权限，无法使用这些功能！",Toast.LENGTH_LONG).show();
            }else {
                m_bPermission = true;
                Toast.makeText(ManagRecordDlg.this,"已经开启存储权限，请重启软件！",Toast.LENGTH_LONG).show();
                // A grant closes the screen with Ret_ExitApp instead of Ret_ClearFile, so the caller
                // can tell the two outcomes apart.
                setResult( main.Ret_ExitApp, getIntent() );
                finish();
            }
        }
    }

    private void UiSetTextSize() {
        SharedPreferences shand = getSharedPreferences(Global.PreName, Context.MODE_PRIVATE );
        TextView TxtShow2 = (TextView)this.findViewById(R.id.TextViewShow2);
        TextView TxtShow3 = (TextView)this.findViewById(R.id.TextViewShow3);

        int uisize = shand.getInt("uisize", 5);
        // A stored size of 5, also the default when nothing is stored, keeps every view at its
        // layout size; any other value is applied to all listed texts and buttons.
        if( uisize==5 ) return;

        TxtShow2.setTextSize(uisize);
        TxtShow3.setTextSize(uisize);

        TxtPath.setTextSize(uisize);
        BtoManag.setTextSize(uisize);

        BtoImport.setTextSize(uisize);
        BtoExport.setTextSize(uisize);

        BtoDelAll.setTextSize(uisize);
        BtoClose.setTextSize(uisize);

        TxtDelNum.setTextSize(uisize);
        EdtDelNum.setTextSize(uisize);

        BtoImportRs.setTextSize(uisize);
        BtoExportRs.setTextSize(uisize);
    }
}
