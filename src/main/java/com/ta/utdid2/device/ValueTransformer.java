/*
 * Instance wrapper that delegates transform to StringTransformer.
 */
package com.ta.utdid2.device;

import com.ta.utdid2.core.util.StringTransformer;

public class ValueTransformer {	
	
	public String transform(String value) {
		return StringTransformer.transform(value);
	}
}
