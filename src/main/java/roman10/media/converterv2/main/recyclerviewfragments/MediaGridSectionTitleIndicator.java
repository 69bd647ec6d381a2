/*
 * Fast-scroller section indicator whose title is the getTitleString() of the MediaGridItem for the
 * current section. The three constructors only pass through to the library view, so it can be
 * built in code or inflated from XML with or without a style.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import android.content.Context;
import android.util.AttributeSet;

import roman10.media.converterv2.main.adapter.MediaGridItem;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class MediaGridSectionTitleIndicator
        extends SectionTitleIndicator<MediaGridItem> {

    public MediaGridSectionTitleIndicator(Context context) {
        super(context);
    }

    public MediaGridSectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaGridSectionTitleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public void setSection(MediaGridItem mediaGridItem) {
        setTitleText(mediaGridItem.getTitleString());
    }
}
