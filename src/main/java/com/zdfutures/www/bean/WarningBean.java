/*
 * Holds one price warning as a mutable bean with a getter and setter per field, and can be written
 * and read back with Java serialization since every field is non-transient, isSelect included.
 */
package com.zdfutures.www.bean;

import java.io.Serializable;

/**
 * A local price warning. Thresholds of 0.0 are off; {@code state} 0 active, 1 triggered;
 * {@code warnId} is "warning_" + creation millis; {@code isSelect} is UI state only.
 */
public class WarningBean implements Serializable {
    /**
     * A fixed version id lets instances serialized earlier still deserialize after compatible
     * field changes; changing it makes old serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String warnId;
    private String contractCode;
    private String name;
    private double warningUpPrice;
    private double warningDownPrice;
    private double warningUpGain;
    private double warningDownGain;
    private String remark;
    private int state;
    /**
     * Boxed, so it can hold null, unlike the primitive fields; reading it into a plain long while
     * it is null throws NullPointerException.
     */
    private Long triggerTime;
    private String triggerReason;
    private boolean isSelect;

    /**
     * Only the id, contract code and name are set here; the thresholds start at 0.0 (off), state
     * at 0 (active), triggerTime and the strings at null, and isSelect at false.
     */
    public WarningBean(String warnId, String contractCode, String name) {
        this.warnId = warnId;
        this.contractCode = contractCode;
        this.name = name;
    }

    public String getWarnId() { return warnId; }
    public void setWarnId(String warnId) { this.warnId = warnId; }
    public String getContractCode() { return contractCode; }
    public void setContractCode(String contractCode) { this.contractCode = contractCode; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getWarningUpPrice() { return warningUpPrice; }
    public void setWarningUpPrice(double warningUpPrice) { this.warningUpPrice = warningUpPrice; }
    public double getWarningDownPrice() { return warningDownPrice; }
    public void setWarningDownPrice(double warningDownPrice) { this.warningDownPrice = warningDownPrice; }
    public double getWarningUpGain() { return warningUpGain; }
    public void setWarningUpGain(double warningUpGain) { this.warningUpGain = warningUpGain; }
    public double getWarningDownGain() { return warningDownGain; }
    public void setWarningDownGain(double warningDownGain) { this.warningDownGain = warningDownGain; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public Long getTriggerTime() { return triggerTime; }
    public void setTriggerTime(Long triggerTime) { this.triggerTime = triggerTime; }
    public String getTriggerReason() { return triggerReason; }
    public void setTriggerReason(String triggerReason) { this.triggerReason = triggerReason; }
    /**
     * The boolean property is named select, with isSelect and setSelect as its accessor pair.
     */
    public boolean isSelect() { return isSelect; }
    public void setSelect(boolean select) { this.isSelect = select; }
}
