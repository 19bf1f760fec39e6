package unnamed;

public final class FlowNode
{
	public byte state;
	public int parent = -1;
}
