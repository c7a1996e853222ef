/*
 * Holds one order-status message of the trade socket. Gson fills the order fields, and serialNum
 * and bLast are set afterwards through their setters from the frame. A consumer can then tell a
 * snapshot record from a live push, and a record that ends a snapshot. The state int groups the
 * order into accepted, cancelled or filled, and all other order data is text.
 */
package com.zdfutures.www.bean;

/**
 * Order status push 3000 (state 1 accepted, 2 ..., 3/4 cancelled, 5-10 filled). {@code serialNum}
 * is set from the frame: "" is a live push, otherwise a snapshot record; {@code bLast} ends a snapshot.
 */
public class Trade3000Bean {
    /**
     * Null until set by the frame handling, because the field is set rather than parsed.
     */
    private String serialNum;
    private boolean bLast;
    /**
     * The only numeric order field. A value outside 1 to 10 falls in none of the documented
     * groups.
     */
    private int state;
    private String userId;
    /**
     * The order's id on the server.
     */
    private String delegateId;
    private String contractCode;
    private String loginName;
    private String openOffset;
    private String priceTypeName;
    /**
     * Text, so its decimals stay as sent. A caller must parse it before doing arithmetic.
     */
    private String price;
    private String directionName;
    private String exchangeId;
    /**
     * Text as well, unlike Trade3003Bean, where volume is a double.
     */
    private String volume;
    private String createTime;

    public String getSerialNum() { return serialNum; }
    public void setSerialNum(String serialNum) { this.serialNum = serialNum; }
    /**
     * The getter is named getBLast, so callers use that name and not isBLast.
     */
    public boolean getBLast() { return bLast; }
    public void setBLast(boolean bLast) { this.bLast = bLast; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getDelegateId() { return delegateId; }
    public void setDelegateId(String delegateId) { this.delegateId = delegateId; }
    public String getContractCode() { return contractCode; }
    public void setContractCode(String contractCode) { this.contractCode = contractCode; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getOpenOffset() { return openOffset; }
    public void setOpenOffset(String openOffset) { this.openOffset = openOffset; }
    public String getPriceTypeName() { return priceTypeName; }
    public void setPriceTypeName(String priceTypeName) { this.priceTypeName = priceTypeName; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getDirectionName() { return directionName; }
    public void setDirectionName(String directionName) { this.directionName = directionName; }
    public String getExchangeId() { return exchangeId; }
    public void setExchangeId(String exchangeId) { this.exchangeId = exchangeId; }
    public String getVolume() { return volume; }
    public void setVolume(String volume) { this.volume = volume; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
}
