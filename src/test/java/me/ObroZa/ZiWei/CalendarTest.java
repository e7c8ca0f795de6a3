/*
 * Checks MYiDateEx against fixed calendar dates: lunar-to-solar conversion with its leap-month
 * flag, solar-term times, Julian day numbers in both directions and the day-pillar index. Each
 * date is a five-element array of year, month, day, hour and minute built by d.
 */
package me.ObroZa.ZiWei;

import static org.junit.Assert.*;

import org.junit.Test;

/** MYiDateEx against published calendar facts. */
public class CalendarTest {
	private final MYiDateEx yi = new MYiDateEx();

	/**
	 * Arguments fill the array from the year onward, and any missing fields stay 0, so d(1999, 2,
	 * 30) is midnight. More than five arguments would overflow the array.
	 */
	private static short[] d(int... v) {
		short[] s = new short[5];
		for (int i = 0; i < v.length; i++)
			s[i] = (short) v[i];
		return s;
	}

	@Test
	public void lunarToSolarRefusesDatesThatDoNotExist() {
		short[] out = new short[5];
		StringBuffer msg = new StringBuffer();
		// The fourth argument is the leap-month flag, so the same lunar month and day give
		// 2023-03-22 with it and 2023-02-20 without it.
		assertTrue(yi.Nong_Gong(d(2023, 2, 1, 8, 0), out, true, msg));	// 闰二月初一
		assertArrayEquals(d(2023, 3, 22, 8, 0), out);
		assertTrue(yi.Nong_Gong(d(2023, 2, 1, 8, 0), out, false, msg));
		assertArrayEquals(d(2023, 2, 20, 8, 0), out);
		assertFalse(yi.Nong_Gong(d(1999, 2, 30), out, false, msg));	// 二月 has 29 days
		assertFalse(yi.Nong_Gong(d(1999, 2, 1), out, true, msg));		// 1999 leaps the fifth month
		assertFalse(yi.Nong_Gong(d(2023, 13, 1), out, false, msg));
		// msg gets an explanation when a conversion is refused.
		assertTrue(msg.length() > 0);
	}

	@Test
	public void solarTermsFallAtTheirPublishedTimes() {
		short[] out = new short[5];
		yi.GetJieQiDate((short) 2024, (short) 2, true, out);	// 立春 2024-02-04 16:27
		assertArrayEquals(d(2024, 2, 4, 16, 27), out);
		yi.GetJieQiDate((short) 2024, (short) 1, true, out);	// 小寒 2024-01-06 04:49
		assertArrayEquals(d(2024, 1, 6, 4, 49), out);
		yi.GetJieQiDate((short) 2024, (short) 12, false, out);	// 冬至 2024-12-21 17:20
		assertArrayEquals(d(2024, 12, 21, 17, 20), out);
	}

	@Test
	public void julianDaysCrossTheCalendarReformAndYearZero() {
		assertEquals(2451545.0, yi.Cal2Julian(d(2000, 1, 1, 12, 0)), 1e-9);
		assertEquals(2299160.5, yi.Cal2Julian(d(1582, 10, 15)), 1e-9);	// first Gregorian day
		assertEquals(2299159.5, yi.Cal2Julian(d(1582, 10, 4)), 1e-9);	// last Julian day
		// Julian day 0 begins at noon, so hour 12 is needed for an exact 0.0.
		assertEquals(0.0, yi.Cal2Julian(d(-4712, 1, 1, 12, 0)), 1e-9);	// 4713 BC
		assertEquals(1721057.5, yi.Cal2Julian(d(0, 1, 1)), 1e-9);		// 1 BC is year 0
		short[] out = new short[5];
		// This is 23:59.9 on the day before. Rounding to the minute carries it into midnight of
		// year 0, January 1.
		yi.Julian2Cal(1721057.5 - 1 + 23.0 / 24 + 59.9 / 1440, out);	// rounds to the minute
		assertArrayEquals(d(0, 1, 1, 0, 0), out);
		// A quarter day before the first Gregorian midnight is 18:00, which the conversion puts on
		// 1582-10-04 and not on a skipped day.
		yi.Julian2Cal(2299160.5 - 0.25, out);
		assertArrayEquals(d(1582, 10, 4, 18, 0), out);
	}

	@Test
	public void dayPillarsMatchHistory() {
		// GetRiZhu counts 甲子 as 1, so 癸亥, the sixtieth day, comes out as 0.
		assertEquals(1, yi.GetRiZhu(d(1949, 10, 1)));		// 甲子
		assertEquals(55, yi.GetRiZhu(d(2000, 1, 1)));		// 戊午
		assertEquals(0, yi.GetRiZhu(d(1949, 9, 30)));		// 癸亥
		assertEquals(6, yi.GetRiZhu(d(-719, 2, 22)));		// 隐公三年二月己巳, 720 BC
	}
}
