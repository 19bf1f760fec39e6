package unnamed;

public final class Selection extends StatusData
{
    public int pixelX;
    public int pixelY;
    
    /**
     * Both coordinates start at -1 until assigned.
     */
    public Selection() {
        this.pixelX = -1;
        this.pixelY = -1;
    }
}
