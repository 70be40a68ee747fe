/*
 * Marks a method for JsBridge.registerModule; a non-empty name replaces the method's own name as
 * the handler name.
 */
package org.belsaria.pashanhu.hybrid.bridge;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义普通 JsApi，这个 Api 将暴露给 JavaScript 使用
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsApi {
    String name() default "";
}
