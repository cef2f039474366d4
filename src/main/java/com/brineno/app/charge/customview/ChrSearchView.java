/*
 * Builds a search bar from an inflated layout holding an edit text and an image button, styled by
 * three attributes read once in the constructor. Typing, pressing Enter and tapping the button are
 * each forwarded to one OnChrSearchClickListener. Each handler reads the listener at event time,
 * so it may be set after construction; while it is null, events are ignored.
 */
package com.brineno.app.charge.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

import styleable.CustomViewStyleable;

public class ChrSearchView extends LinearLayout {

    private OnChrSearchClickListener listener;

    public ChrSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    /**
     * initilizing custom view
     * @param context
     * @param attrs
     */
    private void initView(Context context,AttributeSet attrs) {

        // The indices follow searchViewStyleable: 1 is the button drawable, 2 the flag that
        // reorders the children, and 0 the gravity. When absent they give null, false and 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, CustomViewStyleable.searchViewStyleable);
        Drawable btnImage = ta.getDrawable(1);
        boolean isHint = ta.getBoolean(2, false);
        int hintGravity = ta.getInt(0, 0);
        ta.recycle();

        // Inflating with a null root drops the layout params of the XML root, so full width and
        // wrapped height are set explicitly below.
        LinearLayout rootLayout = (LinearLayout) G.layoutInflater.inflate(R.layout.custom_search_view,null);
        LinearLayout.LayoutParams laySearch = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(laySearch);
        final ImageView btnSearch = (ImageView) rootLayout.findViewById(R.id.imgSearch);
        final EditText edtSearch = (EditText) rootLayout.findViewById(R.id.edtSearch);

        // Removing and re-adding the children puts the edit text first and the button after it in
        // the row.
        if (isHint) {
            rootLayout.removeAllViews();
            rootLayout.addView(edtSearch);
            rootLayout.addView(btnSearch);
        }

        if (btnImage != null)
            btnSearch.setImageDrawable(btnImage);

        // Any non-zero gravity also shows placeholder text as the field's hint.
        if (hintGravity > 0) {
            edtSearch.setGravity(hintGravity);
            edtSearch.setHint("  Search...");
        }

        btnSearch.setClickable(true);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Fires on every edit.
                if (listener != null) {
                    listener.onQueryChanged(text.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, so one press gives one onSubmit call,
                // possibly with empty text. Returning true stops the field from handling that
                // Enter itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (listener != null) {
                        listener.onSubmit(edtSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View button) {
                if (listener != null) {
                    String query = edtSearch.getText().toString();
                    String input = "";
                    boolean submit = true;
                    // An empty query reports submit false with an empty input and moves focus to
                    // the field. Any other text, spaces included, reports true with that text.
                    if (query.equals("")) {
                        submit = false;
                        edtSearch.requestFocus();
                    } else {
                        input = edtSearch.getText().toString();
                    }
                    listener.onButtonClick(submit,input);
                }
            }
        });

        addView(rootLayout);

    }

    /**
     * define a listener for getting event in caller
     * @param listener
     */
    public void setOnChrSearchClickListener(OnChrSearchClickListener listener) {
        this.listener = listener;
    }

    public interface OnChrSearchClickListener {

        /**
         * enable is false only when the field was empty at the moment of the click.
         */
        void onButtonClick(boolean enable , String input);

        void onSubmit(String input);

        void onQueryChanged(String input);

    }

}
