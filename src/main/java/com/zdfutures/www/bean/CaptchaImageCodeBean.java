package com.zdfutures.www.bean;

/** A login captcha: its id (sent back at login) and the Base64 image, optionally with a data-URL prefix. */
public class CaptchaImageCodeBean {
    private String imageId;
    private String imageCode;

    public String getImageId() { return imageId; }
    public String getImageCode() { return imageCode; }
}
