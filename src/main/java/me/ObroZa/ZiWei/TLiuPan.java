package me.ObroZa.ZiWei;

/**
 * Flow-year input: date is the solar flow date, nDate its lunar date, iShengNian the birth year.
 */
public class TLiuPan {
	public short[] date = new short[5];
	public short[] nDate = new short[5];
	public int iShengNian;
}
