/*
 * Abstract fragment that hosts a WFragmentMap child inside a FrameLayout built in code and, once
 * the map reports it has loaded, draws the set journey on it. It draws the route line, the speed
 * and braking event markers and the start and destination markers, then fits the camera to the
 * route after the next layout pass and may turn gestures off. The journey must be set before
 * onMapLoaded runs, or nothing is drawn. Subclasses supply the marker factory and may override
 * onMapClick.
 */
package com.talvaria.android.vanguard.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.dataobjects.EventDataObject;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.wunelliui.maps.WEventPoint;
import com.talvaria.android.wunelliui.maps.WFragmentMap;
import com.talvaria.android.wunelliui.maps.WMapMarkerFactory;
import com.talvaria.android.wunelliui.maps.WRoutePoint;
import com.talvaria.android.wunelliui.uipojo.SimpleEventObject;
import com.talvaria.android.wunelliutilities.ConversionUtils;

import java.util.ArrayList;

public abstract class VanguardMapFragment extends Fragment implements WFragmentMap.IWMapFragmentLoaded {

    /**
     * Shared state read by onMapLoaded and every drawing helper; those helpers assume it is
     * non-null because onMapLoaded returns early when it is null.
     */
    private JourneyDataObject journey;
    protected abstract WMapMarkerFactory getMapMarkerFactory();

    /**
     * Argument key read by applyGestureSettings; when it is absent, Bundle.getBoolean yields false
     * and gestures stay enabled.
     */
    public static final String ARG_DISABLE_MAP_GESTURES = "arg-disable-map-gestures";

    public JourneyDataObject getJourney() {
        return this.journey;
    }

    public void setJourney(JourneyDataObject journey) {
        this.journey = journey;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The container id ties things together: the child transaction targets it and
        // getWFragmentMap looks the child up by it.
        FrameLayout mapContainer = new FrameLayout(inflater.getContext());
        mapContainer.setId(R.id.wMapContainer);
        mapContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        WFragmentMap wFragmentMap = new WFragmentMap();

        // commit() is asynchronous, so the child may not be findable straight away and
        // getWFragmentMap can return null until the transaction runs.
        getChildFragmentManager().beginTransaction().replace(R.id.wMapContainer, wFragmentMap).commit();

        return mapContainer;

    }

    protected WFragmentMap getWFragmentMap() {
        // Yields null both when no fragment is attached and when the fragment there is of another
        // type.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.wMapContainer);
        if(f != null && f instanceof WFragmentMap)
            return (WFragmentMap) f;
        else
            return null;
    }

    @Override
    public void onMapLoaded() {

        if(this.journey == null) {
            return;
        }

        final WFragmentMap mapFragment = this.getWFragmentMap();

        // Both the child fragment and its GoogleMap must exist; otherwise the method returns with
        // nothing drawn, and nothing in this class tries again.
        if(mapFragment == null || mapFragment.getGoogleMap() == null) {
            return;
        }

        // Forward taps on the Map to onMapClick().
        mapFragment.getGoogleMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                VanguardMapFragment.this.onMapClick();
            }
        });

        int routeWidth = getResources().getInteger(R.integer.map_route_width);

        // Drawing order is clear, route, event markers, then start and end markers, so the
        // endpoints are added after the events.
        mapFragment.clearMarkers();

        mapFragment.dropRoute(this.journey.getRoutePoints(), routeWidth, getResources().getColor(R.color.map_route_line));

        addEventMarkers(mapFragment);

        addStartEndMarkers(mapFragment);

        final View view = getView();

        // The camera fit is deferred to the next global layout so it runs once the view has been
        // laid out; the listener removes itself, so it fires once per onMapLoaded.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older releases
                // only have the deprecated removeGlobalOnLayoutListener, and @SuppressLint
                // silences the NewApi lint warning.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                fitRouteToMap(mapFragment, true);

            }
        });

        applyGestureSettings(mapFragment);

    }

 /*
        Disable Map Gestures if they are specified as Disabled in the Arguments Bundle.
      */
    private void applyGestureSettings(WFragmentMap mapFragment) {

        if(mapFragment != null) {
            Bundle args = this.getArguments();
            if(args != null) {
                boolean gesturesEnabled = !args.getBoolean(ARG_DISABLE_MAP_GESTURES);
                // Gestures are only ever switched off here, never back on.
                if(mapFragment.getGoogleMap() != null && !gesturesEnabled) {
                    mapFragment.getGoogleMap().getUiSettings().setAllGesturesEnabled(false);
                }
            }
        }

    }
/*
        Add the speed and braking Events for the current Journey to the Map.
      */
    private void addEventMarkers(WFragmentMap mapFragment) {

        final ArrayList<MarkerOptions> eventMarkers = new ArrayList<>();
        final ArrayList<EventDataObject> events = this.journey.getEvents();

        for (EventDataObject event : events) {
            // Both the limit and the actual value pass through ConversionUtils.MPSToMPH before
            // going into the point.
            WEventPoint eventPoint = new WEventPoint(event.getEventTime(), event.getLat(), event.getLng(), ConversionUtils.MPSToMPH(event.getEventLimit()), ConversionUtils.MPSToMPH(event.getEventActual()), true);

            WMapMarkerFactory.MarkerType markerType;
            // Type 1 maps to SPEED and type 2 to BRAKING; any other type hits continue, which
            // skips to the next event. For example, events of types 1, 3 and 2 yield two markers.
            switch (event.getEventType()) {

                case 1:
                    markerType = WMapMarkerFactory.MarkerType.SPEED;
                    break;
                case 2:
                    markerType = WMapMarkerFactory.MarkerType.BRAKING;
                    break;
                default:
                    continue;
            }

            final MarkerOptions markerOptions = getMapMarkerFactory().generateMarker(this.getActivity(), markerType, eventPoint);

            // A null result from the factory is dropped rather than added.
            if (markerOptions != null) {
                eventMarkers.add(markerOptions);
            }

        }

        if(mapFragment != null)
            if(eventMarkers.size() > 0) {
                // Called only when at least one marker was built; the full events list, including
                // the skipped types, is passed to convertEDO2SEOType along with 1.
                mapFragment.dropEventMarkers(eventMarkers, JourneyUtils.convertEDO2SEOType(events, 1));
            }

    }
    /*
       Add Start/End Markers for Current Journey.
     */
    private void addStartEndMarkers(WFragmentMap mapFragment) {

        // An empty route draws no start or end marker. A one-point route puts both markers on the
        // same point.
        if (this.journey.getRoutePoints().size() > 0) {

            // The first and last route points become the START and DESTINATION markers.
            final WRoutePoint start = this.journey.getRoutePoints().get(0);
            final WRoutePoint end = this.journey.getRoutePoints().get(this.journey.getRoutePoints().size() - 1);

            final WMapMarkerFactory factory = getMapMarkerFactory();

            final MarkerOptions startMarker = factory.generateMarker(this.getActivity(), WMapMarkerFactory.MarkerType.START, start);
            final MarkerOptions endMarker = factory.generateMarker(this.getActivity(), WMapMarkerFactory.MarkerType.DESTINATION, end);

            if (mapFragment != null) {
                mapFragment.dropStartEndMarkers(startMarker, endMarker);
            }

        }

    }
     /*
       Utility method to fit a Journey Route to the Map on Marker Placement.
     */
    private void fitRouteToMap(WFragmentMap mapFragment, boolean animate) {
        // An empty route leaves the camera where it is; the bounds must be set before
        // animateToRoute or moveToRoute uses them.
        if(this.journey.getRoutePoints().size() > 0) {
            mapFragment.setMarkerBounds(this.journey.getRoutePoints());
            if(animate) {
                mapFragment.animateToRoute();
            }
            else {
                mapFragment.moveToRoute();
            }
        }
    }
    /*
        Empty implementation of the onMapClick() virtual function. To be overriden optionally for custom action.
      */
    protected void onMapClick() {

    }

    /**
     * No-op implementations that satisfy WFragmentMap.IWMapFragmentLoaded; subclasses may override
     * them.
     */
    @Override
    public void showSpeedReportView(SimpleEventObject e) {

    }

    @Override
    public void hideSpeedReportView() {

    }
}
