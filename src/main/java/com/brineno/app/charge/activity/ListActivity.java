/*
 * Shows the purchase history for one product kind, either read from local storage or, for the
 * movie report, fetched page by page from a web service. onCreate reads the table names, filter
 * and title from the intent extras, wires the header buttons, then calls loadItems or starts
 * fetchFilmReport with a scroll listener that loads more pages. Every loader inflates one row per
 * record into mainLayout, keeps the record's detail JSON in itemJsons under "json" plus its id,
 * and opens showPurchaseDialog on tap. Selection mode, itemCount, allSelected and selectedIds are
 * shared by all loaders and by the mark, unmark, delete and back buttons, each of which reruns
 * loadItems.
 */
package com.brineno.app.charge.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.room.Room;

import com.android.volley.Request;
import com.brineno.app.charge.G;
import com.brineno.app.charge.roomHelper.ChrDatabase;

import app.base.PurchaseActivity;
import app.data2.Antivirus;
import app.data2.Bill;
import app.data2.GiftCard;
import app.data2.InternetPackage;
import app.data2.Pin;
import app.data2.TopUp;
import ir.farasan.app.R;
import app.dortaro.AppLog;
import network.HttpRequestBuilder;
import network.RequestCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class for retrieve history list such as
 * purchase of pin, bill and movie
 */
public class ListActivity extends PurchaseActivity {
    /** name of table for retrieve list **/
    private String tableName;

    /** name of table for retrieve list with room **/
    private String daoTableName;

    /** where clause for specify retrieved list items **/
    private String whereClause;

    /** name of report **/
    private String reportName;

    /** number of list items **/
    private int itemCount;

    /** contain values of items **/
    private JSONObject itemJsons;

    // layout and UI variables
    private LinearLayout pleaseWaitLayout;
    /**
     * fetchFilmReport shows connectionErrorLayout for a failed or unparsable response and
     * noInternetLayout when no network is available. Each one offers a retry through the shared
     * tryAgainButton.
     */
    private LinearLayout connectionErrorLayout;
    private LinearLayout noInternetLayout;
    /**
     * Holds one inflated row per record. The local loaders clear it before rebuilding, while
     * showFilmPurchases only appends, so film pages pile up in order.
     */
    private LinearLayout mainLayout;
    /**
     * Footer shown while a further film page is loading. The scroll listener treats its visibility
     * as an "in flight" flag, and every fetchFilmReport outcome hides it again, which allows the
     * next page request.
     */
    private LinearLayout waitLayout;
    /**
     * Hidden while the first film page loads and when a list has no rows. Its ViewTreeObserver
     * scroll events drive film paging.
     */
    private ScrollView scrollView;
    /**
     * The error view and the no-internet view share this button. Its click listener is replaced
     * each time a failure view is shown, so only the most recent retry action runs.
     */
    private Button tryAgainButton;
    /**
     * Shown in place of the list when no rows were loaded or an empty film page arrives. onCreate
     * swaps its text for bill tables.
     */
    private TextView noBuyYetText;
    private TextView needInternetText;
    /**
     * Used for the 30 ms feedback pulse on header actions.
     */
    private Vibrator vibrator;

    /** variables for film report **/
    private int pageNumber;
    /**
     * Page count reported by the server. It stays 0 until the first successful film response, so
     * the scroll listener's pageNumber <= totalPages test fails and no extra page is requested
     * before then.
     */
    private int totalPages;

    /** ids of checked items for delete from database **/
    private ArrayList<Integer> selectedIds;

    /** whether all items are checked **/
    private boolean allSelected;

    /** selection for delete report items **/
    private boolean selectionMode;

    /**
     * Deletes the selected row through the Room DAO of the current table.
     */
    private void deleteFromDatabase(int position){
    	// A new Room instance is built on every call, against the "databases" file.
    	// allowMainThreadQueries lets the delete run synchronously on the UI thread, so the row is
    	// gone before loadItems rebuilds the list. position is an index into selectedIds, not a
    	// database id.
    	ChrDatabase db = Room.databaseBuilder(this, ChrDatabase.class, "databases").allowMainThreadQueries().build();
    	// If daoTableName matches none of the six cases, nothing is deleted from Room and no error
    	// is raised.
    	switch (daoTableName) {
            case "topup":
            	db.topUpDao().deleteById(selectedIds.get(position));
            	break;
            case "pin":
            	db.pinDao().deleteById(selectedIds.get(position));
            	break;
            case "bill":
            	db.billDao().deleteById(selectedIds.get(position));
            	break;
            case "internet_package":
            	db.internetPackageDao().deleteById(selectedIds.get(position));
            	break;
            case "giftcard":
            	db.giftCardDao().deleteById(selectedIds.get(position));
            	break;
            case "antivirus":
            	db.antivirusDao().deleteById(selectedIds.get(position));
            	break;
		}
    }

    /**
     * Resets itemCount and selectedIds before any loader runs, because the checkbox listeners
     * compare selectedIds.size() with itemCount and both must describe only the rows about to be
     * built. Clearing mainLayout keeps a reload from showing the same rows twice.
     */
    private void loadRoomList(){
    	itemCount = 0;
    	selectedIds = new ArrayList<>();
    	mainLayout.removeAllViews();
    	// Dispatches on daoTableName, which can differ from tableName used by the raw SQL path. An
    	// unknown value leaves the list empty, so itemCount stays 0.
    	switch (daoTableName) {
			case "topup":
				loadTopupItems();
				break;
			case "pin":
				loadPinItems();
				break;
			case "bill":
				loadBillItems();
				break;
			case "internet_package":
				loadInternetPackageItems();
				break;
			case "giftcard":
				loadGiftcardItems();
				break;
			case "antivirus":
				loadAntivirusItems();
				break;
    	}
    }

	/**
	 * Deletes the row whose id is stored at position in selectedIds from the legacy SQLite table.
	 * Any exception is only logged, so deleteItem still goes on to the Room deletion.
	 */
	private void deleteRowSql(int position){
        try {
            if (tableName.equals("pin")) {
                // For the pin table, the delete repeats the pin_product_kind LIKE filter used when
                // loading, so only a row matching both the filter and the id is removed.
                // whereClause is placed verbatim into the SQL text.
                G.database.execSQL("DELETE FROM " + tableName + " WHERE pin_product_kind LIKE " + whereClause + " AND id=" + String.valueOf(selectedIds.get(position)));
            } else {
                G.database.execSQL("DELETE FROM " + tableName + " WHERE id=" + String.valueOf(selectedIds.get(position)));
            }
        } catch (Exception e){
            e.printStackTrace();
            AppLog.logException("", "update " + tableName + " table exception: ", e, G.debugLogging);
        }
    }

    /**
     * Builds the list from the legacy SQLite table through a raw cursor. It picks display columns
     * from a fixed preview order, copies every column of each row into itemJsons, and inflates one
     * row view per record. All exceptions are caught at the end.
     */
    private void loadRawCursorList(){
    	itemCount = 0;
		try {
			selectedIds = new ArrayList<>();
			Cursor cursor;
			// Rows come newest first by id. Only the pin table is narrowed by whereClause; every
			// other table returns all its rows.
			if (tableName.equals("pin")) {
				cursor = G.database.rawQuery("SELECT * FROM " + tableName + " WHERE pin_product_kind LIKE " + whereClause  + " ORDER BY id DESC",null);
			} else {
				cursor = G.database.rawQuery("SELECT * FROM " + tableName + " ORDER BY id DESC",null);
			}
			ArrayList<String> columnNames = new ArrayList<>();
			ArrayList<String> columnNamesPreview = new ArrayList<>();
			String[] cursorColumns = cursor.getColumnNames();
			// The order of this array decides which matched column fills which slot in a row:
			// first the name, then (for bills) the product, then the date, then the price.
			String[] headersArray = new String[]{"cell_phone", "bill_id", "payment_id", "pin", "date", "amount", "unit_amount", "bill_amount"};
			ArrayList<String> headers = new ArrayList<>(Arrays.asList(cursorColumns));
		    List<String> previewKeys = new ArrayList<>(Arrays.asList(headersArray));
		    // keep only the preview keys that exist as columns
		    for (int i = 0 ; i < previewKeys.size() ; i++){
		    	for (int j = 0 ; j < headers.size() ; j++){
			    	if(previewKeys.get(i).equals(headers.get(j))){
			    		// For internet_package the "amount" slot is replaced by "package_name", so
			    		// the price position shows the package text. The preview label is then the
			    		// untranslated key, because translateKey has no case for it.
			    		if(tableName.equals("internet_package") && previewKeys.get(i).equals("amount")){
							previewKeys.set(i, "package_name");
						}
			    		columnNames.add(previewKeys.get(i));
						columnNamesPreview.add(translateKey(previewKeys.get(i)));
			            break;
			    	}
			    }
		    }

			// get values and insert to main layout of list
		    mainLayout.removeAllViews();
			// Each pass builds one row view. The cursor's id column serves as the JSON key suffix,
			// the view id, the view tag and the checkbox tag.
			while(cursor.moveToNext()){
				JSONObject json = new JSONObject();
				// Every column is copied as a string, so the detail dialog receives the whole row
				// and not only the previewed columns.
				for(int j = 0 ; j < headers.size() ; j++){
					json.put(headers.get(j), cursor.getString(cursor.getColumnIndex(headers.get(j))));
				}
				int index = cursor.getInt(cursor.getColumnIndex("id"));
				itemJsons.put("json" + index, json);
				LinearLayout iconLayout = (LinearLayout) G.layoutInflater.inflate(R.layout.view_purchase_list, null);
				final TextView txtDate = (TextView) iconLayout.findViewById(R.id.txtDate);
				final TextView txtName = (TextView) iconLayout.findViewById(R.id.txtName);
				final TextView txtPrice = (TextView) iconLayout.findViewById(R.id.txtPrice);
                final TextView txtProduct = (TextView) iconLayout.findViewById(R.id.txtProduct);
                final TextView txtNamePreview = (TextView) iconLayout.findViewById(R.id.txtNamePreview);
            	final ImageView imgRls = (ImageView) iconLayout.findViewById(R.id.imgTooman);
				final ImageView imgProduct = (ImageView) iconLayout.findViewById(R.id.imgProduct);
				final CheckBox chkDelete = (CheckBox) iconLayout.findViewById(R.id.chkDelete);
				LinearLayout layProductCenter = (LinearLayout) iconLayout.findViewById(R.id.layProductCenter);
				// Setting the view id to the row id lets the shared click listener find this row's
				// JSON through view.getId() without capturing the cursor.
				iconLayout.setId(cursor.getInt(cursor.getColumnIndex("id")));
				iconLayout.setTag(cursor.getInt(cursor.getColumnIndex("id")));
				iconLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// Parsing the stored string builds a fresh object. Changes made to it
							// do not reach the entry kept in itemJsons.
							JSONObject jsonObject = new JSONObject(itemJsons.getString("json" + view.getId()));
							showPurchaseDialog(ListActivity.this, jsonObject, tableName, "", false, true, true);
						} catch (JSONException e) {
							e.printStackTrace();
							AppLog.logException("", tableName + " report content details exception: ", e, G.debugLogging);
						}
					}
				});
				// Slot 0 of columnNames is always the name. If fewer columns matched than the
				// slots read below, the lookup throws and the outer catch ends the whole load,
				// keeping only the rows already added.
				txtName.setText(cursor.getString(cursor.getColumnIndex(columnNames.get(0))));
				txtNamePreview.setText(columnNamesPreview.get(0));
				int i = 1;
				// Bills use one extra slot. Example: with columns [bill_id, payment_id, date,
				// bill_amount], bill_id is the name, payment_id the product, date the date (i = 2)
				// and bill_amount the price (i = 3).
				if(tableName.equals("bill")){
					layProductCenter.setVisibility(View.VISIBLE);
					txtProduct.setText(cursor.getString(cursor.getColumnIndex(columnNames.get(1))));
					i = 2;
				}
				txtDate.setText(cursor.getString(cursor.getColumnIndex(columnNames.get(i))));
				i++;
				if(tableName.equals("internet_package")){
					imgRls.setVisibility(View.GONE);
					// Takes the package text before the first '-' and removes the fixed operator
					// words. The currency icon is hidden because this slot shows text, not an
					// amount.
					String packageLabel = cursor.getString(cursor.getColumnIndex(columnNames.get(i))).split("[-]")[0].replace("اینترنت", "").replace("ایرانسل", "").replace("همراه اول", "").replace("رایتل", "");
					txtPrice.setText(packageLabel);
				} else {
					txtPrice.setText(G.formatNumber(cursor.getString(cursor.getColumnIndex(columnNames.get(i)))));
				}
				// In selection mode the checkbox takes the place of the product image on every
				// row.
				if(selectionMode){
                    imgProduct.setVisibility(View.GONE);
					chkDelete.setVisibility(View.VISIBLE);
					chkDelete.setTag(index);
					// setChecked runs before the listener is attached, so it does not fire;
					// selectedIds is updated by hand instead. The (Object) cast selects
					// List.remove(Object), which removes the id by value rather than treating it
					// as a list position.
					chkDelete.setChecked(allSelected);
					if(allSelected){
						selectedIds.add(index);
					} else {
						selectedIds.remove((Object)index);
					}
					chkDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								selectedIds.add(index);
							} else {
								selectedIds.remove((Object)index);
							}
							// Switches the header between mark-all and unmark-all. Example: with
							// itemCount 3, checking the third box makes the size 3 and shows
							// unmark-all; unchecking down to 0 shows mark-all.
							if(selectedIds.isEmpty()){
								unmarkAllText.setVisibility(View.GONE);
					            markAllText.setVisibility(View.VISIBLE);
							}
							if(selectedIds.size() == itemCount){
								markAllText.setVisibility(View.GONE);
                    			unmarkAllText.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					chkDelete.setVisibility(View.GONE);
                    imgProduct.setVisibility(View.VISIBLE);
					// Outside selection mode, the image is chosen per table. getIdentifier returns
					// 0 when no drawable has the built name.
					switch (tableName){
						case "bill":
							// The drawable name is "bill" plus the lowercased bill_type column.
							int idBill = G.resources.getIdentifier("bill" + cursor.getString(cursor.getColumnIndex("bill_type")).toLowerCase(), "drawable", G.appContext.getPackageName());
							imgProduct.setImageResource(idBill);
							break;
						case "topup":
							String operator = cursor.getString(cursor.getColumnIndex("operator")).toLowerCase();
							// A "wimax" operator reuses the mtn logo.
							if(operator.equals("wimax")){
						    	operator = "mtn";
						   	}
							// The stored operator code may carry '!' or '#'. Example: "MTN!"
							// becomes "mtn!", then "operator_mtn".
							int imgLogoRes = G.resources.getIdentifier("operator_" + operator.replace("!", "").replace("#", ""), "drawable", G.appContext.getPackageName());
							imgProduct.setImageResource(imgLogoRes);
							break;
						case "internet_package":
							int opLogo;
							String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
							// The checks use contains and run in order, so any name without the
							// first two operator words falls back to the mtn logo.
							if(packageName.contains("همراه اول")){
								opLogo = R.drawable.operator_mci;
							} else if(packageName.contains("رایتل")){
								opLogo = R.drawable.operator_rtl;
							} else {
								opLogo = R.drawable.operator_mtn;
							}
							imgProduct.setImageResource(opLogo);
							break;
						default:
							// If the filter contains "CC", the second '-' segment of
							// pin_product_kind names an operator drawable. Example: "CC-MCI-10000"
							// splits into [CC, MCI, 10000], giving "operator_mci".
							if(whereClause.contains("CC")){
								String productKind = cursor.getString(cursor.getColumnIndex("pin_product_kind")).split("[-]")[1].toLowerCase();
								int productLogoRes = G.resources.getIdentifier("operator_" + productKind.replace("!", "").replace("#", ""), "drawable", G.appContext.getPackageName());
								imgProduct.setImageResource(productLogoRes);
							} else {
								// Otherwise the same segment is a shared-preferences key whose
								// value is a cached image file name. A missing key yields "" and
								// loadProductImage is asked for that name.
								SharedPreferences sharedPreferences = G.appContext.getSharedPreferences("share_preferences", MODE_PRIVATE);
								String pictureString = sharedPreferences.getString(cursor.getString(cursor.getColumnIndex("pin_product_kind")).split("[-]")[1].toLowerCase(), "");
								imgProduct.setImageBitmap(loadProductImage(pictureString));
							}
							break;
					}
					// The 64 dp width and 5 dp left margin are only applied when the image is
					// shown, because selection mode hides it.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(64), LinearLayout.LayoutParams.MATCH_PARENT);
		            layoutParams.setMargins(dpToPx(5), 0, 0, 0);
		            imgProduct.setLayoutParams(layoutParams);
				}
				mainLayout.addView(iconLayout);
				// itemCount counts only rows actually added, so it matches the number of
				// checkboxes that the selection listeners compare against.
				itemCount++;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.logException("", tableName + " reports exception: ", e, G.debugLogging);
		}
    }

    /**
     * Builds antivirus rows from Room in DAO order and stores each detail JSON under "json" plus
     * the id. The type must contain a '-' because its second segment keys the cached image.
     */
    private void loadAntivirusItems(){
    	// Rows are built in the order the DAO returns them; no sort is applied here.
    	try {
        	ChrDatabase db = Room.databaseBuilder(this, ChrDatabase.class, "databases").allowMainThreadQueries().build();
        	List<Antivirus> list = db.antivirusDao().getAll();
            for(int i = 0 ; i < list.size() ; i++){
            	Antivirus antivirus = list.get(i);
            	LinearLayout iconLayout = (LinearLayout) G.layoutInflater.inflate(R.layout.view_purchase_list, null);
                final TextView txtDate = (TextView) iconLayout.findViewById(R.id.txtDate);
                final TextView txtName = (TextView) iconLayout.findViewById(R.id.txtName);
                final TextView txtPrice = (TextView) iconLayout.findViewById(R.id.txtPrice);
                final TextView txtNamePreview = (TextView) iconLayout.findViewById(R.id.txtNamePreview);
                final ImageView imgProduct = (ImageView) iconLayout.findViewById(R.id.imgProduct);
                final CheckBox chkDelete = (CheckBox) iconLayout.findViewById(R.id.chkDelete);
				// The preview label uses the pin string resource, and the row shows the pin code
				// as its name and amount as its price.
				txtNamePreview.setText(getResources().getString(R.string.pin));
            	txtName.setText(antivirus.pinCode);
            	txtDate.setText(antivirus.dateTime);
            	txtPrice.setText(antivirus.amount);
            	SharedPreferences sharedPreferences = G.appContext.getSharedPreferences("share_preferences", MODE_PRIVATE);
				String pictureString = sharedPreferences.getString(antivirus.type.split("[-]")[1].toLowerCase(), "");
				imgProduct.setImageBitmap(loadProductImage(pictureString));
                // The JSON keys are the same ones listed in the raw path's preview keys (pin,
                // date, unit_amount), so a row's detail JSON carries them under the same names on
                // both load paths.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", antivirus.id);
            	jsonObject.put("status", antivirus.status);
        	    jsonObject.put("tran_id", antivirus.refId);
        	    jsonObject.put("unit_amount", antivirus.amount);
        	    jsonObject.put("pin_product_name", antivirus.name);
        	    jsonObject.put("pin", antivirus.pinCode);
        	    jsonObject.put("serial", antivirus.serial);
        	    jsonObject.put("count", antivirus.count);
        	    jsonObject.put("date", antivirus.dateTime);
        	    // isOffline is "0" only when purchaseType equals the fixed online literal exactly;
        	    // any other value, including different spacing, gives "1".
        	    String isOffline = "1";
        	    if(antivirus.purchaseType.equals("با اینترنت")){
        	    	isOffline = "0";
        	    }
        	    jsonObject.put("pin_product_kind", antivirus.type);
				jsonObject.put("isOffline", isOffline);
            	// Two records with the same id would share one key, and the later one overwrites
            	// the earlier JSON.
            	itemJsons.put("json" + antivirus.id, jsonObject);
            	iconLayout.setId(antivirus.id);
            	iconLayout.setTag(antivirus.id);
				iconLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						try {
							JSONObject jsonObject = new JSONObject(itemJsons.getString("json" + view.getId()));
                            // open purchase detail dialog
                            showPurchaseDialog(ListActivity.this, jsonObject, tableName, "", false, true, true);
						} catch (JSONException e) {
							e.printStackTrace();
							AppLog.logException("", tableName + " report content details exception: ", e, G.debugLogging);
						}
					}
				});
				// Selection handling matches the raw cursor path, keyed by the Room id.
				if(selectionMode){
                    imgProduct.setVisibility(View.GONE);
					chkDelete.setVisibility(View.VISIBLE);
					chkDelete.setTag(antivirus.id);
					chkDelete.setChecked(allSelected);
					if(allSelected){
						selectedIds.add(antivirus.id);
					} else {
						selectedIds.remove((Object)antivirus.id);
					}
					chkDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								selectedIds.add(antivirus.id);
							} else {
								selectedIds.remove((Object)antivirus.id);
							}
							if(selectedIds.isEmpty()){
								unmarkAllText.setVisibility(View.GONE);
					            markAllText.setVisibility(View.VISIBLE);
							}
							if(selectedIds.size() == itemCount){
								markAllText.setVisibility(View.GONE);
                    			unmarkAllText.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					chkDelete.setVisibility(View.GONE);
                    imgProduct.setVisibility(View.VISIBLE);
				}
				mainLayout.addView(iconLayout);
				itemCount++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "read antivirus list exception: ", e, G.debugLogging);
        }
    }

    /**
     * Builds bill rows from Room, showing bill id as the name, payment id in the product slot,
     * then date and amount, with a logo chosen by bill type.
     */
    private void loadBillItems(){
    	try {
        	ChrDatabase db = Room.databaseBuilder(this, ChrDatabase.class, "databases").allowMainThreadQueries().build();
        	List<Bill> list = db.billDao().getAll();
            for(int i = 0 ; i < list.size() ; i++){
            	Bill bill = list.get(i);
            	LinearLayout iconLayout = (LinearLayout) G.layoutInflater.inflate(R.layout.view_purchase_list, null);
                final TextView txtDate = (TextView) iconLayout.findViewById(R.id.txtDate);
                final TextView txtName = (TextView) iconLayout.findViewById(R.id.txtName);
                final TextView txtPrice = (TextView) iconLayout.findViewById(R.id.txtPrice);
                final TextView txtProduct = (TextView) iconLayout.findViewById(R.id.txtProduct);
                final TextView txtNamePreview = (TextView) iconLayout.findViewById(R.id.txtNamePreview);
                final ImageView imgProduct = (ImageView) iconLayout.findViewById(R.id.imgProduct);
                final CheckBox chkDelete = (CheckBox) iconLayout.findViewById(R.id.chkDelete);
                LinearLayout layProductCenter = (LinearLayout) iconLayout.findViewById(R.id.layProductCenter);
            	String billType = bill.type;
                // The type is appended as stored. getIdentifier gives 0 if no drawable matches
                // that exact name.
                int idBill = G.resources.getIdentifier("bill" + billType, "drawable", G.appContext.getPackageName());
                // Bills are the only Room rows that show the centre product slot, which holds the
                // payment id.
                layProductCenter.setVisibility(View.VISIBLE);
                txtNamePreview.setText(getResources().getString(R.string.bill_id));
            	txtName.setText(bill.billId);
            	txtDate.setText(bill.dateTime);
            	txtPrice.setText(bill.amount);
            	txtProduct.setText(bill.paymentId);
            	imgProduct.setImageResource(idBill);
                // Keys bill_id, payment_id and bill_amount are among the raw path's preview keys,
                // so bill detail JSON uses the same names on both paths.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", bill.id);
            	jsonObject.put("status", bill.status);
                jsonObject.put("tran_id", bill.refId);
        	    // ref_id is filled with the same refId as tran_id.
        	    jsonObject.put("ref_id", bill.refId);
        	    jsonObject.put("bill_amount", bill.amount);
                jsonObject.put("bill_type", bill.type);
            	jsonObject.put("bill_id", bill.billId);
                jsonObject.put("payment_id", bill.paymentId);
        	    jsonObject.put("date", bill.dateTime);
        	    // Same rule as the other loaders: "0" only for the exact online literal.
        	    String isOffline = "1";
        	    if(bill.purchaseType.equals("با اینترنت")){
        	    	isOffline = "0";
        	    }
                jsonObject.put("isOffline", isOffline);
            	itemJsons.put("json" + bill.id, jsonObject);
            	iconLayout.setId(bill.id);
            	iconLayout.setTag(bill.id);
				iconLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						try {
							JSONObject jsonObject = new JSONObject(itemJsons.getString("json" + view.getId()));
							showPurchaseDialog(ListActivity.this, jsonObject, tableName, "", false, true, true);
						} catch (JSONException e) {
							e.printStackTrace();
							AppLog.logException("", tableName + " report content details exception: ", e, G.debugLogging);
						}
					}
				});
				// Selection handling matches the other loaders, with bill.id as the stored value.
				if(selectionMode){
                    imgProduct.setVisibility(View.GONE);
					chkDelete.setVisibility(View.VISIBLE);
					chkDelete.setTag(bill.id);
					chkDelete.setChecked(allSelected);
					if(allSelected){
						selectedIds.add(bill.id);
					} else {
						selectedIds.remove((Object)bill.id);
					}
					chkDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								selectedIds.add(bill.id);
							} else {
								selectedIds.remove((Object)bill.id);
							}
							if(selectedIds.isEmpty()){
								unmarkAllText.setVisibility(View.GONE);
					            markAllText.setVisibility(View.VISIBLE);
							}
							if(selectedIds.size() == itemCount){
								markAllText.setVisibility(View.GONE);
                    			unmarkAllText.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					chkDelete.setVisibility(View.GONE);
                    imgProduct.setVisibility(View.VISIBLE);
				}
				mainLayout.addView(iconLayout);
				itemCount++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "read bill list exception: ", e, G.debugLogging);
        }
    }

    /**
     * Devices below Android 10 (API 29) read the legacy table through a raw cursor; API 29 and up
     * read through the Room DAOs. Both paths leave itemCount equal to the rows shown.
     */
    private void loadItems(){
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
    		loadRawCursorList();
    	} else {
    		loadRoomList();
    	}
    }

    /**
     * position is an index into selectedIds. Below API 29 the legacy row is deleted first, then
     * the Room row; from API 29 only Room is touched.
     */
    private void deleteItem(int position){
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
    		deleteRowSql(position);
    	}
    	deleteFromDatabase(position);
    }

    /**
     * Requests the page stored in pageNumber, sending the stored token as a bearer header. On
     * success it appends that page's rows, and on failure or with no network it shows a retry
     * view.
     */
    private void fetchFilmReport(){
        if(G.isNetworkAvailable()) {
        	// A missing token gives an empty string, so the header becomes just "Bearer ".
        	String token = getSharedPreferences("user_identifier_variable", MODE_PRIVATE).getString("token", "");
        	HashMap<String, String> headers = new HashMap<>();
        	headers.put("Authorization", "Bearer " + token);
        	headers.put("Accept", "application/json");
            headers.put("Content-Type", "application/json");
        	HashMap<String, String> params = new HashMap<>();
        	// pageNumber is sent as a form parameter. showFilmPurchases advances it after each
        	// non-empty page, and retries reset it to 1.
        	params.put("pageNumber", String.valueOf(pageNumber));
        	new HttpRequestBuilder()
    			.setContext(G.appContext)
    			.setUrl(G.getUrlScheme() + "://service.example/api/movie/getPurchaseList")
    			.setMethod(Request.Method.POST)
    			.setHeaders(headers)
    			.setParams(params)
    			.send(new RequestCallback() {
                    @Override
					public void onFinish() {

					}
                    @Override
					public void onFailure(int code, String msg) {
                    	waitLayout.setVisibility(View.GONE);
                    	AppLog.logMessage("", "movie report fail: " + msg, G.debugLogging);
                    	// show failure view
            			pleaseWaitLayout.setVisibility(View.GONE);
                        connectionErrorLayout.setVisibility(View.VISIBLE);
                        tryAgainButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // start request again
                                pageNumber = 1;
                                pleaseWaitLayout.setVisibility(View.VISIBLE);
                                connectionErrorLayout.setVisibility(View.GONE);
                                fetchFilmReport();
                            }
                        });
                    }
                    
                    @Override
					public void onSuccess(final JSONObject objectRequest, final String message) {
                        waitLayout.setVisibility(View.GONE);
                        AppLog.logMessage("", "movie report content: " + message, G.debugLogging);
                        JSONObject jsonObject;
                        // An empty body changes nothing else, so the first-load spinner stays
                        // visible.
                        if(!message.equals("")) {
                            try {
                                jsonObject = new JSONObject(message);
                                // A body without "status" is ignored after logging.
                                if (jsonObject.has("status")) {
                                    if (jsonObject.getString("status").equals("Success")) {
                                    	// get purchase list array
                                    	JSONArray purchases = jsonObject.getJSONArray("purchases");
                                    	// totalPages arrives as a string and is parsed to an int.
                                    	// The scroll listener compares it with pageNumber to stop
                                    	// paging.
                                    	totalPages = Integer.parseInt(jsonObject.getString("totalPages"));
                                        scrollView.setVisibility(View.VISIBLE);
                                        pleaseWaitLayout.setVisibility(View.GONE);
                                        showFilmPurchases(purchases);
                                    } else {
                                        // A non-success status still reveals the list as it is and
                                        // only logs the server's errorMessage.
                                        scrollView.setVisibility(View.VISIBLE);
                                        pleaseWaitLayout.setVisibility(View.GONE);
                                        AppLog.logMessage("", "movie report error message: " + jsonObject.getString("errorMessage"), G.debugLogging);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppLog.logException("", "movie report exception; ", e, G.debugLogging);
                                // show failure view
                                pleaseWaitLayout.setVisibility(View.GONE);
                                connectionErrorLayout.setVisibility(View.VISIBLE);
                                tryAgainButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // start request again
                                        pageNumber = 1;
                                        pleaseWaitLayout.setVisibility(View.VISIBLE);
                                        connectionErrorLayout.setVisibility(View.GONE);
                                        fetchFilmReport();
                                    }
                                });
                            }
                        }
                    }
                });
        } else {
        	// Without network, no request is made. The film-specific no-internet text is shown,
        	// and its retry resets pageNumber to 1.
        	waitLayout.setVisibility(View.GONE);
            pleaseWaitLayout.setVisibility(View.GONE);
            // show no internet access feedback
            noInternetLayout.setVisibility(View.VISIBLE);
            needInternetText.setText(getResources().getString(R.string.need_internet_access_film_report));
            // try again button
            tryAgainButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    pageNumber = 1;
                    // show wait view
                    pleaseWaitLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                    fetchFilmReport();
                }
            });
        }
    }
    
    /**
     * Maps four column keys to localized labels. Any other key is returned unchanged; for example
     * "date" or "package_name" is shown as written.
     */
    private String translateKey(String key){
    	switch (key) {
    		case "cell_phone":
            	return G.resources.getString(R.string.phone_number);
            case "bill_id":
            	return G.resources.getString(R.string.bill_id);
            case "payment_id":
            	return G.resources.getString(R.string.payment_id);
            case "pin":
            	return G.resources.getString(R.string.pin);
        }
    	return key;
    }

    /**
     * Reads "<name>.jpg" from the images folder in the top activity's cache directory. It returns
     * null when the file cannot be opened, and BitmapFactory.decodeStream also returns null for
     * undecodable data.
     */
    private Bitmap loadProductImage(String name){
        try {
            // The cache directory comes from G.topActivity, not from this activity's context.
            File f = new File(G.topActivity.getCacheDir(), "images");
            f = new File(f, name + ".jpg");
            // try-with-resources closes the stream after decoding, even if decoding throws.
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logException("", "load product image from internal storage exception: ", e, G.debugLogging);
        }
        // A null bitmap passed to setImageBitmap leaves the row with no product image.
        return null;
    }

    /**
     * Builds internet package rows from Room. The logo is chosen by operator words inside
     * packageType, with mtn as the fallback.
     */
    private void loadInternetPackageItems(){
		// Builds internet package rows from Room. Each row shows the phone number as its name and
		// the package text in the price slot.
		try {
        	ChrDatabase db = Room.databaseBuilder(this, ChrDatabase.class, "databases").allowMainThreadQueries().build();
        	List<InternetPackage> list = db.internetPackageDao().getAll();
            for(int i = 0 ; i < list.size() ; i++){
            	InternetPackage internetPackage = list.get(i);
            	LinearLayout iconLayout = (LinearLayout) G.layoutInflater.inflate(R.layout.view_purchase_list, null);
                final TextView txtDate = (TextView) iconLayout.findViewById(R.id.txtDate);
                final TextView txtName = (TextView) iconLayout.findViewById(R.id.txtName);
                final TextView txtPrice = (TextView) iconLayout.findViewById(R.id.txtPrice);
                final TextView txtNamePreview = (TextView) iconLayout.findViewById(R.id.txtNamePreview);
            	final ImageView imgRls = (ImageView) iconLayout.findViewById(R.id.imgTooman);
                final ImageView imgProduct = (ImageView) iconLayout.findViewById(R.id.imgProduct);
                final CheckBox chkDelete = (CheckBox) iconLayout.findViewById(R.id.chkDelete);
                
                int opLogo;
				String operator = internetPackage.packageType;
				if(operator.contains("همراه اول")){
					opLogo = R.drawable.operator_mci;
				} else if(operator.contains("رایتل")){
					opLogo = R.drawable.operator_rtl;
				} else {
					opLogo = R.drawable.operator_mtn;
				}
                // The currency icon is hidden because the price slot holds package text rather
                // than a number.
                imgRls.setVisibility(View.GONE);
                txtNamePreview.setText(getResources().getString(R.string.cell_phone));
            	txtName.setText(internetPackage.cellphone);
            	txtDate.setText(internetPackage.dateTime);
            	txtPrice.setText(internetPackage.packageType);
				imgProduct.setImageResource(opLogo);
                // The package_name and amount keys match the raw path, where the price slot also
                // shows package_name.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", internetPackage.id);
            	jsonObject.put("status", internetPackage.status);
        	    jsonObject.put("tran_id", internetPackage.refId);
        	    jsonObject.put("amount", internetPackage.amount);
        	    jsonObject.put("package_id", internetPackage.packageId);
        	    jsonObject.put("package_name", internetPackage.packageType);
        	    jsonObject.put("date", internetPackage.dateTime);
        	    String isOffline = "1";
        	    // isOffline is "0" only for the exact online purchase-type literal.
        	    if(internetPackage.purchaseType.equals("با اینترنت")){
        	    	isOffline = "0";
        	    }
				jsonObject.put("isOffline", isOffline);
            	itemJsons.put("json" + internetPackage.id, jsonObject);
            	iconLayout.setId(internetPackage.id);
            	iconLayout.setTag(internetPackage.id);
				iconLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						try {
							JSONObject jsonObject = new JSONObject(itemJsons.getString("json" + view.getId()));
							showPurchaseDialog(ListActivity.this, jsonObject, tableName, "", false, true, true);
						} catch (JSONException e) {
							e.printStackTrace();
							AppLog.logException("", tableName + " report content details exception: ", e, G.debugLogging);
						}
					}
				});
				// Selection handling matches the other loaders, with internetPackage.id as the
				// stored value.
				if(selectionMode){
                    imgProduct.setVisibility(View.GONE);
					chkDelete.setVisibility(View.VISIBLE);
					chkDelete.setTag(internetPackage.id);
					chkDelete.setChecked(allSelected);
					if(allSelected){
						selectedIds.add(internetPackage.id);
					} else {
						selectedIds.remove((Object)internetPackage.id);
					}
					chkDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								selectedIds.add(internetPackage.id);
							} else {
								selectedIds.remove((Object)internetPackage.id);
							}
							if(selectedIds.isEmpty()){
								unmarkAllText.setVisibility(View.GONE);
					            markAllText.setVisibility(View.VISIBLE);
							}
							if(selectedIds.size() == itemCount){
								markAllText.setVisibility(View.GONE);
                    			unmarkAllText.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					chkDelete.setVisibility(View.GONE);
                    imgProduct.setVisibility(View.VISIBLE);
				}
				mainLayout.addView(iconLayout);
				itemCount++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "read internet package list exception: ", e, G.debugLogging);
        }
    }

    /**
     * Builds gift card rows. The type must contain a '-' because its second segment keys the
     * cached image.
     */
    private void loadGiftcardItems(){
		// Builds gift card rows from Room with the same layout and JSON keys as the antivirus
		// loader.
		try {
        	ChrDatabase db = Room.databaseBuilder(this, ChrDatabase.class, "databases").allowMainThreadQueries().build();
        	List<GiftCard> list = db.giftCardDao().getAll();
            for(int i = 0 ; i < list.size() ; i++){
            	GiftCard giftcard = list.get(i);
            	LinearLayout iconLayout = (LinearLayout) G.layoutInflater.inflate(R.layout.view_purchase_list, null);
                final TextView txtDate = (TextView) iconLayout.findViewById(R.id.txtDate);
                final TextView txtName = (TextView) iconLayout.findViewById(R.id.txtName);
                final TextView txtPrice = (TextView) iconLayout.findViewById(R.id.txtPrice);
                final TextView txtNamePreview = (TextView) iconLayout.findViewById(R.id.txtNamePreview);
				final ImageView imgProduct = (ImageView) iconLayout.findViewById(R.id.imgProduct);
				final CheckBox chkDelete = (CheckBox) iconLayout.findViewById(R.id.chkDelete);
				// Label, name, date and price come from the pin code, dateTime and amount fields.
				txtNamePreview.setText(getResources().getString(R.string.pin));
            	txtName.setText(giftcard.pinCode);
            	txtDate.setText(giftcard.dateTime);
            	txtPrice.setText(giftcard.amount);
            	// The lowercased second '-' segment of the type is the preference key; its value
            	// is the cached image name used by loadProductImage.
            	SharedPreferences sharedPreferences = G.appContext.getSharedPreferences("share_preferences", MODE_PRIVATE);
				String pictureString = sharedPreferences.getString(giftcard.type.split("[-]")[1].toLowerCase(), "");
				imgProduct.setImageBitmap(loadProductImage(pictureString));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", giftcard.id);
            	jsonObject.put("status", giftcard.status);
        	    jsonObject.put("tran_id", giftcard.refId);
        	    jsonObject.put("unit_amount", giftcard.amount);
        	    jsonObject.put("pin_product_name", giftcard.name);
        	    jsonObject.put("pin", giftcard.pinCode);
        	    jsonObject.put("serial", giftcard.serial);
        	    jsonObject.put("count", giftcard.count);
        	    jsonObject.put("date", giftcard.dateTime);
        	    // isOffline follows the same exact-literal rule as the other loaders.
        	    String isOffline = "1";
        	    if(giftcard.purchaseType.equals("با اینترنت")){
        	    	isOffline = "0";
        	    }
        	    jsonObject.put("pin_product_kind", giftcard.type);
				jsonObject.put("isOffline", isOffline);
            	itemJsons.put("json" + giftcard.id, jsonObject);
            	iconLayout.setId(giftcard.id);
            	iconLayout.setTag(giftcard.id);
            	iconLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						try {
							JSONObject jsonObject = new JSONObject(itemJsons.getString("json" + view.getId()));
                            // open purchase detail dialog
                            showPurchaseDialog(ListActivity.this, jsonObject, tableName, "", false, true, true);
						} catch (JSONException e) {
							e.printStackTrace();
							AppLog.logException("", tableName + " report content details exception: ", e, G.debugLogging);
						}
					}
				});
				// Selection handling matches the other loaders, with giftcard.id as the stored
				// value.
				if(selectionMode){
                    imgProduct.setVisibility(View.GONE);
					chkDelete.setVisibility(View.VISIBLE);
					chkDelete.setTag(giftcard.id);
					chkDelete.setChecked(allSelected);
					if(allSelected){
						selectedIds.add(giftcard.id);
					} else {
						selectedIds.remove((Object)giftcard.id);
					}
					chkDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								selectedIds.add(giftcard.id);
							} else {
								selectedIds.remove((Object)giftcard.id);
							}
							if(selectedIds.isEmpty()){
								unmarkAllText.setVisibility(View.GONE);
					            markAllText.setVisibility(View.VISIBLE);
							}
							if(selectedIds.size() == itemCount){
								markAllText.setVisibility(View.GONE);
                    			unmarkAllText.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					chkDelete.setVisibility(View.GONE);
                    imgProduct.setVisibility(View.VISIBLE);
				}
				mainLayout.addView(iconLayout);
				itemCount++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "read giftcard list exception: ", e, G.debugLogging);
        }
    }

    /**
     * Builds pin rows from Room and rebuilds a pin_product_kind string for each, in the same '-'
     * separated form the raw path splits.
     */
    private void loadPinItems(){
    	try {
        	ChrDatabase db = Room.databaseBuilder(this, ChrDatabase.class, "databases").allowMainThreadQueries().build();
        	List<Pin> list = db.pinDao().getAll();
            for(int i = 0 ; i < list.size() ; i++){
            	Pin pin = list.get(i);
            	LinearLayout iconLayout = (LinearLayout) G.layoutInflater.inflate(R.layout.view_purchase_list, null);
                final TextView txtDate = (TextView) iconLayout.findViewById(R.id.txtDate);
                final TextView txtName = (TextView) iconLayout.findViewById(R.id.txtName);
                final TextView txtPrice = (TextView) iconLayout.findViewById(R.id.txtPrice);
                final TextView txtNamePreview = (TextView) iconLayout.findViewById(R.id.txtNamePreview);
                final ImageView imgProduct = (ImageView) iconLayout.findViewById(R.id.imgProduct);
                final CheckBox chkDelete = (CheckBox) iconLayout.findViewById(R.id.chkDelete);
                
                // The logo uses contains on the operator name, with mtn as the fallback.
                int operatorLogo;
				String operator = pin.operator;
				if(operator.contains("همراه اول")){
					operatorLogo = R.drawable.operator_mci;
				} else if(operator.contains("رایتل")){
					operatorLogo = R.drawable.operator_rtl;
				} else {
					operatorLogo = R.drawable.operator_mtn;
				}
                txtNamePreview.setText(getResources().getString(R.string.pin));
            	txtName.setText(pin.pinCode);
            	txtDate.setText(pin.dateTime);
            	txtPrice.setText(pin.amount);
				imgProduct.setImageResource(operatorLogo);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", pin.id);
            	jsonObject.put("status", pin.status);
        	    jsonObject.put("tran_id", pin.refId);
        	    jsonObject.put("unit_amount", pin.amount);
        	    // pin_product_name is always empty for these rows.
        	    jsonObject.put("pin_product_name", "");
        	    // serial is added only when non-empty, so the detail JSON lacks the key for pins
        	    // without one.
        	    if(!pin.serial.equals("")) {
                    jsonObject.put("serial", pin.serial);
                }
        	    jsonObject.put("pin", pin.pinCode);
        	    jsonObject.put("count", pin.count);
        	    jsonObject.put("date", pin.dateTime);
        	    String pinProductKind;
        		// This switch needs an exact match, unlike the contains test above. An operator
        		// name that merely contains an operator word gets the MTN code here but may get
        		// another logo.
        		switch (pin.operator) {
            		case "رایتل":
            			// Commas and a fixed word are stripped from the amount, then it is
            			// trimmed. Example: an amount of "10,000" under the default branch gives
            			// "CC-MTN-10000".
            			pinProductKind = "CC-RTL-" + pin.amount.replace(",", "").replace("تومان", "").trim();
        				break;
        			case "همراه اول": 
        				pinProductKind = "CC-MCI-" + pin.amount.replace(",", "").replace("تومان", "").trim();
        				break;
        			default:
        				pinProductKind = "CC-MTN-" + pin.amount.replace(",", "").replace("تومان", "").trim();
        				break;
        		}
        	    // isOffline follows the same exact-literal rule.
        	    String isOffline = "1";
        	    if(pin.purchaseType.equals("با اینترنت")){
        	    	isOffline = "0";
        	    }
        	    jsonObject.put("pin_product_kind", pinProductKind);
				jsonObject.put("isOffline", isOffline);
            	itemJsons.put("json" + pin.id, jsonObject);
            	iconLayout.setId(pin.id);
            	iconLayout.setTag(pin.id);
				iconLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						try {
							JSONObject jsonObject = new JSONObject(itemJsons.getString("json" + view.getId()));
                            // open pin detail dialog
                            showPurchaseDialog(ListActivity.this, jsonObject, tableName, "", false, true, true);
						} catch (JSONException e) {
							e.printStackTrace();
							AppLog.logException("", tableName + " report content details exception: ", e, G.debugLogging);
						}
					}
				});
				// Selection handling matches the other loaders, with pin.id as the stored value.
				if(selectionMode){
                    imgProduct.setVisibility(View.GONE);
					chkDelete.setVisibility(View.VISIBLE);
					chkDelete.setTag(pin.id);
					chkDelete.setChecked(allSelected);
					if(allSelected){
						selectedIds.add(pin.id);
					} else {
						selectedIds.remove((Object)pin.id);
					}
					chkDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								selectedIds.add(pin.id);
							} else {
								selectedIds.remove((Object)pin.id);
							}
							if(selectedIds.isEmpty()){
								unmarkAllText.setVisibility(View.GONE);
					            markAllText.setVisibility(View.VISIBLE);
							}
							if(selectedIds.size() == itemCount){
								markAllText.setVisibility(View.GONE);
                    			unmarkAllText.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					chkDelete.setVisibility(View.GONE);
                    imgProduct.setVisibility(View.VISIBLE);
				}
				mainLayout.addView(iconLayout);
				itemCount++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "read pin list exception: ", e, G.debugLogging);
        }
    }

    /**
     * Appends one page of film purchases to mainLayout. A non-empty page moves pageNumber on; an
     * empty page shows the empty message.
     */
    private void showFilmPurchases(final JSONArray films){
    	if(films.length() > 0) {
        	// Incrementing before the rows are built means the next fetch asks for the following
        	// page even if a row later fails to parse.
        	pageNumber++;
            try {
                // Every listed field must be present. A missing one throws JSONException, which
                // stops this page at that row; rows added before it stay.
                for (int i = 0 ; i < films.length() ; i++) {
                	JSONObject film = films.getJSONObject(i);
                	String name = film.getString("name");
                    String date = film.getString("date");
                    // these fields must be present, a missing one aborts the list
                    film.getString("refId");
                    String amount = film.getString("amount");
                    film.getString("filmId");
                    film.getString("filmFileId");
                    film.getString("downloadUrl");
                    final View linearLayout = G.layoutInflater.inflate(R.layout.view_purchase_list, null);
                    TextView txtDate = (TextView) linearLayout.findViewById(R.id.txtDate);
                    TextView txtPrice = (TextView) linearLayout.findViewById(R.id.txtPrice);
					TextView txtName = (TextView) linearLayout.findViewById(R.id.txtName);
                    txtDate.setText(date);
                    txtName.setText(name);
					txtPrice.setText(G.formatNumber(amount));
					// The tag is the index within this page's array. Each page's listeners capture
					// their own films array, so equal tags on different pages do not clash.
					linearLayout.setTag(i);
                    linearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The phone number is read from preferences at tap time, so it
							// reflects the current stored value.
							SharedPreferences userIdentifierSharedPreferences = getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
							String phoneNumber = userIdentifierSharedPreferences.getString("cellphone", "");
							int index = (Integer) v.getTag();
							try {
								// put changes the element inside the captured array, so a second
								// tap simply replaces the same "cellphone" value.
								JSONObject jsonObject = films.getJSONObject(index);
								jsonObject.put("cellphone", phoneNumber);
								showPurchaseDialog(ListActivity.this, jsonObject, "film", "Film-Online", false, false, true);
							} catch (JSONException e) {
								e.printStackTrace();
								AppLog.logException("", tableName + " report content details exception: ", e, G.debugLogging);
							}
						}
					});
                    mainLayout.addView(linearLayout);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.logException("", "movie report purchase exception: ", e, G.debugLogging);
                // show failure view
                scrollView.setVisibility(View.VISIBLE);
                pleaseWaitLayout.setVisibility(View.GONE);
            }
    	} else {
            // An empty array hides the whole scroll view, including rows from earlier pages, and
            // shows the empty message.
            scrollView.setVisibility(View.GONE);
            noBuyYetText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Builds top-up rows from Room and stores a short operator code in each row's detail JSON.
     */
    private void loadTopupItems(){
		try {
        	ChrDatabase db = Room.databaseBuilder(this, ChrDatabase.class, "databases").allowMainThreadQueries().build();
        	List<TopUp> list = db.topUpDao().getAll();
            for(int i = 0 ; i < list.size() ; i++){
            	TopUp topup = list.get(i);
            	LinearLayout iconLayout = (LinearLayout) G.layoutInflater.inflate(R.layout.view_purchase_list, null);
                final TextView txtDate = (TextView) iconLayout.findViewById(R.id.txtDate);
                final TextView txtName = (TextView) iconLayout.findViewById(R.id.txtName);
                final TextView txtPrice = (TextView) iconLayout.findViewById(R.id.txtPrice);
                final TextView txtNamePreview = (TextView) iconLayout.findViewById(R.id.txtNamePreview);
                final ImageView imgProduct = (ImageView) iconLayout.findViewById(R.id.imgProduct);
                final CheckBox chkDelete = (CheckBox) iconLayout.findViewById(R.id.chkDelete);
                
                // The logo uses contains on the operator name with mtn as the fallback.
                int opLogo;
				String operator = topup.operator;
				if(operator.contains("همراه اول")){
					opLogo = R.drawable.operator_mci;
				} else if(operator.contains("رایتل")){
					opLogo = R.drawable.operator_rtl;
				} else {
					opLogo = R.drawable.operator_mtn;
				}
                // Label, name, date and price come from the cellphone, dateTime and amount fields.
                txtNamePreview.setText(getResources().getString(R.string.cell_phone));
            	txtName.setText(topup.cellphone);
            	txtDate.setText(topup.dateTime);
            	txtPrice.setText(topup.amount);
				imgProduct.setImageResource(opLogo);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", topup.id);
            	jsonObject.put("status", topup.status);
        	    jsonObject.put("tran_id", topup.refId);
        	    jsonObject.put("amount", topup.amount);
        	    jsonObject.put("cell_phone", topup.cellphone);
        	    jsonObject.put("date", topup.dateTime);
        	    String operatorCode;
        		// Exact operator names map to codes MTN!, MTN#, RTL, RTL!, MCI; every other name
        		// gets MTN. The raw path strips '!' and '#' from such codes when building logo
        		// names, so "MTN!" becomes operator_mtn there.
        		switch (topup.operator) {
	        		case "ایرانسل شگفت انگیز":
	        			operatorCode = "MTN!";
        				break;
	        		case "ایرانسل دائمی":
	        			operatorCode = "MTN#";
        				break;
	        		case "رایتل":
        				operatorCode = "RTL";
        				break;
	        		case "رایتل شور انگیز":
        				operatorCode = "RTL!";
        				break;
	        		case "همراه اول":
	        			operatorCode = "MCI";
	        			break;
        			default:
        				operatorCode = "MTN";
        				break;
        		}
        		// isOffline follows the same exact-literal rule.
        		String isOffline = "1";
        	    if(topup.purchaseType.equals("با اینترنت")){
        	    	isOffline = "0";
        	    }
        	    jsonObject.put("operator", operatorCode);
				jsonObject.put("isOffline", isOffline);
            	itemJsons.put("json" + topup.id, jsonObject);
            	iconLayout.setId(topup.id);
            	iconLayout.setTag(topup.id);
				iconLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						try {
							JSONObject jsonObject = new JSONObject(itemJsons.getString("json" + view.getId()));
							showPurchaseDialog(ListActivity.this, jsonObject, tableName, "", false, true, true);
						} catch (JSONException e) {
							e.printStackTrace();
							AppLog.logException("", tableName + " report content details exception: ", e, G.debugLogging);
						}
					}
				});
				// Selection handling matches the other loaders, with topup.id as the stored value.
				if(selectionMode){
                    imgProduct.setVisibility(View.GONE);
					chkDelete.setVisibility(View.VISIBLE);
					chkDelete.setTag(topup.id);
					chkDelete.setChecked(allSelected);
					if(allSelected){
						selectedIds.add(topup.id);
					} else {
						selectedIds.remove((Object)topup.id);
					}
					chkDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								selectedIds.add(topup.id);
							} else {
								selectedIds.remove((Object)topup.id);
							}
							if(selectedIds.isEmpty()){
								unmarkAllText.setVisibility(View.GONE);
					            markAllText.setVisibility(View.VISIBLE);
							}
							if(selectedIds.size() == itemCount){
								markAllText.setVisibility(View.GONE);
                    			unmarkAllText.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					chkDelete.setVisibility(View.GONE);
                    imgProduct.setVisibility(View.VISIBLE);
				}
				mainLayout.addView(iconLayout);
				itemCount++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "read top up list exception: ", e, G.debugLogging);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // G.sessionActive is cleared after the superclass handles back, matching the logo button's
        // exit path.
        G.sessionActive = false;
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// setupActionBar must run before the header fields such as logoText, trashIcon and
    	// markAllText are used below.
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_list);
    	setupActionBar();
    	Bundle extras = getIntent().getExtras();
		// Without extras, tableName, daoTableName, whereClause and reportName stay null, and the
		// reportName comparison further down depends on them.
		if (extras != null) {
            // assign table name with recieved extra key
            tableName = extras.getString("table_name");
            daoTableName = extras.getString("dao_table_name");
            whereClause = extras.getString("where");
            reportName = extras.getString("report_name");
        }
		vibrator = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
		// initialize list variables
		itemJsons = new JSONObject();
		pageNumber = 1;
		itemCount = 0;
		allSelected = false;
		selectionMode = false;
		logoText.setText(reportName);
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        trashIcon.setVisibility(View.VISIBLE);
        // Tapping the logo exits like back, with a short vibration.
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.vibrate(30L);
                G.sessionActive = false;
                finish();
            }
        });
		// get reference to objects
        scrollView = (ScrollView) findViewById(R.id.scroll);
        waitLayout = (LinearLayout) findViewById(R.id.layWait);
        mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
        pleaseWaitLayout = (LinearLayout) findViewById(R.id.layPleaseWait);
        LinearLayout layoutRoot = (LinearLayout) findViewById(R.id.layoutRoot);
        connectionErrorLayout = (LinearLayout) findViewById(R.id.layConnectionError);
        noInternetLayout = (LinearLayout) findViewById(R.id.layNoInternetAccess);
        tryAgainButton = (Button) findViewById(R.id.tryAgain);
        Button navigationButton = (Button) findViewById(R.id.btnTryAgain);
        noBuyYetText = (TextView) findViewById(R.id.txtNoBuyYet);
        needInternetText = (TextView) findViewById(R.id.txtNeedInternetAccess);
        // Screen size bucket, read once and captured by the trash listener to decide whether the
        // header buttons move into trashLayout.
        final int screenLayoutValue = G.appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Enters selection mode with nothing checked and rebuilds the list so every row shows an
        // unchecked box.
        trashIcon.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View view) {
				selectionMode = true;
   	        	allSelected = false;
   	        	loadItems();
            	// The trash bar appears only if rows exist; with none, selection mode stays on,
            	// but the header is unchanged.
            	if(itemCount > 0){
                    vibrator.vibrate(30L);
                    logoLayout.setVisibility(View.GONE);
                    trashLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    // Each moved button gets equal weight 1 and a 10 pixel (not dp) left margin.
                    buttonLayoutParams.setMargins(10, 0, 0, 0);
                    // On screens larger than normal, the mark, delete and back controls are
                    // detached from their parents and added to trashLayout in that order.
                    // Repeating this on a later tap moves them back into trashLayout again.
                    if(screenLayoutValue > Configuration.SCREENLAYOUT_SIZE_NORMAL){
                        LinearLayout markParent = (LinearLayout) markLayout.getParent();
                        markParent.removeView(markLayout);
                        trashLayout.addView(markLayout, buttonLayoutParams);
                        LinearLayout deleteParent = (LinearLayout) deleteText.getParent();
                        deleteParent.removeView(deleteText);
                        trashLayout.addView(deleteText, buttonLayoutParams);
                        LinearLayout backParent = (LinearLayout) backText.getParent();
                        backParent.removeView(backText);
                        trashLayout.addView(backText, buttonLayoutParams);
                    }
				}
            	// Removes the trash icon's background on every tap, whether or not rows exist;
            	// back restores the selector.
            	trashIcon.setBackgroundResource(0);
			}
        });
        // Rebuilding with allSelected true checks every box and adds every id to selectedIds
        // during the load.
        markAllText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                vibrator.vibrate(30L);
                markAllText.setVisibility(View.GONE);
            	unmarkAllText.setVisibility(View.VISIBLE);
				selectionMode = true;
   	        	allSelected = true;
   	        	loadItems();
			}
		});
        // Rebuilding with allSelected false unchecks every box and leaves selectedIds empty.
        unmarkAllText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                vibrator.vibrate(30L);
                markAllText.setVisibility(View.VISIBLE);
            	unmarkAllText.setVisibility(View.GONE);
				selectionMode = true;
   	        	allSelected = false;
   	        	loadItems();
			}
		});
        // Deletes each selected row, then rebuilds the list still in selection mode with nothing
        // checked.
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	// deleteItem receives the position in selectedIds, and deleteFromDatabase and
            	// deleteRowSql look the id up there. selectedIds is not changed inside this loop.
            	for(int i = 0 ; i < selectedIds.size() ; i++){
            		deleteItem(i);
            	}
            	selectionMode = true;
   	        	allSelected = false;
   	        	loadItems();
            	// When nothing is left, the trash bar and icon are hidden; otherwise the header
            	// resets to mark-all.
            	if(itemCount == 0){
                    trashLayout.setVisibility(View.GONE);
                    trashIcon.setVisibility(View.GONE);
            	} else {
            		markAllText.setVisibility(View.VISIBLE);
                	unmarkAllText.setVisibility(View.GONE);
            	}
            }
        });
        // Leaves selection mode, restores the header and trash icon background, and rebuilds the
        // rows with product images.
        backText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.vibrate(30L);
                logoLayout.setVisibility(View.VISIBLE);
                trashLayout.setVisibility(View.GONE);
                markAllText.setVisibility(View.VISIBLE);
            	unmarkAllText.setVisibility(View.GONE);
                trashIcon.setBackgroundResource(R.drawable.selector);
				selectionMode = false;
   	        	allSelected = false;
   	        	loadItems();
            }
        });
        // call request to get Film purchases
        if(reportName.equals(G.resources.getString(R.string.film_report))){
        	scrollView.setVisibility(View.GONE);
        	// The trash icon is hidden because the film list has no delete path.
        	trashIcon.setVisibility(View.GONE);
        	pleaseWaitLayout.setVisibility(View.VISIBLE);
			fetchFilmReport();
            // The listener is added once; it fires on every scroll change of the scroll view.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Only asks for more while pages remain and no page is on its way (waitLayout
                    // shows until it arrives). When the child's bottom reaches the visible bottom,
                    // the next page is fetched after 2000 ms.
                    if (pageNumber <= totalPages && waitLayout.getVisibility() != View.VISIBLE){
                        // The first child is the scroll content. Its bottom edge at or above
                        // scrollY plus the view's height means the end of the content is visible.
                        View view = scrollView.getChildAt(0);
                        //scroll view is at bottom
                        if (view.getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                            waitLayout.setVisibility(View.VISIBLE);
                            // load next page after a short delay
                            G.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // request next page of film purchases
                                    fetchFilmReport();
                                }
                            }, 2000);
                        }
                    }
                }
            });
        } else {
	        // Local lists load synchronously, so itemCount is final right after this call.
	        loadItems();
	    	if(itemCount == 0){
                scrollView.setVisibility(View.GONE);
                trashIcon.setVisibility(View.GONE);
	    		noBuyYetText.setVisibility(View.VISIBLE);
	    		// Any table name containing "bill" gets the no-payment text instead of the default
	    		// empty message.
	    		if(tableName.contains("bill")){
	    			noBuyYetText.setText(getResources().getString(R.string.no_pay_yet));
	    		}
	    	} else {
	    		scrollView.setVisibility(View.VISIBLE);
			}
        }
    }
}
