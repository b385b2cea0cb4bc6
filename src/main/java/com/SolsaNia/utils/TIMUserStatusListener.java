package com.SolsaNia.utils;

/**
 * 云通信相关UserConfig设置
 */
public interface TIMUserStatusListener {
    /**
     * 用户票据过期，需要重新登录
     */
    void onUserSigExpired();

    /**
     * 用户被踢下线
     * 说明有另外一个同账号在其它设备登录了
     */
    void onForceOffline();
}
