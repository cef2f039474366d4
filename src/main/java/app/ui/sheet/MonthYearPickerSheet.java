/*
 * Bottom sheet with two endless wheels, one for a month and one for a year, each built from a
 * LoopingStringAdapter whose first entry is a blank label. Each wheel's callback stores its own
 * choice and passes the pair to onSelected as (year, month). It uses the last stored value of the
 * other wheel, which is an empty string until that wheel reports. Positions are kept in static
 * fields, so a sheet created later in the same process reopens both wheels at the indexes last
 * chosen.
 */
package app.ui.sheet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.payment.gateway.PanFormatKt;
import app.payment.gateway.R;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class MonthYearPickerSheet extends BottomSheetDialogFragment {
    private HashMap viewCache;
    private Function2<? super String, ? super String, Unit> onSelected;
    private String selectedMonth = "";
    private String selectedYear = "";
    /**
     * Keeps ancestor views from intercepting drags that start on a wheel.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener;
    @Deprecated
    public static final Companion Companion = new Companion(null);

    private final int currentPersianYear() {
        // The year is passed through toPersianYear before use.
        return PanFormatKt.toPersianYear(Calendar.getInstance().get(Calendar.YEAR));
    }

    private final List<String> monthLabels() {
        final DateFormatSymbols instance = DateFormatSymbols.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "DateFormatSymbols.getInstance()");
        final String[] months = instance.getMonths();
        Intrinsics.checkNotNullExpressionValue(months, "DateFormatSymbols.getInstance().months");
        // Counting only non-empty names gives 01 through 12 for a 12-month calendar. The blank
        // entry is then put at index 0, so the list index equals the month number, for example
        // index 1 holds 01.
        final Collection labels = new ArrayList<Object>(months.length);
        int month = 0;
        for (final String s : months) {
            // getMonths() ends with an empty entry that is not a real month
            if (s.isEmpty()) {
                continue;
            }
            labels.add(++month <= 9 ? "0" + month : String.valueOf(month));
        }
        final List list = CollectionsKt.toMutableList(labels);
        list.add(0, "");
        return list;
    }

    private final List<String> yearLabels() {
        final List<String> list = new ArrayList<String>();
        // Covers one year before through seven after the value currentPersianYear returns, nine
        // labels, plus the blank at index 0. For example, 1402 gives the blank, then 1401 through
        // 1409.
        int year = this.currentPersianYear() - 1;
        final int lastYear = this.currentPersianYear() + 7;
        if (year <= lastYear) {
            while (true) {
                list.add(String.valueOf(year));
                if (year == lastYear) {
                    break;
                }
                ++year;
            }
        }
        list.add(0, "");
        return list;
    }

    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // Integer keys are boxed automatically, and a cached null counts as a miss, so missing ids
        // are searched again.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Must be set before the view is created to receive the calls made while the wheels are first
     * attached.
     */
    public final void setOnSelected(Function2<? super String, ? super String, Unit> action) {
        Intrinsics.checkNotNullParameter(action, "action");
        this.onSelected = action;
    }

    public MonthYearPickerSheet() {
        this.touchListener = NoInterceptTouchListener.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.sheet_month_year, viewGroup, false);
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
        RecyclerView monthWheel = (RecyclerView) findCachedViewById(R.id.recycler_month);
        monthWheel.setOnTouchListener(this.touchListener);
        // setAdapter attaches the adapter, which at once scrolls to monthIndex and calls
        // MonthSelectedListener, so onSelected hears the initial month before any touch.
        monthWheel.setAdapter(new LoopingStringAdapter(monthLabels(), new LinearSnapHelper(), monthIndex, new MonthSelectedListener()));
        RecyclerView yearWheel = (RecyclerView) findCachedViewById(R.id.recycler_year);
        yearWheel.setOnTouchListener(this.touchListener);
        // The year wheel attaches second, so its initial callback already sees the month just
        // stored by the month wheel.
        yearWheel.setAdapter(new LoopingStringAdapter(yearLabels(), new LinearSnapHelper(), yearIndex, new YearSelectedListener()));
    }

    private static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    final class MonthSelectedListener extends Lambda implements Function2 {
        MonthSelectedListener() {
            super(2);
        }

        @Override
        public Object invoke(Object position, Object value) {
            select(((Number) position).intValue(), (String) value);
            return Unit.INSTANCE;
        }

        /**
         * onSelected receives the year first. selectedMonth and monthIndex are updated only after
         * it returns.
         */
        public final void select(int index, String month) {
            Intrinsics.checkNotNullParameter(month, "month");
            Function2 listener = MonthYearPickerSheet.this.onSelected;
            if (listener != null) {
                listener.invoke(MonthYearPickerSheet.this.selectedYear, month);
            }
            MonthYearPickerSheet.this.selectedMonth = month;
            monthIndex = index;
        }
    }

    final class YearSelectedListener extends Lambda implements Function2 {
        YearSelectedListener() {
            super(2);
        }

        @Override
        public Object invoke(Object position, Object value) {
            select(((Number) position).intValue(), (String) value);
            return Unit.INSTANCE;
        }

        /**
         * Mirrors the month listener, with the arguments in the same (year, month) order.
         */
        public final void select(int index, String year) {
            Intrinsics.checkNotNullParameter(year, "year");
            Function2 listener = MonthYearPickerSheet.this.onSelected;
            if (listener != null) {
                listener.invoke(year, MonthYearPickerSheet.this.selectedMonth);
            }
            MonthYearPickerSheet.this.selectedYear = year;
            yearIndex = index;
        }
    }

    /**
     * Static, so the last chosen positions are shared by every instance and outlive a dismissed
     * sheet. Both start at 0, the blank label.
     */
    private static int monthIndex;
    private static int yearIndex;
}
