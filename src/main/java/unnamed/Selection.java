package unnamed;

public final class Selection extends StatusData
{
    public int selectedIndex;
    public int selectedRow;
    
    public Selection() {
        this.selectedIndex = -1;
        this.selectedRow = -1;
    }
}
