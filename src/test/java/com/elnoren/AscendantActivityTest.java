/*
 * Drives AscendantActivity under Robolectric against two local HTTP servers, a geocoder and a
 * backend, started once for the class. They listen on the ports of the ascendant.geocoder.url and
 * ascendant.backend.url system properties. Each test types a place and waits for the background
 * lookup with waitFor, which also drains the main looper so posted UI updates land. It then picks
 * a date and time through the real picker dialogs, presses go and reads the result dialog.
 * MessageGenerator and Sign are also checked directly, without an activity.
 */
package com.elnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;
import geocoding.GeocodingStub;

/**
 * Every test builds a fresh activity with start(), while the two servers are shared by all tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AscendantActivityTest.DismissingShadowActivity.class)
public class AscendantActivityTest {

    /** Robolectric's removeDialog only forgets the dialog; Android's also dismisses it, as here. */
    @Implements(Activity.class)
    public static class DismissingShadowActivity extends ShadowActivity {

        /**
         * The dialog is looked up before super.removeDialog, which drops ShadowActivity's record
         * of it.
         */
        @Implementation
        @Override
        protected void removeDialog(final int dialogId) {
            final Dialog dialog = getDialogById(dialogId);
            // An id with no dialog only has its record dropped.
            if (dialog != null) {
                dialog.dismiss();
            }
            super.removeDialog(dialogId);
        }
    }

    private static HttpServer geocoder;

    /**
     * Reassigned by goAsksForAPlaceOrAConnection when it restarts the backend on the same port, so
     * stopStandIns stops the current server.
     */
    private static HttpServer backend;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // The port is taken from the same property GoogleApiGeocoder reads its URL from, so the
        // app's lookups reach this local server.
        geocoder = GeocodingStub.start(new URL(System.getProperty("ascendant.geocoder.url")).getPort());
        backend = BackendStub.start(new URL(System.getProperty("ascendant.backend.url")).getPort());
    }

    @AfterClass
    public static void stopStandIns() {
        // stop(0) closes at once without waiting for exchanges still in progress.
        geocoder.stop(0);
        backend.stop(0);
    }

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper after each sleep so that
     * results posted to the UI thread are run. For example, a lookup that lands after 250 ms ends
     * the loop after about 25 rounds.
     */
    private static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that became true on the last idle still
        // passes, and one that never did fails the test as "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static AscendantActivity start() {
        // setup() runs create, start, resume and visible, so views can be found and clicked right
        // away.
        return Robolectric.buildActivity(AscendantActivity.class).setup().get();
    }

    private static void goOffline() {
        final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo then returns null, which the tests below expect to produce the "No
        // internet connection" toast.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static boolean shown(final AscendantActivity activity, final int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as hidden; an id absent from the
        // layout throws a NullPointerException.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(final View view) {
        return ((TextView) view).getText().toString();
    }

    /** Types a place and waits until the lookup has shown its matches or that there are none. */
    private static void typePlace(final AscendantActivity activity, final String place) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.place)).setText(place);
        // setText alone starts the lookup, so no key events are needed; an offline lookup shows
        // neither row and would time out here.
        waitFor(() -> shown(activity, R.id.spinnerRow) || shown(activity, R.id.noResultsRow));
    }

    private static void pickDateAndTime(final AscendantActivity activity, final int year, final int month, final int day,
            final int hour, final int minute) {
        // The date dialog is confirmed before the time button is pressed, since getLatestDialog
        // returns only the newest dialog.
        activity.findViewById(R.id.selectDateButton).performClick();
        final DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, so Calendar.APRIL is 3.
        date.updateDate(year, month, day);
        // The positive button fires the picker's listener with the updated date, which is what the
        // activity then shows.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.selectTimeButton).performClick();
        final TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains anything the listeners posted before the caller reads the text views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses go and waits for the result dialog that follows the one shown before. */
    private static Dialog go(final AscendantActivity activity) throws InterruptedException {
        // Captured before the click so that a dialog left from an earlier go, still the latest,
        // does not end the wait.
        final Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.go).performClick();
        // The new dialog must also be showing, so one that is created but not yet shown is not
        // returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog resolveInAthens(final AscendantActivity activity) throws InterruptedException {
        typePlace(activity, "Athens, Greece");
        // The coordinates show up after the spinner row, and go needs a resolved place, so a
        // second wait is needed.
        waitFor(() -> shown(activity, R.id.coordinatesTextView));
        // This is 15 April 1990 at 06:30, which the tests expect to give Aries with Gemini for
        // Athens.
        pickDateAndTime(activity, 1990, Calendar.APRIL, 15, 6, 30);
        return go(activity);
    }

    @Test
    public void startShowsTodayAndNow() {
        // Read before start so that a minute boundary crossed during start still matches one of
        // the two accepted times.
        final String timeBefore = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
        final AscendantActivity activity = start();
        final Date now = new Date();

        assertEquals(DateFormat.getDateInstance().format(now), text(activity.findViewById(R.id.dateTextView)));
        // The shown time may be that of the minute before start or the one after it.
        assertTrue(Arrays.asList(timeBefore, DateFormat.getTimeInstance(DateFormat.SHORT).format(now))
                .contains(text(activity.findViewById(R.id.timeTextView))));
        assertTrue(shown(activity, R.id.place) && shown(activity, R.id.selectDateButton)
                && shown(activity, R.id.selectTimeButton) && shown(activity, R.id.go));
    }

    @Test
    public void dateButtonShowsThePickedDate() {
        final AscendantActivity activity = start();
        // Midnight is picked too, because the helper always confirms both dialogs.
        pickDateAndTime(activity, 1985, Calendar.AUGUST, 1, 0, 0);

        final Calendar picked = Calendar.getInstance();
        // Only the date fields are set; the time fields of picked do not affect the date format.
        picked.set(1985, Calendar.AUGUST, 1);
        assertEquals(DateFormat.getDateInstance().format(picked.getTime()), text(activity.findViewById(R.id.dateTextView)));
    }

    @Test
    public void timeButtonShowsThePickedTime() {
        final AscendantActivity activity = start();
        pickDateAndTime(activity, 1985, Calendar.AUGUST, 1, 18, 45);

        final Calendar picked = Calendar.getInstance();
        // The date part stays at today, since only the short time format is compared.
        picked.set(Calendar.HOUR_OF_DAY, 18);
        picked.set(Calendar.MINUTE, 45);
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(picked.getTime()), text(activity.findViewById(R.id.timeTextView)));
    }

    @Test
    public void notificationMessageHasSignAscendantAndCelebrities() {
        final MessageGenerator generator = new MessageGenerator(RuntimeEnvironment.getApplication());

        // Three names are joined as "A, B and C", the same pattern the result dialog uses.
        assertEquals("Your zodiac sign is Leo and your ascendant is Aries\nthe same as A, B and C!",
                generator.buildAscendantNotificationMessage(Sign.LEO, Sign.ARIES, Arrays.asList("A", "B", "C")));
    }

    @Test
    public void oppositeSignsSitSixApart() {
        // The opposite is six places on, wrapping around twelve: Pisces, the twelfth, plus six
        // gives Virgo, the sixth.
        assertEquals(Sign.LIBRA, Sign.ARIES.getOpposite());
        assertEquals(Sign.VIRGO, Sign.PISCES.getOpposite());
    }

    @Test
    public void typingAPlaceListsItsMatchesAndEmptyingItHidesThem() throws InterruptedException {
        final AscendantActivity activity = start();
        typePlace(activity, "athens");

        final Spinner spinner = (Spinner) activity.findViewById(R.id.birthPlaceSpinner);
        // The server lists every place whose address contains "athens", ignoring case, so the
        // count and order follow its places file.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Athens, Greece", spinner.getAdapter().getItem(0));
        assertEquals("Athens, OH, USA", spinner.getAdapter().getItem(2));

        ((EditText) activity.findViewById(R.id.place)).setText("");
        // No wait or looper idle happens before this check, so both must be hidden within setText
        // itself.
        assertTrue(!shown(activity, R.id.spinnerRow) && !shown(activity, R.id.coordinatesTextView));
    }

    @Test
    public void selectingAMatchShowsItsCoordinates() throws InterruptedException {
        final AscendantActivity activity = start();
        typePlace(activity, "athens");

        ((Spinner) activity.findViewById(R.id.birthPlaceSpinner)).setSelection(1);
        // Printed longitude first, then latitude; the update after a selection is awaited rather
        // than assumed synchronous.
        waitFor(() -> "-83.3576, 33.9519".equals(text(activity.findViewById(R.id.coordinatesTextView))));
        assertTrue(shown(activity, R.id.coordinatesTextView));
    }

    @Test
    public void lookupShowsNoResultsOrNoInternet() throws InterruptedException {
        final AscendantActivity activity = start();
        // Atlantis matches no line of the places file, so the server answers ZERO_RESULTS and the
        // geocoder returns an empty list.
        typePlace(activity, "Atlantis");
        assertTrue(shown(activity, R.id.noResultsRow) && !shown(activity, R.id.spinnerRow));

        goOffline();
        ((EditText) activity.findViewById(R.id.place)).setText("Paris");
        // Offline, typePlace cannot be used, since it would wait for a row that never shows; the
        // toast is awaited instead.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // The no-results row of the earlier lookup is hidden again once the lookup fails.
        assertTrue(!shown(activity, R.id.noResultsRow) && !shown(activity, R.id.spinnerRow));
    }

    @Test
    public void goShowsSignAscendantAndCelebritiesThenTheNextResult() throws InterruptedException {
        final AscendantActivity activity = start();
        // Athens on 15 April 1990 at 06:30 gives Aries and Gemini, with three matching names.
        final Dialog first = resolveInAthens(activity);

        assertEquals("Your zodiac sign is Aries and your ascendant is Gemini!", text(first.findViewById(R.id.signAndAscendant)));
        assertEquals("You have the same sign and ascendant as Ada Marlowe, Bruno Castell and Clara Vinter!",
                text(first.findViewById(R.id.celebrities)));

        first.findViewById(R.id.back).performClick();
        // Checked at once, so the back button must close the dialog synchronously.
        assertTrue(!first.isShowing());

        // Same place on 1 August 1985 at 06:30 gives Leo and Virgo, with two names.
        pickDateAndTime(activity, 1985, Calendar.AUGUST, 1, 6, 30);
        final Dialog second = go(activity);
        // Each go yields a new dialog object, so no text is left over from the first.
        assertNotSame(first, second);
        assertEquals("Your zodiac sign is Leo and your ascendant is Virgo!", text(second.findViewById(R.id.signAndAscendant)));
        assertEquals("You have the same sign and ascendant as Hugo Lancet and Iris Penrose!", text(second.findViewById(R.id.celebrities)));

        // The device's back key closes it too; the next go still shows the new result.
        second.onBackPressed();
        // Only the date changes back; the place is still resolved from the first go.
        pickDateAndTime(activity, 1990, Calendar.APRIL, 15, 6, 30);
        assertEquals("Your zodiac sign is Aries and your ascendant is Gemini!", text(go(activity).findViewById(R.id.signAndAscendant)));
    }

    @Test
    public void goAsksForAPlaceOrAConnection() throws Exception {
        final AscendantActivity activity = start();
        // With no place typed, go only shows a toast.
        activity.findViewById(R.id.go).performClick();
        assertEquals("Please select a birth place", ShadowToast.getTextOfLatestToast());

        // Online, but the backend cannot be reached: a toast and no result dialog.
        typePlace(activity, "Athens, Greece");
        waitFor(() -> shown(activity, R.id.coordinatesTextView));
        // Stopping the backend makes the request fail while the network still reports a
        // connection.
        backend.stop(0);
        try {
            activity.findViewById(R.id.go).performClick();
            waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarted in finally so that later tests, which share the static server, still find
            // it even if the wait timed out.
            backend = BackendStub.start(new URL(System.getProperty("ascendant.backend.url")).getPort());
        }
        // No dialog has been shown in this test, so a failed request must leave the latest dialog
        // null.
        assertNull(ShadowDialog.getLatestDialog());

        // Cleared so that the next assertion cannot pass on the toast already shown.
        ShadowToast.reset();
        goOffline();
        activity.findViewById(R.id.go).performClick();
        // Offline, go answers straight away, so the toast is read without waiting.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookButtonShowsThePostOfTheResult() throws InterruptedException {
        final AscendantActivity activity = start();
        // The facebook button opens the Facebook class's feed dialog, an AlertDialog here, so it
        // is read as the latest alert dialog.
        resolveInAthens(activity).findViewById(R.id.facebook).performClick();

        final TextView post = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        // contains, not equals, because the message also holds the caption, description and link
        // lines.
        assertTrue(post.getText().toString().contains(
                "My zodiac sign is Aries and my ascendant is Gemini, the same as Ada Marlowe, Bruno Castell and Clara Vinter!"));
    }
}
