package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.zdfutures.www.R;
import com.zdfutures.www.view.LockableScrollView;

/** K-line and quick-order screen (KlineActivity). */
public final class ActivityKlineBinding {
    private final View root;
    public final LockableScrollView scrollView;
    public final LinearLayout contentLayout;
    public final ImageView statusView;
    public final ViewPager2 viewPager;
    public final LinearLayout M3;
    public final TextView shoushu;
    public final LinearLayout E3;
    public final TextView priceInputText;
    public final TextView buyPriceText;
    public final TextView sellPriceText;
    public final TextView closePriceText;
    public final View keyboardTrigger;

    private ActivityKlineBinding(View root) {
        this.root = root;
        scrollView = root.findViewById(R.id.scroll_view);
        contentLayout = root.findViewById(R.id.content_layout);
        statusView = root.findViewById(R.id.status_view);
        viewPager = root.findViewById(R.id.view_pager);
        M3 = root.findViewById(R.id.M3);
        shoushu = root.findViewById(R.id.shoushu);
        E3 = root.findViewById(R.id.E3);
        priceInputText = root.findViewById(R.id.price_input_text);
        buyPriceText = root.findViewById(R.id.buy_price_text);
        sellPriceText = root.findViewById(R.id.sell_price_text);
        closePriceText = root.findViewById(R.id.close_price_text);
        keyboardTrigger = root.findViewById(R.id.keyboard_trigger);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityKlineBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityKlineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.activity_kline, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityKlineBinding bind(View root) {
        return new ActivityKlineBinding(root);
    }
}
