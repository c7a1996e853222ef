/*
 * Pairs one trade-log entry with the day key it is filed under, so entries can be grouped by day.
 * The type of the nested entry, fixed when it is built, decides which of its optional fields mean
 * anything: a login entry uses account and content, while order and condition entries use the
 * contract, price and trigger fields. The wrapper itself cannot change after construction.
 */
package com.zdfutures.www.bean;

/**
 * One local trade-log entry: the day key it is filed under and the entry itself.
 * {@link LogBean#getType()}: 0 login/logout/password, 1 order push, 4 condition push,
 * 6 condition place/modify, 7 condition cancel.
 */
public class TradeLogBean {
    /**
     * Entries with equal keys belong to the same day. The key format is set by whoever builds the
     * entry.
     */
    private String dateKey;
    private LogBean log;

    /**
     * Both values are stored as given. There is no setter, so a different day needs a new wrapper.
     */
    public TradeLogBean(String dateKey, LogBean log) {
        this.dateKey = dateKey;
        this.log = log;
    }

    public String getDateKey() { return dateKey; }
    public LogBean getLog() { return log; }

    /**
     * Holds one log line. Only type comes from the constructor, and every other field stays null
     * until its setter runs.
     */
    public static class LogBean {
        private int type;
        private String account;
        private String content;
        private String time;
        private String contractCode;
        private String direction;
        private String volume;
        private String tradePrice;
        private String priceType;
        private String triggerPrice;
        private String conditionType;
        private String stopProfit;
        private String stopLoss;
        private String delegateId;
        private String productType;
        private String orderType;
        private String openOffset;
        private String exchangeId;
        /**
         * Text, unlike time, which has its own field. An entry may carry both.
         */
        private String createTime;

        /**
         * The type is fixed here and has no setter, so a logged entry cannot change category
         * later.
         */
        public LogBean(int type) {
            this.type = type;
        }

        /**
         * Readers branch on this value to choose which fields to show. Values outside the
         * documented set match no category.
         */
        public int getType() { return type; }
        public String getAccount() { return account; }
        public void setAccount(String account) { this.account = account; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
        public String getContractCode() { return contractCode; }
        public void setContractCode(String contractCode) { this.contractCode = contractCode; }
        public String getDirection() { return direction; }
        public void setDirection(String direction) { this.direction = direction; }
        public String getVolume() { return volume; }
        public void setVolume(String volume) { this.volume = volume; }
        public String getTradePrice() { return tradePrice; }
        public void setTradePrice(String tradePrice) { this.tradePrice = tradePrice; }
        public String getPriceType() { return priceType; }
        public void setPriceType(String priceType) { this.priceType = priceType; }
        /**
         * Set for condition entries (types 4, 6 and 7) and null for plain order or login entries
         * unless a caller sets it.
         */
        public String getTriggerPrice() { return triggerPrice; }
        public void setTriggerPrice(String triggerPrice) { this.triggerPrice = triggerPrice; }
        public String getConditionType() { return conditionType; }
        public void setConditionType(String conditionType) { this.conditionType = conditionType; }
        /**
         * Set together with stopLoss for condition entries. Either can stay null when no stop was
         * given.
         */
        public String getStopProfit() { return stopProfit; }
        public void setStopProfit(String stopProfit) { this.stopProfit = stopProfit; }
        public String getStopLoss() { return stopLoss; }
        public void setStopLoss(String stopLoss) { this.stopLoss = stopLoss; }
        public String getDelegateId() { return delegateId; }
        public void setDelegateId(String delegateId) { this.delegateId = delegateId; }
        public String getProductType() { return productType; }
        public void setProductType(String productType) { this.productType = productType; }
        public String getOrderType() { return orderType; }
        public void setOrderType(String orderType) { this.orderType = orderType; }
        public String getOpenOffset() { return openOffset; }
        public void setOpenOffset(String openOffset) { this.openOffset = openOffset; }
        public String getExchangeId() { return exchangeId; }
        public void setExchangeId(String exchangeId) { this.exchangeId = exchangeId; }
        public String getCreateTime() { return createTime; }
        public void setCreateTime(String createTime) { this.createTime = createTime; }
    }
}
