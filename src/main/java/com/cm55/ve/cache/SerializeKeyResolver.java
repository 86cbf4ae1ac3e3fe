/*
 * Finds the storage key of a top-level serialized class from its @Serialized version, and checks
 * that every class reachable through its fields carries the annotation too. Keys are cached per
 * class, so the field scan runs only on the first request. A missing annotation anywhere in the
 * scanned classes throws.
 */
package com.cm55.ve.cache;

import com.google.inject.Singleton;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Singleton
public class SerializeKeyResolver {

  private Map<Class<?>, Long> keyCache = new HashMap<>();
  
  public long resolveKey(Class<?> clazz) {
    
    Long key = keyCache.get(clazz);
    if (key != null) return key;
    key = readAnnotationKey(clazz);
    // Zero is the annotation default, so it is refused as a top-level key.
    if (key == 0l) throw new RuntimeException("top key should not be zero");
    scanClass(clazz);
    keyCache.put(clazz, key);
    return key;
  }

  private void scanClass(Class<?> clazz) {
    // Primitives, array component types and java.* classes end the recursion; every other class
    // must be annotated.
    if (clazz.isPrimitive()) return;
    if (clazz.isArray()) { scanClass(clazz.getComponentType()); return; }
  
    String className = clazz.getName();
    if (className.startsWith("java.")) return;
     
    readAnnotationKey(clazz);
    
    // フィールドをスキャンする
    Arrays.stream(clazz.getDeclaredFields()).forEach(field->{
      scanField(field);
    });
  }
  
  private void scanField(Field field) {
    // Transient and static fields are skipped, as are the classes they reference.
    if ((field.getModifiers() & (Modifier.TRANSIENT|Modifier.STATIC)) != 0) return;
    Type type = field.getGenericType();
    if (type instanceof ParameterizedType) {
      ParameterizedType pt = (ParameterizedType) type;
      Arrays.stream(pt.getActualTypeArguments()).forEach(arg->{
        // Type arguments, such as ColumnSetting in List<ColumnSetting>, are scanned too; the cast
        // expects each argument to be a plain class.
        scanClass((Class<?>)arg);
      });
    }
    scanClass(field.getType());
  }
  
  long readAnnotationKey(Class<?> clazz) {
    Serialized ann = clazz.getAnnotation(Serialized.class);
    if (ann == null) throw new RuntimeException("Not Serialized:" + clazz);
    return ann.version();
  }
  
}
