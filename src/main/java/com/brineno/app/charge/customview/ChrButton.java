package com.brineno.app.charge.customview;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.Button;

import com.brineno.app.charge.G;

public class ChrButton extends Button {
    /**
     * Here we have designd our customView using button with changing font
     * <p>
     * ChrButton
     * Changing font of the text
     * extending Button
     *
     * @param context
     */
    public ChrButton(Context context) {
        super(context);
        // Both constructors apply the bold font only outside the layout editor, where G.boldFont
        // would not be set.
        if (!isInEditMode())
            applyFont();
    }

    private void applyFont() {
        setTypeface(G.boldFont);
        // Inter-word justification needs API 29 or later; older versions skip the call and keep
        // normal alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }

    public ChrButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            applyFont();
    }
}
