/*
 * Decides whether a request should be logged, using rules loaded from a ".puri" or ".pduri" file.
 * load reads the file line by line through set, which fills in the target URL, the required common
 * parameters, the watched parameter name and its listed values. The file extension decides whether
 * a match allows or denies logging. Both isWritable overloads apply the same rule, one to a live
 * servlet request and one to a captured parameter map. Every common parameter must match, and then
 * the watched parameter's value must be listed; a match returns isAllow and anything else returns
 * its inverse.
 */
package kr.co.quavevex.wt.wal.logger.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import kr.co.quavevex.wt.wal.servlet.util.LoggerUtil;
import kr.co.quavevex.wt.wal.util.NameValueObject;

public class WALMConfig {
	

	String targetUrl = null;
	NameValueObject[] targetCommonParam = null;
	String targetParamName = null;
	/**
	 * Values of the watched parameter that count as a match. load always creates this set, but an
	 * instance built only by the constructor keeps it null until setTargetParam is called.
	 */
	Set	targetParam = null;
	boolean is2ndCheckWithoutDefaultParam = true;

	/**
	 * True for allow-list (".puri") files and false for deny-list (".pduri") files. Every verdict
	 * from isWritable other than a null argument is this value or its inverse.
	 */
	boolean isAllow = true;
	
	public String getTargetUrl() {
		return targetUrl;
	}
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
	
	
	public NameValueObject[] getTargetCommonParam() {
		return targetCommonParam;
	}
	public void setTargetCommonParam(NameValueObject[] targetCommonParam) {
		this.targetCommonParam = targetCommonParam;
	}
	public String getTargetParamName() {
		return targetParamName;
	}
	public void setTargetParamName(String targetParamName) {
		this.targetParamName = targetParamName;
	}
	public Set getTargetParam() {
		return targetParam;
	}
	public void setTargetParam(Set targetParam) {
		this.targetParam = targetParam;
	}
	public boolean isAllow() {
		return isAllow;
	}
	public void setAllow(boolean isAllow) {
		this.isAllow = isAllow;
	}
	public boolean isIs2ndCheckWithoutDefaultParam() {
		return is2ndCheckWithoutDefaultParam;
	}
	public void setIs2ndCheckWithoutDefaultParam(
			boolean is2ndCheckWithoutDefaultParam) {
		this.is2ndCheckWithoutDefaultParam = is2ndCheckWithoutDefaultParam;
	}
	
	public boolean isWritable(Set isSet, HttpServletRequest request) {
		if (request == null) return false;
		
		// Each common parameter must be present and equal to its configured value. The first one
		// that is missing or different ends the loop and yields the non-match verdict.
		if (this.targetCommonParam != null) {
			boolean matched = true;
			for (int i = 0; i < targetCommonParam.length; i++) {
				Object paramValue = request.getParameter(targetCommonParam[i].getName());
				if (paramValue == null) {
					matched = false;
					break;
				}
				if (!(paramValue instanceof String)) {
					matched = false;
					break;
				}
				if (!paramValue.equals(this.targetCommonParam[i].getValue())) {
					matched = false;
					break;
				}
			}
			if (!matched) {
				return !this.isAllow;
			}
		}
		
		Object paramValue = request.getParameter(targetParamName);
		if (paramValue == null || !(paramValue instanceof String)) {
			return !this.isAllow;
		}
		
		// An empty value is treated like an absent one, so isSet is left untouched.
		if (paramValue.equals("")) {
			return !this.isAllow;
		}
		
		// Tells the caller that the watched parameter was present, whether or not its value is
		// listed.
		isSet.add("set");
		if (this.targetParam.contains(paramValue)) {
			return this.isAllow;
		} else {
			return !this.isAllow;
		}
			
	}
	
	/**
	 * Applies the same rule to a captured request. Here the map holds, for each parameter name, a
	 * map keyed by the values seen. A common parameter matches when its configured value is one of
	 * those keys.
	 */
	public boolean isWritable(Set isSet, CheckedLogModel reqEntity) {
		if (reqEntity == null) return false;
		
		Map paramMap = reqEntity.getParamMap();
		if (this.targetCommonParam != null) {
			boolean matched = true;
			for (int i = 0; i < targetCommonParam.length; i++) {
				Object valueMap = paramMap.get(targetCommonParam[i].getName());
				if (valueMap == null) {
					matched = false;
					break;
				}
				if (!(valueMap instanceof Map)) {
					matched = false;
					break;
				}
				if (!((Map)valueMap).containsKey(this.targetCommonParam[i].getValue())) {
					matched = false;
					break;
				}
			}
			if (!matched) {
				return !this.isAllow;
			}
		}
		
		Object valueMap = paramMap.get(targetParamName);
		if (valueMap == null || !(valueMap instanceof Map)) {
			return !this.isAllow;
		}
		
		isSet.add("set");
		
		// When the watched parameter has several values, any single listed value is enough for a
		// match. The keys must be Strings because of the cast.
		Set keySet = ((Map)valueMap).keySet();
		for (Iterator iterKey = keySet.iterator(); iterKey.hasNext(); ) {
			String key = (String)iterKey.next();
			
			if (this.targetParam.contains(key)) {
				return this.isAllow;
			}
		}
		return !this.isAllow;
	}
	
	
	/**
	 * Returns null for a null path, an unknown extension, a read failure (logged through
	 * LoggerUtil), or a file lacking target.url, target.param.name or at least one target.param.
	 * For example, "rules.pduri" yields a deny-list config.
	 */
	public static WALMConfig load(String filePath) {
		if (filePath == null) {
			return null;
		}
		WALMConfig result = new WALMConfig();
		if (filePath.endsWith(".puri")) {
			result.isAllow = true;
		} else if (filePath.endsWith(".pduri")) {
			result.isAllow = false;
		} else {
			return null;
		}
		
		result.targetParam = new HashSet();
		File f = new File(filePath);
		String line = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		try {
			is = new FileInputStream(f);
			reader = new InputStreamReader(is, "UTF-8");
			br = new BufferedReader(reader);
			
			while ((line = br.readLine()) != null) {
				WALMConfig.set(result, line);
			}
			
			if (result.targetUrl == null) {
				return null;
			}
			if (result.targetParamName == null) {
				return null;
			}
			if (result.targetParam.size() == 0) {
				return null;
			}
			for (Iterator iter = result.targetParam.iterator(); iter.hasNext(); ) {
				iter.next();
			}
			
			return result;
		} catch (Throwable t) {
			LoggerUtil.writeException("WALMConfig.load:" + t.getMessage(), t, null);
			return null;
		} finally {
			// Closes whichever readers were opened, so a failure partway through still releases
			// the file.
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {};
			}
			if( reader != null ) {
				try {
					reader.close();
				} catch (Exception e) {};
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {};
			}
		}
		
	}
	
	/**
	 * Splits only on the first '=', so "target.param=a=b" stores "a=b". The name is not trimmed,
	 * so a space before '=' leaves the key unrecognised and the line is ignored, as are unknown
	 * keys.
	 */
	private static void set(WALMConfig result, String line) {
		line = line.trim();
		if (line.startsWith("#")) {
			return;
		}
		int idx = line.indexOf('=');
		if (idx == -1) return;
		// A line ending in '=' has an empty value and is skipped, which keeps any earlier value.
		if (idx == line.length() -1) {
			return;
		}
		String name = line.substring(0, idx);
		String value = line.substring(idx+1);
		
		if (name.equals("target.url")) {
			result.targetUrl = value;
		} else if (name.equals("target.common.params")) {
			// target.common.params may repeat. Each occurrence grows the array by one and copies
			// the existing entries, so file order is kept; repeated target.url or
			// target.param.name lines keep the last value.
			if (result.targetCommonParam == null) {
				result.targetCommonParam = new NameValueObject[1];
				result.targetCommonParam[0] = new NameValueObject(value);
			} else {
				NameValueObject[] newTargetCommonParam = new NameValueObject[result.targetCommonParam.length + 1];
				for (int i = 0; i < result.targetCommonParam.length; i++) {
					newTargetCommonParam[i] = result.targetCommonParam[i];
				}
				newTargetCommonParam[result.targetCommonParam.length] = new NameValueObject(value);
				result.targetCommonParam = newTargetCommonParam;
			}
		} else if (name.equals("target.param.name")) {
			result.targetParamName = value;
		} else if (name.equals("target.param")) {
			result.targetParam.add(value);
		} else if (name.equals("target.2ndcheck")) {
			// Only an exact "N" turns the second check off; any other value turns it on.
			if (value != null && value.equals("N")) {
				result.is2ndCheckWithoutDefaultParam = false;
			} else {
				result.is2ndCheckWithoutDefaultParam = true;
			}
		}
	}
}
