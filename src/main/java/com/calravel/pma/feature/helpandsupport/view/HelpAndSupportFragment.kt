/*
 * Declares a Fragment subclass that adds nothing to Fragment itself.
 */
package com.calravel.pma.feature.helpandsupport.view

import androidx.fragment.app.Fragment

class HelpAndSupportFragment : Fragment()
