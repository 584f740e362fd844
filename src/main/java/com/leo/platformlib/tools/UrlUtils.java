/*
 * Joins a base URL and query parameters into one string.
 */
package com.leo.platformlib.tools;

import java.util.Map;
import java.util.Set;

public class UrlUtils {
	private static String tag = UrlUtils.class.getSimpleName();
	
	public static String appendParams(String baseUrl, Map<String, String> params) {
		StringBuffer url = new StringBuffer();
		
		if(baseUrl != null) {
			
			url.append(baseUrl);
			
			if (params != null && !params.isEmpty()) {
				StringBuffer paramsStr = new StringBuffer(url);
				paramsStr.append("?");
				Set<String> keySet = params.keySet();
				for (String key:keySet) {
					String value = params.get(key);
					paramsStr.append(key + "=" + value);
					paramsStr.append("&");
				}
				
				String s = paramsStr.toString();
				if(s.endsWith("&")) {
					s = s.substring(0, s.length()-1);
				}
				url = new StringBuffer(s);
			}
		}

		// Every space in the full result, the base URL included, is removed; a null base yields
		// "".
		return url.toString().replaceAll(" ", "");
	}
}
