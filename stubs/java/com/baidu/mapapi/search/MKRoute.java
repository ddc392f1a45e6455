/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.MKRoute (the SDK is not served). Its
 * caller, ManyDealerMapViewActivity, only declares a field of this type.
 */
package com.baidu.mapapi.search;

/**
 * A route found by a search. No member is called.
 */
public class MKRoute {
}
