/*
 * Models one settlement statement as Gson parses it. The top level carries the account, the
 * creation time, one fund summary and four record lists, and each nested class is one row type
 * with read-only getters. Every value, numbers included, is kept as a String and shown as
 * received, so no arithmetic or rounding happens in these classes.
 */
package com.zdfutures.www.bean;

import java.util.List;

/**
 * The settlement statement of one date: the fund summary ({@code userFund} null = no fund), the
 * account, when it was made, and four record lists (positions, position summary, deals, offset deals).
 */
public class PositionDetailsBean {
    /**
     * Gson leaves a field null when its key is missing, so this object and every list below can be
     * null as well as empty.
     */
    private UserFund userFund;
    private String userLoginName;
    private String createTime;
    /**
     * Holds one row per position held at settlement. positionCollectList holds the same positions
     * summed per contract and direction.
     */
    private List<PositionRecord> positionRecordList;
    private List<PositionCollect> positionCollectList;
    private List<DealRecord> dealRecordList;
    private List<OffsetDealRecord> offsetDealRecordList;

    /**
     * Each getter returns the stored object itself, so a caller that changes a returned list
     * changes this statement.
     */
    public UserFund getUserFund() { return userFund; }
    public String getUserLoginName() { return userLoginName; }
    public String getCreateTime() { return createTime; }
    public List<PositionRecord> getPositionRecordList() { return positionRecordList; }
    public List<PositionCollect> getPositionCollectList() { return positionCollectList; }
    public List<DealRecord> getDealRecordList() { return dealRecordList; }
    public List<OffsetDealRecord> getOffsetDealRecordList() { return offsetDealRecordList; }

    /** Fund summary; every value is text shown as it is. */
    public static class UserFund {
        /**
         * The currency name applies to the money values that follow. They are text, so they keep
         * the server's formatting.
         */
        private String baseCurrency;
        private String yesterdayEquity;
        private String todayOutMoney;
        private String todayInMoney;
        private String offsetGainLoss;
        private String basePositionGainLoss;
        private String systemFee;
        private String dynamicEquity;
        private String systemMargin;
        private String availableFund;
        /**
         * Kept as text like the other values. Any percent sign or scaling comes from the server.
         */
        private String riskDegree;

        public String getBaseCurrency() { return baseCurrency; }
        public String getYesterdayEquity() { return yesterdayEquity; }
        public String getTodayOutMoney() { return todayOutMoney; }
        public String getTodayInMoney() { return todayInMoney; }
        public String getOffsetGainLoss() { return offsetGainLoss; }
        public String getBasePositionGainLoss() { return basePositionGainLoss; }
        public String getSystemFee() { return systemFee; }
        public String getDynamicEquity() { return dynamicEquity; }
        public String getSystemMargin() { return systemMargin; }
        public String getAvailableFund() { return availableFund; }
        public String getRiskDegree() { return riskDegree; }
    }

    /** A position held at settlement. */
    public static class PositionRecord {
        /**
         * These are the single-position rows. PositionCollect sums them and carries averagePrice
         * and margin instead of openPrice and gain or loss.
         */
        private String contractCode;
        private String directionName;
        private String volume;
        private String openPrice;
        /**
         * The gain or loss of this open position, as opposed to the realised offsetGainLoss on
         * closing deals.
         */
        private String positionGainLoss;

        public String getContractCode() { return contractCode; }
        public String getDirectionName() { return directionName; }
        public String getVolume() { return volume; }
        public String getOpenPrice() { return openPrice; }
        public String getPositionGainLoss() { return positionGainLoss; }
    }

    /** Positions summed per contract and direction. */
    public static class PositionCollect {
        private String contractCode;
        private String directionName;
        private String volume;
        /**
         * The average opening price of the summed positions, given as text by the server.
         */
        private String averagePrice;
        private String margin;

        public String getContractCode() { return contractCode; }
        public String getDirectionName() { return directionName; }
        public String getVolume() { return volume; }
        public String getAveragePrice() { return averagePrice; }
        public String getMargin() { return margin; }
    }

    /** A deal of the day. */
    public static class DealRecord {
        /**
         * Lists every deal of the day, including deals that closed a position. OffsetDealRecord
         * repeats the closing deals with their prices and result.
         */
        private String contractCode;
        private String directionName;
        private String volume;
        private String price;
        private String fee;
        /**
         * A time string shown as received; it is not parsed here.
         */
        private String dealTime;

        public String getContractCode() { return contractCode; }
        public String getDirectionName() { return directionName; }
        public String getVolume() { return volume; }
        public String getPrice() { return price; }
        public String getFee() { return fee; }
        public String getDealTime() { return dealTime; }
    }

    /** A deal that closed a position, with its gain or loss. */
    public static class OffsetDealRecord {
        private String contractCode;
        private String directionName;
        private String volume;
        private String openPrice;
        /**
         * closePrice and openPrice together with volume give the realised result, and
         * offsetGainLoss carries that result already worked out.
         */
        private String closePrice;
        private String offsetGainLoss;

        public String getContractCode() { return contractCode; }
        public String getDirectionName() { return directionName; }
        public String getVolume() { return volume; }
        public String getOpenPrice() { return openPrice; }
        public String getClosePrice() { return closePrice; }
        public String getOffsetGainLoss() { return offsetGainLoss; }
    }
}
