package com.draradex.solar.powerstationsystemlayout

import android.graphics.RectF

/**
 * Writes the four corners of [rect] into [array] as x, y pairs: left-top, right-top,
 * right-bottom, left-bottom, ready for Matrix.mapPoints.
 */
fun rectToArray(rect: RectF, array: FloatArray) {
    array[0] = rect.left
    array[1] = rect.top
    array[2] = rect.right
    array[3] = rect.top
    array[4] = rect.right
    array[5] = rect.bottom
    array[6] = rect.left
    array[7] = rect.bottom
}

/**
 * Sets [rect] to the bounding box of the points in [array] (x, y pairs), e.g. of four corners
 * after a rotation.
 */
fun arrayToRect(array: FloatArray, rect: RectF) {
    rect.set(array[0], array[1], array[0], array[1])
    for (i in 2 until array.size - 1 step 2) {
        rect.left = minOf(rect.left, array[i])
        rect.right = maxOf(rect.right, array[i])
        rect.top = minOf(rect.top, array[i + 1])
        rect.bottom = maxOf(rect.bottom, array[i + 1])
    }
}
