/*
 * Declares a Fragment subclass that adds nothing to Fragment itself.
 */
package com.calravel.pma.feature.search

import androidx.fragment.app.Fragment

class SearchFragment : Fragment()
