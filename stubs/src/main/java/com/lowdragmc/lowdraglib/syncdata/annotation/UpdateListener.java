// Stand-in for LDLib's @UpdateListener: names the method (newValue, oldValue) called when a synced field changes on the client.
package com.lowdragmc.lowdraglib.syncdata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UpdateListener {
    String methodName();
}
