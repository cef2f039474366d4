package com.brineno.app.charge.customview;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.brineno.app.charge.G;

public class ChrRadioButton extends RadioButton {
    /**
     * Here we have designd our customView using radio button with changing font
     * <p>
     * ChrRadioButton
     * Changing font of the text
     * extending RadioButton
     *
     * @param context
     * @param attrs
     */
    public ChrRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only runs at run time because G.boldFont is not available in the layout editor.
        if (!isInEditMode())
            applyFont();
    }

    private void applyFont() {
        setTypeface(G.boldFont);
        // Inter-word justification exists only from API 29, so it is guarded by version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }
}
