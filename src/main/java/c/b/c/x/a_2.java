package c.b.c.x;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Represents a generic type {@code T}. Clients either use the static
 * factories or create an empty anonymous subclass, which keeps the type
 * argument available at runtime.
 * <p>
 * For example, to create a type literal for {@code List<String>}:
 * 
 * <pre>
 * {@code
 * 
 * Type type = new a_2<List<String>>() {}.e();}
 * </pre>
 *
 * @param <T> the type
 */
public class a_2<T> {

  /**
   * The represented type. equals compares instances by this field alone.
   */
  final Type b;

  final Class<? super T> a;

  /**
   * Hash of b, computed once in each constructor. Both fields are final, so hashCode never changes
   * for an instance.
   */
  final int c_4;

  /**
   * Constructs a new type literal. Derives represented class from type
   * parameter.
   * 
   * <p>
   * Clients create an empty anonymous subclass. Doing so embeds the type
   * parameter in the anonymous class's type hierarchy so we can reconstitute
   * it at runtime despite erasure.
   */
  @SuppressWarnings("unchecked")
  protected a_2() {
    b = d(getClass());
    a = (Class<? super T>) $Gson$Types.getRawType(b);
    c_4 = b.hashCode();
  }

  /**
   * The Class argument fixes T at compile time, so the result is typed.
   */
  public static <T> a_2<T> a(final Class<T> type) {
    return new a_2<>(type);
  }

  /**
   * A runtime Type carries no compile-time T, so the result is a wildcard literal.
   */
  public static a_2<?> b(final Type type) {
    return new a_2<>(type);
  }

  /**
   * The direct generic superclass must be parameterized; a plain Class there means no type
   * argument was given, so this throws.
   */
  static Type d(final Class<?> clazz) {
    final Type superClass = clazz.getGenericSuperclass();
    if (superClass instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    // Only the first actual type argument is used.
    return $Gson$Types.canonicalize( ((ParameterizedType) superClass).getActualTypeArguments()[0]);
  }

  /**
   * Returns the raw (non-generic) type for this type.
   */
  public final Class<? super T> c() {
    return a;
  }

  /**
   * Gets underlying {@code Type} instance.
   */
  public final Type e() {
    return b;
  }

  @Override
  public final boolean equals(final Object o) {
    // Class identity is not checked, so different anonymous subclasses for one type can be equal.
    return o instanceof a_2<?>
        && $Gson$Types.equals(b, ((a_2<?>) o).b);
  }

  @Override
  public final int hashCode() {
    return c_4;
  }

  @Override
  public final String toString() {
    return $Gson$Types.typeToString(b);
  }

  /**
   * Unsafe. Constructs a type literal manually.
   */
  @SuppressWarnings("unchecked")
  a_2(final Type type) {
    // The argument goes to checkNotNull before anything is stored; if that call throws, no
    // instance is built.
    com.google.gson.internal.$Gson$Preconditions.checkNotNull(type);
    b = $Gson$Types.canonicalize(type);
    a = (Class<? super T>) $Gson$Types.getRawType(b);
    c_4 = b.hashCode();
  }

}
