/*
 * Holds one position message of the trade socket. Gson fills the contract, direction and volume,
 * which have getters only. serialNum, bLast and userId also have setters, so the frame handling
 * can set them after parsing.
 */
package com.zdfutures.www.bean;

/** Position push 3002; {@code serialNum} is set from the frame, {@code bLast} ends a snapshot. */
public class Trade3002Bean {
    private String serialNum;
    private boolean bLast;
    private String userId;
    private String contractCode;
    /**
     * The direction as a raw string. Trade3000Bean carries a display name for it instead.
     */
    private String direction;
    /**
     * The lot count as text; it must be parsed before any sum.
     */
    private String volume;

    public String getSerialNum() { return serialNum; }
    public void setSerialNum(String serialNum) { this.serialNum = serialNum; }
    public boolean getBLast() { return bLast; }
    public void setBLast(boolean bLast) { this.bLast = bLast; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getContractCode() { return contractCode; }
    public String getDirection() { return direction; }
    public String getVolume() { return volume; }
}
