/*
 * Arranges items two rows per page so the output lists each column's top item and then its bottom
 * item.
 */
package layout.grid;

public class TwoRowArranger<T> extends GridArranger<T> {
    public TwoRowArranger(int columns) {
        super(2, columns);
    }

    @Override
    public int mapIndex(int index, int rows, int columns) {
        int everyPage = rows * columns;
        int indexTmp = index / everyPage;
        int magicInt = index % everyPage;
        // With 3 columns the page holds 6; positions 0 to 5 map to 0, 3, 1, 4, 2, 5, and later
        // pages add 6 times the page number.
        return magicInt % rows == 0 ? magicInt / rows + indexTmp * everyPage :
                magicInt / rows + columns + indexTmp * everyPage;
    }
}
