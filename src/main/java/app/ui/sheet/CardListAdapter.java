/*
 * Backs the card-picker list: position 0 is a header row and each later position shows one
 * CardBankIssuer from cards, so the item count is one more than the list size. Both row kinds
 * inflate the same item_card layout. getItemViewType returns 0 for the header, onCreateViewHolder
 * turns that into a HeaderViewHolder, and onBindViewHolder recognises it with instanceof. Tapping
 * any row passes the matching card, or null for the header, to onCardSelected and then dismisses
 * the owning sheet.
 */
package app.ui.sheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.payment.gateway.R;
import app.payment2.CardBankIssuer;
import com.zalrodor.provider.core.view.FontStyle;
import app.ui.util.TypefaceKt;
import app.ui.util.ViewUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder> {
    private final BottomSheetDialogFragment sheet;
    private final List<CardBankIssuer> cards;
    /**
     * May be null, since the constructor checks only the sheet and the list; clicks then just
     * dismiss the sheet.
     */
    private final Function1<CardBankIssuer, Unit> onCardSelected;

    public CardListAdapter(final BottomSheetDialogFragment bottomSheet, final List<CardBankIssuer> cards, final Function1<? super CardBankIssuer, Unit> onCardSelected) {
        Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
        Intrinsics.checkNotNullParameter(cards, "cards");
        this.sheet = bottomSheet;
        this.cards = cards;
        this.onCardSelected = (Function1<CardBankIssuer, Unit>) onCardSelected;
    }

    // Position 0 is the header, so card positions are shifted by one
    private final CardBankIssuer cardAt(final List<CardBankIssuer> list, final int position) {
        // Header clicks therefore report null to onCardSelected rather than a card.
        if (position == 0) {
            return null;
        }
        return list.get(position - 1);
    }

    private final boolean isHeader(final int position) {
        return position == 0;
    }

    @Override
    public CardViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        final View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card, viewGroup, false);
        // viewType 0 comes only from position 0 (see getItemViewType); every other value builds an
        // ordinary card holder.
        if (viewType != 0) {
            Intrinsics.checkNotNullExpressionValue(inflate, "view");
            return new CardViewHolder(inflate);
        }
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new HeaderViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder cardViewHolder, final int position) {
        Intrinsics.checkNotNullParameter(cardViewHolder, "holder");
        // Header rows reuse the card layout: only the mask text is filled, with the header string
        // in bold, and the issuer image is not set here.
        if (cardViewHolder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) cardViewHolder;
            final AppCompatTextView maskText = headerViewHolder.getMaskText();
            final View itemView = cardViewHolder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            maskText.setText(itemView.getContext().getString(R.string.card_list_header));
            maskText.setTypeface(TypefaceKt.toTypeface(FontStyle.Bold, itemView.getContext()));
        } else {
            // A card row shows cards[position - 1]. For example, position 3 shows the card at index 2.
            final CardBankIssuer cardBankIssuer = this.cards.get(position - 1);
            ViewUtilsKt.loadUrl(cardViewHolder.getIssuerImage(), cardBankIssuer.getLogo(), false);
            cardViewHolder.getMaskText().setText(cardBankIssuer.getMask());
        }
        // The listener captures the bound position. For example, a tap on position 2 reports
        // cards[1], and a tap on the header reports null. The sheet is dismissed after the
        // callback in both cases, even when no listener is set.
        cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final Function1<CardBankIssuer, Unit> listener = CardListAdapter.this.onCardSelected;
                if (listener != null) {
                    listener.invoke(CardListAdapter.this.cardAt(CardListAdapter.this.cards, position));
                }
                CardListAdapter.this.sheet.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still produces one row.
        return this.cards.size() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        return this.isHeader(position) ? 0 : 1;
    }

    /**
     * Left open so the header holder can share this type, which is the adapter's only holder type.
     * The constructor looks up img_issuer and txt_mask and casts them, so the inflated layout must
     * contain both.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView issuerImage;
        private final AppCompatTextView maskText;

        public CardViewHolder(final View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            final View issuerView = view.findViewById(R.id.img_issuer);
            Intrinsics.checkNotNullExpressionValue(issuerView, "view.findViewById(R.id.img_issuer)");
            this.issuerImage = (AppCompatImageView) issuerView;
            final View maskView = view.findViewById(R.id.txt_mask);
            Intrinsics.checkNotNullExpressionValue(maskView, "view.findViewById(R.id.txt_mask)");
            this.maskText = (AppCompatTextView) maskView;
        }

        public final AppCompatImageView getIssuerImage() {
            return this.issuerImage;
        }

        public final AppCompatTextView getMaskText() {
            return this.maskText;
        }
    }

    /**
     * Adds nothing beyond its type, which marks the row as the header for onBindViewHolder.
     */
    public static final class HeaderViewHolder extends CardViewHolder {
        public HeaderViewHolder(final View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
    }
}
