/*
 * A vertical item made of an icon inside a square frame of fixed size, with an optional caption,
 * configured from XML attributes. Clicks go to the frame and not to the whole layout.
 * setOnClickListener forwards to the frame, and a listener that arrives during base construction
 * is held in declaredListener until the frame exists. The outer drawable is kept as the icon's
 * background, which setActive shows or removes, while setColor replaces the icon image with a
 * tinted circle.
 */
package ixlevel.commons.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlevel.commons.R;
import ixlevel.utils.ui.MyViewUtils;

/**
 * Widget that has an ImageView and a TextView with an optional background
 */
public class EditorItem extends LinearLayout {

    private Drawable outterDrawable;
    private ImageView icon;
    private TextView text;
    private FrameLayout frame;
    /** Set by the base constructor for a click handler declared in the layout, before frame exists */
    private OnClickListener declaredListener;
    private GradientDrawable colorCircleDrawable;

    public EditorItem(Context context) {
        this(context, null, 0);
    }

    public EditorItem(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public EditorItem(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        // The default circle size comes from the dimension resources and is overridden by the
        // attribute when set.
        int size = context.getResources().getDimensionPixelSize( R.dimen.editor_item_cirle_size );
        Drawable innerDrawable;
        String textValue;

        // With the code-only constructors attr is null, so every attribute takes its default and
        // the caption starts hidden.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attr, R.styleable.EditorItem, 0, 0);
        try {
            size = ta.getDimensionPixelSize(R.styleable.EditorItem_EditorItemCircleSize, size);
            outterDrawable = ta.getDrawable(R.styleable.EditorItem_EditorItemOutterDrawable);
            innerDrawable = ta.getDrawable(R.styleable.EditorItem_EditorItemInnerDrawable);
            textValue = ta.getString(R.styleable.EditorItem_EditorItemText);
        } finally {
            ta.recycle();
        }

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflating with this view as root attaches the layout's children here and returns this
        // view, so the lookups below search its children.
        View v = inflate(context, R.layout.editor_item, this);

        icon = (ImageView) v.findViewById(R.id.icon);
        frame = (FrameLayout) v.findViewById(R.id.frame);
        // LayoutParams here means LinearLayout.LayoutParams; the frame becomes a square of size
        // px.
        LayoutParams frameLayoutParams = (LayoutParams) frame.getLayoutParams();
        frameLayoutParams.width = size;
        frameLayoutParams.height = size;
        frame.setLayoutParams(frameLayoutParams);
        // Clickable and focusable, so the frame itself takes taps and keyboard focus.
        frame.setClickable( true );
        frame.setFocusable( true );
        // Hands over any listener captured before the frame existed; it is null if there was none.
        frame.setOnClickListener(declaredListener);

        // The outer drawable sits behind the inner image and is kept in a field so setActive can
        // put it back.
        MyViewUtils.setViewBackground(icon, outterDrawable);
        icon.setImageDrawable(innerDrawable);

        text = (TextView) v.findViewById(R.id.text);
        if (textValue == null || textValue.isEmpty()) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(textValue);
        }

    }

    @SuppressLint("NewApi")
    public void setActive(boolean active) {
        if (active) {
            MyViewUtils.setViewBackground(icon, outterDrawable);
        } else {
            // Resource 0 removes the background; outterDrawable stays in its field for
            // reactivation.
            icon.setBackgroundResource( 0 );
        }
    }

    @SuppressLint("NewApi")
    public void setColor( int colorId ) {
        // Loaded once and mutated, so tinting this copy does not change other users of the shared
        // circle_grey drawable state.
        if( colorCircleDrawable == null ) {
            colorCircleDrawable = (GradientDrawable) getContext().getResources().getDrawable( R.drawable.circle_grey );
            colorCircleDrawable.mutate();
        }
        // colorId is a color resource id, not a color value.
        int color = getContext().getResources().getColor( colorId );
        colorCircleDrawable.setColor(color);
        StateListDrawable circleDrawable = new StateListDrawable();
        // A single wildcard state, so the circle looks the same in every view state.
        circleDrawable.addState( StateSet.WILD_CARD, colorCircleDrawable );
        icon.setImageDrawable(circleDrawable);
        // Asks for a redraw on the next animation frame.
        ViewCompat.postInvalidateOnAnimation( icon );
    }

    @Override
    public void setOnClickListener( OnClickListener l ) {
        if (frame == null) {
            declaredListener = l;
            return;
        }
        this.frame.setOnClickListener(l);
    }

    public void setText(String value) {
        // Shows the caption even if it was hidden because the XML value was empty; an empty string
        // still makes it visible.
        text.setVisibility( View.VISIBLE );
        text.setText( value );
        ViewCompat.postInvalidateOnAnimation( text );
    }
}
