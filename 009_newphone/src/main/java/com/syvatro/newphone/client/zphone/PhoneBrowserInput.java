/*
 * Tracks which mouse buttons and keys are held for a browser view, so that presses can be paired
 * with releases or flushed all at once.
 */
package com.syvatro.newphone.client.zphone;

import java.util.HashSet;
import java.util.Set;
import java.util.function.IntConsumer;

public final class PhoneBrowserInput {
  private final Set<Integer> buttons = new HashSet<Integer>();
  private final Set<Integer> keys = new HashSet<Integer>();

  /**
   * Accepts buttons 0 to 2 only, and returns true only for a new press, so a repeated press
   * reports false.
   */
  public boolean pressButton(int button) { return button >= 0 && button <= 2 && buttons.add(button); }
  public boolean releaseButton(int button) { return buttons.remove(button); }
  public boolean dragging() { return !buttons.isEmpty(); }
  public void pressKey(int key) { keys.add(key); }
  public boolean releaseKey(int key) { return keys.remove(key); }

  /**
   * Both sets are copied and cleared before any callback runs, so the callbacks see empty state
   * and can press again without disturbing the loop.
   */
  public void releaseAll(IntConsumer buttonRelease, IntConsumer keyRelease) {
    Set<Integer> oldButtons = Set.copyOf(buttons);
    Set<Integer> oldKeys = Set.copyOf(keys);
    buttons.clear();
    keys.clear();
    oldButtons.forEach(buttonRelease::accept);
    oldKeys.forEach(keyRelease::accept);
  }

  public static boolean cursorAllowed(boolean phoneClosed, boolean currentPhoneScreen,
      boolean pointerOverSurface, boolean focused) {
    return !phoneClosed && currentPhoneScreen && pointerOverSurface && focused;
  }
}
