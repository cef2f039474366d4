/*
 * Turns a short list of strings into an endless wheel: getItemCount reports Integer.MAX_VALUE, and
 * every adapter position is taken modulo the list size. When attached, it jumps to the copy of
 * initialPosition near the middle of that range and reports it; a snap helper then keeps one row
 * centered. Each time scrolling stops, the centered row's index is compared with selectedIndex
 * and, on a change, passed to onSnapChanged. The selected index is drawn large and bold and the
 * others small and light, so every selection change rebinds all rows.
 */
package app.ui.sheet;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.payment.gateway.R;
import app.ui.util.TypefaceKt;
import com.zalrodor.provider.core.view.FontStyle;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class LoopingStringAdapter extends RecyclerView.Adapter<LoopingStringAdapter.ItemViewHolder> {
    /**
     * A list index, not an adapter position. scrollTo sets it during attach, and onSnapped
     * compares against it, so repeated snaps to the same row fire nothing.
     */
    private int selectedIndex;
    private final SnapHelper snapHelper;
    private final int initialPosition;
    private final List<String> items;
    private final Function2<Integer, String, Unit> onSnapChanged;

    public LoopingStringAdapter(final List<String> list, final SnapHelper snapHelper, final int initialPosition, final Function2<? super Integer, ? super String, Unit> onSnapChanged) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(snapHelper, "snapHelper");
        Intrinsics.checkNotNullParameter(onSnapChanged, "onSnapChanged");
        this.items = list;
        this.snapHelper = snapHelper;
        this.initialPosition = initialPosition;
        this.onSnapChanged = (Function2<Integer, String, Unit>) onSnapChanged;
    }

    // The adapter reports an endless item count, so adapter positions wrap around the list
    private final int positionOf(final RecyclerView recyclerView, final View view) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int position;
        if (layoutManager != null) {
            position = layoutManager.getPosition(view);
        } else {
            position = -1;
        }
        // For example, with 13 items the adapter position 1073741815 maps to 1073741815 % 13 = 3.
        return position % this.items.size();
    }

    private final void onSnapped(final RecyclerView recyclerView) {
        View snapView = this.snapHelper.findSnapView(recyclerView.getLayoutManager());
        if (snapView == null) {
            // Falls back to the RecyclerView itself when the snap helper finds no view.
            snapView = recyclerView;
        }
        Intrinsics.checkNotNullExpressionValue(snapView, "snapHelper.findSnapView(\u2026tManager) ?: recyclerView");
        final int index = this.positionOf(recyclerView, snapView);
        if (this.selectedIndex != index) {
            this.onSnapChanged.invoke(index, this.items.get(index));
            this.selectedIndex = index;
            this.notifyDataSetChanged();
        }
    }

    /**
     * n is a list index, so it must be within the list; the wheel goes to its copy mid-way through
     * the endless count, so it turns backward too. The callback fires even when n equals the
     * current selection.
     */
    private final void scrollTo(final RecyclerView recyclerView, final int n) {
        // Integer.MAX_VALUE / 2 / size * size is the largest multiple of size not above the
        // midpoint, so adding n keeps position % size equal to n. With 13 items, 1073741823 / 13 =
        // 82595524, times 13 is 1073741812, and n = 3 gives 1073741815.
        recyclerView.scrollToPosition(Integer.MAX_VALUE / 2 / this.items.size() * this.items.size() + n);
        this.onSnapChanged.invoke(n, this.items.get(n));
        this.notifyDataSetChanged();
        this.selectedIndex = n;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loop, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "it");
        return new ItemViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, int n) {
        Intrinsics.checkNotNullParameter(itemViewHolder, "holder");
        // Maps the endless adapter position back to a list index before the lookup.
        n %= this.items.size();
        itemViewHolder.getLabel().setText(this.items.get(n));
        // Both branches set color, size and typeface, because recycled holders keep whatever style
        // the last bind gave them.
        if (this.selectedIndex == n) {
            final View colorItemView = itemViewHolder.itemView;
            Intrinsics.checkNotNullExpressionValue(colorItemView, "holder.itemView");
            itemViewHolder.getLabel().setTextColor(ContextCompat.getColor(colorItemView.getContext(), R.color.selected_item));
            itemViewHolder.getLabel().setTextSize(16.0f);
            itemViewHolder.getLabel().setTypeface(TypefaceKt.toTypeface(FontStyle.Bold, itemViewHolder.itemView.getContext()));
        }
        else {
            itemViewHolder.getLabel().setTextColor(Color.BLACK);
            itemViewHolder.getLabel().setTypeface(TypefaceKt.toTypeface(FontStyle.Light, itemViewHolder.itemView.getContext()));
            itemViewHolder.getLabel().setTextSize(12.0f);
        }
    }

    @Override
    public int getItemCount() {
        // The modulo in onBindViewHolder and positionOf repeats the list across this whole range.
        return Integer.MAX_VALUE;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onAttachedToRecyclerView(recyclerView);
        // A new listener is added each time the adapter is attached to a RecyclerView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                // The selection is settled only after scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LoopingStringAdapter.this.onSnapped(recyclerView);
                }
            }
        });
        // The initial jump calls onSnapChanged directly during attach, before any user scroll, so
        // the owner's callback must already be ready. The snap helper is attached afterwards.
        this.scrollTo(recyclerView, this.initialPosition);
        this.snapHelper.attachToRecyclerView(recyclerView);
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView label;

        public ItemViewHolder(final View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // The cast and the non-null check require item_loop to contain an AppCompatTextView
            // with id txt_item.
            final AppCompatTextView label = (AppCompatTextView)view.findViewById(R.id.txt_item);
            Intrinsics.checkNotNullExpressionValue(label, "it");
            label.setTextSize(12.0f);
            Intrinsics.checkNotNullExpressionValue(label, "view.findViewById<AppCom\u2026lso { it.textSize = 12f }");
            this.label = label;
        }

        public final AppCompatTextView getLabel() {
            return this.label;
        }
    }
}
