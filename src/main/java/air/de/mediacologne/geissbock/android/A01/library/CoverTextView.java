/*
 * A TextView whose font and three text colors come from its XML attributes; it starts in the
 * default color, and the public setters switch among default, highlight and dark.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CoverTextView extends TextView {

    private int _defaultColor;

    private int _highlightColor;

    private int _darkColor;

    public CoverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        processAttributes(context, attrs);
    }

    public CoverTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        processAttributes(context, attrs);
    }

    private void processAttributes(Context context, AttributeSet attrs) {
        Resources r = context.getResources();

        // Parse attributes
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.CoverTextView);

        // Attribute 0 names a font file in the assets' fonts folder, so the fallback loads
        // fonts/Roboto-Regular.ttf.
        String fontName = a.getString(0);
        if (fontName == null) {
            fontName = "Roboto-Regular";
        }

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/"
                + fontName + ".ttf");
        if (tf != null) {
            setTypeface(tf);
        }

        // Indices 1 to 3 are color resource ids for default, highlight and dark, each falling back
        // to a fixed color resource when unset.
        _defaultColor = r.getColor(a.getResourceId(
                1,
                R.color.DefaultTextColor));

        _highlightColor = r.getColor(a.getResourceId(
                2,
                android.R.color.holo_blue_bright));

        _darkColor = r.getColor(a.getResourceId(
                3, R.color.DarkTextColor));

        setDefaultColor();

        // Recycled only after every read, since the TypedArray can't be used afterwards.
        a.recycle();

    }

    public void setDefaultColor() {
        setTextColor(_defaultColor);
    }

    public void setHighlightColor() {
        setTextColor(_highlightColor);
    }

    public void setDarkColor() {
        setTextColor(_darkColor);
    }

}
