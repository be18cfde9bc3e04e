/*
 * Turns a Navigation destination into a NavigationRequest and hands it to the application's
 * router. The first path segment picks the target. Most names map to a fragment class, one maps to
 * an activity started by an explicit intent, and some read an id from the second segment.
 * Message-recording screens take their arguments lazily from a caller-supplied provider, which
 * navigateOnSegmentClick builds from the station layout and the clicked segment. Unknown or absent
 * destinations are reported through GoogleServices and lead to no navigation.
 */
package com.calravel.pma.app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.calravel.App
import com.calravel.fragments.BookmarksFragment
import com.calravel.fragments.EditStationsFragment
import com.calravel.fragments.LoginFragment
import com.calravel.messaging.GoogleServices
import com.calravel.news.NewsFragment
import com.calravel.pma.getApplication
import com.calravel.pma.feature.alarm.view.AlarmFragment
import com.calravel.pma.feature.allegsw.membership.view.AllegswMembershipLoginActivity
import com.calravel.pma.feature.helpandsupport.view.HelpAndSupportFragment
import com.calravel.pma.feature.main.view.StreamPickerAdapter
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.main.view.ondemand.OnDemandFragment
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.pma.feature.search.SearchFragment
import com.calravel.rbm.data.Navigation
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.StationLayout

private const val TAG = "OnSegmentClickHelperNav"

fun navigateOnSegmentClick(
    context: Context,
    dst: Navigation,
    stationLayout: StationLayout,
    segment: Segment,
) {
    // The lambda runs only when the destination is a message or voice recording screen, so
    // arguments are not built for other targets.
    navigate(context, dst) { messageRecordingArguments(stationLayout, segment) }
}

fun navigate(
    context: Context,
    dst: Navigation,
    onMessageRecordingArgsProvider: (() -> MessageRecordingFragment.Arguments?)? = null
) {
    // When toNavigationRequest yields null, the elvis return leaves before the router is touched,
    // so an unknown destination does nothing.
    getApplication(context).navigation.router.navigate(
        dst.toNavigationRequest(context, onMessageRecordingArgsProvider)?: return
    )
}

fun Navigation.toNavigationRequest(context: Context,
    onMessageRecordingArgsProvider: (() -> MessageRecordingFragment.Arguments?)? = null,
) : NavigationRequest? {
    // dst may be null when there is no first segment; that case falls through to the else branch.
    when (val dst = this.segment(0)) {
        "alarm" -> {
            return navigationRequest<AlarmFragment>()
        }
        "sleeptimer" -> {
            return navigationRequest<AlarmFragment>()
        }
        "live" -> {
            // When segmentAsInt(1) yields null the args are null and LiveFragment opens without a
            // stationId.
            return navigationRequest<LiveFragment>(
                args = segmentAsInt(1)?.let { bundleOf("stationId" to it) }
            )
        }
        "ondemand" -> {
            // Without a station id, the choice is left to createOnDemandNavigationRequest, which
            // looks at the current live station.
            val station = segmentAsInt(1) ?: return createOnDemandNavigationRequest(context)
            return navigationRequest<OnDemandFragment>(
                args = Bundle().apply {
                    putInt("stationId", station)
                }
            )
        }
        "pbsmmshowid" -> {
            // A missing id logs a warning, and the inner return exits toNavigationRequest with
            // null; otherwise the id is passed to ShowActivity.starter.
            return (segment(1) ?: run {
                Log.w(TAG, "Can't display PBS show without id")
                return null
            }).let {
                NavigationRequests.intent(ShowActivity.starter(it))
            }
        }
        "allegianceauthorizedlogin" -> {
            return navigationRequest<AllegswMembershipLoginActivity>(context)
        }
        "authorizedlogin" -> {
            return navigationRequest<LoginFragment>()
        }
        "donation" -> {
            return NavigationDatasource.createDonationNavigation()
        }
        "stations" -> {
            return navigationRequest<EditStationsFragment>()
        }
        "news" -> {
            return navigationRequest<NewsFragment>()
        }
        "bookmark" -> {
            return navigationRequest<BookmarksFragment>()
        }
        "search" -> {
            return navigationRequest<SearchFragment>()
        }
        "messagerecording" -> {
            // With a provider, its result supplies the bundle; a provider returning null still
            // opens the fragment, just with no args. Without a provider, the plain request below
            // is used.
            onMessageRecordingArgsProvider?.let {
                return navigationRequest<MessageRecordingFragment>(
                    args = it()?.bundle
                )
            }
            return navigationRequest<MessageRecordingFragment>()
        }
        "voicerecording" -> {
            // Handled exactly like "messagerecording" and opens the same fragment.
            onMessageRecordingArgsProvider?.let {
                return navigationRequest<MessageRecordingFragment>(
                    args = it()?.bundle
                )
            }
            return navigationRequest<MessageRecordingFragment>()
        }

        "helpandsupport" -> {
            return navigationRequest<HelpAndSupportFragment>()
        }

        else -> {
            // The error is reported rather than thrown, so the caller just gets null. The message
            // quotes the name, or reads null when there was no first segment.
            GoogleServices.reportCrash(
                IllegalStateException("Navigation destination (${dst?.let { "\"$it\"" }}) is unknown")
            )
            return null
        }
    }
}

/**
 * Because T is reified, callers can name the fragment type without passing a Class; args defaults
 * to null.
 */
inline fun <reified T: Fragment> navigationRequest(args: Bundle? = null): NavigationRequest {
    return NavigationRequests.fragment(T::class.java, args)
}

/**
 * This overload is picked for Activity types and needs a Context to build the explicit Intent.
 */
inline fun <reified T: Activity> navigationRequest(context: Context): NavigationRequest {
    return NavigationRequests.intent(
        Intent(context, T::class.java)
    )
}

/**
 * The title comes from the layout header, the question from the segment title, and the receiver
 * email from the segment's author.
 */
private fun messageRecordingArguments(
    stationLayout: StationLayout,
    segment: Segment
) = MessageRecordingFragment.Arguments().apply {
    title = stationLayout.headerTitle
    question = segment.title
    receiverEmail = segment.getReceiverEmailFromAuthor()
}

/**
 * Checks whether the live selected station has an index in the on-demand stream list, where -1
 * means it is absent. If it is present, OnDemandFragment opens plainly. Otherwise the first
 * on-demand app menu item's request is used, falling back to a bare OnDemandFragment request when
 * no menu item matches.
 */
private fun createOnDemandNavigationRequest(context: Context): NavigationRequest? {
    val isCurrentStationOnDemand = with(App.ctx()!!) {
        StreamPickerAdapter.getOnDemandInstance().getStationIndexById(
            model().liveSelectedStation!!.id
        ) != -1
    }
    if (isCurrentStationOnDemand) {
        return navigationRequest<OnDemandFragment>()
    } else {
        return searchForFirstOnDemandNavMenuItem(context)?.navigationRequest
            ?: navigationRequest<OnDemandFragment>()
    }
}

/**
 * Returns null when no app menu item is on-demand.
 */
private fun searchForFirstOnDemandNavMenuItem(context: Context): MenuItem? {
    return NavigationDatasource.forAppMenu(context).menuItems.firstOrNull {
        NavigationDatasource.isItemOnDemand(it)
    }
}
