package com.brineno.app.charge.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ChrSeekBar extends SeekBar {

    Drawable thumb=null;
    public ChrSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * Returns the drawable last passed to setThumb, or null if it was never called through this
     * class.
     */
    public Drawable getSeekBarThumb() {
        return thumb;
    }


    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Stored after super, because SeekBar itself calls setThumb while it is being constructed,
        // before this field initializer runs. The initializer then resets the field to null.
        this.thumb=thumb;
    }
}
