/*
 * Shows one selected item and opens a dropdown list of items when tapped. The caller must pass
 * display titles with setChrData, and optionally parallel values with setChrValue and a start
 * index with setSelection, before calling buildLayout. buildLayout reads the stored attributes,
 * shows items[selectedIndex] and records the row's width once it is laid out. Each tap builds a
 * new PopupWindow of rows at that width. Picking a row updates the shown title, selectedTitle and
 * selectedValue, then notifies the listener.
 */
package com.brineno.app.charge.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

import java.util.ArrayList;

import styleable.CustomViewStyleable;

public class ChrSpinner extends LinearLayout {

    private OnChrItemClickListener itemClickListener;
    private String selectedTitle;
    /**
     * Starts empty so getSelectedItemValue can fall back to values[selectedIndex] until a row with
     * a value is picked.
     */
    private String selectedValue = "";
    private PopupWindow popupWindow;
    private final Context context;
    private ArrayList<String> items, values;
    /**
     * Filled by the runnable posted in buildLayout, and 0 until it runs. showPopup sizes the popup
     * and each row from width.
     */
    private int width, height;
    private int selectedIndex = 0;
    /**
     * Kept so the styled attributes can be read later in buildLayout rather than in the
     * constructor.
     */
    private AttributeSet attributes;

    public ChrSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attributes = attrs;
    }

    public String getSelectedItemTitle() {
        return selectedTitle;
    }

    public String getSelectedItemValue() {
        // Without values (as for the rows) the value stays empty; with values, the list needs at
        // least selectedIndex+1 entries. A picked item whose value is empty also takes this path.
        if (selectedValue.equals("") && values != null && values.size() > 0)
            selectedValue = values.get(selectedIndex);
        return selectedValue;
    }

    public void buildLayout() {
        // Clearing first lets buildLayout run again, for example after new data or setSelection,
        // without stacking a second row.
        removeAllViews();
        // Indices follow spinnerStyleable: 0 is the button drawable, 1 the reorder flag, and 2 the
        // gravity.
        TypedArray ta = context.obtainStyledAttributes(attributes, CustomViewStyleable.spinnerStyleable);
        Drawable btnImage = ta.getDrawable(0);
        boolean isHint = ta.getBoolean(1, false);
        int hintGravity = ta.getInt(2, 0);
        ta.recycle();
        final LinearLayout rootLayout = (LinearLayout) G.layoutInflater.inflate(R.layout.custom_spinner_layout, null);
        LinearLayout.LayoutParams laySearch = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(laySearch);
        final TextView edtSpinner = (TextView) rootLayout.findViewById(R.id.txtData);
        final LinearLayout laySpinner = (LinearLayout) rootLayout.findViewById(R.id.laySpinner);
        final ImageView imgSpinner = (ImageView) rootLayout.findViewById(R.id.imgSpinner);

        if (isHint) {
            laySpinner.removeAllViews();
            laySpinner.addView(edtSpinner);
            laySpinner.addView(imgSpinner);
        }

        if (btnImage != null)
            imgSpinner.setImageDrawable(btnImage);

        if (hintGravity > 0) {
            edtSpinner.setGravity(hintGravity);
        }

        // Throws if items is null or has no entry at selectedIndex, so data and selection must be
        // set before this call.
        edtSpinner.setText(items.get(selectedIndex));
        selectedTitle = items.get(selectedIndex);

        // The size is known only after layout, so it is read from a queued runnable. It is
        // captured once, and later size changes are not tracked.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                width = rootLayout.getWidth();
                height = rootLayout.getHeight();
            }
        });


        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, edtSpinner);
            }
        });

        addView(rootLayout);
        setGravity(Gravity.CENTER_VERTICAL);

    }

    private void showPopup(View anchorView, final TextView selectedView) {
        final ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout lvMain = new LinearLayout(context);
        lvMain.setOrientation(LinearLayout.VERTICAL);
        lvMain.setPadding(5, 5, 5, 5);
        lvMain.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams layBind = null;
        for (int index = 0; index < items.size(); index++) {
            final LinearLayout layData = (LinearLayout) G.layoutInflater.inflate(R.layout.custom_spinner_popup, null);
            layBind = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layData.setLayoutParams(layBind);
            // When values are present, each row takes values[index], so values must be at least as
            // long as items. Without them, every value is empty.
            final String value = (values != null && values.size() > 0) ? values.get(index): "";
            TextView txtData = layData.findViewById(R.id.txtData);
            txtData.setText(items.get(index));
            // Title, value and index travel in the tag: title Ten, value 10 and index 2 give
            // Ten|10|2. An empty value gives Ten||2, which split still turns into three parts
            // because only trailing empty strings are dropped.
            layData.setTag(items.get(index)+"|"+value+"|"+index);
            layData.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, a click neither updates the selection nor closes the
                    // popup.
                    if (itemClickListener != null) {
                        String[] tags = ((String) v.getTag()).split("[|]");
                        String title = tags[0];
                        String value = tags[1];
                        int index = Integer.parseInt(tags[2]);
                        selectedView.setText(title);
                        selectedTitle = title;
                        selectedValue = value;
                        popupWindow.dismiss();
                        itemClickListener.onItemClick(title, value, index, items.size());
                    }
                }
            });
            lvMain.addView(layData);
        }
        scrollView.addView(lvMain);
        // A focusable popup at the row's width with wrapped height, shown just below the tapped
        // row. The field is replaced on each tap, and rows dismiss the current one.
        popupWindow = new PopupWindow(scrollView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_stroke));
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * send spinner items(display value) fill with this method
     *
     * @param items
     */
    public void setChrData(ArrayList<String> items) {
        // Stores the list itself, so later changes to it appear on the next buildLayout or popup.
        this.items = items;
    }

    /**
     * send spinner items(real value) fill with this method
     *
     * @param values
     */
    public void setChrValue(ArrayList<String> values) {
        this.values = values;
    }

    /**
     * initialize callback listener for spinner to get event in caller
     *
     * @param listener
     */
    public void setOnChrItemClickListener(OnChrItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnChrItemClickListener {

        public void onItemClick(String title, String value, int position, int count);

    }

    /**
     * Only sets the index. The shown text and selectedTitle change on the next buildLayout, and a
     * value picked earlier still wins in getSelectedItemValue.
     */
    public void setSelection(int position) {
        this.selectedIndex = position;
    }

}
