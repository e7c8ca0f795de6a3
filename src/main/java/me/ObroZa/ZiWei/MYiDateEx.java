package me.ObroZa.ZiWei;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.ShouXingUtil;

/**
 * Calendar conversions. Dates are short[5] of year, month, day, hour, minute; years are
 * astronomical (0 = 1 BC) and dates before 1582-10-15 are Julian. Lunar dates and solar terms come
 * from cn.6tail:lunar, whose lunar calendar covers the years 1 to 9999.
 */
public class MYiDateEx {

	/**
	 * Lunar date to solar date. False, with the reason in msg, for a lunar date that does not exist
	 * (a day past the month's end, a leap month the year lacks) or a year out of range.
	 */
	public boolean Nong_Gong(short[] lunar, short[] solar, boolean leap, StringBuffer msg) {
		if (lunar[1] < 1 || lunar[1] > 12) {
			msg.append("农历月份不存在！");
			return false;
		}
		try {
			Solar s = Lunar.fromYmdHms(lunar[0], leap ? -lunar[1] : lunar[1], lunar[2], lunar[3], lunar[4], 0).getSolar();
			solar[0] = (short) s.getYear();
			solar[1] = (short) s.getMonth();
			solar[2] = (short) s.getDay();
			solar[3] = lunar[3];
			solar[4] = lunar[4];
			return true;
		} catch (Exception e) {
			msg.append(String.format("农历%d年%s%d月%d日不存在！", lunar[0], leap ? "闰" : "", lunar[1], lunar[2]));
			return false;
		}
	}

	/**
	 * Solar date to lunar date (year 1 to 9999); returns true when the lunar month is a leap month.
	 */
	public boolean Gong_Nong(short[] solar, short[] lunar) {
		Lunar l = Solar.fromYmdHms(solar[0], solar[1], solar[2], solar[3], solar[4], 0).getLunar();
		lunar[0] = (short) l.getYear();
		lunar[1] = (short) Math.abs(l.getMonth());
		lunar[2] = (short) l.getDay();
		lunar[3] = solar[3];
		lunar[4] = solar[4];
		return l.getMonth() < 0;
	}

	/**
	 * Beijing time of the 节 (jie) or 气 that falls in Gregorian month m of year y: 小寒 and 大寒 in
	 * January, 立春 and 雨水 in February, and so on (Global.JieQiName[2(m-1)] is the 节).
	 */
	public void GetJieQiDate(short y, short m, boolean jie, short[] out) {
		// The library's sun longitude counts whole turns from the spring equinox of 1999, so 小寒
		// (285°) of year y lies at y - 2000 turns plus 285/360.
		double lon = 285 + 30 * (m - 1) + (jie ? 0 : 15);
		double t = ShouXingUtil.saLonT((y - 2000 + lon / 360) * ShouXingUtil.PI_2) * 36525;
		Julian2Cal(t - ShouXingUtil.dtT(t) + 8.0 / 24 + Solar.J2000, out);
	}

	/**
	 * Julian day of a date and time.
	 */
	public double Cal2Julian(short[] d) {
		int y = d[0], m = d[1];
		if (m <= 2) {
			y--;
			m += 12;
		}
		int b = 0;
		if (d[0] * 10000 + d[1] * 100 + d[2] >= 15821015) {
			int a = (int) Math.floor(y / 100.0);
			b = 2 - a + a / 4;
		}
		return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d[2] + b - 1524.5
				+ (d[3] + d[4] / 60.0) / 24;
	}

	/**
	 * Date and time of a Julian day, rounded to the minute.
	 */
	public void Julian2Cal(double jd, short[] out) {
		jd += 0.5 + 0.5 / 1440;
		int z = (int) Math.floor(jd);
		int a = z;
		if (z >= 2299161) {
			int alpha = (int) Math.floor((z - 1867216.25) / 36524.25);
			a = z + 1 + alpha - alpha / 4;
		}
		int b = a + 1524;
		int c = (int) Math.floor((b - 122.1) / 365.25);
		int e = (int) Math.floor((b - Math.floor(365.25 * c)) / 30.6001);
		int minutes = (int) Math.floor((jd - z) * 1440);
		out[2] = (short) (b - Math.floor(365.25 * c) - Math.floor(30.6001 * e));
		out[1] = (short) (e < 14 ? e - 1 : e - 13);
		out[0] = (short) (out[1] > 2 ? c - 4716 : c - 4715);
		out[3] = (short) (minutes / 60);
		out[4] = (short) (minutes % 60);
	}

	/**
	 * Day pillar of a date as a cycle ordinal: 1 = 甲子 ... 59 = 壬戌, 0 = 癸亥.
	 */
	public int GetRiZhu(short[] ymd) {
		long jdn = (long) Math.floor(Cal2Julian(new short[] { ymd[0], ymd[1], ymd[2], 12, 0 }) + 0.5);
		return (int) ((jdn + 50) % 60);
	}
}
