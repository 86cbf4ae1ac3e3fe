// Replacement for the author's absent helper library (com.cm55.fx): an identity key for one kind of event.
package com.cm55.fx;

public class Channel<T> {
}
