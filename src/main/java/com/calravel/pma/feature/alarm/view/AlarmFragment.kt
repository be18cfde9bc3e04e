/*
 * Declares a Fragment subclass that adds nothing to Fragment itself.
 */
package com.calravel.pma.feature.alarm.view

import androidx.fragment.app.Fragment

class AlarmFragment : Fragment()
