/*
 * Holds one exchange or contract record that Gson fills from JSON and that screens hand to each
 * other either through an Android Parcel or through Java serialization. The parcel constructor and
 * writeToParcel must move the fields in one fixed order, and copy() builds a field-by-field
 * duplicate whose only difference is the isMainConnection value passed in. Getters and setters
 * give plain access to every field, and isOption is read through two getters.
 */
package com.zdfutures.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One bean for exchanges, contracts, favourites and main-continuous entries. Gson parses it by
 * field name; screens pass it both as Parcelable and as Serializable.
 * <p>
 * {@code isMainConnection} is 1 on a main-continuous copy (cache keys are
 * {@code contractCode + isMainConnection}); {@code isOption} is the favourite flag.
 */
public class ExchangeBean implements Parcelable, Serializable {
    /**
     * Java serialization compares this id with the one in the stream, so changing it makes every
     * stream written before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String exchangeName;
    private String exchangeCode;
    private String exchangeId;
    private String contractCode;
    private String contractId;
    private String contractName;
    private String contractShortCode;
    private String productCode;
    private String productName;
    private int isMain;
    private int isMainConnection;
    /**
     * The favourite flag is a boolean here but goes into a parcel as an int, 1 for true and 0 for
     * false.
     */
    private boolean isOption;
    private String tickSize;
    private int precisions;

    /**
     * copy() uses this constructor, and Gson can call it too, so any key missing from the JSON
     * leaves its field at the Java default: null, 0 or false.
     */
    public ExchangeBean() {
    }

    /**
     * A Parcel holds no field names, so the reads must follow writeToParcel exactly. Moving one
     * read or one write without the other shifts every later value into the wrong field.
     */
    protected ExchangeBean(Parcel in) {
        exchangeName = in.readString();
        exchangeCode = in.readString();
        exchangeId = in.readString();
        contractCode = in.readString();
        contractId = in.readString();
        contractName = in.readString();
        contractShortCode = in.readString();
        productCode = in.readString();
        productName = in.readString();
        isMain = in.readInt();
        isMainConnection = in.readInt();
        // Any int other than 1 reads as false. writeToParcel only ever writes 1 or 0.
        isOption = in.readInt() == 1;
        tickSize = in.readString();
        precisions = in.readInt();
    }

    /**
     * Writes 14 values: ten strings and four ints, with the boolean stored as an int. The flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(exchangeName);
        dest.writeString(exchangeCode);
        dest.writeString(exchangeId);
        dest.writeString(contractCode);
        dest.writeString(contractId);
        dest.writeString(contractName);
        dest.writeString(contractShortCode);
        dest.writeString(productCode);
        dest.writeString(productName);
        dest.writeInt(isMain);
        dest.writeInt(isMainConnection);
        dest.writeInt(isOption ? 1 : 0);
        dest.writeString(tickSize);
        dest.writeInt(precisions);
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by reflection to rebuild beans from a parcel. newArray
     * supplies typed arrays when a whole array is unparcelled.
     */
    public static final Creator<ExchangeBean> CREATOR = new Creator<ExchangeBean>() {
        @Override
        public ExchangeBean createFromParcel(Parcel in) {
            return new ExchangeBean(in);
        }

        @Override
        public ExchangeBean[] newArray(int size) {
            return new ExchangeBean[size];
        }
    };

    /** A copy of this bean with the given {@code isMainConnection} (1 = the main-continuous copy). */
    public ExchangeBean copy(int isMainConnection) {
        // Copies each field by assignment; the strings are shared but immutable. A field added to
        // the class must also be added here, in the parcel constructor and in writeToParcel, or it
        // is lost on that path.
        ExchangeBean copy = new ExchangeBean();
        copy.exchangeName = exchangeName;
        copy.exchangeCode = exchangeCode;
        copy.exchangeId = exchangeId;
        copy.contractCode = contractCode;
        copy.contractId = contractId;
        copy.contractName = contractName;
        copy.contractShortCode = contractShortCode;
        copy.productCode = productCode;
        copy.productName = productName;
        copy.isMain = isMain;
        // Takes the argument, not this bean's value. With contractCode "c", copy(1) on a bean
        // whose value is 0 gives the cache key "c1", while the original keeps "c0".
        copy.isMainConnection = isMainConnection;
        copy.isOption = isOption;
        copy.tickSize = tickSize;
        copy.precisions = precisions;
        return copy;
    }

    public String getExchangeName() { return exchangeName; }
    public void setExchangeName(String exchangeName) { this.exchangeName = exchangeName; }
    public String getExchangeCode() { return exchangeCode; }
    public void setExchangeCode(String exchangeCode) { this.exchangeCode = exchangeCode; }
    public String getExchangeId() { return exchangeId; }
    public void setExchangeId(String exchangeId) { this.exchangeId = exchangeId; }
    public String getContractCode() { return contractCode; }
    public void setContractCode(String contractCode) { this.contractCode = contractCode; }
    public String getContractId() { return contractId; }
    public void setContractId(String contractId) { this.contractId = contractId; }
    public String getContractName() { return contractName; }
    public void setContractName(String contractName) { this.contractName = contractName; }
    public String getContractShortCode() { return contractShortCode; }
    public void setContractShortCode(String contractShortCode) { this.contractShortCode = contractShortCode; }
    public String getProductCode() { return productCode; }
    public void setProductCode(String productCode) { this.productCode = productCode; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public int getIsMain() { return isMain; }
    public void setIsMain(int isMain) { this.isMain = isMain; }
    /**
     * The getter is named like the field and returns the int. Gson reads and writes the fields
     * themselves, so accessor names do not change the JSON keys.
     */
    public int isMainConnection() { return isMainConnection; }
    public void setMainConnection(int isMainConnection) { this.isMainConnection = isMainConnection; }
    /**
     * isOption() and getOption() both return the same flag.
     */
    public boolean isOption() { return isOption; }
    public boolean getOption() { return isOption; }
    public void setOption(boolean option) { this.isOption = option; }
    public String getTickSize() { return tickSize; }
    public void setTickSize(String tickSize) { this.tickSize = tickSize; }
    public int getPrecisions() { return precisions; }
    public void setPrecisions(int precisions) { this.precisions = precisions; }
}
