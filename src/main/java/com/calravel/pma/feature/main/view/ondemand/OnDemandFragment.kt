/*
 * Declares a Fragment subclass that adds nothing to Fragment itself.
 */
package com.calravel.pma.feature.main.view.ondemand

import androidx.fragment.app.Fragment

class OnDemandFragment : Fragment()
