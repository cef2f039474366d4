package com.brineno.app.charge.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ChrSeekBar extends SeekBar {

    Drawable thumb;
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
        // SeekBar itself calls setThumb while it is being constructed, so the field has no
        // initializer that would reset it afterwards.
        this.thumb=thumb;
    }
}
