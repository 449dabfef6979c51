/*
 * Stand-in for WMRouter's @RouterService (not served here): marks a class as an implementation of
 * the given interfaces, optionally under keys. Router finds annotated classes at run time.
 */
package com.sankuai.waimai.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RouterService {

    Class[] interfaces() default {};

    String[] key() default {};

    boolean singleton() default false;
}
