/*
 * Empty subclass of AdsAct, which MoreAct launches for its "more" entry.
 */
package com.solrano.trafficmonitor;

import com.app.ads.AdsAct;

public class MyAdsAct extends AdsAct{

}
