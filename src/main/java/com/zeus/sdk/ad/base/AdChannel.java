/*
 * Names the ad channel that a callback or analytics record comes from.
 */
package com.zeus.sdk.ad.base;

public enum AdChannel {
    HUAWEI_AD
}
