/*
 * Lists saved records read through main.m_openData: either every record index, or only the indexes
 * SearchDlg hands back. m_ids maps each list position back to its record index. Tapping a row sets
 * ZiWeiPic.g_bLockClick and returns Ret_PaiData with the chosen index. A long press asks for
 * confirmation, deletes through DelData and rebuilds the list. The last search criteria and class
 * index are kept, so SearchDlg reopens with the previous values.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the saved records (all, or those SearchDlg found). A tap returns Ret_PaiData with "selId";
 * a long press deletes the record after a confirmation.
 */
public class DataRecordDlg extends Activity implements View.OnClickListener {
	private Button BtoFind, BtoRet;
	private ListView LstRecord;
	/**
	 * Holds the record index of each displayed row, in row order; ShowList rebuilds it together
	 * with the adapter's rows.
	 */
	private ArrayList<Integer> m_ids = new ArrayList<Integer>();
	private int[] m_found;		// SearchDlg's ids ending in -2; null lists all
	/**
	 * The last search criteria, with m_iClass below; both are sent to SearchDlg each time 查找 is
	 * pressed and replaced by what it returns.
	 */
	private TSearchData m_search = new TSearchData();
	private int m_iClass = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datarecord);
		BtoFind = (Button) findViewById(R.id.BtoFind);
		BtoRet = (Button) findViewById(R.id.BtoRecordRet);
		LstRecord = (ListView) findViewById(R.id.LstRecord);
		BtoFind.setOnClickListener(this);
		BtoRet.setOnClickListener(this);
		LstRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = getIntent();
				intent.putExtra("selId", m_ids.get(position));
				ZiWeiPic.g_bLockClick = true;
				setResult(main.Ret_PaiData, intent);
				finish();
			}
		});
		LstRecord.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The record index is taken when the row is pressed, so the confirm handler
				// deletes that record however the list changes before OK.
				final int ind = m_ids.get(position);
				new AlertDialog.Builder(DataRecordDlg.this).setTitle("删除命例")
						.setMessage("确定删除：" + parent.getItemAtPosition(position) + "？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								main.m_openData.DelData(ind);
								ShowList();
							}
						}).setNegativeButton("取消", null).show();
				// Returning true consumes the long press, so the plain item click does not also
				// fire.
				return true;
			}
		});
		ShowList();
	}

	private void ShowList() {
		TDataStruct data = new TDataStruct();
		ArrayList<String> rows = new ArrayList<String>();
		m_ids.clear();
		int total = main.m_openData.GetRecordCount();
		// With no search result the loop runs over 0 to total-1. With one, it walks m_found until
		// the -2 terminator, so that array must end in -2. Example: m_found {4, 1, -2} reads
		// record 4 and then record 1.
		for (int i = 0; m_found == null ? i < total : m_found[i] != -2; i++) {
			int ind = m_found == null ? i : m_found[i];
			// Indexes whose record cannot be read are left out of both m_ids and rows, which keeps
			// the two lists aligned by position.
			if (!main.m_openData.ReadData(ind, data))
				continue;
			m_ids.add(ind);
			// Example row: 王五 男 1999-2-5 12:00 家人. The 农历 tag comes before the date only for lunar
			// births, minutes are padded to two digits, and trim strips the zero padding from the
			// fixed-size name and class arrays.
			rows.add(String.format("%s %s %s%d-%d-%d %d:%02d %s", String.valueOf(data.name).trim(), data.sex ? "男" : "女",
					data.nlorgl ? "农历" : "", data.date[0], data.date[1], data.date[2], data.date[3], data.date[4],
					String.valueOf(data.className).trim()));
		}
		LstRecord.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	public void onClick(View v) {
		if (v == BtoRet)
			finish();
		if (v == BtoFind) {
			Intent intent = new Intent(this, SearchDlg.class);
			intent.putExtra("TSearchData", m_search);
			intent.putExtra("classInd", m_iClass);
			startActivityForResult(intent, main.Ret_SearchData);
		}
	}

	/**
	 * Only Ret_SearchData refreshes the list; the returned id array replaces any earlier filter.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == main.Ret_SearchData) {
			m_search = (TSearchData) data.getSerializableExtra("TSearchData");
			m_iClass = data.getIntExtra("classInd", 0);
			m_found = data.getIntArrayExtra("getId");
			ShowList();
		}
	}
}
