/*
 * Shows PackageItem rows in a list through ArrayAdapter, reusing each row's views through a holder
 * kept in the view's tag. getView inflates adapter_package only when no recycled view is offered.
 * It then calls bind, which copies the item's text fields into the row and hooks a click handler
 * on the root layout. A click packs the item's fields into a LinkedHashMap and hands it, with the
 * view and position, to the listener set through setListener; with no listener set, clicks do
 * nothing.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.models.PackageItem;

public class PackageAdapter extends ArrayAdapter<PackageItem> {
    
    /**
     * Read when the click happens, not at bind time, so a listener set after rows are bound still
     * receives their clicks.
     */
    private OnPackageClickListener listener;
    
    public interface OnPackageClickListener {
        void onItemClick(View view, int position, LinkedHashMap extras);
    }
    
    /**
     * Inner rather than static, so the click handler can reach the adapter's listener field.
     */
    private class PackageViewHolder {
        private TextView priceView, otherView, durationView,
            dayVolumeView, nightVolumeView;
        private LinearLayout rootLayout, otherLayout;
        
        PackageViewHolder(View root) {
            // All of the views are initialized here!
            priceView = root.findViewById(R.id.txtDialogPrice);
            otherView = root.findViewById(R.id.txtDialogOther);
            durationView = root.findViewById(R.id.txtDialogDuration);
            dayVolumeView = root.findViewById(R.id.txtDialogDayVolume); 
                nightVolumeView = root.findViewById(R.id.txtDialogNightVolume);
            
            rootLayout = root.findViewById(R.id.layoutRoot);
            otherLayout = root.findViewById(R.id.layoutDialogOther);
        }
        
        public void bind(final ArrayAdapter<PackageItem> adapter,
        final PackageItem item, final int position) {
            // Setting data
            otherView.setText(item.other);
            durationView.setText(item.duration);
            dayVolumeView.setText(item.dayVolume);
            nightVolumeView.setText(item.nightVolume);
            
            priceView.setText(G.formatNumber(item.price));
            // otherVisibility goes straight to setVisibility, so it must hold one of the View
            // visibility constants.
            otherLayout.setVisibility(item.otherVisibility);
            
            // Handling click event
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A LinkedHashMap keeps insertion order, so a listener that iterates it
                        // sees the keys in the order they are put below.
                        LinkedHashMap extras = new LinkedHashMap<>();
                        
                        extras.put("price",  item.price);
                        extras.put("other", item.other);
                        extras.put("duration", item.duration);
                        extras.put("ussd_code", item.ussdCode);
                        extras.put("package_id", item.packageId);
                        extras.put("day_volume", item.dayVolume);
                        extras.put("night_volume", item.nightVolume);
                        
                        listener.onItemClick(v, position, extras);
                    }
                }
            });
        }
    }
    
    public PackageAdapter(ArrayList<PackageItem> data) {
        super(G.appContext,
            R.layout.adapter_package, data);
    }
    
    public void setListener(OnPackageClickListener listener) {
        this.listener = listener;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Getting the package object
        PackageItem item = getItem(position);
        
        // View holder
        PackageViewHolder holder;
        
        // Initializing view
        if (view == null) {
            // attachToRoot is false because the list attaches the row itself; the parent is still
            // passed so the row's layout params are resolved against it.
            view = G.layoutInflater.inflate(R.layout.adapter_package, parent, false);
            
            holder = new PackageViewHolder(view);
            // Storing the holder in the tag lets the else branch skip the findViewById lookups on
            // recycled rows.
            view.setTag(holder);
        } else {
            holder = (PackageViewHolder) view.getTag();
        }
        
        // Binding
        holder.bind(this, item, position);
        
        return view;
    }

}
