package unnamed;

/// 静态游戏数据
public final class GameData
{
	public static int index = 0;
	public static int limit = 80;
	public static final int[] colorTable = new int[] { 0x46C91C, 0x0074FB, 0x932FFC, 0x932FFC };
	public static final int[] effectTable = new int[] { 0x747F7D, 1, 0xBBBFC6, 1, 0x263A35, 1, 0x0E1017, 1, 0x263A35, 1 };
	public static byte maxLevel = 80;
	
	public static final short[] frameIds;
	static
	{
		frameIds = new short[142];
		frameIds[1] = 1;
		frameIds[2] = 2;
		frameIds[3] = 3;
		frameIds[4] = 4;
		frameIds[5] = 5;
		frameIds[6] = 6;
		frameIds[7] = 7;
		frameIds[8] = 8;
		frameIds[9] = 9;
		frameIds[10] = 10;
		frameIds[11] = 11;
		frameIds[12] = 12;
		frameIds[13] = 16;
		frameIds[14] = 17;
		frameIds[15] = 18;
		frameIds[16] = 19;
		frameIds[17] = 20;
		frameIds[18] = 21;
		frameIds[19] = 22;
		frameIds[20] = 23;
		frameIds[21] = 26;
		frameIds[22] = 27;
		frameIds[23] = 28;
		frameIds[24] = 29;
		frameIds[25] = 30;
		frameIds[26] = 31;
		frameIds[27] = 32;
		frameIds[28] = 33;
		frameIds[29] = 34;
		frameIds[30] = 36;
		frameIds[31] = 37;
		frameIds[32] = 38;
		frameIds[33] = 39;
		frameIds[34] = 40;
		frameIds[35] = 41;
		frameIds[36] = 42;
		frameIds[37] = 43;
		frameIds[38] = 44;
		frameIds[39] = 45;
		frameIds[40] = 46;
		frameIds[41] = 47;
		frameIds[42] = 48;
		frameIds[43] = 49;
		frameIds[44] = 50;
		frameIds[45] = 51;
		frameIds[46] = 52;
		frameIds[47] = 53;
		frameIds[48] = 54;
		frameIds[49] = 55;
		frameIds[50] = 56;
		frameIds[51] = 57;
		frameIds[52] = 58;
		frameIds[53] = 59;
		frameIds[54] = 61;
		frameIds[55] = 62;
		frameIds[56] = 63;
		frameIds[57] = 70;
		frameIds[58] = 71;
		frameIds[59] = 72;
		frameIds[60] = 73;
		frameIds[61] = 74;
		frameIds[62] = 75;
		frameIds[63] = 76;
		frameIds[64] = 77;
		frameIds[65] = 78;
		frameIds[66] = 79;
		frameIds[67] = 80;
		frameIds[68] = 81;
		frameIds[69] = 82;
		frameIds[70] = 83;
		frameIds[71] = 84;
		frameIds[72] = 85;
		frameIds[73] = 86;
		frameIds[74] = 87;
		frameIds[75] = 88;
		frameIds[76] = 89;
		frameIds[77] = 90;
		frameIds[78] = 91;
		frameIds[79] = 92;
		frameIds[80] = 93;
		frameIds[81] = 94;
		frameIds[82] = 95;
		frameIds[83] = 96;
		frameIds[84] = 97;
		frameIds[85] = 98;
		frameIds[86] = 99;
		frameIds[87] = 100;
		frameIds[88] = 101;
		frameIds[89] = 102;
		frameIds[90] = 103;
		frameIds[91] = 104;
		frameIds[92] = 105;
		frameIds[93] = 106;
		frameIds[94] = 107;
		frameIds[95] = 108;
		frameIds[96] = 109;
		frameIds[97] = 110;
		frameIds[98] = 111;
		frameIds[99] = 120;
		frameIds[100] = 121;
		frameIds[101] = 122;
		frameIds[102] = 123;
		frameIds[103] = 124;
		frameIds[104] = 125;
		frameIds[105] = 126;
		frameIds[106] = 127;
		frameIds[107] = 128;
		frameIds[108] = 129;
		frameIds[109] = 130;
		frameIds[110] = 131;
		frameIds[111] = 132;
		frameIds[112] = 133;
		frameIds[113] = 134;
		frameIds[114] = 135;
		frameIds[115] = 136;
		frameIds[116] = 137;
		frameIds[117] = 138;
		frameIds[118] = 139;
		frameIds[119] = 140;
		frameIds[120] = 141;
		frameIds[121] = 142;
		frameIds[122] = 143;
		frameIds[123] = 144;
		frameIds[124] = 145;
		frameIds[125] = 146;
		frameIds[126] = 147;
		frameIds[127] = 148;
		frameIds[128] = 149;
		frameIds[129] = 150;
		frameIds[130] = 151;
		frameIds[131] = 152;
		frameIds[132] = 153;
		frameIds[133] = 154;
		frameIds[134] = 155;
		frameIds[135] = 156;
		frameIds[136] = 157;
		frameIds[137] = 158;
		frameIds[138] = 160;
		frameIds[139] = 161;
		frameIds[140] = 162;
		frameIds[141] = 163;
	}
	public static final String[] imageNames = new String[]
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

	public static byte[] slotMap = new byte[]
	{ 
		-1,-1,
		-1,-1,-1,-1,-1
	};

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

	public static final short[][] statTable = new short[][]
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

	public static final byte[][] shopTable = new byte[][]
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

	public static final byte[][][] scriptTable = new byte[][][]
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
