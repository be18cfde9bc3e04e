/*
 * Declares an Activity subclass that adds nothing to Activity itself.
 */
package com.calravel.pma.feature.allegsw.membership.view

import android.app.Activity

class AllegswMembershipLoginActivity : Activity()
