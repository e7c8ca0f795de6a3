/*
 * Shared constants and a few assignable display settings for the app. The stem and branch tables
 * put 癸 and 亥 at index 0, so a pillar number n reads as Tiangan[n%10] and Dizhi[n%12], the
 * numbering FanTuiDlg builds and decodes.
 */
package me.ObroZa.ZiWei;

public class Global {

	/**
	 * Name of the SharedPreferences file from which FanTuiDlg reads the "uisize" text size.
	 */
	public static final String PreName = "xa_ziwei";
	public static final String G_Key = "YOUR_REGISTRATION_KEY";
	public static final String G_ExportPath = "AoMi_Export";
	public static final String PingPath = "PingYu.txt";
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                                   //
    //                                      Start 全局控制菜单变量                                                     //
    //                                                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
	public static int G_DefMenuHei = 100;    // 菜单高度
	/**
	 * Copied from G_DefMenuHei once when the class loads; a later change to G_DefMenuHei does not
	 * reach it.
	 */
	public static int MyMenuHei = G_DefMenuHei;
	public static int G_DefFontSize = 42;    // 默认字体大小
	/**
	 * Final copies of the starting defaults, kept apart from the assignable G_Def* fields above.
	 */
	public static final int G_DefMenuHeiInit = 100;    // 菜单高度的初始默认值
	public static final int G_DefFontSizeInit = 42;    // 默认字体大小的初始默认值
	
	/**
	 * ARGB int, here opaque white.
	 */
	public static int BkColor = 0xFFFFFFFF; 	// 背景色
	
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                                   //
    //                                       End 全局控制菜单变量                                                      //
    //                                                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                                   //
    //                                      Start 不能改的常量                                                     //
    //                                                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    
	public static final String[] Myweek = new String[] { "日","一","二","三","四","五","六"};
	/**
	 * FanTuiDlg reads entries 1..9 and then 0, so its spinners show 甲 to 癸 in order.
	 */
	public static final String[] Tiangan = new String[] {   "癸","甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬" };
	/**
	 * Likewise read 1..11 and then 0, listing 子 to 亥.
	 */
	public static final String[] Dizhi = new String[] {"亥", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌"};
	/**
	 * Index 0 is the label used when no place is known.
	 */
	public static final String[] DiName = new String[] {
		"未知地","福建省","北京市","天津市","河北省","山西省","内蒙古",
		"辽宁省","吉林省","黑龙江省","上海市","江苏省","浙江省","安徽省","江西省",
		"山东省","河南省","湖北省","湖南省","广东省","广西","海南省",
		"四川省","重庆市","贵州省","云南省","西藏","陕西省","甘肃省","青海省",
		"宁夏","新疆","台湾省","香港","澳门" 
		};
	/**
	 * Five pairs in the order of ShishengJ, so entry i here falls under ShishengJ[i/2], e.g. 七杀
	 * (6) and 正官 (7) under 官杀 (3).
	 */
	public static final String[] Shisheng2 = new String[] {"比肩", "劫财", "食神", "伤官", "偏财", "正财",	"七杀", "正官", "偏印", "正印" };
	public static final String[] ShishengJ = new String[] {	"比劫", "食伤","财星", "官杀", "印枭"	};
	public static final byte[] DiZhiwx = new byte[] { 0, 1, 6, 3, 2, 7, 4, 5, 6, 9, 8, 7	}; // 五行下标0-9,地支下标;
	
	/**
	 * Like TianganwxJ below, its values stay in 0..4, the index range of the five-entry WuxingJ
	 * and ShishengJ tables.
	 */
	public static final byte[] DiZhiwxJ = new byte[] 	{ 0, 0, 3, 1,  1, 3, 2, 2, 3, 4, 4, 3 };
	
	public static final byte[] Tianganwx = new byte[] { 0/*0*/, 3/*1*/, 2/*2*/, 5/*3*/, 4/*4*/, 7/*5*/, 6/*6*/, 9/*7*/, 8/*8*/, 1/*9*/ };
	
	public static final byte[] TianganwxJ = new byte[] 	{ 0, 1, 1, 2, 2, 3, 3, 4, 4, 0 };
	
	public static final byte[] Dibengan = new byte[] 	  { 9, 0, 6, 1,  2, 5, 3, 4, 6, 7, 8, 5	};
	
	public static final String[] WuxingJ = new String[] { "水","木","火","土","金" };
	
	/**
	 * Two terms per Gregorian month, so the term opening month m sits at index 2(m-1), e.g. 小寒 at
	 * 0 for January and 立春 at 2 for February.
	 */
	public static final String[] JieQiName = new String[] { "小寒","大寒","立春","雨水","惊蛰",
			"春分","清明","谷雨","立夏","小满",
			"芒种","夏至","小暑","大暑","立秋",
			"处暑","白露","秋分","寒露","霜降",
			"立冬","小雪","大雪","冬至" };

	/**
	 * 64 names in eight rows of eight, each row opening with a doubled-trigram name such as 乾为天 or
	 * 坤为地.
	 */
	public static final String[] Gua64 = new String[] {
		"乾为天","天风姤","天山遁","天地否","风地观","山地剥","火地晋","火天大有",
		"兑为泽","泽水困","泽地萃","泽山咸","水山蹇","地山谦","雷山小过","雷泽归妹",
		"离为火","火山旅","火风鼎","火水未济","山水蒙","风水涣","天水讼","天火同人",
		"震为雷","雷地豫","雷水解","雷风恒","地风升","水风井","泽风大过","泽雷随",
		"巽为风","风天小畜","风火家人","风雷益","天雷无妄","火雷噬嗑","山雷颐","山风蛊",
		"坎为水","水泽节","水雷屯","水火既济","泽火革","雷火丰","地火明夷","地水师",
		"艮为山","山火贲","山天大畜","山泽损","火泽睽","天泽履","风泽中孚","风山渐",
		"坤为地","地雷复","地泽临","地天泰","雷天大壮","泽天夬","水天需","水地比"
		};
	
	/**
	 * Each of the 30 names covers two consecutive pillars of the 60-pillar cycle; the list opens
	 * with 大海水, the pair that closes the usual cycle, in line with 癸亥 holding number 0 in the
	 * tables above.
	 */
	public static final String[] NaYin = new String[] {
		"大海水","海中金","炉中火","大林木","路旁土",
		"剑锋金","山头火","涧下水","城头土","白腊金",
		"杨柳木","泉中水","屋上土","霹雳火","松柏木",
		"长流水","沙中金","山下火","平地木","壁上土",
		"金箔金","覆灯火","天河水","大驿土","钗钏金",
		"桑柘木","大溪水","沙中土","天上火","石榴木"
		};	
	
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                                   //
    //                                      End 不能改的常量                                                     //
    //                                                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
}
