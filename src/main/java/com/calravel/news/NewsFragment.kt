/*
 * Declares a Fragment subclass that adds nothing to Fragment itself.
 */
package com.calravel.news

import androidx.fragment.app.Fragment

class NewsFragment : Fragment()
