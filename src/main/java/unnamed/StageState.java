/*
 * Holds shared progress state; init must run before the checks because nodes start null. A node
 * counts as unlocked (state 1) or active (state 3) only if it has no parent or its parent is in
 * state 4.
 */
package unnamed;

/// 整个游戏流程节点的状态
public final class StageState
{
	public static FlowNode[] nodes = new FlowNode[8];	/// 流程节点数组
	public static byte[] eventFlags = new byte[105];	/// 状态标志
	
	/// 初始化
	public static void init()
	{
		for (int i = 0; i < nodes.length; i++)
		{
			nodes[i] = new FlowNode();
		}
		for (int i = 0; i < 105; i++)
		{
			eventFlags[i] = 0;
		}
        
		// Node 0 starts in state 4, so every node whose parent is 0 passes the parent check.
		nodes[0].state = 4;
	}
	
	/// 当前节点是否已解锁
	public static boolean isUnlocked(int index)
	{
		if (nodes[index].state != 1) return false;
		if (nodes[index].parent == -1) return true;
		if (nodes[nodes[index].parent].state == 4) return true;
		return false;
	}

	/// 当前节点是否正在进行
	public static boolean isActive(int index)
	{
		if (nodes[index].state == 4) return false;
		if (nodes[index].parent != -1)
		{
			if (nodes[nodes[index].parent].state != 4) return false;
		}
		if (nodes[index].state == 3) return true;
		return false;
	}
}
