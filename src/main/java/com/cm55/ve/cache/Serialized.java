/*
 * Runtime marker for classes the serializer may store; the version may stay 0 for classes reached
 * only through fields.
 */
package com.cm55.ve.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Serialized {

  /**
   * シリアライズキー。トップレベルのクラスでは0以外を指定すること。
   */
  long version() default 0l;
  
}
