package com.belvatix.medical.modle;

/**
 * 签到信息，登录后由签到接口填充并存于 Globe.signModle，退出登录时清空。
 * 目前没有页面读取其内容，所以不含字段。
 */
public class SignModle {
}
