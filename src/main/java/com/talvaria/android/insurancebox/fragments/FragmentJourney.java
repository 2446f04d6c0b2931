/*
 * Shows one recorded journey: a header with places, times, distance and duration, chevron rows for
 * three sub-scores, and a map area. onActivityCreated reads the journey id from the arguments and
 * asks DalJourney for that journey. It also decides from screen density, Play Services and the
 * connection settings whether a map can be shown. When onJourneyReceived gets a journey with a
 * positive id, it fills the header and chevrons and picks the map state. On denser screens with a
 * ready map it adds a WFragmentMap child, and onMapLoaded then draws the route and markers and
 * fits the camera. Taps on the map or on its overlay open the full history screen for the same id.
 */
package com.talvaria.android.insurancebox.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talvaria.android.insurancebox.FactoryMapMarker;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.insurancebox.activities.ActivityHistoryFull;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.dal.DalJourney;
import com.talvaria.android.vanguard.dataobjects.EventDataObject;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.webservicepojo.SubScoreKeyValuePair;
import com.talvaria.android.wunelliui.maps.WEventPoint;
import com.talvaria.android.wunelliui.maps.WFragmentMap;
import com.talvaria.android.wunelliui.maps.WRoutePoint;
import com.talvaria.android.wunelliui.uipojo.SimpleEventObject;
import com.talvaria.android.wunelliui.widgets.WTextView;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FragmentJourney extends Fragment implements DalJourney.IDalJourneyListener, WFragmentMap.IWMapFragmentLoaded {

    private DateFormat dateFormat, timeFormat;
    private JourneyDataObject journey;
    /**
     * Id passed to DalJourney; it stays 0 when the fragment was created without arguments.
     */
    long journeyId =0;
    private DecimalFormat distanceFormat;

    private DalJourney journeyDal;
    /**
     * Starts true and is cleared in onActivityCreated only when services are missing and cannot be
     * obtained; showMapState reads it.
     */
    boolean playServicesAvailable =true;
    /**
     * True only when Play Services are usable and initMaps found a possible connection;
     * onMapLoaded does nothing without it.
     */
    boolean mapReady;
    /**
     * Set for low and medium density screens, which get a click-to-view overlay instead of an
     * embedded map.
     */
    boolean lowDensityScreen = false;
    /**
     * Assigned only in showMapState, so it stays null until a valid journey arrives on a screen
     * that can embed the map.
     */
    WFragmentMap mapFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_journey, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Formatters setup
        distanceFormat = new DecimalFormat("#,##0.0");
        // The medium date and the shared time formatter are joined as "date, time" for the start
        // and end lines of the header.
        dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        timeFormat = Utils.TIME_FORMATTER;

        if(getArguments() != null) {
            // Same key that openFullHistory writes when it launches ActivityHistoryFull.
            journeyId = getArguments().getLong("tag_journey_id");
        }

        //Retrieve journey
        journeyDal = new DalJourney(getActivity(), this);
        // The journey comes back through onJourneyReceived, and showMapState reads the density,
        // services and map flags that are set below.
        journeyDal.getJourney(journeyId, true, true, true, false);

        //Check if screen density is indicative of a low-res screen.
        int density = getResources().getDisplayMetrics().densityDpi;
        // Only DENSITY_LOW and DENSITY_MEDIUM count as low density; every other value, including
        // in-between densities, counts as high.
        switch(density)
        {
            case DisplayMetrics.DENSITY_LOW:
                lowDensityScreen = true;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                lowDensityScreen = true;
                break;
            default:
                lowDensityScreen = false;
        }

        //Check whether Google Play Services are available
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        // Services are marked unavailable only when both checks fail: they cannot be obtained, and
        // the installed package version is under the threshold. Any other failure code keeps
        // playServicesAvailable true.
        if(available != ConnectionResult.SUCCESS)
        {
            //Are play services installed and up to date?
            boolean upToDate = SystemUtils.canObtainGooglePlayServices();

            //Obtain service version and check if it is up to date
            if(!upToDate && SystemUtils.getAppVersion(getActivity(), "com.google.android.gms") < 3100000)
            {
                playServicesAvailable = false;
            }
        }

        //Initialise maps
        mapReady = false;
        // mapReady needs both services and a usable connection; without it showMapState shows one
        // of the fallback layouts instead of a map.
        if(playServicesAvailable)
        {
            if(initMaps())
            {
                mapReady = true;
            }
        }

        //Register click listener for map overlay
        getView().findViewById(R.id.fragment_journey_map_clicktoview_layout).setOnClickListener(new View.OnClickListener() {
            // showMapState makes the overlay visible only after a valid journey is stored, so
            // openFullHistory has a journey to read by the time this can be tapped.
            @Override
            public void onClick(View v) {
                //Open the full history activity
                openFullHistory();
            }
        });
    }

    @Override
    public void onJourneyReceived(JourneyDataObject journey) {
        // Stored even when null or invalid, but the view is filled only for a journey whose id is
        // positive.
        this.journey = journey;

        if(journey != null && journey.getJourneyId() > 0)
        {
            //Populate the header text
            displayJourneyHeader(journey);

            //Set the chevrons against the relevant score sections
            updateScoreChevrons();

            //Set the map state: visible, unavailable, etc...
            showMapState();
        }
    }

    /**
     * Returns whether a connection may be used; the map SDK is initialised even when the answer is
     * false.
     */
    private boolean initMaps()
    {
        //Initialise the map
        MapsInitializer.initialize(getActivity());

        //Return canUseMapsConnection
        return canUseMapsConnection();
    }

    //Check whether the use of a connection is possible
    private boolean canUseMapsConnection()
    {
        // The second argument is true when the maps-use-mobile-data setting is off, so that
        // setting decides which connections HTTPUtils may count.
        return HTTPUtils.isHTTPConnectionPossible(getActivity(), !SettingsUtils.getMapsUseMobileData(getActivity()));
    }

    /**
     * Picks the map area's state. Low density never embeds a map: it shows the overlay when
     * services exist, and otherwise shows the unavailable layout. Other densities add the map
     * when ready, or else show either the unavailable layout or the enable-connection prompt.
     */
    private void showMapState()
    {
        if(lowDensityScreen)
        {
            if(!playServicesAvailable)
            {
                getView().findViewById(R.id.fragment_journey_map_unavailable_layout).setVisibility(View.VISIBLE);
            }
            else
            {
                //Show the click-to-view overlay
                getView().findViewById(R.id.fragment_journey_map_clicktoview_layout).setVisibility(View.VISIBLE);
                // The other two layouts are hidden explicitly, so only the overlay remains
                // visible.
                getView().findViewById(R.id.fragment_journey_map_unavailable_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.fragment_journey_map_enable_layout).setVisibility(View.GONE);
            }
        }
        else
        {
            if(mapReady) {
                //Show the map fragment
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                mapFragment = new WFragmentMap();
                // Replace keeps at most one map child in the container; onMapLoaded draws onto
                // this same instance through mapFragment.
                transaction.replace(R.id.fragment_journey_map, mapFragment, WFragmentMap.class.getSimpleName());
                transaction.commit();
            }
            else {
                if(!playServicesAvailable)
                {
                    getView().findViewById(R.id.fragment_journey_map_unavailable_layout).setVisibility(View.VISIBLE);
                }
                else
                {
                    //No usable connection for the map
                    getView().findViewById(R.id.fragment_journey_map_enable_layout).setVisibility(View.VISIBLE);

                    //Take the user to the wifi settings
                    getView().findViewById(R.id.fragment_journey_map_enable_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the user to the system Wi-Fi settings so a connection the map
                            // may use can be turned on.
                            Intent wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(wifiSettings, 0);
                        }
                    });
                }
            }
        }
    }

    /**
     * Displays header content. This includes start and end times and locations, together
     * with the total journey distance and duration.
     * @param journey
     */

    private void displayJourneyHeader(JourneyDataObject journey)
    {
        // Distance is divided by 1000 before formatting; for example 12345 gives "12.3" followed
        // by the kilometers string.
        String distance = distanceFormat.format(journey.getJourneyDistance()/1000.0) + " " + getString(R.string.kilometers);
        String duration = formatDuration(journey.getJourneyDuration());
        String start = dateFormat.format(journey.getStartTime()) + ", " + timeFormat.format(journey.getStartTime());
        String end = dateFormat.format(journey.getEndTime()) + ", " + timeFormat.format(journey.getEndTime());

        // Both localities must be present; if either one is null, both slots show the unavailable
        // string.
        if(journey.getStartLocality() != null && journey.getEndLocality() != null) {
            ((WTextView) getView().findViewById(R.id.fragment_journey_hdr_fromtoo)).setText(getString(R.string.fragment_journey_from_too, journey.getStartLocality(), journey.getEndLocality()));
        }
        else
        {
            ((WTextView) getView().findViewById(R.id.fragment_journey_hdr_fromtoo)).setText(getString(R.string.fragment_journey_from_too, getString(R.string.unavailable), getString(R.string.unavailable)));
        }

        ((WTextView) getView().findViewById(R.id.fragment_journey_hdr_distance)).setText(getString(R.string.fragment_journey_distance, distance, duration));
        ((WTextView) getView().findViewById(R.id.fragment_journey_hdr_started)).setText(getString(R.string.fragment_journey_started, start));
        ((WTextView) getView().findViewById(R.id.fragment_journey_hdr_finished)).setText(getString(R.string.fragment_journey_finished, end));

        //Bold the relevant fields
        Utils.makeTextBold(((WTextView) getView().findViewById(R.id.fragment_journey_hdr_fromtoo)));
        Utils.makeTextBold(((WTextView) getView().findViewById(R.id.fragment_journey_hdr_distance)));
        Utils.makeTextBold(((WTextView) getView().findViewById(R.id.fragment_journey_hdr_started)));
        Utils.makeTextBold(((WTextView) getView().findViewById(R.id.fragment_journey_hdr_finished)));
    }

    /**
     * Zero gives "0" plus the seconds string, and values under 60 print the raw double, so 45
     * gives "45.0". From 60 up the value is truncated to whole minutes, so 150 gives "2" plus the
     * minutes string. Negative values fall into the under-60 branch.
     */
    private String formatDuration(double durationInSeconds)
    {
        String minutes = getString(R.string.mins);
        String seconds = getString(R.string.seconds);
        String result = "";

        //If seconds == 0
        if(durationInSeconds == 0)
        {
            result = "0 " + seconds;
        }
        else if(durationInSeconds < 60)
        {
            //If seconds < 60, display seconds
            result = durationInSeconds + " " + seconds;
        }
        else
        {
            //Display minutes
            result = ((int)(durationInSeconds/60) + " " + minutes);
        }

        return result;
    }

    @Override
    public void onMapLoaded() {
        // The map exists only after showMapState ran for a stored valid journey, so journey is
        // non-null whenever this branch draws.
        if(mapFragment != null && mapReady) {
            //Set the click to open journey detail on tap

            mapFragment.getGoogleMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    openFullHistory();
                }
            });

            //Draw the route
            mapFragment.clearMarkers();
            // Markers are cleared before the route, the event markers and the start and end
            // markers are added again.
            mapFragment.dropRoute(journey.getRoutePoints(), 8, getResources().getColor(R.color.map_route_line));

            //Add any relevant event pings to the view
            addEventMarkers();

            //Drop the start and end markers
            addStartEndMarkers();


            //Retrieve map view dimensions
            final View map = getView().findViewById(R.id.fragment_journey_map);
            ViewTreeObserver vto = map.getViewTreeObserver();
            // The camera fit waits for a global layout so the map view has its final size. The
            // listener removes itself before fitting, so the fit runs once.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // deprecated removeGlobalOnLayoutListener.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        map.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }else{
                        map.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    //Fit the route on the map
                    fitMapToRoute(true);

                }
            });


        }
    }

    /**
     * Passes the current journey id to ActivityHistoryFull under the key this fragment reads;
     * journey must already be set.
     */
    private void openFullHistory()
    {
        //Open the full history activity
        Intent fullHistory = new Intent(getActivity(), ActivityHistoryFull.class);

        //Put journey id in the intent
        fullHistory.putExtra("tag_journey_id", journey.getJourneyId());

        //Start activity
        getActivity().startActivity(fullHistory);
    }

    /**
     * Builds one marker per speed or braking event and sends them all in a single dropEventMarkers
     * call; nothing is sent when the list is empty.
     */
    private void addEventMarkers()
    {
        ArrayList<MarkerOptions> options = new ArrayList<>();

        // Each event builds a point with its limit and actual values converted from m/s to km/h,
        // even when its type then gets no marker.
        for(EventDataObject event : journey.getEvents())
        {
            //Create point object
            WEventPoint point = new WEventPoint(
                    event.getEventTime(),
                    event.getLat(),
                    event.getLng(),
                    ConversionUtils.MPSToKPH(event.getEventLimit()),
                    ConversionUtils.MPSToKPH(event.getEventActual()), true
            );
            MarkerOptions marker = null;
            int eventMarker = -1;

            //Depending on event type, pick the marker type for the factory
            switch(event.getEventType())
            {
                case 1:
                    eventMarker = FactoryMapMarker.SPEED;
                    break;
                case 2:
                    eventMarker = FactoryMapMarker.BRAKING;
                    break;
                // Inside the for loop, continue moves straight to the next event rather than just
                // leaving the switch.
                default: //Other event types get no marker
                    continue;
            }

            marker = FactoryMapMarker.generateMarker(getActivity(), eventMarker, point);
            // A null result from the factory is dropped instead of being added to the list.
            if(marker != null) {
                //Add marker to relevant collection
                options.add(marker);
            }
        }

        if(mapFragment != null && options.size() > 0) {
            //Draw the markers to the map
            mapFragment.dropEventMarkers(options);
        }
    }

    private void addStartEndMarkers()
    {
        // With a single route point the start and end markers share that point; an empty route
        // adds no markers.
        if(journey.getRoutePoints().size() > 0) {
            WRoutePoint start = journey.getRoutePoints().get(0);
            WRoutePoint end = journey.getRoutePoints().get(journey.getRoutePoints().size() - 1);

            //Generate start and end markers
            MarkerOptions startMarker = FactoryMapMarker.generateMarker(getActivity(), FactoryMapMarker.START, start);
            MarkerOptions endMarker = FactoryMapMarker.generateMarker(getActivity(), FactoryMapMarker.DESTINATION, end);

            //Drop points on map
            if(mapFragment != null) {
                mapFragment.dropStartEndMarkers(startMarker, endMarker);
            }
        }
    }

    /**
     * Called only with animate true, from the layout listener; an empty route leaves the camera
     * unchanged.
     */
    private void fitMapToRoute(boolean animate)
    {
        if(journey.getRoutePoints().size() > 0)
        {
            //Set marker bounds so all points fit
            mapFragment.setMarkerBounds(journey.getRoutePoints());

            //Fit route to view
            if(animate) {
                mapFragment.animateToRoute();
            }
            else
            {
                mapFragment.moveToRoute();
            }
        }
    }

    /**
     * A sub-score missing from the list leaves its value at 0, which lights no chevrons; if a key
     * appears more than once, the last entry wins.
     */
    private void updateScoreChevrons()
    {
        double speeding = 0;
        double braking = 0;
        double acceleration = 0;

        //Retrieve correct values from score
        ArrayList<SubScoreKeyValuePair> scores = journey.getSubScores();

        for(int i =0;i <scores.size();i++)
        {
            if(scores.get(i).getKey() == JourneyUtils.eScoreType.SPEED.getValue())
            {
                speeding = scores.get(i).getValue();
            }
            if(scores.get(i).getKey() == JourneyUtils.eScoreType.DECELERATION.getValue())
            {
                braking = scores.get(i).getValue();
            }

            if(scores.get(i).getKey() == JourneyUtils.eScoreType.ACCELERATION.getValue())
            {
                acceleration = scores.get(i).getValue();
            }
        }

        //Set chevrons for each relevant score
        setChevrons((LinearLayout) getView().findViewById(R.id.fragment_journey_speed_chevrons_layout), speeding);
        setChevrons((LinearLayout) getView().findViewById(R.id.fragment_journey_braking_chevrons_layout), braking);
        setChevrons((LinearLayout) getView().findViewById(R.id.fragment_journey_acceleration_chevrons_layout), acceleration);
    }

    private void setChevrons(LinearLayout layout, double value)
    {
        int neededChevrons = 0;

        // Bands are 0.2 wide, so 0.45 gives 3 chevrons and 0.8 or more gives 5; 0 and negative
        // values give none.
        if(value > 0 && value < 0.2)
        {
            neededChevrons = 1;
        }else if(value >= 0.2 && value < 0.4)
        {
            neededChevrons = 2;
        }
        else if(value >=0.4 && value < 0.6)
        {
            neededChevrons = 3;
        }
        else if(value >=0.6 && value < 0.8)
        {
            neededChevrons = 4;
        }
        else if(value >=0.8)
        {
            neededChevrons = 5;
        }

        // Requires the layout to have at least five ImageView children. The first neededChevrons
        // are enabled and the rest are disabled.
        for(int i=0;i<5;i++)
        {
            if(i < neededChevrons)
            {
                ((ImageView)layout.getChildAt(i)).setEnabled(true);
            }
            else
            {
                ((ImageView)layout.getChildAt(i)).setEnabled(false);
            }
        }
    }

    @Override
    public void showSpeedReportView(SimpleEventObject speedEvent) {

    }

    @Override
    public void hideSpeedReportView() {

    }
}
