package com.brineno.app.charge.customview;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brineno.app.charge.G;

public class CHrEditText extends EditText {
    /**
     * Here we have designd our customView using EditText with changing font
     * <p>
     * CHrEditText
     * Changing font of the text
     * extending EditText
     *
     * @param context
     * @param attrs
     */
    public CHrEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor so the preview does not depend on G.boldFont, which is set
        // up at run time.
        if (!isInEditMode())
            applyFont();
    }

    private void applyFont() {
        if (!isInEditMode()) {
            setTypeface(G.boldFont);
            // Inter-word justification is an API added in Android 10 (API 29), so older devices
            // keep the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }
}
