/*
 * Declares a Fragment subclass that adds nothing to Fragment itself.
 */
package com.calravel.pma.feature.main.view.live

import androidx.fragment.app.Fragment

class LiveFragment : Fragment()
