/*
 * Holds one condition order, both as the trade socket pushes it and as the reply to placing one.
 * Setters on every field let the same object be built by hand as well as by Gson. Prices mix
 * types: the trigger price is text, while the order price and both stop trigger prices are
 * doubles. A stop trigger of 0.0 means it is not set, so a real stop at zero cannot be stated.
 */
package com.zdfutures.www.bean;

/**
 * Condition order (push 3003 and the reply of placing one). {@code state} 0 pending, 1 triggered;
 * {@code triggerCondition} 1 means last price >= trigger; {@code timeConditionType} 0 day, 2 until
 * cancelled; {@code orderType} "L" limit, else market; stop trigger prices of 0.0 are unset.
 */
public class Trade3003Bean {
    /**
     * Every field has a setter, so code that builds or edits an order works on this same object.
     */
    private String userId;
    private String orderId;
    /**
     * Only 0 and 1 are documented. Any other value means neither pending nor triggered here.
     */
    private int state;
    private String contractCode;
    private String contractName;
    private String exchangeId;
    private String direction;
    /**
     * Text, unlike orderPrice; a comparison with the last price must parse it first.
     */
    private String triggerPrice;
    /**
     * Only 1 is documented, as last price at or above the trigger. Other values are not given a
     * meaning in this class.
     */
    private int triggerCondition;
    private int timeConditionType;
    /**
     * Compared as the string "L" for a limit order. Every other value, null included, is treated
     * as a market order.
     */
    private String orderType;
    private String orderTypeName;
    private double orderPrice;
    /**
     * Left at 0.0 when Gson finds no key, which is the same as unset.
     */
    private double dealLossTriggerPrice;
    private double dealProfitTriggerPrice;
    /**
     * A double here, while the other trade beans keep volume as text.
     */
    private double volume;
    /**
     * A numeric timestamp, unlike the string createTime of Trade3000Bean.
     */
    private long createTime;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getContractCode() { return contractCode; }
    public void setContractCode(String contractCode) { this.contractCode = contractCode; }
    public String getContractName() { return contractName; }
    public void setContractName(String contractName) { this.contractName = contractName; }
    public String getExchangeId() { return exchangeId; }
    public void setExchangeId(String exchangeId) { this.exchangeId = exchangeId; }
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public String getTriggerPrice() { return triggerPrice; }
    public void setTriggerPrice(String triggerPrice) { this.triggerPrice = triggerPrice; }
    public int getTriggerCondition() { return triggerCondition; }
    public void setTriggerCondition(int triggerCondition) { this.triggerCondition = triggerCondition; }
    public int getTimeConditionType() { return timeConditionType; }
    public void setTimeConditionType(int timeConditionType) { this.timeConditionType = timeConditionType; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getOrderTypeName() { return orderTypeName; }
    public void setOrderTypeName(String orderTypeName) { this.orderTypeName = orderTypeName; }
    public double getOrderPrice() { return orderPrice; }
    public void setOrderPrice(double orderPrice) { this.orderPrice = orderPrice; }
    public double getDealLossTriggerPrice() { return dealLossTriggerPrice; }
    public void setDealLossTriggerPrice(double dealLossTriggerPrice) { this.dealLossTriggerPrice = dealLossTriggerPrice; }
    public double getDealProfitTriggerPrice() { return dealProfitTriggerPrice; }
    public void setDealProfitTriggerPrice(double dealProfitTriggerPrice) { this.dealProfitTriggerPrice = dealProfitTriggerPrice; }
    public double getVolume() { return volume; }
    public void setVolume(double volume) { this.volume = volume; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
}
