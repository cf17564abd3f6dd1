/*
 * Lets the user pick a birth date, time and place, then shows the sign, ascendant and matching
 * celebrities that a remote resolver returns for them. Typing in the place field schedules a
 * delayed TimerTask. The task geocodes the text on the timer thread and reports back through
 * BirthplaceChangedHandler, which rebuilds the spinner on the UI thread from validNewAddresses and
 * validNewAddressesStr. Picking a spinner entry sets selectedAddress, and the date and time
 * dialogs set the selected* fields. The go button packs these into ResolveAscendantParams for the
 * ResolveAscendant AsyncTask, whose result field feeds the cached result dialog and its Facebook
 * share button.
 */
package com.elnoren;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.elnoren.ascendant.celebrity.AppEngineSignAscendantCelebritiesResolver;
import com.elnoren.ascendant.celebrity.SignAscendantCelebritiesResolver;
import com.elnoren.ascendant.celebrity.SignAscendantCelebritiesResult;
import com.elnoren.ascendant.geo.GoogleApiGeocoder;
import com.elnoren.ascendant.geo.InfoPoint;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AscendantActivity extends Activity {

    /**
     * Sent as the link of the Facebook feed post built in initializeFacebookButton.
     */
    private static final String ASCENDANT_ANDROID_MARKET_URL = "https://market.android.com/details?id=com.elnoren";

    /**
     * Sent as the picture of the same feed post.
     */
    private static final String ASCENDANT_ICON_URL = "http://img545.imageshack.us/img545/9049/aries512x512.png";

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog; the three must differ so
     * the activity caches one dialog per id.
     */
    static final int DATE_DIALOG_ID = 0;

    static final int TIME_DIALOG_ID = 1;

    static final int ASCENDANT_DIALOG_ID = 2;

    /**
     * Message code sent when a lookup finished; BirthplaceChangedHandler treats any code other
     * than the three below as this case and rebuilds the spinner.
     */
    private static final int NO_MESSAGE = 999;

    /**
     * Codes 0 to 2 are the what values BirthplaceChangedHandler tests for; they must stay distinct
     * from each other and from NO_MESSAGE.
     */
    private static final int SHOW_PROGRESS_BAR_ROW = 0;

    private static final int HIDE_PROGRESS_BAR_ROW = 1;

    private static final int SHOW_NO_INTERNET_CONNECTIVITY_WARNING = 2;

    // placeholder for the Facebook application id
    private static final Long FACEBOOK_APP_ID = 0L;

    private EditText birthPlaceFilterText;

    private Spinner birthPlaceSpinner;

    private Button ascendantButton;

    private ImageButton facebookButton;

    /**
     * Shows the chosen place's longitude and latitude; hidden whenever the selection resets or the
     * place text changes.
     */
    private TextView coordinatesTextView;

    /**
     * Whole rows are toggled by the show*Row methods so a row's label and widget appear and
     * disappear together.
     */
    private TableRow progressBarRow;

    private TableRow noResultsRow;

    private TableRow spinnerRow;

    /**
     * Spinner adapter over validNewAddressesStr, replaced by the handler after each finished
     * lookup and set to null when there is nothing to list.
     */
    private ArrayAdapter<String> adapter;

    /**
     * Used only from the timer thread inside the scheduled TimerTask.
     */
    private GoogleApiGeocoder geocoder;
    /**
     * Called on the AsyncTask worker thread by ResolveAscendant.
     */
    private final SignAscendantCelebritiesResolver signAscendantCelebritiesResolver = new AppEngineSignAscendantCelebritiesResolver();

    private TextView dateTextView;

    private TextView timeTextView;

    /**
     * Picked birth date and time in Calendar's conventions: month is zero-based (0 for January)
     * and hour runs 0 to 23; they seed the picker dialogs and the Calendar built by the go button.
     */
    private int selectedYear;

    private int selectedMonth;

    private int selectedDay;

    private int selectedHour;

    private int selectedMinute;

    /**
     * Geocoder results of the latest lookup; written on the timer thread and read on the UI thread
     * by the handler and the spinner listener, and replaced by a new list when a lookup succeeds.
     */
    private List<InfoPoint> validNewAddresses = Collections.emptyList();

    /**
     * Display strings in the same order as validNewAddresses, so a spinner index maps to the
     * InfoPoint at the same index.
     */
    private List<String> validNewAddressesStr = Collections.emptyList();

    /**
     * Place chosen in the spinner; null until a choice is made and again after each reset, which
     * makes the go button ask for a place.
     */
    private InfoPoint selectedAddress;

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and handleMessage runs on the UI thread even for messages sent from the timer thread.
     */
    private final Handler birthplaceChangedHandler = new BirthplaceChangedHandler();

    /**
     * A single background thread runs every scheduled lookup in turn.
     */
    private final Timer timer = new Timer();

    /**
     * Most recently scheduled lookup, kept so the next edit can cancel it.
     */
    private TimerTask pendingTimerTask = null;

    private MessageGenerator messageGenerator;

    /**
     * Last answer from ResolveAscendant; null before the first request and whenever the resolver
     * returns null, and read by onCreateDialog and the Facebook button.
     */
    private SignAscendantCelebritiesResult result;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // find references to the progress bar row and no results row
        // using references to the rows instead of the progress bars
        // themselves so that when the time comes to revert to a
        // previous frame, only the rows can be toggled
        this.dateTextView = (TextView) findViewById(R.id.dateTextView);
        this.timeTextView = (TextView) findViewById(R.id.timeTextView);

        this.birthPlaceFilterText = (EditText) findViewById(R.id.place);
        this.birthPlaceSpinner = (Spinner) findViewById(R.id.birthPlaceSpinner);
        this.coordinatesTextView = (TextView) findViewById(R.id.coordinatesTextView);
        this.progressBarRow = (TableRow) findViewById(R.id.progressBarRow);
        this.noResultsRow = (TableRow) findViewById(R.id.noResultsRow);
        this.spinnerRow = (TableRow) findViewById(R.id.spinnerRow);
        this.geocoder = new GoogleApiGeocoder();
        this.messageGenerator = new MessageGenerator(getApplicationContext());

        // The view fields above must be bound before these calls attach listeners to them.
        initializeButtons();
        initializeBirthPlaceFilter();
        initializeBirthPlaceSpinner();

        this.ascendantButton = initializeAscendantButton();

        // Seeds the selected fields with the current date and time; the two update calls below
        // read those fields, so they must come after this one.
        initializeDateAndTime();

        // display the current date
        updateDateDisplay();
        updateTimeDisplay();
    }

    @Override
    protected void onDestroy() {
        // Ends the timer's thread, which would otherwise outlive this activity.
        this.timer.cancel();
        super.onDestroy();
    }

    private void initializeBirthPlaceFilter() {

        // Each edit hides the place rows, cancels the previous lookup and empties the spinner; a
        // new lookup is scheduled only for non-empty text, so typing "Par" then "Pari" within a
        // second leaves only the "Pari" lookup to run.
        this.birthPlaceFilterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable editable) {

                hideAllBirthPlaceRows();

                if (AscendantActivity.this.pendingTimerTask != null) {
                    // an older timer task has not executed, KILL IT!
                    AscendantActivity.this.pendingTimerTask.cancel();
                }

                // reset any previous selections
                AscendantActivity.this.birthPlaceSpinner.setAdapter(null);

                // if the editText is empty and the timerTask has been
                // cancelled due to the rapid text change rate, do not schedule a
                // new one
                if ((editable != null) && !"".equals(editable.toString())) {

                    AscendantActivity.this.pendingTimerTask = new TimerTask() {
                        // Needed because TimerTask.cancel does not stop a run that has already
                        // started; run checks this flag before publishing, so a superseded lookup
                        // that is mid-request drops its answer.
                        private volatile boolean canceled = false;

                        @Override
                        public boolean cancel() {
                            // set the flag and return super's value.
                            this.canceled = true;
                            return super.cancel();
                        }

                        @Override
                        public void run() {

                            // first check if connected and if so, continue
                            if (isOnline()) {

                                // retry geocoding; every failure uses up two of the 10 attempts
                                for (int i = 0; i < 10; i++) {
                                    try {
                                        // Sent at the start of every attempt, so a retry after a
                                        // failure warning brings the progress row back.
                                        AscendantActivity.this.birthplaceChangedHandler.sendEmptyMessage(SHOW_PROGRESS_BAR_ROW);
                                        AscendantActivity.this.validNewAddresses.clear();

                                        final List<InfoPoint> newAddresses = AscendantActivity.this.geocoder.getFromLocationName(editable.toString());

                                        if (!this.canceled) {
                                            // Copies the results into a fresh list and builds the
                                            // matching strings before signalling the handler, so
                                            // the handler finds both lists filled.
                                            AscendantActivity.this.validNewAddresses = new ArrayList<InfoPoint>(newAddresses);

                                            AscendantActivity.this.validNewAddressesStr = convertAddressesToStrings(AscendantActivity.this.validNewAddresses);
                                            AscendantActivity.this.birthplaceChangedHandler.sendEmptyMessage(NO_MESSAGE);
                                        }

                                        // Leaves the loop after the first call that does not
                                        // throw, whether or not the task was cancelled meanwhile.
                                        break;
                                    } catch (final Exception e) {
                                        // Because each failure also skips an index, a lookup that
                                        // fails every time makes five attempts (i = 0, 2, 4, 6, 8)
                                        // and shows the warning up to five times.
                                        e.printStackTrace();
                                        if (!this.canceled) {
                                            AscendantActivity.this.birthplaceChangedHandler.sendEmptyMessage(SHOW_NO_INTERNET_CONNECTIVITY_WARNING);
                                        }
                                        i++;
                                    }
                                }
                            } else if (!this.canceled) {
                                // else let the user know about it
                                AscendantActivity.this.birthplaceChangedHandler.sendEmptyMessage(SHOW_NO_INTERNET_CONNECTIVITY_WARNING);
                            }
                        }
                    };
                    // execute the task after the specified amount of
                    // time
                    // schedule the task to execute
                    AscendantActivity.this.timer.schedule(AscendantActivity.this.pendingTimerTask, 1000);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s,
                    final int start,
                    final int count,
                    final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s,
                    final int start,
                    final int before,
                    final int count) {
            }
        });
    }

    private void initializeBirthPlaceSpinner() {
        this.birthPlaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent,
                    final View view,
                    final int position,
                    final long id) {

                // ArrayAdapter uses the position as the item id, so id indexes both address lists;
                // with three addresses, ids 0, 1 and 2 select a place and any other id resets.
                if ((1 + id) <= AscendantActivity.this.validNewAddresses.size()) {

                    // TODO check for sneaky position "Position is ignored
                    // because the selection is stored by the adapter and
                    // retrieved through
                    // getAdapter().getItem(position)"
                    AscendantActivity.this.selectedAddress =
                            AscendantActivity.this.validNewAddresses.get((int) id);

                    showGeoLocationInformation(AscendantActivity.this.selectedAddress);
                } else {
                    resetSelection();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                resetSelection();
            }
        });
    }

    /**
     * Clears the chosen place and hides its coordinates, so the go button shows the please-select
     * toast until another entry is picked.
     */
    private void resetSelection() {
        this.selectedAddress = null;
        this.coordinatesTextView.setVisibility(View.GONE);
    }

    private void initializeDateAndTime() {
        // Calendar in the device's default time zone and locale; the month read here is
        // zero-based, as DatePickerDialog expects.
        final Calendar c = Calendar.getInstance();
        this.selectedYear = c.get(Calendar.YEAR);
        this.selectedMonth = c.get(Calendar.MONTH);
        this.selectedDay = c.get(Calendar.DAY_OF_MONTH);
        this.selectedHour = c.get(Calendar.HOUR_OF_DAY);
        this.selectedMinute = c.get(Calendar.MINUTE);
    }

    /**
     * Both buttons open their pickers through showDialog, so onCreateDialog builds each picker
     * once and the activity reuses it afterwards.
     */
    private void initializeButtons() {
        // capture our View elements
        final Button mPickDate = (Button) findViewById(R.id.selectDateButton);
        final Button mPickTime = (Button) findViewById(R.id.selectTimeButton);

        // add a click listener to the button
        mPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        // add a click listener to the button
        mPickTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDialog(TIME_DIALOG_ID);
            }
        });
    }

    /**
     * Returns a button initialised with an OnClickListener that stores the
     * birth date, time and coordinates in a {@link ResolveAscendantParams}
     * and passes it to a new AsyncTask
     * 
     * @see {@link ResolveAscendant}
     * @return a button initialised with an OnClickListener
     */
    private Button initializeAscendantButton() {
        final Button ascendantButton = (Button) findViewById(R.id.go);

        ascendantButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // Both connectivity and a chosen place are required before a request starts; a
                // missing place only gives a toast.
                if (isOnline()) {
                    if (AscendantActivity.this.selectedAddress == null) {
                        Toast.makeText(getApplicationContext(),
                                R.string.please_select_a_birth_place,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        final double longitude = AscendantActivity.this.selectedAddress.getDblLongitude();
                        final double latitude = AscendantActivity.this.selectedAddress.getDblLatitude();

                        // Starts from the current moment in the default time zone; only the five
                        // picked fields are overwritten, so seconds and milliseconds keep the
                        // values of the moment of the click.
                        final Calendar birthDateTime = Calendar.getInstance();

                        birthDateTime.set(Calendar.DAY_OF_MONTH, AscendantActivity.this.selectedDay);
                        birthDateTime.set(Calendar.MONTH, AscendantActivity.this.selectedMonth);
                        birthDateTime.set(Calendar.YEAR, AscendantActivity.this.selectedYear);
                        birthDateTime.set(Calendar.HOUR_OF_DAY, AscendantActivity.this.selectedHour);
                        birthDateTime.set(Calendar.MINUTE, AscendantActivity.this.selectedMinute);

                        Log.i(this.getClass().getName(), longitude + "," + latitude);

                        // A new task on each click, because an AsyncTask instance can be executed
                        // only once.
                        final ResolveAscendant backgroundJob = new ResolveAscendant();

                        backgroundJob.execute(new ResolveAscendantParams(birthDateTime, longitude, latitude));
                    }
                } else {
                    showNoInternetConnectivityToast();
                }
            }
        });

        return ascendantButton;
    }

    /**
     * Initialises the facebook button of an ascendant alert
     */
    private ImageButton initializeFacebookButton(final Dialog parent) {

        // Looked up in the result dialog's own layout rather than the activity's, because the
        // button belongs to ascendant_alert.
        final ImageButton facebookButton = (ImageButton) parent.findViewById(R.id.facebook);

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A fresh Facebook client on each click; it is logged out when the feed dialog
                // completes, is cancelled or fails, so no session is kept between shares.
                final Facebook facebook = new Facebook(FACEBOOK_APP_ID.toString());

                final Bundle parameters = new Bundle();
                parameters.putString("link", ASCENDANT_ANDROID_MARKET_URL);
                parameters.putString("name", getLocalisedStringFromReference(R.string.app_name));
                // Description and caption are built from the result field as it is at click time.
                parameters.putString("description", AscendantActivity.this.messageGenerator.buildAscendantFacebookDescription(AscendantActivity.this.result.getSign(),
                        AscendantActivity.this.result.getAscendant(),
                        AscendantActivity.this.result.getCelebrities()));
                parameters.putString("picture", ASCENDANT_ICON_URL);
                parameters.putString("caption", AscendantActivity.this.messageGenerator.buildAscendantFacebookCaption(AscendantActivity.this.result.getSign(),
                        AscendantActivity.this.result.getAscendant(),
                        AscendantActivity.this.result.getCelebrities()));

                // Opens the feed dialog with the bundle keys above; the listener's outcome
                // callbacks decide the logout.
                facebook.dialog(AscendantActivity.this, "feed", parameters, new Facebook.DialogListener() {

                    @Override
                    public void onFacebookError(final FacebookError e) {
                    }

                    @Override
                    public void onError(DialogError e) {
                        e.printStackTrace();
                        logoutFacebook(facebook);
                    }

                    @Override
                    public void onComplete(Bundle values) {
                        logoutFacebook(facebook);
                    }

                    @Override
                    public void onCancel() {
                        logoutFacebook(facebook);
                    }

                    // Logout can throw; failures are printed and otherwise ignored so each
                    // callback still returns normally.
                    private void logoutFacebook(final Facebook facebook) {
                        // logout and clean stored facebook information
                        try {
                            facebook.logout(AscendantActivity.this);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });

        return facebookButton;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Stays null for unknown ids and for the result dialog without a result, which tells the
        // activity there is no dialog to show.
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                // Built with the fields as they are at first opening; later openings reuse this
                // dialog, while mDateSetListener keeps the fields in step with it.
                dialog = new DatePickerDialog(this, this.mDateSetListener, this.selectedYear, this.selectedMonth, this.selectedDay);
                break;
            case TIME_DIALOG_ID:
                // false selects a 12-hour picker with AM and PM, yet selectedHour still holds 0 to
                // 23.
                dialog = new TimePickerDialog(this, this.mTimeSetListener, this.selectedHour, this.selectedMinute, false);
                break;
            case ASCENDANT_DIALOG_ID:
                // An activity that Android recreates, for example on rotation, restores a shown
                // result dialog but has no result, so that dialog is not rebuilt.
                if (this.result == null) {
                    break;
                }

            /* Build the dialog */
                dialog = new Dialog(this);
                // The views looked up below, signAndAscendant, celebrities, facebook and back,
                // must exist in this layout.
                dialog.setContentView(R.layout.ascendant_alert);
                dialog.setTitle(getLocalisedStringFromReference(R.string.app_name));

                // configure the sign-ascendant text
                final TextView signAndAscendantText = (TextView) dialog.findViewById(R.id.signAndAscendant);
                signAndAscendantText.setText(this.messageGenerator.buildAlertMessageForSignAndAscendant(this.result.getSign(),
                        this.result.getAscendant()));

                // configure the celebrities text
                final TextView celebritiesText = (TextView) dialog.findViewById(R.id.celebrities);
                celebritiesText.setText(this.messageGenerator.buildAlertMessageForCelebrities(this.result.getCelebrities()));

                // configure the alert's facebook button
                initializeFacebookButton(dialog);

                // configure the alert's back button
                final Button backButton = (Button) dialog.findViewById(R.id.back);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Removing rather than dismissing drops the cached dialog, so the next
                        // showDialog rebuilds it from the newest result.
                        AscendantActivity.this.removeDialog(ASCENDANT_DIALOG_ID);
                    }
                });

                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    private void updateDateDisplay() {
        // Starts from now and overwrites year, month and day; the formatter's default date style
        // prints only the date part in the device locale.
        final Calendar c = Calendar.getInstance();

        c.set(Calendar.YEAR, this.selectedYear);
        c.set(Calendar.MONTH, this.selectedMonth);
        c.set(Calendar.DAY_OF_MONTH, this.selectedDay);

        this.dateTextView.setText(DateFormat.getDateInstance().format(c.getTime()));
    }

    private void updateTimeDisplay() {
        // Only hour and minute are set; SHORT style prints them in the locale's short form without
        // seconds.
        final Calendar c = Calendar.getInstance();

        c.set(Calendar.HOUR_OF_DAY, this.selectedHour);
        c.set(Calendar.MINUTE, this.selectedMinute);

        this.timeTextView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(c.getTime()));
    }

    /**
     * the callback received when the user "sets" the date in the dialog
     */
    private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(final DatePicker view,
                final int year,
                final int monthOfYear,
                final int dayOfMonth) {
            // Stores the picked values, month zero-based as the picker delivers it, then refreshes
            // the label; the go button reads these fields only when clicked.
            AscendantActivity.this.selectedYear = year;
            AscendantActivity.this.selectedMonth = monthOfYear;
            AscendantActivity.this.selectedDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    /**
     * the callback received when the user "sets" the time in the dialog
     */
    private final TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(final TimePicker view,
                final int hourOfDay,
                final int minute) {
            // The picker reports 0 to 23 here even though it displays AM and PM.
            AscendantActivity.this.selectedHour = hourOfDay;
            AscendantActivity.this.selectedMinute = minute;
            updateTimeDisplay();
        }
    };

    private String getLocalisedStringFromReference(final int resourceReferenceId) {
        return getApplicationContext().getString(resourceReferenceId);
    }

    private List<String> convertAddressesToStrings(final List<InfoPoint> addresses) {
        // Keeps the input order, which the spinner listener relies on to map an index back to its
        // InfoPoint.
        final List<String> addressesStr = new ArrayList<String>();
        for (final InfoPoint address : addresses) {
            addressesStr.add(address.getStrFormattedAddress());
        }
        return addressesStr;
    }

    private void showGeoLocationInformation(final InfoPoint selectedAddress) {
        // Longitude comes first, then latitude, separated by a comma and a space.
        this.coordinatesTextView.setText(selectedAddress.getDblLongitude() + ", " + selectedAddress.getDblLatitude());
        this.coordinatesTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every place row and the coordinates; each show*Row method calls this first, then makes
     * its own row visible.
     */
    private void hideAllBirthPlaceRows() {
        this.noResultsRow.setVisibility(View.GONE);
        this.spinnerRow.setVisibility(View.GONE);
        this.progressBarRow.setVisibility(View.GONE);

        this.coordinatesTextView.setVisibility(View.GONE);
    }

    private void showProgressBarRow() {
        hideAllBirthPlaceRows();

        this.progressBarRow.setVisibility(View.VISIBLE);
    }

    private void showNoResultsRow() {
        hideAllBirthPlaceRows();

        this.noResultsRow.setVisibility(View.VISIBLE);
    }

    private void showSpinnerRow() {
        hideAllBirthPlaceRows();

        this.spinnerRow.setVisibility(View.VISIBLE);
    }

    private boolean isOnline() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline; otherwise that network must also
        // report itself connected.
        return cm.getActiveNetworkInfo() == null ? false : cm.getActiveNetworkInfo().isConnected();
    }

    private void showNoInternetConnectivityToast() {
        Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * The only place where a finished lookup turns into spinner contents; all its work runs on the
     * UI thread.
     */
    private class BirthplaceChangedHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == SHOW_PROGRESS_BAR_ROW) {
                showProgressBarRow();
            } else if (msg.what == HIDE_PROGRESS_BAR_ROW) {
                AscendantActivity.this.progressBarRow.setVisibility(View.GONE);
            } else if (msg.what == SHOW_NO_INTERNET_CONNECTIVITY_WARNING) {
                AscendantActivity.this.progressBarRow.setVisibility(View.GONE);
                showNoInternetConnectivityToast();
            } else {

                // first handle the active callbacks
                final String placeFilterStr = AscendantActivity.this.birthPlaceFilterText.getText().toString();

                // check to see if the user deleted the text, in which case the
                // entire thing needs to be reset
                if ("".equals(placeFilterStr) || (placeFilterStr == null)) {
                    AscendantActivity.this.adapter = null;
                    AscendantActivity.this.coordinatesTextView.setVisibility(View.GONE);
                    AscendantActivity.this.progressBarRow.setVisibility(View.GONE);
                } else if (AscendantActivity.this.validNewAddresses.isEmpty()) {
                    // if no valid results have been found in the dummy
                    // collection, remove any mentions of them
                    AscendantActivity.this.adapter = null;
                    showNoResultsRow();
                } else {
                    // Each entry uses the multiline_spinner_dropdown_item layout and comes from
                    // validNewAddressesStr in geocoder order.
                    AscendantActivity.this.adapter = new ArrayAdapter<String>(getApplicationContext(),
                            R.layout.multiline_spinner_dropdown_item,
                            AscendantActivity.this.validNewAddressesStr);
                    showSpinnerRow();
                }
                // Set in every branch, so an empty field or an empty result leaves the spinner
                // without an adapter.
                AscendantActivity.this.birthPlaceSpinner.setAdapter(AscendantActivity.this.adapter);
            }
        }
    }

    /**
     * Makes one resolver call off the UI thread and passes the answer through the activity's
     * result field, since the task's own result type is Void.
     */
    private class ResolveAscendant extends AsyncTask<ResolveAscendantParams, Void, Void> {

        @Override
        protected Void doInBackground(final ResolveAscendantParams... params) {
            // Only params[0] is read; the go button passes exactly one parameter object per
            // execute call.
            AscendantActivity.this.result = AscendantActivity.this.signAscendantCelebritiesResolver.findSignAscendantCelebrities(params[0].getBirthDateTime().getTime(),
                    params[0].getLongitude(),
                    params[0].getLatitude());

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // A null result means the backend could not be reached.
            if (AscendantActivity.this.result == null) {
                showNoInternetConnectivityToast();
            } else {
                // Drops a dialog that the device's back key closed but left cached, so it is
                // rebuilt with the new result.
                removeDialog(ASCENDANT_DIALOG_ID);
                showDialog(ASCENDANT_DIALOG_ID);
            }
        }
    }

    /**
     * Holder for one request; it keeps the Calendar reference it is given, and the go button
     * builds a new Calendar for each request.
     */
    private static class ResolveAscendantParams {

        private final Calendar birthDateTime;
        private final double longitude;
        private final double latitude;

        private ResolveAscendantParams(final Calendar birthDateTime,
                final double longitude,
                final double latitude) {
            this.birthDateTime = birthDateTime;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public Calendar getBirthDateTime() {
            return this.birthDateTime;
        }

        public double getLongitude() {
            return this.longitude;
        }

        public double getLatitude() {
            return this.latitude;
        }
    }
}
