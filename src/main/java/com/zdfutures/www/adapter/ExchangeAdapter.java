package com.zdfutures.www.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zdfutures.www.R;
import com.zdfutures.www.bean.ExchangeBean;

import java.util.List;

/** Exchange rows with one selected row, highlighted (a Java class: callers use the property and the setter form). */
public class ExchangeAdapter extends BaseQuickAdapter<ExchangeBean, BaseViewHolder> {
    private int selectedPosition = 0;

    public ExchangeAdapter(List<ExchangeBean> data) {
        super(R.layout.item_text, data);
    }

    public int getSelectedPosition() { return selectedPosition; }
    public void setSelectedPosition(int position) { selectedPosition = position; }

    @Override
    protected void convert(BaseViewHolder holder, ExchangeBean item) {
        holder.setText(R.id.tv_text, item.getExchangeName());
        holder.setBackgroundResource(R.id.tv_text, getItemPosition(item) == selectedPosition ? R.color.j1 : R.color.r1);
    }
}
