/*
 * Wraps one possibly null string, such as a station's playlist thumbnail URL.
 */
package com.calravel.rbm.data

class ElementOverlay(val value: String?)
