package com.app.common.bll;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the maker's server answer (stubs/, see README): its code, and every element's text. */
public class CResult {
	public int mResultCode;
	public final Map<String, String> mValues = new HashMap<String, String>();
}
