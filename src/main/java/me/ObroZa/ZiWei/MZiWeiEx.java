/*
 * Turns birth data into a 紫微斗数 chart and renders it. XianTianPan must succeed first: it checks and
 * corrects the birth time, then fills the pillars, the lunar date, the palace stems, 命宫, 身宫, the 局
 * and the palace of each of the 28 stars. It also sets m_bPan, which LiuNianPan, LinkDecString,
 * Explain_YunQi and ClickPan check. LiuNianPan adds a flow year and switches the view, while the
 * text methods and DrawZiWeiPan read the chart state without changing it. DrawZiWeiPan also sets
 * the cell size and button rectangles that ClickPan and callers use for hit tests.
 */
package me.ObroZa.ZiWei;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The 紫微斗数 chart engine: casts the natal and flow-year charts, draws the 4×4 pan and writes
 * its text. Inside, stems count 甲=0…癸=9 and branches 子=0…亥=11; cycle ordinals handed out
 * (LetGanZhi) follow Global's 0 = 癸亥.
 */
public class MZiWeiEx {
	public int m_scrWid, m_scrHei;
	public String m_errmsg = "";
	public static String m_strInfo = "";
	public MYiDateEx m_yiConn = new MYiDateEx();

	public boolean m_bReDraw = false;
	public boolean m_bLiuSiHua = true;	// 显示流年四化
	public int m_selPan = 1;			// 1 先天盘, 2 流年盘
	public Rect g_rcPan = new Rect();	// 先天盘 流年盘 前一年 后一年
	public Rect g_rcLiuHua = new Rect();	// 流年四化开关
	public int m_geWid, m_geHei;		// 宫格大小
	public int m_ziWid, m_ziHei;		// 字大小
	public Bitmap m_scBitmap;

	private static final String GAN = "甲乙丙丁戊己庚辛壬癸";
	private static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";
	/**
	 * Names start at 命宫, and GongName takes index mod(base - b, 12), so 兄弟 lies one branch before
	 * the base palace and 夫妻 two before.
	 */
	private static final String GONG = "命宫兄弟夫妻子女财帛疾厄迁移交友官禄田宅福德父母";
	/**
	 * Holds 28 two-character names whose order is the star index used by m_pos: six 紫微 stars,
	 * eight 天府 stars, then the fourteen minor stars in the order of the minor table in
	 * XianTianPan.
	 */
	private static final String STAR = "紫微天机太阳武曲天同廉贞天府太阴贪狼巨门天相天梁七杀破军"
			+ "文昌文曲左辅右弼天魁天钺禄存擎羊陀罗火星铃星地空地劫天马";
	/**
	 * Holds one character for each of the first 18 stars in STAR order, so a character's position
	 * here is its star index.
	 */
	private static final String ABBR = "紫机阳武同廉府阴贪巨相梁杀破昌曲辅弼";
	/**
	 * Lists, per year stem, the stars of 禄权科忌 in that order: 甲 gives 廉贞化禄, 破军化权, 武曲化科 and 太阳化忌.
	 */
	private static final String[] HUA = { "廉破武阳", "机梁紫阴", "同机昌廉", "阴同机巨", "贪阴弼机",
			"武贪梁曲", "阳武同阴", "巨阳曲昌", "梁紫辅武", "破巨阴贪" };
	private static final String HUA_NAME = "禄权科忌";
	private static final String[] JU = { "", "", "水二局", "木三局", "金四局", "土五局", "火六局" };
	private static final int[] LU = { 2, 3, 5, 6, 5, 6, 8, 9, 11, 0 };
	private static final int[] KUI = { 1, 0, 11, 11, 1, 0, 1, 6, 3, 3 };
	private static final int[] YUE = { 7, 8, 9, 9, 7, 8, 7, 2, 5, 5 };
	// by branch % 4: 申子辰, 巳酉丑, 寅午戌, 亥卯未
	private static final int[] HUO = { 2, 3, 1, 9 };
	private static final int[] LING = { 10, 10, 3, 10 };
	private static final int[] MA = { 2, 11, 8, 5 };
	private static final int[] XIAO = { 10, 7, 4, 1 };
	/**
	 * Both tables hold star indexes. 命主 is looked up by the 命宫 branch (子 gives 8, 贪狼) and 身主 by
	 * the year branch (子 gives 23, 火星).
	 */
	private static final int[] MING_ZHU = { 8, 9, 20, 15, 5, 3, 13, 3, 5, 15, 20, 9 };
	private static final int[] SHEN_ZHU = { 23, 10, 11, 4, 14, 1, 23, 10, 11, 4, 14, 1 };
	// 庙旺: 14 main stars by branch 子…亥, 0 庙 1 旺 2 闲 3 平 4 陷; [miaoxian][star]
	private static final String[][] MIAO = {
			{ "301121001121", "041103043103", "441011032244", "102403103103", "142030441330",
					"310214300314", "000203103401", "002444443110", "103304103304", "110041140011",
					"000413120423", "010014014314", "100413110203", "012413014413" },
			{ "101121001121", "041101043101", "441011033344", "103403103103", "143030441340",
					"310314300314", "000103103401", "003444443110", "102304103304", "110041140013",
					"000413110413", "010014014214", "100413110303", "013413014413" } };
	private static final String[] MIAO_STYLE = { "庙旺闲平陷", "☆◎○△Ｘ" };
	private static final String[] PAN_SHI = { "天盘", "地盘", "人盘" };
	// pan grid, row by row: 巳午未申 / 辰..酉 / 卯..戌 / 寅丑子亥; -1 is the centre
	private static final int[] GRID = { 5, 6, 7, 8, 4, -1, -1, 9, 3, -1, -1, 10, 2, 1, 0, 11 };

	private SharedPreferences m_pre;

	private boolean m_bPan = false;
	private String m_name;
	private boolean m_sex;
	private int m_panShi;
	private short[] m_solar = new short[5];	// 校正后的公历时间
	private short[] m_lunar = new short[5];
	private boolean m_leap;
	private int m_month, m_hour;			// 排盘所用农历月、时支
	private int m_ys, m_yb;					// 农历年干支
	private int m_ming, m_shen, m_ju;
	private int[] m_gan = new int[12];		// 各宫宫干
	private int[] m_pos = new int[28];		// 各星所在宫
	private int[] m_bazi = new int[4];		// 八字序数
	private int m_birthY;					// 按运限历法的出生年
	private int m_selGong = -1;				// 点选的宫

	private int m_liuY, m_liuAge;			// 流年 and its age

	public MZiWeiEx(Context context) {
		m_pre = context.getSharedPreferences(Global.PreName, Context.MODE_PRIVATE);
	}

	/**
	 * A setting that was never stored reads as 0, so every option starts at its first choice.
	 */
	private int Set(String key) {
		return m_pre.getInt(key, 0);
	}

	private static int mod(int a, int n) {
		return ((a % n) + n) % n;
	}

	/** Cycle ordinal, 0 = 癸亥, of a stem and a branch of equal parity. */
	private static int ord(int s, int b) {
		// For a stem and branch of equal parity, 6s - 5b is congruent to s modulo 10 and to b
		// modulo 12, so it is the 0-based cycle index from 甲子. For 丙寅, 12 - 10 = 2, and adding 1
		// gives 3.
		return (mod(6 * s - 5 * b, 60) + 1) % 60;
	}

	private static String gz(int n) {
		return "" + GAN.charAt((n + 9) % 10) + ZHI.charAt((n + 11) % 12);
	}

	private static String star(int i) {
		return STAR.substring(2 * i, 2 * i + 2);
	}

	/** The star that stem s transforms into 禄(0) 权(1) 科(2) 忌(3), per settings tg5, tg7, tg9. */
	private int Hua(int s, int k) {
		String h = HUA[s];
		if (s == 4 && Set("tg5") == 1)
			h = "贪阴阳机";
		if (s == 6 && Set("tg7") > 0)
			h = Set("tg7") == 1 ? "阳武阴同" : "阳武府同";
		if (s == 8 && Set("tg9") == 1)
			h = "梁紫府武";
		// The character's position in ABBR is the star index: 甲 with k 0 gives 廉, which is index
		// 5, 廉贞.
		return ABBR.indexOf(h.charAt(k));
	}

	private String HuaText(int s) {
		String str = GAN.charAt(s) + "：";
		for (int k = 0; k < 4; k++)
			str += star(Hua(s, k)) + "化" + HUA_NAME.charAt(k) + " ";
		return str;
	}

	/** Year of a moment in the calendar that turns the years of age (setting yunLi). */
	private int YearOf(short[] d) {
		// yunLi 0 and 2 count solar years, 1 and 3 count lunar years, and 4 to 6 count 立春 years;
		// the setting must stay within 0 to 6.
		int mode = "0101222".charAt(Set("yunLi")) - '0';
		if (mode == 1) {
			short[] n = new short[5];
			m_yiConn.Gong_Nong(d, n);
			return n[0];
		}
		return mode == 2 ? YearOf8(d) : d[0];
	}

	private String GongName(int b) {
		// 天盘 counts names from 命宫, 地盘 from 身宫, and 人盘 from two branches after 命宫. With 命宫 at 寅
		// under 天盘, palace 丑 is 兄弟.
		int base = m_panShi == 1 ? m_shen : m_panShi == 2 ? mod(m_ming + 2, 12) : m_ming;
		return GONG.substring(2 * mod(base - b, 12), 2 * mod(base - b, 12) + 2);
	}

	/** First age of the 大限 in palace b. */
	private int DaXian(int b) {
		// Yang-stem males and yin-stem females run forward. With 局 4 running forward, 命宫 covers
		// ages 4 to 13 and the palace two branches later covers 24 to 33.
		boolean forward = (m_ys % 2 == 0) == m_sex;
		return m_ju + 10 * (forward ? mod(b - m_ming, 12) : mod(m_ming - b, 12));
	}

	private int XiaoXian(int age) {
		// Age 1 starts at XIAO's palace for the year group, then males step forward and females
		// step back. A 子 year starts at 戌, so age 3 is 子 for a male and 申 for a female.
		return mod(XIAO[m_yb % 4] + (m_sex ? age - 1 : 1 - age), 12);
	}

	/** Palace of the 大限 holding age, -1 before the first. */
	private int DaXianGong(int age) {
		// The twelve spans cover ages m_ju to m_ju + 119, so -1 is returned for any age outside
		// that range.
		for (int b = 0; b < 12; b++)
			if (age >= DaXian(b) && age < DaXian(b) + 10)
				return b;
		return -1;
	}

	public boolean XianTianPan(TMlInfo in) {
		short[] d = new short[5];
		StringBuffer msg = new StringBuffer();

		if (in.date[0] < 1 || in.date[0] > 9999) {
			m_errmsg = "排盘年份必须在1到9999年之间！";
			return false;
		}
		if (in.nlorgl) {
			if (!m_yiConn.Nong_Gong(in.date, d, in.nlrun, msg)) {
				m_errmsg = msg.toString();
				return false;
			}
		} else {
			m_yiConn.Julian2Cal(m_yiConn.Cal2Julian(in.date), d);
			if (!Arrays.equals(d, in.date)) {
				m_errmsg = "公历日期不存在！";
				return false;
			}
		}

		// 时间校正: 地方时 adds 4 minutes per degree east of 120°, 真太阳时 adds the equation of time
		double jd = m_yiConn.Cal2Julian(d);
		// idate 0 keeps Beijing time, 1 adds both corrections, and any other positive value adds
		// only the longitude one. At 116.5° the longitude shift is -14 minutes.
		int iDate = Set("idate");
		if (iDate > 0)
			jd += (in.jingdu - 120) * 4 / 1440.0;
		if (iDate == 1) {
			// b is the time since 1 January, less 80 days, expressed as an angle over a 364-day
			// year; the sum is in minutes.
			double b = 2 * Math.PI * (jd - m_yiConn.Cal2Julian(new short[] { d[0], 1, 1, 0, 0 }) - 80) / 364;
			jd += (9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b)) / 1440.0;
		}
		m_yiConn.Julian2Cal(jd, m_solar);
		if (m_solar[0] < 1 || m_solar[0] > 9999) {
			m_errmsg = "排盘年份必须在1到9999年之间！";
			return false;
		}

		// 23:00-24:00 by setting iZiShi: 0 明日明时, 1 明日今时, 2 今日明时, 3 今日今时
		short[] next = new short[5];
		m_yiConn.Julian2Cal(jd + 1, next);
		boolean late = m_solar[3] == 23;
		int iZiShi = Set("iZiShi");
		// day feeds both the day pillar and the lunar date used for the chart, so this setting can
		// also move the lunar day. The hour stem is chosen separately, by the parity of iZiShi.
		short[] day = late && iZiShi <= 1 ? next : m_solar;
		int dayOrd = m_yiConn.GetRiZhu(day);
		int hourDay = m_yiConn.GetRiZhu(late && iZiShi % 2 == 0 ? next : m_solar);
		m_leap = m_yiConn.Gong_Nong(day, m_lunar);
		// 23:00 and 0:00 both give 子 (0), while 13:30 gives (13 + 1) / 2 = 7, which is 未.
		m_hour = ((m_solar[3] + 1) / 2) % 12;

		// 八字: year from 立春, month from its 节
		short[] jq = new short[5];
		int y8 = YearOf8(m_solar);
		int mo = m_solar[1];
		m_yiConn.GetJieQiDate(m_solar[0], (short) mo, true, jq);
		// Before this month's 节, the moment belongs to the previous month. mo % 12 is then the
		// month branch, so February after 立春 is 寅 and early January becomes 12, which is 子.
		if (jd < m_yiConn.Cal2Julian(jq))
			mo = mo == 1 ? 12 : mo - 1;
		// The ordinal uses 0 = 癸亥: 1984 - 3 = 1981, and 1981 mod 60 is 1, which is 甲子.
		m_bazi[0] = mod(y8 - 3, 60);
		int ys8 = (m_bazi[0] + 9) % 10;
		// The month stem comes from the year stem. 甲 and 己 years start 寅 at 丙, so a 甲 year's 卯
		// month has stem 2 + 1 = 丁, giving 丁卯.
		m_bazi[1] = ord((ys8 % 5 * 2 + 2 + mod(mo % 12 - 2, 12)) % 10, mo % 12);
		m_bazi[2] = dayOrd;
		m_bazi[3] = ord(((hourDay + 9) % 10 % 5 * 2 + m_hour) % 10, m_hour);

		// 农历年干支与月: a leap month by setting run: 0 as the next month, 1 as itself, 2 split at the 15th
		int n = mod(m_lunar[0] - 3, 60);
		m_ys = (n + 9) % 10;
		m_yb = (n + 11) % 12;
		m_month = m_lunar[1];
		int run = Set("run");
		if (m_leap && (run == 0 || (run == 2 && m_lunar[2] > 15)))
			m_month = m_month % 12 + 1;

		m_name = new String(in.name).trim();
		m_sex = in.sex;
		m_panShi = in.panShi;
		int h = m_hour, m1 = m_month - 1, dd = m_lunar[2];
		// 命宫 counts from 寅 forward by month and back by hour, while 身宫 counts forward by both.
		// Month 3 at the 卯 hour puts 命宫 at 丑 (1) and 身宫 at 未 (7).
		m_ming = mod(2 + m1 - h, 12);
		m_shen = mod(2 + m1 + h, 12);
		for (int b = 0; b < 12; b++)
			m_gan[b] = (m_ys % 5 * 2 + 2 + mod(b - 2, 12)) % 10;
		// Consecutive ordinals share an entry: 1 and 2 (甲子, 乙丑) give index 1, and 59 and 0 (壬戌,
		// 癸亥) give index 0. The third character of the entry decides the 局, from 水 2 up to 火 6.
		String nayin = Global.NaYin[((ord(m_gan[m_ming], m_ming) + 1) / 2) % 30];
		m_ju = "水木金土火".indexOf(nayin.charAt(2)) + 2;

		// q is the day divided by the 局, rounded up, and r is the shortfall q·局 - day. Starting
		// from 寅 + q - 1, 紫微 moves r forward when r is even and r back when r is odd. For day 5 in
		// 局 3, q is 2 and r is 1, so 紫微 lands at 寅 + 1 - 1 = 寅.
		int q = (dd + m_ju - 1) / m_ju, r = q * m_ju - dd;
		int z = mod(2 + q - 1 + (r % 2 == 0 ? r : -r), 12);
		// 天府 mirrors 紫微 across the 寅–申 axis, so the two stars share 寅 or 申.
		int f = mod(4 - z, 12);
		int[] ziOff = { 0, -1, -3, -4, -5, -8 };
		int[] fuOff = { 0, 1, 2, 3, 4, 5, 6, 10 };
		for (int i = 0; i < 6; i++)
			m_pos[i] = mod(z + ziOff[i], 12);
		for (int i = 0; i < 8; i++)
			m_pos[6 + i] = mod(f + fuOff[i], 12);
		int g = m_yb % 4;
		// Holds one entry per minor star in STAR order, from 文昌 to 天马. Setting tm 0 places 天马 by
		// month, and any other value places it by year branch.
		int[] minor = { 10 - h, 4 + h, 4 + m1, 10 - m1, KUI[m_ys], YUE[m_ys], LU[m_ys], LU[m_ys] + 1,
				LU[m_ys] - 1, HUO[g] + h, LING[g] + h, 11 - h, 11 + h,
				MA[(Set("tm") == 0 ? m_month + 1 : m_yb) % 4] };
		for (int i = 0; i < minor.length; i++)
			m_pos[14 + i] = mod(minor[i], 12);

		m_birthY = YearOf(m_solar);
		m_bPan = true;
		m_selPan = 1;
		m_selGong = -1;
		m_bReDraw = false;
		return true;
	}

	/** 立春 year of a moment. */
	private int YearOf8(short[] d) {
		short[] lc = new short[5];
		m_yiConn.GetJieQiDate(d[0], (short) 2, true, lc);
		return m_yiConn.Cal2Julian(d) < m_yiConn.Cal2Julian(lc) ? d[0] - 1 : d[0];
	}

	/** Year, month, day and hour pillars of the natal chart as cycle ordinals (0 = 癸亥). */
	public void LetGanZhi(short[] ganZhi) {
		for (int i = 0; i < 4; i++)
			ganZhi[i] = (short) m_bazi[i];
	}

	/** Flow date today, kept within the birth year … +129, with its lunar date. */
	public void LiuPan_Init(TLiuPan liu) {
		// iShengNian is the corrected solar birth year, which may differ from m_birthY when ages
		// count in lunar or 立春 years.
		Calendar c = Calendar.getInstance();
		liu.iShengNian = m_solar[0];
		int y = Math.min(Math.max(c.get(Calendar.YEAR), liu.iShengNian), liu.iShengNian + 129);
		int m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
		// Clamping can move 29 February into a year without it, so the day becomes the 28th; noon
		// is used for the time.
		if (y != c.get(Calendar.YEAR) && m == 2 && d == 29)
			d = 28;
		short[] date = { (short) y, (short) m, (short) d, 12, 0 };
		System.arraycopy(date, 0, liu.date, 0, 5);
		m_yiConn.Gong_Nong(liu.date, liu.nDate);
	}

	public boolean LiuNianPan(TLiuPan liu) {
		if (!m_bPan) {
			m_errmsg = "请先排一个正确的先天盘！";
			return false;
		}
		if (liu.date[0] < 1 || liu.date[0] > 9999) {
			m_errmsg = "流年年份必须在1到9999年之间！";
			return false;
		}
		// The flow year is counted in the same calendar as m_birthY, so the age is y - m_birthY +
		// 1, valid from 1 to 130.
		int y = YearOf(liu.date);
		if (y - m_birthY + 1 < 1 || y - m_birthY + 1 > 130) {
			m_errmsg = "流年必须在出生年到130岁之间！";
			return false;
		}
		m_liuY = y;
		m_liuAge = y - m_birthY + 1;
		m_selPan = 2;
		return true;
	}

	private int LiuGan(int y) {
		return mod(y - 4, 10);
	}

	private int LiuZhi(int y) {
		return mod(y - 4, 12);
	}

	/** One star as shown: name, 庙旺 (main stars), its 四化 and, with bZiHua, its 自化. */
	private String StarText(int i, boolean flow) {
		int b = m_pos[i];
		String s = star(i);
		if (i < 14)
			s += MIAO_STYLE[Set("miaoXianStyle")].charAt(MIAO[Set("miaoxian")][i].charAt(b) - '0');
		for (int k = 0; k < 4; k++) {
			// 化 marks the birth-year stem, 自 marks the stem of the star's own palace, and 流 marks
			// the flow-year stem when flow is set.
			if (Hua(m_ys, k) == i)
				s += "化" + HUA_NAME.charAt(k);
			if (m_pre.getBoolean("bZiHua", true) && Hua(m_gan[b], k) == i)
				s += "自" + HUA_NAME.charAt(k);
			if (flow && Hua(LiuGan(m_liuY), k) == i)
				s += "流" + HUA_NAME.charAt(k);
		}
		return s;
	}

	private String Stars(int b, boolean flow) {
		String s = "";
		for (int i = 0; i < 28; i++)
			if (m_pos[i] == b)
				s += StarText(i, flow) + " ";
		return s;
	}

	/** Palace b: name, 干支, stars, 大限 ages. */
	private String GongText(int b) {
		String s = GongName(b) + "（" + GAN.charAt(m_gan[b]) + ZHI.charAt(b) + "）";
		if (b == m_shen)
			s += "身宫";
		return s + "：" + Stars(b, m_selPan == 2 && m_bLiuSiHua) + "大限" + DaXian(b) + "-" + (DaXian(b) + 9) + "岁";
	}

	/** Birth data: the first five lines of the chart text, each with a label. */
	private String Head() {
		// DrawZiWeiPan draws exactly five lines of this text, cut after the first '：', so each
		// line needs its label and colon.
		String s = String.format("姓名：%s　%s　%s\n", m_name, m_sex ? "男" : "女", PAN_SHI[m_panShi]);
		s += String.format("公历：%d年%d月%d日%d时%d分\n", m_solar[0], m_solar[1], m_solar[2], m_solar[3], m_solar[4]);
		s += String.format("农历：%s年%s%d月%d日%s时\n", gz(mod(m_lunar[0] - 3, 60)), m_leap ? "闰" : "",
				m_lunar[1], m_lunar[2], ZHI.charAt(m_hour));
		s += "八字：" + gz(m_bazi[0]) + " " + gz(m_bazi[1]) + " " + gz(m_bazi[2]) + " " + gz(m_bazi[3]) + "\n";
		return s + String.format("五行局：%s　命主：%s　身主：%s\n", JU[m_ju], star(MING_ZHU[m_ming]), star(SHEN_ZHU[m_yb]));
	}

	public void LinkDecString() {
		if (!m_bPan) {
			m_strInfo = "";
			return;
		}
		StringBuilder sb = new StringBuilder(Head());
		sb.append("生年四化：").append(HuaText(m_ys)).append('\n');
		if (m_selPan == 2)
			sb.append(LiuText(m_liuAge));
		sb.append('\n');
		// Palaces run from 命宫 back through the branches, which under 天盘 follows GONG: 命宫, 兄弟, 夫妻
		// and so on.
		for (int i = 0; i < 12; i++)
			sb.append(GongText(mod(m_ming - i, 12))).append('\n');
		m_strInfo = sb.toString();
	}

	/** 大限, 小限 and 流年 of an age. */
	private String LiuText(int age) {
		StringBuilder sb = new StringBuilder();
		// y is the flow year for this age in the calendar of m_birthY. dx is -1 outside the 大限
		// spans and is shown as 童限.
		int y = m_birthY + age - 1, dx = DaXianGong(age), xx = XiaoXian(age);
		sb.append(String.format("%d岁运\n", age));
		if (dx < 0)
			sb.append("大限：童限\n");
		else
			sb.append(String.format("大限：%s（%c%c）%d-%d岁，%s\n大限四化：%s\n", GongName(dx), GAN.charAt(m_gan[dx]),
					ZHI.charAt(dx), DaXian(dx), DaXian(dx) + 9, Stars(dx, false), HuaText(m_gan[dx])));
		sb.append(String.format("小限：%s（%c%c）\n", GongName(xx), GAN.charAt(m_gan[xx]), ZHI.charAt(xx)));
		sb.append(String.format("流年：%d年%c%c，流年命宫在%c（%s）\n流年四化：%s\n", y, GAN.charAt(LiuGan(y)),
				ZHI.charAt(LiuZhi(y)), ZHI.charAt(LiuZhi(y)), GongName(LiuZhi(y)), HuaText(LiuGan(y))));
		return sb.toString();
	}

	public String Explain_YunQi(int age) {
		return m_bPan ? LiuText(age) : "";
	}

	/**
	 * ClickPan at pan coordinates. A touch (click) on another palace than the selected one gives
	 * 3; on the selected one, with 点击显示 on, its description in sb and 1. The replay (click
	 * false) selects the touched palace.
	 */
	public int ClickPan(float x, float y, boolean click, StringBuffer sb) {
		// x and y are relative to the pan bitmap. Negative values are tested separately because
		// the int cast would turn -0.5 into column 0.
		int col = (int) (x / m_geWid), row = (int) (y / m_geHei);
		if (!m_bPan || x < 0 || y < 0 || col > 3 || row > 3 || GRID[row * 4 + col] < 0)
			return 0;
		int b = GRID[row * 4 + col];
		if (!click) {
			m_selGong = b;
			m_bReDraw = false;
			return 0;
		}
		if (b != m_selGong)
			return 3;
		if (!m_pre.getBoolean("clickText", true))
			return 0;
		sb.append(GongText(b)).append("\n三方四正：");
		// Offsets 0, 4, 8 and 6 give the palace, its two 三合 palaces and the opposite palace, the
		// same set that DrawZiWeiPan highlights.
		for (int i : new int[] { 0, 4, 8, 6 })
			sb.append(GongName(mod(b + i, 12))).append(' ');
		if (m_selPan == 2)
			sb.append("\n流年：").append(LiuName(b));
		return 1;
	}

	private String LiuName(int b) {
		return "流" + GONG.charAt(2 * mod(LiuZhi(m_liuY) - b, 12));
	}

	public void DrawZiWeiPan(Canvas canvas, Paint paint, int wid, int hei) {
		// The bitmap covers only the area below the menu strip and is drawn at top, so cell
		// coordinates, and ClickPan's, start at the bitmap's corner.
		int top = Global.MyMenuHei + 3, panHei = hei - top;
		m_geWid = wid / 4;
		m_geHei = panHei / 4;
		if (m_scBitmap == null || m_scBitmap.getWidth() != wid || m_scBitmap.getHeight() != panHei)
			m_scBitmap = Bitmap.createBitmap(wid, panHei, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(m_scBitmap);
		c.drawColor(Global.BkColor);
		paint.setTextSize(m_pre.getInt("fontsize", Global.G_DefFontSize));
		m_ziWid = (int) paint.measureText("紫");
		m_ziHei = (int) (paint.descent() - paint.ascent());
		boolean flow = m_selPan == 2;
		int dx = flow ? DaXianGong(m_liuAge) : -1, xx = flow ? XiaoXian(m_liuAge) : -1;

		for (int i = 0; i < 16; i++) {
			int b = GRID[i];
			if (b < 0)
				continue;
			int x = i % 4 * m_geWid, y = i / 4 * m_geHei;
			paint.setStyle(Paint.Style.FILL);
			int bk = Global.BkColor;
			// Branches equal modulo 4 are the selected palace and its two 三合 palaces; a difference
			// of 6 is the opposite palace.
			if (m_selGong >= 0 && (mod(b - m_selGong, 4) == 0 || mod(b - m_selGong, 12) == 6))
				bk = b == m_selGong ? 0xFFFFE08A : 0xFFDCEBFF;	// 所选宫 / 三方四正
			paint.setColor(bk);
			c.drawRect(x, y, x + m_geWid, y + m_geHei, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			c.drawRect(x, y, x + m_geWid, y + m_geHei, paint);
			paint.setStyle(Paint.Style.FILL);

			// stars, wrapped within the cell
			int tx = x + 2, ty = y + m_ziHei;
			for (int s = 0; s < 28; s++) {
				if (m_pos[s] != b)
					continue;
				String t = StarText(s, flow && m_bLiuSiHua);
				int w = (int) paint.measureText(t);
				// Wrapping only after the first star of a line keeps a star wider than the cell on
				// the current line instead of leaving an empty one.
				if (tx > x + 2 && tx + w > x + m_geWid) {
					tx = x + 2;
					ty += m_ziHei;
				}
				paint.setColor(s < 14 ? 0xFFB00020 : 0xFF303030);
				c.drawText(t, tx, ty, paint);
				tx += w + m_ziWid / 3;
			}
			// 大限 ages and, in the flow view, 流年 palace name with 大限/小限 marks
			paint.setColor(0xFF006000);
			String s = DaXian(b) + "-" + (DaXian(b) + 9);
			if (flow)
				s += " " + LiuName(b) + (b == dx ? " 大限" : "") + (b == xx ? " 小限" : "");
			c.drawText(s, x + 2, y + m_geHei - m_ziHei - 4, paint);
			paint.setColor(0xFF0030C0);
			c.drawText("" + GAN.charAt(m_gan[b]) + ZHI.charAt(b) + " " + GongName(b) + (b == m_shen ? "·身" : ""),
					x + 2, y + m_geHei - 4, paint);
		}

		// centre: birth data, then the 流年四化 switch and the four pan buttons at the bottom
		String[] lines = Head().split("\n");
		paint.setColor(Color.BLACK);
		// The centre text size is capped by the cell width, so the centre lines shrink on narrow
		// screens instead of keeping the star font size.
		paint.setTextSize(Math.min(paint.getTextSize(), 2 * m_geWid / 15f));
		int cx = m_geWid + m_ziWid / 2, cy = m_geHei + m_ziHei, lh = (int) (paint.descent() - paint.ascent());
		for (int i = 0; i < 5; i++, cy += lh)
			c.drawText(lines[i].substring(lines[i].indexOf('：') + 1), cx, cy, paint);
		if (flow)
			c.drawText(String.format("流年%d %c%c %d岁", m_liuY, GAN.charAt(LiuGan(m_liuY)), ZHI.charAt(LiuZhi(m_liuY)),
					m_liuAge), cx, cy, paint);

		// These rectangles are reset on each draw and stay empty until the first one. The four
		// buttons share g_rcPan in equal quarters, with the switch just above them.
		g_rcPan.set(m_geWid, 3 * m_geHei - m_ziHei * 3 / 2, 3 * m_geWid, 3 * m_geHei - 2);
		g_rcLiuHua.set(m_geWid, g_rcPan.top - m_ziHei * 3 / 2, 3 * m_geWid, g_rcPan.top - 2);
		String[] btn = { "先天盘", "流年盘", "前一年", "后一年" };
		int bw = g_rcPan.width() / 4;
		for (int i = 0; i < 4; i++) {
			Rect r = new Rect(g_rcPan.left + i * bw, g_rcPan.top, g_rcPan.left + (i + 1) * bw, g_rcPan.bottom);
			DrawButton(c, paint, r, btn[i], i == m_selPan - 1);
		}
		if (flow)
			DrawButton(c, paint, g_rcLiuHua, m_bLiuSiHua ? "流年四化：显示" : "流年四化：隐藏", m_bLiuSiHua);

		canvas.drawBitmap(m_scBitmap, 0, top, paint);
	}

	private void DrawButton(Canvas c, Paint paint, Rect r, String text, boolean on) {
		paint.setColor(on ? 0xFF2060C0 : 0xFFE0E0E0);
		c.drawRect(r.left + 2, r.top, r.right - 2, r.bottom, paint);
		paint.setColor(on ? Color.WHITE : Color.BLACK);
		c.drawText(text, r.centerX() - paint.measureText(text) / 2, r.bottom - m_ziHei / 3, paint);
	}
}
