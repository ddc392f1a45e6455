/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.MKSearch (the SDK is not served). Its
 * caller, ManyDealerMapViewActivity, only declares a field of this type and never searches.
 */
package com.baidu.mapapi.search;

/**
 * A route and place search. No member is called.
 */
public class MKSearch {
}
