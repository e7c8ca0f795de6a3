package me.ObroZa.ZiWei;

/**
 * Birth data of the chart being cast: date is year, month, day, hour, minute (lunar when nlorgl).
 */
public class TMlInfo {
	public byte panShi;						// 0 天盘, 1 地盘, 2 人盘
	public short[] date = new short[5];
	public boolean nlorgl;					// 农历
	public boolean nlrun;					// 闰月
	public boolean sex;						// true 男
	public short sheng, shi;
	public float jingdu, weidu;
	public char[] name = new char[6];
	public char[] className = new char[7];
	public char[] diname = new char[31];
}
