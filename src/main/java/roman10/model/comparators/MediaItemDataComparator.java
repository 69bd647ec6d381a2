/*
 * Orders media records by one of four keys: name without extension, file path, creation time or
 * file size. The order value given to the constructor picks both the key and the direction.
 */
package roman10.model.comparators;

import ixlevel.utils.Utils;

import roman10.model.MediaItemData;

public final class MediaItemDataComparator extends Sortor<MediaItemData> {

    public MediaItemDataComparator(int order) {
        super(order);
    }

    @Override
    public int compare(MediaItemData d1, MediaItemData d2) {
        // Each key uses an adjacent pair of cases. The even case swaps the arguments (d2 first) to
        // reverse the sort, and the odd case keeps them in place. For example, 6 and 7 both
        // compare fileSize in opposite directions. Any value outside 0–7 falls back to case 1.
        switch (getOrder()) {
            case 0:
                return d2.fileNameWithoutExt.compareToIgnoreCase(d1.fileNameWithoutExt);
            case 1:
                return d1.fileNameWithoutExt.compareToIgnoreCase(d2.fileNameWithoutExt);
            case 2:
                return d2.getFilePath().compareToIgnoreCase(d1.getFilePath());
            case 3:
                return d1.getFilePath().compareToIgnoreCase(d2.getFilePath());
            case 4:
                // The time and size keys go through Utils.signum rather than subtraction, with the
                // same argument swap as the string cases.
                return Utils.signum(d2.fileCreationTime, d1.fileCreationTime);
            case 5:
                return Utils.signum(d1.fileCreationTime, d2.fileCreationTime);
            case 6:
                return Utils.signum(d2.fileSize, d1.fileSize);
            case 7:
                return Utils.signum(d1.fileSize, d2.fileSize);
            default:
                return d1.fileNameWithoutExt.compareToIgnoreCase(d2.fileNameWithoutExt);
        }
    }
}
