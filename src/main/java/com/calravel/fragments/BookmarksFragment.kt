/*
 * Declares a Fragment subclass that adds nothing to Fragment itself.
 */
package com.calravel.fragments

import androidx.fragment.app.Fragment

class BookmarksFragment : Fragment()
