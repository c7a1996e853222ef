/*
 * Holds typed handles for the settlement screen: a date row with a query button, a fund block and
 * its no-fund alternative, four record sections that each pair a count label with a RecyclerView,
 * and a bar with cancel and confirm buttons. inflate builds R.layout.activity_settlement, bind
 * wraps the root, and the constructor resolves every field once by id. The get methods return
 * those same field objects under longer names, so a caller may use either.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Settlement statement (SettlementActivity). */
public final class ActivitySettlementBinding {
    private final View root;
    /**
     * layoutFund and layoutNoFund are separate views, and the binding sets the visibility of
     * neither; choosing which one shows is left to the caller.
     */
    public final LinearLayout layoutDate;
    public final TextView tvSettleDate;
    public final TextView btnQuery;
    public final LinearLayout layoutFund;
    public final TextView tvBaseCurrency;
    public final TextView tvYesterdayEquity;
    public final TextView tvOutInMoney;
    public final TextView tvOffsetGainLoss;
    public final TextView tvBasePositionGainLoss;
    public final TextView tvSystemFee;
    public final TextView tvDynamicEquity;
    public final TextView tvSystemMargin;
    public final TextView tvAvailableFund;
    public final TextView tvRiskDegree;
    public final TextView tvLoginName;
    public final TextView tvCreateTime;
    public final LinearLayout layoutNoFund;
    public final TextView tvPositionRecordCount;
    /**
     * A RecyclerView shows nothing from this binding alone, because no adapter is set here; the
     * same holds for the other three lists.
     */
    public final RecyclerView rvPositionRecord;
    public final TextView tvPositionCollectCount;
    public final RecyclerView rvPositionCollect;
    public final TextView tvDealRecordCount;
    public final RecyclerView rvDealRecord;
    public final TextView tvOffsetDealRecordCount;
    public final RecyclerView rvOffsetDealRecord;
    /**
     * The date row, the query button, the no-fund block, and this bar with its two buttons have no
     * getter below, so code reaches them only through the public fields.
     */
    public final LinearLayout layoutConfirm;
    public final TextView cancelButton;
    public final TextView confirmButton;

    /**
     * Every field is final and is set only here, so the handles never change after construction. A
     * missing id leaves its field null, and the matching getter then returns null too.
     */
    private ActivitySettlementBinding(View root) {
        this.root = root;
        layoutDate = root.findViewById(R.id.layout_date);
        tvSettleDate = root.findViewById(R.id.tv_settle_date);
        btnQuery = root.findViewById(R.id.btn_query);
        layoutFund = root.findViewById(R.id.layout_fund);
        tvBaseCurrency = root.findViewById(R.id.tv_base_currency);
        tvYesterdayEquity = root.findViewById(R.id.tv_yesterday_equity);
        tvOutInMoney = root.findViewById(R.id.tv_out_in_money);
        tvOffsetGainLoss = root.findViewById(R.id.tv_offset_gain_loss);
        tvBasePositionGainLoss = root.findViewById(R.id.tv_base_position_gain_loss);
        tvSystemFee = root.findViewById(R.id.tv_system_fee);
        tvDynamicEquity = root.findViewById(R.id.tv_dynamic_equity);
        tvSystemMargin = root.findViewById(R.id.tv_system_margin);
        tvAvailableFund = root.findViewById(R.id.tv_available_fund);
        tvRiskDegree = root.findViewById(R.id.tv_risk_degree);
        tvLoginName = root.findViewById(R.id.tv_login_name);
        tvCreateTime = root.findViewById(R.id.tv_create_time);
        layoutNoFund = root.findViewById(R.id.layout_no_fund);
        tvPositionRecordCount = root.findViewById(R.id.tv_position_record_count);
        rvPositionRecord = root.findViewById(R.id.rv_position_record);
        tvPositionCollectCount = root.findViewById(R.id.tv_position_collect_count);
        rvPositionCollect = root.findViewById(R.id.rv_position_collect);
        tvDealRecordCount = root.findViewById(R.id.tv_deal_record_count);
        rvDealRecord = root.findViewById(R.id.rv_deal_record);
        tvOffsetDealRecordCount = root.findViewById(R.id.tv_offset_deal_record_count);
        rvOffsetDealRecord = root.findViewById(R.id.rv_offset_deal_record);
        layoutConfirm = root.findViewById(R.id.layout_confirm);
        cancelButton = root.findViewById(R.id.cancel_button);
        confirmButton = root.findViewById(R.id.confirm_button);
    }

    /* The same views under the names SettlementActivity's confirm job uses. */
    public LinearLayout getFundLayout() { return layoutFund; }
    /**
     * Each getter returns its field directly with no lookup, so getBaseCurrencyText() and
     * tvBaseCurrency are the same TextView.
     */
    public TextView getBaseCurrencyText() { return tvBaseCurrency; }
    public TextView getYesterdayEquityText() { return tvYesterdayEquity; }
    public TextView getInOutMoneyText() { return tvOutInMoney; }
    public TextView getOffsetGainLossText() { return tvOffsetGainLoss; }
    public TextView getBasePositionGainLossText() { return tvBasePositionGainLoss; }
    public TextView getSystemFeeText() { return tvSystemFee; }
    public TextView getDynamicEquityText() { return tvDynamicEquity; }
    public TextView getSystemMarginText() { return tvSystemMargin; }
    public TextView getAvailableFundText() { return tvAvailableFund; }
    public TextView getRiskDegreeText() { return tvRiskDegree; }
    public TextView getLoginNameText() { return tvLoginName; }
    public TextView getCreateTimeText() { return tvCreateTime; }
    /**
     * The last eight getters keep the layout's pairing, with the count first and then the list,
     * for position records, position collect, deal records and offset deal records.
     */
    public TextView getPositionRecordCountText() { return tvPositionRecordCount; }
    public RecyclerView getPositionRecordRecycler() { return rvPositionRecord; }
    public TextView getPositionCollectCountText() { return tvPositionCollectCount; }
    public RecyclerView getPositionCollectRecycler() { return rvPositionCollect; }
    public TextView getDealRecordCountText() { return tvDealRecordCount; }
    public RecyclerView getDealRecordRecycler() { return rvDealRecord; }
    public TextView getOffsetDealRecordCountText() { return tvOffsetDealRecordCount; }
    public RecyclerView getOffsetDealRecordRecycler() { return rvOffsetDealRecord; }

    public View getRoot() {
        return root;
    }

    public static ActivitySettlementBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySettlementBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false so inflate returns the layout root rather than parent. With attach
        // true, a null parent makes addView throw NullPointerException.
        View root = inflater.inflate(R.layout.activity_settlement, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySettlementBinding bind(View root) {
        return new ActivitySettlementBinding(root);
    }
}
