/*
 * Loads and saves one settings class through an injected codec and the app folder, keyed by the
 * class's @Serialized version. Subclasses pass the class to the protected constructor and must be
 * annotated @Singleton. SerializerFactory instead sets the type on an instance taken from the
 * provider. The codec and key are created on first use, and the last loaded or saved object is
 * cached so later loads return that same instance.
 */
package com.cm55.ve.cache;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Random;

public class Serializer<T> {
  @Inject
  private com.cm55.serial.CodecFactory codecFactory;
  @Inject
  private AppFolder storage;
  @Inject
  private SerializeKeyResolver keyResolver;
  private Class<T> type;
  private long key;

  private com.cm55.serial.Codec<T> codec;
  private T cached;

  @Singleton
  public static class SerializerFactory {
    @Inject
    private Provider<Serializer<?>> provider;

    public <T> Serializer<T> create(Class<T> clazz) {
      @SuppressWarnings("unchecked")
      Serializer<T> fs = (Serializer<T>) provider.get();
      fs.setType(clazz);
      return fs;
    }
  }

  public Serializer() {}

  protected Serializer(Class<T> clazz) {
    Class<?> thisClass = getClass();
    // As a singleton, the subclass gives every injection point one shared cache.
    if (thisClass.getAnnotation(Singleton.class) == null) throw new RuntimeException("should be singleton " + thisClass);
    setType(clazz);
  }

  private void setType(Class<T> clazz) {
    this.type = clazz;
  }

  public void save(T object) {
    try {
      byte[] serialized = serialize(object);
      // The key is set by ensureCodec inside serialize, so serializing must come before the write.
      storage.write(key, serialized);
      // Failures are printed and swallowed, leaving the cache as it was.
      this.cached = object;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public byte[] serialize(T object) {
    ensureCodec();
    if (object == null) return null;
    byte[] serialized = codec.encode(object);
    return serialized;
  }

  public T load() {
    if (cached != null) return cached;
    ensureCodec();
    byte[] serialized = storage.read(key);
    // When nothing is stored, a default is returned without caching, so each load builds a fresh
    // one until something is saved.
    if (serialized == null) return createDefault();
    try {
      return cached = deserialize(serialized);
    } catch (Exception ex) {
      // Unreadable data falls back to a default, which is cached.
      return cached = createDefault();
    }
  }

  public T deserialize(byte[] serialized) {
    ensureCodec();
    return codec.decode(serialized);
  }

  private void ensureCodec() {
    if (codec != null) return;
    codec = codecFactory.create(type);
    key = keyResolver.resolveKey(type);
  }

  private T createDefault() {
    try {
      // Needs an accessible no-argument constructor on the settings class.
      return type.newInstance();
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * シリアライズキーの候補値をコンソールに出力する
   */
  public static void printSerializeKeys(String[] args) {
    // Prints twenty random long values as candidate keys.
    Random r = new Random();
    for (int i = 0; i < 20; i++) {
      System.out.println("  public static final long SERIALIZE_KEY = " + r.nextLong() + "L;");
    }
  }

}
