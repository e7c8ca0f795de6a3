package me.ObroZa.ZiWei;

import java.io.Serializable;

/**
 * Search criteria passed between DataRecordDlg and SearchDlg; sheng -1 matches any province.
 */
public class TSearchData implements Serializable {
	public byte Iname, Icname, Ievent;
	public char[] name = new char[6];
	public char[] cname = new char[7];
	public boolean Bsex, sex, Bdate;
	public short y1, y2;
	public short sheng = -1;
}
