/*
 * Orders grid items by title, compared without regard to case, with the direction picked by the
 * order value passed to the constructor.
 */
package roman10.model.comparators;

import roman10.media.converterv2.main.adapter.MediaGridItem;

public final class MediaGridItemComparator extends Sortor<MediaGridItem>{

    public MediaGridItemComparator(int order) {
        super(order);
    }

    @Override
    public int compare(MediaGridItem d1, MediaGridItem d2) {
        // Order 0 sorts titles Z to A by swapping the arguments; order 1 and any other value sort
        // A to Z.
        switch (getOrder()) {
            case 0:
                return d2.getTitleString().compareToIgnoreCase(d1.getTitleString());
            case 1:
                return d1.getTitleString().compareToIgnoreCase(d2.getTitleString());
            default:
                return d1.getTitleString().compareToIgnoreCase(d2.getTitleString());
        }
    }
}
