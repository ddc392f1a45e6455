/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.TransitOverlay (the SDK is not served).
 * Its caller, ManyDealerMapViewActivity, only declares a field of this type.
 */
package com.baidu.mapapi.map;

/**
 * An overlay showing a transit route. No member is called.
 */
public class TransitOverlay {
}
