/*
 * Plain holder for the customer-service type and address. Globe creates one instance up front, so
 * the getters return 0 and null until the setters run.
 */
package com.belvatix.medical.modle;

/**
 * 系统配置信息的实体类
 */
public class SysConfigModle {

    /**
     * 客服服务类型
     */
    private int kefuType;

    /**
     * 客服配置地址
     */
    private String kefuUrl;

    public void setKefuType(int kefuType) {
        this.kefuType = kefuType;
    }


    public void setKefuUrl(String kefuUrl) {
        this.kefuUrl = kefuUrl;
    }


    public int getKefuType() {
        return kefuType;
    }

    public String getKefuUrl() {
        return kefuUrl;
    }
}
