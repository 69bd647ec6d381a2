/*
 * A vertical, centred, clickable and focusable item built from an inflated layout that holds an
 * icon, a text label and a selection indicator. The constructor fills these from XML attributes.
 * Setters later replace the icon image, its background, the label or the indicator colour.
 * showSelector toggles the indicator.
 */
package ixlevel.commons.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlevel.commons.R;
import ixlevel.utils.ui.MyViewUtils;

public class MenuItem extends LinearLayout {

    @NonNull
    private final ImageView icon;
    @NonNull
    private final TextView textView;
    @NonNull
    private final View selectionIndicator;

    public MenuItem(Context context) {
        this(context, null);
    }

    public MenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public MenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);

        // Reads attributes with no default style attribute or resource. Recycling in the finally
        // block returns the TypedArray even if a read throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenuItem, 0, 0);

        Drawable innerDrawable;
        Drawable outterDrawable;
        String textString;
        try {
            // An attribute left out of the XML gives null here, so the icon or label starts empty.
            outterDrawable = a.getDrawable(R.styleable.MenuItem_outterDrawable);
            innerDrawable = a.getDrawable(R.styleable.MenuItem_innerDrawable);
            textString = a.getString(R.styleable.MenuItem_text);
        } finally {
            a.recycle();
        }

        // Passing this as the root attaches the layout's children to this item, so the lookups
        // below search its own children.
        final View view = inflate(context, R.layout.menu_item, this);
        icon = (ImageView) view.findViewById(R.id.icon);
        // The outer drawable becomes the icon's background and the inner drawable its image, so
        // the inner one draws over the outer.
        MyViewUtils.setViewBackground(icon, outterDrawable);
        icon.setImageDrawable(innerDrawable);

        textView = (TextView) view.findViewById(R.id.text);
        textView.setText(textString);

        selectionIndicator = view.findViewById(R.id.selection_indicator);
    }

    public void setInnerDrawable(int drawableResId) {
        // 0 is never a valid resource id, so it clears the image instead of attempting a lookup.
        if (drawableResId == 0) {
            icon.setImageDrawable(null);
        } else {
            icon.setImageResource(drawableResId);
        }
    }

    public void setOutterDrawable(Drawable outterDrawable) {
        MyViewUtils.setViewBackground(icon, outterDrawable);
    }

    public void setOutterDrawableColor(int colorResId) {
        // Replaces any outer drawable with an oval filled in the resolved colour, stretched to the
        // icon's bounds.
        OvalShape shape = new OvalShape();
        ShapeDrawable sd = new ShapeDrawable(shape);
        sd.getPaint().setColor(getResources().getColor(colorResId));
        MyViewUtils.setViewBackground(icon, sd);
    }

    public void setSelectionIndicatorColor(@ColorRes int colorResId) {
        selectionIndicator.setBackgroundColor(getContext().getResources().getColor(colorResId));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showSelector(boolean show) {
        // INVISIBLE keeps the indicator's space, so the item's size does not shift when selection
        // changes.
        selectionIndicator.setVisibility(show? VISIBLE : INVISIBLE);
    }
}
