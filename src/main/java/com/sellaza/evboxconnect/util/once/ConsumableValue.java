package com.sellaza.evboxconnect.util.once;

public class ConsumableValue<T> {

  private boolean taken;
  private final T value;

  public ConsumableValue(T value) {
    this.value = value;
  }

  /**
   * Takes the {@link #getValue() value} and marks this instance as already obtained so next time the {@link #take()} will return null.
   *
   * @return the value or null if already taken
   */
  public final T take() {
    // Only the first call returns the value; every later call returns null, while getValue() keeps
    // returning it.
    if (taken) {
      return null;
    } else {
      taken = true;
      return value;
    }
  }

  public final T getValue() {
    return value;
  }
}
