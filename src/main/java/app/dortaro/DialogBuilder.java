/*
 * Builds and shows a dialog from the dialog_helper layout, with a body chosen by dialogType.
 * "purchaseDialog" gives one key/value row per listed key found in detailJson, "simpleDialog" and
 * "errorDialog" give a title and body text, "custom" inserts a caller's view, and any other value
 * adds no body. Setters fill the fields first. show() then sizes the window, adds the body and the
 * bottom and extra views, and keeps the body layout so getRowView and addBadgeImage can reach rows
 * afterwards. While the body is built, fullText collects a plain-text copy that the share dialog
 * offers beside a screenshot.
 */
package app.dortaro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrTextView;

import ir.farasan.app.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;


public class DialogBuilder {
    /**
     * Passed unchanged to G.saveScreenshot when a screenshot is shared. It defaults to View.GONE.
     */
    private int visibility;
    private String highlightKey;
    /**
     * Sets the row order of the purchase body. When it is null, addPurchaseRows fills it from
     * detailJson's own key order. Row positions are computed from it later, so changing it after
     * show() moves where getRowView and addBadgeImage look.
     */
    private ArrayList<String> keys;
    /**
     * The row for this key has its value wrapped in a horizontal scroll view.
     */
    private String scrollKey;
    private String title;
    private JSONObject detailJson;
    private Activity activity;
    private String dialogType;
    private String errorTitle;
    private String errorBody;
    /**
     * The body layout of the last shown dialog. It stays null until show() runs.
     */
    private LinearLayout contentLayout;
    private boolean showShareButton;
    /**
     * The text sent by the share dialog's text option. It is filled by the simple, error and
     * purchase builders and stays empty for the other types.
     */
    private String fullText;
    private String simpleTitle;
    private String simpleBody;
    private boolean htmlEnabled;
    private boolean defaultPadding;
    private View customView;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * 0 means unset. A positive heightDp or widthDp takes precedence over these.
     */
    private int heightPx;
    private int widthPx;
    private Context context;
    /**
     * -2 means unset, because show() applies only positive resource ids.
     */
    private int titleColorRes;
    private int backgroundColorRes;
    private int widthDp;
    private int heightDp;
    /**
     * The value for this key is a drawable resource id in text form, and it is shown as an image
     * instead of text.
     */
    private String billKey;
    /**
     * The last badge added by addBadgeImage; the scroll-row width check reads its width. show()
     * has a local of the same name for the share button, which hides this field inside that
     * method.
     */
    private ImageView shareImage;
    private View extraView;
    private View bottomView;
    /**
     * -1 keeps bottomView out of the dialog; any other value appends it.
     */
    private int bottomViewFlag;
    /**
     * 1 appends extraView after the other content; any other value puts it first.
     */
    private int extraViewPosition;


    /**
     * Strings start empty so the equals checks in show() and the builders need no null tests.
     * activity may be null, but context is read for colors, density and strings even when activity
     * is set.
     */
    public DialogBuilder(Activity activity, Context context){
        title = "";
        highlightKey = "";
        dialogType = "";
        errorTitle = "";
        billKey = "";
        simpleTitle = "";
        scrollKey = "";
        errorBody = "";
        simpleBody = "";
        fullText = "";
        showShareButton = true;
        htmlEnabled = false;
        defaultPadding = true;
        extraView = null;
        extraViewPosition = 1;
        paddingLeft = paddingTop = paddingRight = paddingBottom = heightPx =
                widthPx = 0;
        bottomViewFlag = -1;
        titleColorRes = backgroundColorRes = -2;
        widthDp = heightDp = 0;
        visibility = View.GONE;
        detailJson = new JSONObject();
        this.activity = activity;
        this.context = context;
    }

    public void setScrollKey(String scrollKey){
        this.scrollKey = scrollKey;
    }

    public void setBillKey(String billKey) {
        this.billKey = billKey;
    }

    public void setDetails(JSONObject orderDetailsJson) {
        this.detailJson = orderDetailsJson;
    }

    public void setSimpleContent(String title, String simpleBody){
        this.simpleTitle = title;
        this.simpleBody = simpleBody;
    }

    /**
     * Returns this so the color setters can chain. A value of 0 or below keeps the layout's own
     * color.
     */
    public DialogBuilder setBackgroundColorRes(int colorRes){
        backgroundColorRes = colorRes;
        return this;
    }

    public DialogBuilder setTitleColorRes(int colorRes){
        titleColorRes = colorRes;
        return this;
    }

    public void setHeightPx(int heighPx){
        heightPx = heighPx;
    }

    public void setExtraView(View view){
        extraView = view;
    }

    /**
     * Puts an image at the start of the named purchase row, before its value view. It does nothing
     * when keys is null, when the key is not listed, or when detailJson lacks it.
     */
    public void addBadgeImage(int resId, String key) {
        if (keys != null) {
            boolean keyExist = false;
            for (int o = 0; o < keys.size(); o++) {
                if (keys.get(o).equals(key)) {
                    keyExist = true;
                    break;
                }
            }
            if (keyExist && detailJson.has(key)) {
                // Rows and dividers alternate in contentLayout, and only keys found in detailJson
                // made a row, so the row sits after two children for each such key before it.
                // This needs show() to have run first, otherwise contentLayout is null.
                int index = rowIndex(key);
                LinearLayout detailLayout = (LinearLayout) contentLayout.getChildAt(index);
                ImageView badge;
                if (activity != null)
                    badge = new ImageView(activity);
                else badge = new ImageView(context);
                badge.setImageResource(resId);
                LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                containerParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                badge.setLayoutParams(containerParam);
                detailLayout.addView(badge, 0);
                // Kept in the field so that a scroll-row width check which runs after this call
                // leaves room for the badge.
                shareImage = badge;
            }
        }
    }

    public Dialog show(){
        Dialog dialog;
        if (activity != null)
            dialog = new Dialog(activity, R.style.BrineNoTranslucent);
        else dialog = new Dialog(context, R.style.BrineNoTranslucent);
        // An empty title becomes a failure word for the error type and a success word for every
        // other type, unknown ones included.
        if (title.equals(""))
            if (dialogType.equals("errorDialog"))
                title = "نا موفق";
            else title = "موفق";
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_helper);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // For width, dp wins over px, and with neither set the dialog spans its parent. For
        // example, widthDp 300 at density 2 gives 600 px.
        if(widthDp > 0){
            lp.width = dpToPx(widthDp);
        }else if(widthPx > 0){
            lp.width = widthPx;
        }else lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height follows the same order, falling back to wrapping the content.
        if(heightDp > 0){
            lp.height = dpToPx(heightDp);
        }else if(heightPx > 0){
            lp.height = heightPx;
        }else lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        LinearLayout detailsLayout = (LinearLayout) dialog.findViewById(R.id.layoutMain);
        LinearLayout containerLayout = (LinearLayout) dialog.findViewById(R.id.layoutScrolling);
        ImageView shareImage = (ImageView) dialog.findViewById(R.id.imgShare);
        TextView titleText = (TextView) dialog.findViewById(R.id.txtTitle);
        RelativeLayout titleLayout = (RelativeLayout) dialog.findViewById(R.id.layoutTitle);
        // setPadding values are in dp and are converted here. Otherwise the layout's own padding
        // stays.
        if(!defaultPadding)
            containerLayout.setPadding(dpToPx(paddingLeft), dpToPx(paddingTop),
                    dpToPx(paddingRight), dpToPx(paddingBottom));
        // Kept for getRowView and addBadgeImage, which index into this layout's children.
        contentLayout = detailsLayout;
        if (!showShareButton)
            shareImage.setVisibility(View.GONE);

        titleText.setText(title);
        if(titleColorRes > 0){
            titleText.setTextColor(context.getResources().getColor(titleColorRes));
        }
        if(backgroundColorRes > 0){
            titleLayout.setBackgroundColor(context.getResources().getColor(backgroundColorRes));
        }

        // Opens a second dialog that offers either the text in fullText or a screenshot of this
        // dialog.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog shareDialog;
                if (activity != null)
                    shareDialog = new Dialog(activity, R.style.BrineNoTranslucent);
                else shareDialog = new Dialog(context, R.style.BrineNoTranslucent);
                shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                shareDialog.setCancelable(true);
                shareDialog.setCanceledOnTouchOutside(true);
                shareDialog.setContentView(R.layout.dialog_share);

                LinearLayout shareTextLayout = (LinearLayout) shareDialog.findViewById(R.id.layoutShareText);
                LinearLayout shareScreenshotLayout = (LinearLayout) shareDialog.findViewById(R.id.layoutShareImage);

                shareTextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.shareText("«" + G.appName + "»", fullText);
                    }
                });
                shareScreenshotLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes extraView's visibility at click time, or GONE when there is no
                        // extra view, together with the visibility field.
                        int layoutVisibility;
                        if(extraView != null)
                            layoutVisibility = extraView.getVisibility();
                        else layoutVisibility = View.GONE;
                        // screenshot of the main dialog, not of the share dialog
                        G.saveScreenshot(dialog, layoutVisibility, visibility);
                    }
                });
                shareDialog.show();
            }
        });

        // Unknown types, including the empty default, become "noContent". That value matches none
        // of the branches below, so no body is added.
        if (!dialogType.equals("errorDialog") && !dialogType.equals("purchaseDialog") && !dialogType.equals("simpleDialog") && !dialogType.equals("custom"))
            dialogType = "noContent";
        if (dialogType.equals("purchaseDialog"))
            addPurchaseRows(detailsLayout);
        if (dialogType.equals("simpleDialog"))
            addSimpleContent(detailsLayout);
        // The error type always gets a red title bar, replacing any backgroundColorRes applied
        // above.
        if (dialogType.equals("errorDialog")) {
            titleLayout.setBackgroundColor(context.getResources().getColor(R.color.red));
            addErrorContent(detailsLayout);
        }
        if(dialogType.equals("custom")){
            addCustomView(detailsLayout);
        }

        // bottomView is appended before extraView, so an extraView placed at the end comes after
        // it.
        if(bottomViewFlag != -1){
            containerLayout.addView(bottomView);
        }
        if(extraView != null){
            if(extraViewPosition == 1){
                containerLayout.addView(extraView);
            }else{
                containerLayout.addView(extraView, 0);
            }
        }
        // The dialog is shown only after every view is attached. The width checks posted by
        // addPurchaseRows run from the views' queues after that.
        dialog.show();

        return dialog;
    }

    public void setHighlightKey(String highlightKey) {
        this.highlightKey = highlightKey;
    }

    /**
     * Returns child 0 of the key's row, which is the value view (text, scroll view or bill image
     * container) unless addBadgeImage has since put a badge there. It returns null when keys is
     * null or the key is unlisted or absent from detailJson. show() must have run first.
     */
    public View getRowView(String key) {
        if (keys != null) {
            boolean keyExist = false;
            for (int o = 0; o < keys.size(); o++) {
                if (keys.get(o).equals(key)) {
                    keyExist = true;
                    break;
                }
            }
            if (keyExist && detailJson.has(key)) {
                // Each row is followed by a divider, and a key missing from detailJson made no
                // row, so only the keys before it that did count.
                int index = rowIndex(key);
                LinearLayout detailLayout = (LinearLayout) contentLayout.getChildAt(index);
                return detailLayout.getChildAt(0);
            }
        }
        return null;
    }

    // child index of the key's row in contentLayout: a row and a divider for each earlier key that made a row
    private int rowIndex(String key) {
        int index = 0;
        // indexOf uses the key's first occurrence. Example: keys [A, B, C] with only A and C in
        // detailJson gives C index 2, past A's row and divider, while B adds nothing.
        for (String listed : keys.subList(0, keys.indexOf(key)))
            if (detailJson.has(listed))
                index += 2;
        return index;
    }

    public void setHtmlEnabled(boolean htmlEnabled) {
        this.htmlEnabled = htmlEnabled;
    }

    public void setShowShareButton(boolean showShareButton) {
        this.showShareButton = showShareButton;
    }

    public void setCustomView(View view){
        customView = view;
    }

    /**
     * Values are in dp. Calling this also turns off the layout's default padding.
     */
    public void setPadding(int left, int top, int right, int bottom){
        defaultPadding = false;
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public DialogBuilder setTitle(String title){
        this.title = title;
        return this;
    }

    /**
     * The recognised values are "purchaseDialog", "simpleDialog", "errorDialog" and "custom".
     */
    public DialogBuilder setDialogType(String dialogType){
        this.dialogType = dialogType;
        return this;
    }

    public void setWidthDp(int widthDp){
        this.widthDp = widthDp;
    }

    public void setKeys(ArrayList<String> keys){
        this.keys = keys;
    }

    public void setErrorContent(String title, String body) {
        errorTitle = title;
        errorBody = body;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setWidthPx(int widthPx){
        this.widthPx = widthPx;
    }

    /**
     * Replaces fullText with the dialog title, the simple title and the body on three lines, even
     * when some are empty. Views are made only for the non-empty parts: the title at 18 sp, and
     * the body at 14 sp, parsed as HTML with clickable links when htmlEnabled is set.
     */
    private void addSimpleContent(LinearLayout detailsLayout) {
        fullText = title + "\n" + simpleTitle + "\n" + simpleBody;
        TextView simpleTitleView = null, simpleBodyView = null;

        if (!simpleTitle.equals("")) {
            if (activity != null)
                simpleTitleView = new ChrTextView(activity);
            else simpleTitleView = new ChrTextView(context);
            simpleTitleView.setGravity(Gravity.RIGHT);
            simpleTitleView.setTextSize(18);
            simpleTitleView.setText(simpleTitle);
            simpleTitleView.setTextColor(context.getResources().getColor(R.color.black));
            simpleTitleView.setPadding(10, 10, 10, 10);
            simpleTitleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (!simpleBody.equals("")) {
            if (activity != null) {
                simpleBodyView = new ChrTextView(activity);
            } else
                simpleBodyView = new ChrTextView(context);
            simpleBodyView.setGravity(Gravity.RIGHT);
            simpleBodyView.setTextSize(14);
            if(htmlEnabled){
                simpleBodyView.setText(Html.fromHtml(simpleBody));
                simpleBodyView.setMovementMethod(LinkMovementMethod.getInstance());
            }else simpleBodyView.setText(simpleBody);
            simpleBodyView.setTextColor(context.getResources().getColor(R.color.black));
            simpleBodyView.setPadding(10, 10, 10, 10);
            simpleBodyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Only the views that were created are added, with the title above the body.
        if (simpleTitleView != null)
            detailsLayout.addView(simpleTitleView);
        if (simpleBodyView != null)
            detailsLayout.addView(simpleBodyView);

    }

    /**
     * Rounds to the nearest pixel. For example, 1 dp at density 2.625 gives 2.625 + 0.5 = 3.125,
     * so 3 px.
     */
    private int dpToPx(int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    /**
     * For the custom type, customView has to be set before show().
     */
    private void addCustomView(LinearLayout detailsLayout) {
        detailsLayout.addView(customView);
    }

    /**
     * Builds the same layout as addSimpleContent from the error title and body, and replaces
     * fullText the same way.
     */
    private void addErrorContent(LinearLayout detailsLayout) {
        fullText = title + "\n" + errorTitle + "\n" + errorBody;
        TextView errorTitleView = null, errorBodyView = null;

        if(!errorTitle.equals("")) {
            if (activity != null)
                errorTitleView = new ChrTextView(activity);
            else errorTitleView = new ChrTextView(context);
            errorTitleView.setGravity(Gravity.RIGHT);
            errorTitleView.setTextSize(18);
            errorTitleView.setText(errorTitle);
            errorTitleView.setTextColor(context.getResources().getColor(R.color.black));
            errorTitleView.setPadding(10, 10, 10, 10);
            errorTitleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if(!errorBody.equals("")){
            if(activity != null) {
                errorBodyView = new ChrTextView(activity);
            }else errorBodyView = new ChrTextView(context);
            errorBodyView.setGravity(Gravity.RIGHT);
            errorBodyView.setTextSize(14);
            if(htmlEnabled){
                errorBodyView.setText(Html.fromHtml(errorBody));
                errorBodyView.setMovementMethod(LinkMovementMethod.getInstance());
            }else errorBodyView.setText(errorBody);
            errorBodyView.setTextColor(context.getResources().getColor(R.color.black));
            errorBodyView.setPadding(10, 10, 10, 10);
            errorBodyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if(errorTitleView != null)
            detailsLayout.addView(errorTitleView);
        if(errorBodyView != null)
            detailsLayout.addView(errorBodyView);
    }

    /**
     * For each entry of keys in order, scans detailJson for an equal key and adds a row plus a 1
     * dp divider. A listed key absent from detailJson therefore adds nothing, and a key listed
     * twice adds two rows. Each row also appends a "key: value" line to fullText.
     */
    private void addPurchaseRows(LinearLayout detailsLayout){
        int rowCount;
        // With no keys list, the rows follow detailJson's own order.
        if (keys == null) {
            keys = new ArrayList<>();
            Iterator<?> detailKeys = detailJson.keys();
            while (detailKeys.hasNext())
                keys.add((String) detailKeys.next());
        }
        rowCount = keys.size();
        // Counts the rows actually made. It sets each row's tag and decides whether a line break
        // comes before the next fullText line.
        int index = 0;
        for (int i = 0; i < rowCount; i++) {
            Iterator<?> keyList = detailJson.keys();
            while (keyList.hasNext()) {
                String key = (String) keyList.next();
                if (keys.get(i).equals(key)) {
                    try {
                        Object element = detailJson.get(key);
                        String br = "";
                        if (index > 0)
                            br = "\n";
                        // The bill value is a drawable id. Its entry name with "bill" removed
                        // picks the string resource "BillType" plus the rest, so an entry "billX"
                        // reads the string "BillTypeX".
                        if (key.equals(billKey)) {
                            String billName = context.getResources().getResourceEntryName(Integer.parseInt(element.toString()));
                            billName = billName.replace("bill", "").trim();
                            String billWord = context.getResources().getString(context.getResources().getIdentifier(
                                    "BillType" + billName,
                                    "string",
                                    context.getPackageName()));
                            // All four arguments are strings, so MessageFormat inserts them
                            // without number formatting.
                            fullText = MessageFormat.format("{0}{1}{2}: {3}", fullText, br, key, billWord);
                        } else {
                            String value = element.toString();
                            // For the amount key, the toman unit is added only to the shared text,
                            // not to the value on screen.
                            if (key.equals("مبلغ"))
                                value = value + " تومان";
                            fullText = MessageFormat.format("{0}{1}{2}: {3}", fullText, br, key, value);
                        }
                        LinearLayout rowContainer;
                        if (activity != null)
                            rowContainer = new LinearLayout(activity);
                        else rowContainer = new LinearLayout(context);
                        rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                        rowContainer.setTag(index);
                        rowContainer.setGravity(Gravity.RIGHT);
                        rowContainer.setWeightSum(1);
                        rowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

                        // The screen width comes from the activity's display when there is one,
                        // otherwise from context's metrics. The key column takes 7/24 of it.
                        DisplayMetrics metrics = new DisplayMetrics();
                        if (activity != null)
                            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        else metrics = context.getResources().getDisplayMetrics();
                        int width = metrics.widthPixels;

                        LinearLayout valueImageContainer = null;
                        ChrTextView valueTextView = null;
                        HorizontalScrollView valueScrollView = null;
                        // A bill row shows its image inside a container with weight 0.65 instead
                        // of a text value.
                        if (key.equals(billKey)) {
                            if (activity != null)
                                valueImageContainer = new LinearLayout(activity);
                            else
                                valueImageContainer = new LinearLayout(context);
                            valueImageContainer.setGravity(Gravity.RIGHT);
                            valueImageContainer.setLayoutParams(new LinearLayout.LayoutParams(0,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, 0.65f));
                            ImageView billImageView;
                            if (activity != null) {
                                billImageView = new ImageView(activity);
                            } else
                                billImageView = new ImageView(context);
                            billImageView.setImageResource(Integer.parseInt(element.toString()));
                            billImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            valueImageContainer.addView(billImageView);
                        } else {
                            if (activity != null)
                                valueTextView = new ChrTextView(activity);
                            else
                                valueTextView = new ChrTextView(context);
                            valueTextView.setGravity(Gravity.RIGHT);
                            valueTextView.setTextSize(16);
                            valueTextView.setText(element.toString());
                            valueTextView.setTextColor(context.getResources().getColor(R.color.black));
                            valueTextView.setPadding(10, 10, 10, 10);
                            // The highlighted value is drawn in dark blue.
                            if (key.equals(highlightKey)) {
                                String text = element.toString();

                                // A highlighted value of the form "text,tag" shows only the part
                                // before the first comma and keeps the second part, empty or not,
                                // as the view's tag. With no comma, the whole value is shown.
                                if (text.contains(",")) {
                                    String[] textArray = element.toString().split(",", -1);
                                    valueTextView.setText(textArray[0]);
                                    valueTextView.setTag(textArray[1]);
                                }

                                valueTextView.setTextColor(context.getResources().getColor(R.color.dark_blue));
                            }
                            valueTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            ChrTextView finalValueTextView = valueTextView;
                            // Runs after layout. If the value is wider than 17/24 of the row, it
                            // switches to zero width with weight 1, so it takes only the space
                            // left beside the key column. For a 1080 px row the limit is (1080 /
                            // 24) * 17 = 765 px.
                            valueTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalValueTextView.getWidth() > (((rowContainer.getWidth() / 24) * 17))) {
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                                        finalValueTextView.setLayoutParams(params);
                                    }
                                }
                            });
                            // The value for the scroll key sits inside a horizontal scroll view,
                            // so a long value can scroll sideways.
                            if (key.equals(scrollKey)) {
                                if (activity != null) {
                                    valueScrollView = new HorizontalScrollView(activity);
                                } else
                                    valueScrollView = new HorizontalScrollView(context);
                                LinearLayout valueScrollContainer;
                                if (activity != null) {
                                    valueScrollContainer = new LinearLayout(activity);
                                } else
                                    valueScrollContainer = new LinearLayout(context);
                                valueScrollContainer.setOrientation(LinearLayout.HORIZONTAL);
                                valueScrollContainer.setGravity(Gravity.RIGHT);
                                valueScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));
                                valueScrollContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));
                                valueScrollContainer.addView(valueTextView);
                                valueScrollView.addView(valueScrollContainer);
                                HorizontalScrollView finalValueScrollView = valueScrollView;
                                valueScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int imageWidth = 0;
                                        if (shareImage != null)
                                            imageWidth = shareImage.getWidth();
                                        // The check also reserves one and a half badge widths,
                                        // using integer division: a 45 px badge adds (45 / 2) * 3
                                        // = 66 px. A badge counts only if addBadgeImage ran before
                                        // this check.
                                        if (finalValueScrollView.getWidth() + ((imageWidth / 2)) * 3 > (((rowContainer.getWidth() / 24) * 17))) {
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                                            finalValueScrollView.setLayoutParams(params);
                                        }
                                    }
                                });
                            }
                        }

                        TextView keyTextView;
                        if (activity != null)
                            keyTextView = new ChrTextView(activity);
                        else keyTextView = new ChrTextView(context);
                        keyTextView.setGravity(Gravity.RIGHT);
                        keyTextView.setTextSize(14);
                        keyTextView.setText(key);
                        keyTextView.setTextColor(context.getResources().getColor(R.color.gray));
                        keyTextView.setPadding(10, 10, 10, 10);
                        // The key column has a fixed width of 7/24 of the screen, not of the row:
                        // 1080 px gives 45 * 7 = 315 px.
                        keyTextView.setLayoutParams(new LinearLayout.LayoutParams((width / 24) * 7,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

                        LinearLayout divider;
                        if (activity != null)
                            divider = new LinearLayout(activity);
                        else
                            divider = new LinearLayout(context);
                        divider.setOrientation(LinearLayout.HORIZONTAL);
                        divider.setBackgroundColor(context.getResources().getColor(R.color.divider));
                        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                dpToPx(1)));
                        // The value view is added first and the key last, and getRowView relies on
                        // the value being child 0.
                        if (key.equals(billKey))
                            rowContainer.addView(valueImageContainer);
                        else {
                            if (key.equals(scrollKey))
                                rowContainer.addView(valueScrollView);
                            else rowContainer.addView(valueTextView);
                        }
                        rowContainer.addView(keyTextView);
                        // A row and then a divider, two children per row, which is what rowIndex
                        // counts.
                        detailsLayout.addView(rowContainer);
                        detailsLayout.addView(divider);
                        index++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
