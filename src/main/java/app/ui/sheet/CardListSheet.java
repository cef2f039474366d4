/*
 * Bottom sheet that shows a list of cards and reports the one the user taps. newInstance
 * serializes the list to JSON in the fragment arguments. onViewCreated parses it back with
 * CardListToken and dismisses the sheet when nothing usable is found; otherwise it gives the list
 * to a CardListAdapter together with the current listener. findCachedViewById memoizes view
 * lookups, and onDestroyView clears that cache so views of a destroyed layout are not returned.
 */
package app.ui.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.GsonBuilder;

import app.payment.gateway.R;
import app.payment2.CardBankIssuer;
import app.serialization.BundleUtils;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class CardListSheet extends BottomSheetDialogFragment {
    private static final String KEY_CARDS = "key_cards";
    private HashMap viewCache;
    /**
     * Read only when the adapter is built in onViewCreated, so it must be set before then. Later
     * changes do not reach an existing adapter, and the value is not kept in the arguments, so a
     * recreated sheet starts with null.
     */
    private Function1<? super CardBankIssuer, Unit> onCardSelected;
    public static final Companion Companion = new Companion(null);

    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            // A missing id caches null, which the check above treats as absent, so such ids are
            // searched again on each call.
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public static CardListSheet newInstance(List<CardBankIssuer> list) {
        return Companion.newInstance(list);
    }

    public final void showSheet(FragmentManager fm) {
        Intrinsics.checkNotNullParameter(fm, "manager");
        super.show(fm, CardListSheet.class.getSimpleName());
    }

    public final void setOnCardSelected(Function1<? super CardBankIssuer, Unit> listener) {
        this.onCardSelected = listener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.sheet_card_list, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        Bundle arguments = getArguments();
        String string;
        List list;
        List data;
        // Any step yielding null (no arguments, no key_cards entry, or JSON that parses to null)
        // leaves data null, and the sheet then closes.
        if (arguments != null && (string = arguments.getString(KEY_CARDS)) != null
                && (list = (List) new GsonBuilder().create().fromJson(string, new CardListToken().getType())) != null) {
            // Copied into a mutable list before it is handed to the adapter.
            data = CollectionsKt.toMutableList((Collection) list);
        } else {
            data = null;
        }
        boolean noCards = data == null || data.isEmpty();
        if (noCards) {
            dismissAllowingStateLoss();
        } else {
            // If the layout has no recycler_cards view, the sheet stays open with no list.
            RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.recycler_cards);
            if (recyclerView != null) {
                recyclerView.setAdapter(new CardListAdapter(this, data, this.onCardSelected));
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final CardListSheet newInstance(List<CardBankIssuer> list) {
            Intrinsics.checkNotNullParameter(list, "cards");
            CardListSheet bottomSheet = new CardListSheet();
            Bundle arguments = new Bundle();
            // BundleUtils.toJson must write JSON that a default Gson can read back in
            // onViewCreated as a list of CardBankIssuer.
            arguments.putString(CardListSheet.KEY_CARDS, BundleUtils.toJson(list));
            bottomSheet.setArguments(arguments);
            return bottomSheet;
        }
    }
}
