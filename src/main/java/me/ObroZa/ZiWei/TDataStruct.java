package me.ObroZa.ZiWei;

/**
 * One record of the record file; MDataBase writes the fields in this order.
 */
public class TDataStruct {
	public int ind;
	public byte del;
	public char[] name = new char[6];
	public char[] className = new char[7];
	public short[] date = new short[5];
	public boolean nlorgl, nlrun, sex;
	public short sheng, shi, shiqu;
	public float jingdu, weidu;
	public char[] tagText = new char[501];
	public char[] event = new char[21];
	public char[] diname = new char[31];
	public int tagL1, tagL2;
	public char[] tagCh1 = new char[10];
	public char[] tagCh2 = new char[10];
}
