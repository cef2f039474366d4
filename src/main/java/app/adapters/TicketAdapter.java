/*
 * Feeds ticket rows to a RecyclerView from parallel lists that share one index per ticket: dates,
 * types, titles, situations, numbers and unread flags. onCreateViewHolder inflates adapter_ticket,
 * and the holder finds its views once. onBindViewHolder fills those views for a position, shows or
 * hides the new-message icon and sets a click handler on the ticket layout. A click fills the
 * shared extras map with the ticket number and status and passes it to the listener set through
 * setListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.farasan.app.R;

import java.util.LinkedHashMap;
import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {
    // Data
    private List<String> titles, types, dates, situations, numbers;
    
    // Misc.
    private LayoutInflater inflater;
    private List<Boolean> unread;
    
    private OnTicketClickListener listener;
    /**
     * Shared by all rows: each click replaces it with a new map, and the holder's own onClick
     * passes whichever map was stored last, or null before any click.
     */
    private LinkedHashMap<String, String> extras;
    
    public interface OnTicketClickListener {
        void onItemClick(View view, int position, LinkedHashMap extras);
    }
    
    public class TicketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // Views
        TextView dateView, typeView, titleView, numberView, situationView;
        LinearLayout layoutTicket;
        
        ImageView newMessageIcon;
        
        TicketViewHolder(View root) {
            super(root);
            
            // Initializing views
            dateView = root.findViewById(R.id.txtTicketDate);
            typeView = root.findViewById(R.id.txtTicketType);
            
            titleView = root.findViewById(R.id.txtTicketTitle);
            numberView = root.findViewById(R.id.txtTicketNumber);
            situationView = root.findViewById(R.id.txtTicketSituation);
            
            layoutTicket = root.findViewById(R.id.layoutTicket);
            newMessageIcon = root.findViewById(R.id.imgNewMessage);
        }
        
        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition gives the holder's current place, which can differ from the
                // position captured at bind time once items move.
                listener.onItemClick(view, getAdapterPosition(), extras);
            }
        }
    }
    
    // TicketAdapter Constructor
    public TicketAdapter(Context context, List<String> dates, List<String> types,
        List<String> situations, List<String> numbers, List<String> titles, List<Boolean> newMessageState) {
        this.inflater = LayoutInflater.from(context);
        
        // Loading data into adapter
        this.dates = dates;
        this.types = types;
        this.titles = titles;
        this.situations = situations;
        this.numbers = numbers;
        
        // TicketAdapter specific loading
        this.unread = newMessageState;
    }
    
    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_ticket, parent, false);
        return new TicketViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(TicketAdapter.TicketViewHolder holder, final int position) {
        // Every list is read at the same position, so each must be at least as long as titles,
        // which sets the item count; a shorter list throws IndexOutOfBoundsException here.
        final String date = dates.get(position);
        final String type = types.get(position);
        final String title = titles.get(position);
        final String situation = situations.get(position);
        final String number = numbers.get(position);

        // Unboxed from Boolean, so a null entry in the unread list throws a NullPointerException.
        boolean state = unread.get(position);

        holder.dateView.setText(date);
        holder.typeView.setText(type);

        holder.titleView.setText(title);
        holder.numberView.setText(number);
        holder.situationView.setText(situation);
        
        // The bound position and strings are captured as finals; if items are inserted or removed
        // without a rebind, a click reports the old position.
        holder.layoutTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Example: a row with number "1024" and situation "open" yields message,
                    // ticket_id "1024" and ticket_status "open", in that order.
                    extras = new LinkedHashMap<>();

                    extras.put("message", "");
                    extras.put("ticket_id", number);
                    extras.put("ticket_status", situation);

                    listener.onItemClick(view, position, extras);
                }
            }
        });
        
        // New message
        if (state == true) {
            holder.newMessageIcon.setVisibility(View.VISIBLE);
        } else {
            // Recycled holders need this branch to clear an icon left by an earlier row. GONE,
            // unlike INVISIBLE, also leaves no gap where the icon sits.
            holder.newMessageIcon.setVisibility(View.GONE);
        }
    }
    
    @Override
    public int getItemCount() {
        // titles alone decides how many rows exist.
        return titles.size();
    }
    
    public void setListener(OnTicketClickListener listener) {
        this.listener = listener;
    }

}
