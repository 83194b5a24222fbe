// Stand-in for Pangle's JProtect marker: in the SDK it flags methods for its code protector; here a plain annotation.
package com.bytedance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface JProtect {
}
