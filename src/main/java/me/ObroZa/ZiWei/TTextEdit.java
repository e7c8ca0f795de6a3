package me.ObroZa.ZiWei;

/**
 * isText 0: a freshly cast chart; 1: a chart opened from a record.
 */
public class TTextEdit {
	public int isText;
}
