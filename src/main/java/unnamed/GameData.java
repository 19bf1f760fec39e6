/*
 * Holds the game's static tables and counters as public static fields with no methods, so every
 * class reads and writes the same values. The static block fills packTypes once, when the class is
 * first initialized; the other arrays come from their own initializers. A final array keeps the
 * same array object, but its elements can still be written. slotMap, index, slotLimit and
 * freeSlots are not final and can be reassigned.
 */
package unnamed;

/// 静态游戏数据
public final class GameData
{
	/**
	 * Mutable shared counter, 0 when the class loads; a write from any class changes the value
	 * every other reader sees.
	 */
	public static int index = 0;
	/**
	 * Starts equal to freeSlots (80), but as an int it is not held to the byte range that limits
	 * freeSlots.
	 */
	public static int slotLimit = 80;
	/**
	 * Four entries; final fixes only the array reference, so any caller can still change the
	 * values.
	 */
	public static final int[] colorTable = new int[] { 0x46C91C, 0x0074FB, 0x932FFC, 0x932FFC };
	/**
	 * Laid out as five pairs at indices 0-1, 2-3, 4-5, 6-7 and 8-9, each larger value followed by
	 * 1.
	 */
	public static final int[] effectTable = new int[] { 0x747F7D, 1, 0xBBBFC6, 1, 0x263A35, 1, 0x0E1017, 1, 0x263A35, 1 };
	/**
	 * A byte holds -128 to 127, so 80 fits, but a compound update that pushes it past 127 wraps to
	 * a negative value without error.
	 */
	public static byte freeSlots = 80;
	
	/**
	 * Declared blank final, so it must be assigned exactly once, which the static block below
	 * does.
	 */
	public static final short[] packTypes;
	static
	{
		// Length 142 covers indices 0 to 141; index 0 is never assigned and keeps Java's default
		// 0, while indices 1 to 141 get strictly increasing values.
		packTypes = new short[142];
		packTypes[1] = 1;
		packTypes[2] = 2;
		packTypes[3] = 3;
		packTypes[4] = 4;
		packTypes[5] = 5;
		packTypes[6] = 6;
		packTypes[7] = 7;
		packTypes[8] = 8;
		packTypes[9] = 9;
		packTypes[10] = 10;
		packTypes[11] = 11;
		packTypes[12] = 12;
		// From here the values run ahead of the indices: packTypes[12] is 12 but packTypes[13] is
		// 16, and later gaps widen the offset, ending with packTypes[141] = 163.
		packTypes[13] = 16;
		packTypes[14] = 17;
		packTypes[15] = 18;
		packTypes[16] = 19;
		packTypes[17] = 20;
		packTypes[18] = 21;
		packTypes[19] = 22;
		packTypes[20] = 23;
		packTypes[21] = 26;
		packTypes[22] = 27;
		packTypes[23] = 28;
		packTypes[24] = 29;
		packTypes[25] = 30;
		packTypes[26] = 31;
		packTypes[27] = 32;
		packTypes[28] = 33;
		packTypes[29] = 34;
		packTypes[30] = 36;
		packTypes[31] = 37;
		packTypes[32] = 38;
		packTypes[33] = 39;
		packTypes[34] = 40;
		packTypes[35] = 41;
		packTypes[36] = 42;
		packTypes[37] = 43;
		packTypes[38] = 44;
		packTypes[39] = 45;
		packTypes[40] = 46;
		packTypes[41] = 47;
		packTypes[42] = 48;
		packTypes[43] = 49;
		packTypes[44] = 50;
		packTypes[45] = 51;
		packTypes[46] = 52;
		packTypes[47] = 53;
		packTypes[48] = 54;
		packTypes[49] = 55;
		packTypes[50] = 56;
		packTypes[51] = 57;
		packTypes[52] = 58;
		packTypes[53] = 59;
		packTypes[54] = 61;
		packTypes[55] = 62;
		packTypes[56] = 63;
		packTypes[57] = 70;
		packTypes[58] = 71;
		packTypes[59] = 72;
		packTypes[60] = 73;
		packTypes[61] = 74;
		packTypes[62] = 75;
		packTypes[63] = 76;
		packTypes[64] = 77;
		packTypes[65] = 78;
		packTypes[66] = 79;
		packTypes[67] = 80;
		packTypes[68] = 81;
		packTypes[69] = 82;
		packTypes[70] = 83;
		packTypes[71] = 84;
		packTypes[72] = 85;
		packTypes[73] = 86;
		packTypes[74] = 87;
		packTypes[75] = 88;
		packTypes[76] = 89;
		packTypes[77] = 90;
		packTypes[78] = 91;
		packTypes[79] = 92;
		packTypes[80] = 93;
		packTypes[81] = 94;
		packTypes[82] = 95;
		packTypes[83] = 96;
		packTypes[84] = 97;
		packTypes[85] = 98;
		packTypes[86] = 99;
		packTypes[87] = 100;
		packTypes[88] = 101;
		packTypes[89] = 102;
		packTypes[90] = 103;
		packTypes[91] = 104;
		packTypes[92] = 105;
		packTypes[93] = 106;
		packTypes[94] = 107;
		packTypes[95] = 108;
		packTypes[96] = 109;
		packTypes[97] = 110;
		packTypes[98] = 111;
		packTypes[99] = 120;
		packTypes[100] = 121;
		packTypes[101] = 122;
		packTypes[102] = 123;
		packTypes[103] = 124;
		packTypes[104] = 125;
		packTypes[105] = 126;
		packTypes[106] = 127;
		packTypes[107] = 128;
		packTypes[108] = 129;
		packTypes[109] = 130;
		packTypes[110] = 131;
		packTypes[111] = 132;
		packTypes[112] = 133;
		packTypes[113] = 134;
		packTypes[114] = 135;
		packTypes[115] = 136;
		packTypes[116] = 137;
		packTypes[117] = 138;
		packTypes[118] = 139;
		packTypes[119] = 140;
		packTypes[120] = 141;
		packTypes[121] = 142;
		packTypes[122] = 143;
		packTypes[123] = 144;
		packTypes[124] = 145;
		packTypes[125] = 146;
		packTypes[126] = 147;
		packTypes[127] = 148;
		packTypes[128] = 149;
		packTypes[129] = 150;
		packTypes[130] = 151;
		packTypes[131] = 152;
		packTypes[132] = 153;
		packTypes[133] = 154;
		packTypes[134] = 155;
		packTypes[135] = 156;
		packTypes[136] = 157;
		packTypes[137] = 158;
		packTypes[138] = 160;
		packTypes[139] = 161;
		packTypes[140] = 162;
		packTypes[141] = 163;
	}
	/**
	 * Fixed-order list in which empty strings fill unused positions, so every later name keeps its
	 * position even where earlier slots have no name.
	 */
	public static final String[] packNames = new String[]
	{
		"kj2_hero_01",
		"kj2_hero_03",
		"kj2_hero_05",
		"kj2_hero_02",
		"kj2_hero_04",
		"kj2_hero_06",

		"kj2_guai_01",
		"kj2_guai_02",
		"kj2_guai_03",
		"kj2_guai_04a",
		"kj2_guai_05a",
		"kj2_guai_06a",
		"kj2_guai_07a",
		
		"kj2_boss_amx_a",
		"kj2_boss_qsf_a",
		"kj2_boss_kfs_a",
		"kj2_boss_04",
		"kj2_boss_05a",
		"kj2_boss_05a",

		"","","","","","","","",
		"","","","","","","","",

		/// 道具
		"kj2_item_0",
		"kj2_item_1",
		"kj2_item_2",
		"kj2_item_3",
		"kj2_item_4",
		"kj2_item_5",
		"kj2_item_9",
		"kj2_item_8",
		"kj2_item_6",
		"kj2_item_7",

		"","","","","","","","",
		"","","","",

		"kj2_guai_01_a",
		"kj2_boss_04_a",
		"kj2_boss_04_b",
		"kj2_boss_kfs_b",
		"kj2_boss_kfs_c",
		"kj2_boss_amx_b",
		"kj2_guai_04b",
		"kj2_guai_06b",
		"kj2_boss_qsf_b",
		"kj2_boss_05b",
		"kj2_boss_05c",

		"","","","","", "","","","",

		"kj2_hero_02_a",

		"fb-san",
		"jn-dls",
		"fb-dfz",
		"jn-fly",
		"fb-lei",
		
		"jn-dsb",
		"jn-fsb",
		"bulle-fsb",

		"","","","","",
		"","","","","",
		"","","",
		
		"jl_gz",
		"jl_ljt",
		"jl_pz",
		"jl_shj",
		"jl_pfj",
		"jl_wq",
		"jl_dg",
		"jl_g",
		"jl_kl",
		"jl_yt",
		"",
		"jl_fyj",
		"jl_kt",
		"jl_sys",

		"", "", "", "", "", 
		"", "", "", "", "",
		"", "", "", "", "",
		"", "", "", "", "",
		"", "", "", "", "",

		"kj2_texiao_gongji","jl_lb", "kj2_texiao_qian","kj2_texiao_zhuangtai"
	};

	/**
	 * Seven entries, all starting at -1; not final, so the whole array can be replaced as well as
	 * edited.
	 */
	public static byte[] slotMap = new byte[]
	{ 
		-1,-1,
		-1,-1,-1,-1,-1
	};

	/**
	 * Six negative byte values; the array is final, but its contents can still be written.
	 */
	public static final byte[] chainedOpcodes = new byte[] {-15, -13, -11, -16, -21, -19};

	/// 流程节点的连接信息
	public static final short[][] linkTable = new short[][]
	{
		new short[]{1,5,-1,-1},
		new short[]{2,3,0,-1},
		new short[]{-1,43,1,-1},
		new short[]{4,-1,5,1},
		new short[]{-1,-1,3,2},
		new short[]{3,-1,6,0},
		new short[]{5,-1,-1,0}
	};

	/**
	 * Eight rows of eight shorts. Column 0 equals the row number (0 to 7), and in every row column
	 * 3 is -20 and column 6 is 100.
	 */
	public static final short[][] levelTable = new short[][]
	{
		new short[] {0,1,2,-20,78,192,100,0},
		new short[] {1,9,1,-20,58,118,100,1},
		new short[] {2,10,4,-20,43,35,100,3},
		new short[] {3,10,3,-20,140,100,100,5},
		new short[] {4,11,2,-20,162,22,100,2},
		new short[] {5,10,1,-20,184,173,100,4},
		new short[] {6,10,3,-20,194,246,100,6},
		new short[] {7,4,3,-20,111,193,100,6}
	};

	/**
	 * Eight rows of five bytes. In the first seven rows the third, fourth and fifth columns never
	 * decrease, e.g. the third column runs 5, 6, 8, 9, 10, 11, 12, and the last row breaks that
	 * pattern.
	 */
	public static final byte[][] mazeTable = new byte[][]
	{	
		new byte[] {4,4,5,2,2},
		new byte[] {5,4,6,3,2},
		new byte[] {5,5,8,4,2},
		new byte[] {5,6,9,5,3},
		new byte[] {6,5,10,6,3},
		new byte[] {6,6,11,7,3},
		new byte[] {7,6,12,8,4},
		new byte[] {4,4,4,0,0}
	};

	/**
	 * Each outer entry holds three byte arrays whose lengths are multiples of five, read as
	 * five-byte groups. The first array carries two groups (10 bytes) and the second and third
	 * carry one, except in the last three entries, where every array carries one group. The fifth
	 * byte of each group is 0, 50, 75 or 100.
	 */
	public static final byte[][][] waveTable = new byte[][][]
	{
		{ new byte[] { 6,3,3,0,0, 7,2,3,0,0 },
			new byte[] { 7,1,3,0,0 },
			new byte[] { 8,1,4,2,100 }},
		{ new byte[] { 6,3,4,0,0, 7,3,4,1,0 },
			new byte[] { 7,1,5,1,0 },
		new byte[] { 8,1,6,2,100 }},
		{ new byte[] { 6,4,4,1,0, 7,3,4,1,0 },
		new byte[] { 7,1,5,1,100 },
		new byte[] { 8,2,6,2,100 }},
		{ new byte[] { 6,2,6,1,100, 8,3,6,0,100 }, 
			new byte[] { 6,1,7,1,100 },                             
		new byte[] { 12,1,8,1,100 }},
		{ new byte[] { 6,3,7,2,100, 8,3,7,1,100},
			new byte[] { 6,1,8,2,100 },
		new byte[] { 12,1,9,2,100 }},
		{ new byte[] { 6,3,8,2,100, 8,4,8,2,100 },
			new byte[] { 6,1,9,2,100 },                             
		new byte[] { 12,2,10,2,100 }},
		{ new byte[] { 12,3,10,0,100, 8,2,10,1,100 },
			new byte[] { 12,1,11,0,100 },
		new byte[] { 17,1,12,0,100  }},

		{ new byte[] { 12,3,12,0,100, 8,3,12,2,100 },
			new byte[] { 12,1,13,0,100 },
		new byte[] { 17,1,14,1,100 }},
		{ new byte[] { 12,4,13,1,100, 8,3,13,2,100},
			new byte[] { 12,1,14,1,100 },
		new byte[] { 17,1,15,2,100 }},
		{ new byte[] { 7,2,16,2,50, 11,3,16,0,100 },
			new byte[] { 11,1,17,0,100 },
		new byte[] { 16,1,18,0,100 }},
		{ new byte[] { 7,3,18,2,75, 11,3,18,1,100 },
			new byte[] { 11,1,19,1,100 }, 
		new byte[] { 16,1,20,1,100 }},
		{ new byte[] { 7,3,20,2,100, 11,4,20,2,100 },
			new byte[] { 11,1,21,2,100 }, 
		new byte[] { 16,1,22,2,100 }},
		{ new byte[] { 9,3,23,0,100, 11,2,23,2,50 },
			new byte[] { 11,1,24,2,100 },
		new byte[] { 18,1,25,0,100 }},
		{ new byte[] { 9,3,24,1,100, 11,3,24,2,75 },
			new byte[] { 11,1,26,2,100 },    
		new byte[] { 18,1,28,1,100 }},
		{ new byte[] { 9,4,26,2,100, 11,3,26,2,100 },
			new byte[] { 9,1,28,2,100 },                
		new byte[] { 18,1,30,2,100 }},

		{ new byte[] { 9,2,30,2,100, 10,3,30,0,100 },
			new byte[] { 9,1,35,2,100 },
		new byte[] { 19,1,40,0,100 }},
		{ new byte[] { 9,3,32,2,100, 10,3,32,1,100},
			new byte[] { 9,1,38,2,100 },
		new byte[] { 19,1,42,1,100 }},
		{ new byte[] { 9,3,35,2,100, 10,4,35,2,100 },
			new byte[] { 9,1,40,2,100 },                
		new byte[] { 19,1,45,2,100 }},
		{ new byte[] { 12,3,40,2,100, 10,2,40,2,100},
			new byte[] { 10,1,45,2,100 },  
		new byte[] { 20,1,50,0,100 }},

		{ new byte[] { 12,3,45,2,100, 10,3,45,2,100 },
			new byte[] { 10,1,50,2,100 },
		new byte[] { 20,1,55,1,100 }},
		{ new byte[] { 12,4,50,2,100, 10,3,50,2,100 },
			new byte[] { 10,1,55,2,100  }, 
		new byte[] { 20,1,60,2,100 }},

		{ new byte[] { 6,1,1,0,0 }, new byte[] { 6,1,1,0,0 }, new byte[] { 19,1,1,0,0 }},
		{ new byte[] { 6,1,1,0,0 }, new byte[] { 6,1,1,0,0 }, new byte[] { 19,1,1,1,0 }},
		{ new byte[] { 6,1,1,0,0 }, new byte[] { 6,1,1,0,0 }, new byte[] { 19,1,1,0,0 }}
	};
}
