package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Settlement statement to confirm (R.layout.s, SettlementActivity.2). */
public final class SettlementBinding {
    private final View root;
    public final LinearLayout fundLayout;
    public final TextView baseCurrencyText;
    public final TextView yesterdayEquityText;
    public final TextView inOutMoneyText;
    public final TextView offsetGainLossText;
    public final TextView basePositionGainLossText;
    public final TextView systemFeeText;
    public final TextView dynamicEquityText;
    public final TextView systemMarginText;
    public final TextView availableFundText;
    public final TextView riskDegreeText;
    public final TextView loginNameText;
    public final TextView createTimeText;
    public final TextView positionRecordCountText;
    public final RecyclerView positionRecordRecycler;
    public final TextView positionCollectCountText;
    public final RecyclerView positionCollectRecycler;
    public final TextView dealRecordCountText;
    public final RecyclerView dealRecordRecycler;
    public final TextView offsetDealRecordCountText;
    public final RecyclerView offsetDealRecordRecycler;
    public final TextView cancelButton;
    public final TextView confirmButton;

    private SettlementBinding(View root) {
        this.root = root;
        fundLayout = root.findViewById(R.id.fund_layout);
        baseCurrencyText = root.findViewById(R.id.base_currency_text);
        yesterdayEquityText = root.findViewById(R.id.yesterday_equity_text);
        inOutMoneyText = root.findViewById(R.id.in_out_money_text);
        offsetGainLossText = root.findViewById(R.id.offset_gain_loss_text);
        basePositionGainLossText = root.findViewById(R.id.base_position_gain_loss_text);
        systemFeeText = root.findViewById(R.id.system_fee_text);
        dynamicEquityText = root.findViewById(R.id.dynamic_equity_text);
        systemMarginText = root.findViewById(R.id.system_margin_text);
        availableFundText = root.findViewById(R.id.available_fund_text);
        riskDegreeText = root.findViewById(R.id.risk_degree_text);
        loginNameText = root.findViewById(R.id.login_name_text);
        createTimeText = root.findViewById(R.id.create_time_text);
        positionRecordCountText = root.findViewById(R.id.position_record_count_text);
        positionRecordRecycler = root.findViewById(R.id.position_record_recycler);
        positionCollectCountText = root.findViewById(R.id.position_collect_count_text);
        positionCollectRecycler = root.findViewById(R.id.position_collect_recycler);
        dealRecordCountText = root.findViewById(R.id.deal_record_count_text);
        dealRecordRecycler = root.findViewById(R.id.deal_record_recycler);
        offsetDealRecordCountText = root.findViewById(R.id.offset_deal_record_count_text);
        offsetDealRecordRecycler = root.findViewById(R.id.offset_deal_record_recycler);
        cancelButton = root.findViewById(R.id.cancel_button);
        confirmButton = root.findViewById(R.id.confirm_button);
    }

    public View getRoot() {
        return root;
    }

    public static SettlementBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SettlementBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.s, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettlementBinding bind(View root) {
        return new SettlementBinding(root);
    }
}
