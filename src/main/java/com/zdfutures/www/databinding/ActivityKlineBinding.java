/*
 * Wraps the inflated K-line screen, whose root must be a LinearLayout, and keeps its header
 * prices, period tabs, scroll area, order-entry boxes, order and control buttons, and chart pager
 * in final fields, each found once by id when the binding is built.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.zdfutures.www.R;
import com.zdfutures.www.view.LockableScrollView;

/** Binding of {@code R.layout.activity_kline} (KlineActivity). */
public final class ActivityKlineBinding {
    /**
     * Typed as LinearLayout rather than View, so getRoot hands callers the concrete root without a
     * cast.
     */
    private final LinearLayout rootView;
    public final TextView backButton;
    public final TextView contractName;
    /** Favourite button; its background shows a favourite was added. */
    public final TextView statusView;
    public final TextView lastPrice;
    public final TextView askPrice;
    public final TextView bidPrice;
    /** Period tabs: 0 and 1 the first two stored periods, 2 "more" (the period pop-up). */
    public final LinearLayout periodTabs;
    public final TextView peekText;
    public final LockableScrollView scrollView;
    public final View contentLayout;
    /** Holds the lots and price boxes; tag "1" while the keypad is open, "0" after. */
    public final View keyboardTrigger;
    /** Lots box (keypad field 0). */
    public final View M3;
    public final TextView shoushu;
    /** Price box (keypad field 1). */
    public final View E3;
    public final TextView priceInputText;
    public final TextView buyPriceText;
    public final TextView sellPriceText;
    public final TextView closePriceText;
    public final TextView stopOrderButton;
    public final TextView stopSellButton;
    public final TextView sideButton;
    public final TextView cancelOrdersButton;
    public final TextView reconnectButton;
    public final TextView restartButton;
    public final ViewPager2 viewPager;

    /**
     * Each lookup uses the generic findViewById, so a view of another type under an id throws
     * ClassCastException here, and a missing id leaves the field null.
     */
    private ActivityKlineBinding(LinearLayout rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.kline_back);
        contractName = rootView.findViewById(R.id.kline_contract_name);
        statusView = rootView.findViewById(R.id.kline_favourite);
        lastPrice = rootView.findViewById(R.id.kline_last);
        askPrice = rootView.findViewById(R.id.kline_ask);
        bidPrice = rootView.findViewById(R.id.kline_bid);
        periodTabs = rootView.findViewById(R.id.kline_tabs);
        peekText = rootView.findViewById(R.id.kline_peek);
        scrollView = rootView.findViewById(R.id.kline_scroll);
        contentLayout = rootView.findViewById(R.id.kline_content);
        keyboardTrigger = rootView.findViewById(R.id.kline_keyboard_trigger);
        M3 = rootView.findViewById(R.id.kline_lots_box);
        shoushu = rootView.findViewById(R.id.kline_lots);
        E3 = rootView.findViewById(R.id.kline_price_box);
        priceInputText = rootView.findViewById(R.id.kline_price_input);
        buyPriceText = rootView.findViewById(R.id.kline_buy);
        sellPriceText = rootView.findViewById(R.id.kline_sell);
        closePriceText = rootView.findViewById(R.id.kline_close);
        stopOrderButton = rootView.findViewById(R.id.kline_stop_order);
        stopSellButton = rootView.findViewById(R.id.kline_stop_sell);
        sideButton = rootView.findViewById(R.id.kline_side);
        cancelOrdersButton = rootView.findViewById(R.id.kline_cancel_orders);
        reconnectButton = rootView.findViewById(R.id.kline_reconnect);
        restartButton = rootView.findViewById(R.id.kline_restart);
        viewPager = rootView.findViewById(R.id.kline_pager);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent the layout root's own layout params are dropped by LayoutInflater until
     * the root is added to a container.
     */
    public static ActivityKlineBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates detached and adds the root itself only when attachToParent is true, which
     * then requires a non-null parent.
     */
    public static ActivityKlineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_kline, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The cast makes binding fail with ClassCastException unless the given view is a LinearLayout.
     */
    public static ActivityKlineBinding bind(View view) {
        return new ActivityKlineBinding((LinearLayout) view);
    }
}
