package roman10.model.comparators;

import java.util.Comparator;

/**
 * A comparator whose sort order can be changed; each subclass defines what its orders mean.
 */
public abstract class Sortor<T> implements Comparator<T> {
    /**
     * The order is stored as given with no range check, so subclasses must handle values they do
     * not know.
     */
    private int order;

    public Sortor(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
