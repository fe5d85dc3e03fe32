/*
 * Declares an empty class whose constructor takes a React application context without storing it.
 */
package com.calsaria.daltelix.module.netconfig.mxchip

import com.facebook.react.bridge.ReactApplicationContext

class Manager(reactContext: ReactApplicationContext)
