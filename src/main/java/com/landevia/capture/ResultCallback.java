/*
 * Single-method callback that hands a React Native WritableMap response to its implementer.
 */
package com.landevia.capture;

import com.facebook.react.bridge.WritableMap;

public interface ResultCallback {
  void invoke(WritableMap response);
}
