/*
 * Shows one recorded journey on a full-screen map. onCreate reads the journey id and adds a
 * WFragmentMap. When the map reports it is loaded, the activity waits for the next layout pass and
 * then asks DalJourney for the journey. Once onJourneyReceived delivers it, drawJourney clears old
 * markers and draws the route line. It then adds speed and braking event markers and start and
 * destination markers, and finally fits the camera to the route. The map fragment and the received
 * journey are the state shared across these callbacks.
 */
package com.talvaria.android.insurancebox.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.model.MarkerOptions;
import com.talvaria.android.insurancebox.FactoryMapMarker;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.vanguard.dal.DalJourney;
import com.talvaria.android.vanguard.dataobjects.EventDataObject;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.wunelliui.maps.WEventPoint;
import com.talvaria.android.wunelliui.maps.WFragmentMap;
import com.talvaria.android.wunelliui.maps.WRoutePoint;
import com.talvaria.android.wunelliui.uipojo.SimpleEventObject;
import com.talvaria.android.wunelliutilities.ConversionUtils;

import java.util.ArrayList;

public class ActivityHistoryFull extends AppCompatActivity
        implements DalJourney.IDalJourneyListener, WFragmentMap.IWMapFragmentLoaded{

    /**
     * Key of the long extra that carries the journey id. A missing extra yields 0.
     */
    public static final String TAG_JOURNEY_ID = "tag_journey_id";

    int pendingCount;
    long journeyId;
    private JourneyDataObject journey;

    WFragmentMap mapFragment;

    private DalJourney journeyDal;
    ArrayList<JourneyDataObject> journeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_map);

        journeyId = getIntent().getLongExtra(TAG_JOURNEY_ID, 0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        mapFragment = new WFragmentMap();

        // The fragment is tagged with its class's simple name, so it can be found again through
        // the FragmentManager.
        ft.replace(R.id.activity_fullscreen_map_container, mapFragment, WFragmentMap.class.getSimpleName());

        ft.commit();



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch(item.getItemId()){
            case android.R.id.home:
                handled = true;
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onMapLoaded() {
        final View container = findViewById(R.id.activity_fullscreen_map_container);
        // Waiting for a completed layout means the container has its measured size before the
        // journey is fetched and the camera is later fitted to the route.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else container.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The activity is both the Context and the listener, so the result arrives through
                // onJourneyReceived.
                journeyDal = new DalJourney(ActivityHistoryFull.this, ActivityHistoryFull.this);
                journeyDal.getJourney(journeyId, true, true, true, false);
            }
        });

    }

    @Override
    public void onJourneyReceived(JourneyDataObject journey) {
        this.journey = journey;
        drawJourney();
    }

    /**
     * Required by IDalJourneyListener. This screen has no speed report view, so it does nothing.
     */
    @Override
    public void hideSpeedReportView() {

    }

    @Override
    public void showSpeedReportView(SimpleEventObject event) {

    }

    /**
     * Clearing first stops markers from stacking if the journey is drawn again. The route is drawn
     * with a line width of 8 in the map_route_line colour, and the camera moves only after all
     * markers are placed.
     */
    private void drawJourney(){
        mapFragment.clearMarkers();
        mapFragment.dropRoute(journey.getRoutePoints(), 8, getResources().getColor(R.color.map_route_line));
        generateEventMarkers();
        dropEndpointMarkers();
        moveMapToRoute();
    }

    protected void generateEventMarkers(){
        ArrayList<MarkerOptions> eventMarkers = new ArrayList<MarkerOptions>();
        // Each event's limit and actual speed go through ConversionUtils.MPSToKPH before being
        // wrapped in a WEventPoint for the marker factory.
        for(EventDataObject event : journey.getEvents()){
            WEventPoint eventPoint = new WEventPoint(
                    event.getEventTime(),
                    event.getLat(),
                    event.getLng(),
                    ConversionUtils.MPSToKPH(event.getEventLimit()),
                    ConversionUtils.MPSToKPH(event.getEventActual()),
                    true);

            MarkerOptions marker = null;
            int markerType;
            // Type 1 becomes a SPEED marker and type 2 a BRAKING marker. Any other type leaves
            // marker null, so that event is skipped.
            switch(event.getEventType()){
                case 1:
                    markerType = FactoryMapMarker.SPEED;
                    marker = FactoryMapMarker.generateMarker(this, markerType, eventPoint);
                    break;
                case 2:
                    markerType = FactoryMapMarker.BRAKING;
                    marker = FactoryMapMarker.generateMarker(this, markerType, eventPoint);
                    break;
            }

            if(marker != null) eventMarkers.add(marker);
        }

        if(mapFragment != null) mapFragment.dropEventMarkers(eventMarkers);
    }

    private void dropEndpointMarkers(){
        // The route needs at least one point, or get(0) throws. With a single point, the start and
        // destination markers share that point.
        WRoutePoint startPoint = journey.getRoutePoints().get(0);
        WRoutePoint endPoint = journey.getRoutePoints().get(journey.getRoutePoints().size() - 1);

        MarkerOptions startMarker = FactoryMapMarker.generateMarker(this, FactoryMapMarker.START, startPoint);
        MarkerOptions endMarker = FactoryMapMarker.generateMarker(this, FactoryMapMarker.DESTINATION, endPoint);

        if(mapFragment != null) mapFragment.dropStartEndMarkers(startMarker, endMarker);
    }

    private void moveMapToRoute(){
        // Bounds are set from the route points first, so moveToRoute has an area to fit.
        mapFragment.setMarkerBounds(journey.getRoutePoints());
        mapFragment.moveToRoute();
    }

}
