import java.util.Vector;

public final class SearchResult {

    String pageCount;

    String total;

    String keyword;

    Vector items;

    public SearchResult() {
        items = new Vector(0, 1);
    }

    public final int getPageCount() {
        return (pageCount == null || pageCount.equals("")) ? 0: Integer
                .parseInt(pageCount);
    }

    public final int getTotal() {
        return (total == null || total.equals("")) ? 0: Integer
                .parseInt(total);
    }

}
