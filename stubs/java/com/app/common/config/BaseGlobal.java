package com.app.common.config;

/** Stand-in for the maker's global settings (stubs/, see README): this app's id at the maker's server. */
public class BaseGlobal {
	public static String getSoftId() {
		return "trafficmonitor";
	}
}
