package unnamed;

public class StatusData
{
	/// 初始化
	public StatusData()
	{
		x = -1;
		y = -1;
		direction = -1;
		target = -1;
		// Starts at -2, unlike the -1 used above.
		cooldown = -2;
		score = 0;
		level = 1;
	}

	public short x;			/// 水平坐标
	public short y;			/// 垂直坐标
	public byte direction;	/// 朝向
	public short target;	/// 目标
	public int cooldown;	/// 冷却时间
	public int score;		/// 分数
	public byte level;		/// 等级
}
