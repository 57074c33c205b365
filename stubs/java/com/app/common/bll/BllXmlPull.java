package com.app.common.bll;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's XML answer reader (stubs/, see README): parses an answer such as
 * {@code <result><code>1</code></result>} into a CResult kept in mResult.
 */
public class BllXmlPull {
	public Object mResult;

	public boolean isEmpty() {
		return mResult == null;
	}

	public void parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		CResult result = new CResult();
		String tag = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (event == XmlPullParser.TEXT && tag != null) {
				result.mValues.put(tag, parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG) {
				tag = null;
			}
		}
		String code = result.mValues.get("code");
		result.mResultCode = code == null ? 0 : Integer.parseInt(code);
		mResult = result;
	}
}
