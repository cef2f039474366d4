package com.brineno.app.charge.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brineno.app.charge.G;

import styleable.CustomViewStyleable;

public class ChrTextView extends TextView {
    /**
     * Here we have designd our customView using textview with changing font
     * <p>
     * ChrTextView
     * Changing font of the text
     * extending Textview
     *
     * @param context
     */
    public ChrTextView(Context context) {
        super(context);
        if (!isInEditMode())
            applyStyle(context,null);
    }

    private void applyStyle(Context context,AttributeSet attrs) {
        setTypeface(G.boldFont);
        // Justification is on by default, including for the code-only constructor, which has no
        // attributes. The XML attribute at index 0 can turn it off.
        boolean isJustify = true;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, CustomViewStyleable.textViewStyleable);
            isJustify = ta.getBoolean(0,true);
            ta.recycle();
        }
        // Justification needs API 26 or later. Below that, the flag has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isJustify)
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }

    public ChrTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            applyStyle(context,attrs);
    }
}
