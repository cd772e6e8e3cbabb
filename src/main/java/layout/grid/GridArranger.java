/*
 * Reorders a list into page-sized grid slots, asking the subclass's mapIndex which source index
 * belongs at each output position. The output length is one page (rows times columns) when the
 * input fits on one page; otherwise it is rounded up to a whole number of pages. Slots whose
 * mapped index falls outside the input hold null.
 */
package layout.grid;

import java.util.ArrayList;
import java.util.List;

public abstract class GridArranger<T>{

    public int rows = 1;

    public int columns = 1;

    /**
     * Rejects zero or negative sizes, so the page size used in arrange is always at least 1.
     */
    public GridArranger(int rows, int columns) {
        if (rows <= 0 || columns <= 0){
            throw new IllegalArgumentException("row or column must be not null");
        }
        this.rows = rows;
        this.columns = columns;
    }

    public List<T> arrange(List<T> dataList){
        List<T> result = new ArrayList<>();
        // One page's slot count, for example 2 rows by 3 columns gives 6.
        int listSize = rows * this.columns;
        int arrangeSize = dataList.size();

        // Round the size up to whole pages; empty cells are filled with null
        if (arrangeSize >= listSize){
            // With a page of 6, 12 items stay 12, while 7 items become 6 times 2 = 12 slots; fewer
            // than 6 items, including none, still give 6 slots.
            listSize = arrangeSize % listSize == 0 ? arrangeSize :
                    listSize * (arrangeSize / listSize + 1);
        }

        for (int i = 0; i < listSize; i++){
            int j = mapIndex(i, rows, columns);
            // A negative or too-large mapped index becomes a null padding slot instead of
            // throwing.
            if (j >=0 && j < arrangeSize){
                result.add(dataList.get(j));
            }else{
                result.add(null);
            }
        }

        return result;
    }

    /**
     * Must return the source index for output position index; any value outside the list makes
     * that slot null.
     */
    public abstract int mapIndex(int index, int rows, int columns);
}
