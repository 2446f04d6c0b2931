/*
 * Shows a recorded route on a Google map fragment: it draws the route as polylines, places start,
 * destination and event markers, and moves the camera to fit the route. The map arrives
 * asynchronously after onActivityCreated, so most public methods do nothing while googleMap is
 * null, and onMapReady tells the host through IWMapFragmentLoaded once calls can take effect.
 * routeBounds, set by dropRoute or setMarkerBounds, is the shared state the camera methods read.
 * Marker clicks are matched against the speed events given to dropEventMarkers and reported to the
 * host as show or hide requests.
 */
package com.talvaria.android.wunelliui.maps;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.talvaria.android.wunelliui.uipojo.SimpleEventObject;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class WFragmentMap extends SupportMapFragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback  {

    public static final String TAG_CONFIRMDIALOG_SPEED_REPORT = "tag_confirmdialog_speed_report";
    /**
     * Padding in dp around the route; the camera methods multiply it by screen density, so a
     * density of 2.0 gives Math.round(130.0) = 130 pixels.
     */
    public static final int DEFAULT_PADDING = 65;
    /**
     * Handles to the event markers added by dropEventMarkers, kept so the next call can remove
     * them; created in onActivityCreated, so dropEventMarkers does nothing before then.
     */
    private ArrayList<Marker> eventMarkers;
    /**
     * Box the camera methods fit, set by dropRoute and setMarkerBounds; while it is null every
     * camera method except animateToPoint does nothing.
     */
    private LatLngBounds routeBounds;
    /**
     * Null until onMapReady; most methods check it and return quietly while it is unset.
     */
    private GoogleMap googleMap;
    /**
     * Set once start and end markers are added and reset only by clearMarkers, so
     * dropStartEndMarkers adds them at most once between clearMarkers calls.
     */
    private boolean markersDropped = false;
    private boolean gesturesEnabled;
    /**
     * Posts delayed camera retries; removeCallbacksAndMessages(null) on it cancels every pending
     * retry, including animateRunnable, before a new one is queued.
     */
    private Handler handler;

    /**
     * Events passed to the two-argument dropEventMarkers; onMarkerClick matches clicked markers
     * against these.
     */
    ArrayList<SimpleEventObject> speedEvents;
    /**
     * The event and marker last reported through showSpeedReportView; clicking that same marker
     * again is ignored until clearActiveMarker runs or another marker takes its place.
     */
    SimpleEventObject activeEvent = null;
    Marker activeMarker = null;

    /**
     * Delayed retry queued by dropRoute; it skips the animation when the fragment is no longer
     * resumed and does not queue itself again.
     */
    private Runnable animateRunnable = new Runnable() {
        @Override
        public void run() {
            if(isResumed()) {
                animateToRoute();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        eventMarkers = new ArrayList<>();
        // The map is delivered later to onMapReady, so googleMap stays null until then.
        getMapAsync(this);
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public void setMapEnabled(boolean enabled) {
        if(googleMap != null) {
            // The flag is only recorded when the map exists; a call made before onMapReady changes
            // nothing.
            gesturesEnabled = enabled;
            googleMap.getUiSettings().setAllGesturesEnabled(gesturesEnabled);
        }
    }

    public void dropStartEndMarkers(MarkerOptions start, MarkerOptions destination) {
        if(getView() != null) {
            if(googleMap != null && !markersDropped) {
                // Either option may be null to skip that marker.
                if(start != null) {
                    googleMap.addMarker(start);
                }

                if(destination != null) {
                    googleMap.addMarker(destination);
                }

                markersDropped = true;
            }
        }
    }

    public void dropRoute(ArrayList<WRoutePoint> route, int lineWidth, int lineColour) {
        if(getView() != null) {
            if(googleMap != null && route != null) {
                // Removes every marker and polyline on the map, including start, destination and
                // event markers; an empty route leaves the map blank and keeps the previous
                // routeBounds.
                googleMap.clear();
                if(!route.isEmpty()) {
                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                    // drawRoute returns the bounds of every point, including points that end up in
                    // no polyline.
                    routeBounds = drawRoute(route, lineWidth, lineColour);
                    try {
                        if(handler != null) {
                            // Cancels any retry still waiting from an earlier call so it cannot
                            // move the camera after this one.
                            handler.removeCallbacksAndMessages(null);
                        }
                        handler = null;
                        animateToRoute();
                    } catch (IllegalStateException ISE) {
                        // Map not laid out yet, retry shortly
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        } else {
                            handler = new Handler();
                        }
                        handler.postDelayed(animateRunnable, 1000);
                    }
                }
            }
        }
    }

    public void animateToPoint(LatLng point, int subtraction) {
        if(googleMap != null && point != null) {
            // Centres on the point at a fixed zoom level of 13 over 500 ms.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 13), 500, null);
        }
    }

    public void animateToRoute(final int width, final int height, final int scrollSubtraction) {
        if(googleMap != null && routeBounds != null) {
            ExternalLogger.v(getActivity(), getClass().getSimpleName(), "Zooming map, "+width+","+height+","+scrollSubtraction);
            try {
                // The animation below then starts from this wide view at the north-east corner
                // rather than from the current camera position.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(routeBounds.northeast, 2));
                int padding = Math.round(getResources().getDisplayMetrics().density * DEFAULT_PADDING);
                // Fits the bounds inside a width by height pixel box with density-scaled padding
                // over 1500 ms; the scroll runs only when that animation finishes, not when it is
                // cancelled.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, width, height, padding), 1500,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            ExternalLogger.v(getActivity(), getClass().getSimpleName(), "Scrolling map");
                            // Scrolls by a third of scrollSubtraction with integer division, e.g.
                            // 300 gives scrollBy(0, 100) and 100 gives 33 pixels.
                            googleMap.animateCamera(CameraUpdateFactory.scrollBy(0, scrollSubtraction / 3), 500, null);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            } catch(IllegalStateException ISE) {
                ExternalLogger.w(getActivity(), getClass().getSimpleName(), "Map is not ready, re-animating in 1000ms - "+ISE.getMessage());
                // Drops any earlier retry so only one is pending; retries repeat every 1000 ms
                // until the call succeeds or the fragment is no longer added.
                if(handler != null) {
                    handler.removeCallbacksAndMessages(null);
                } else {
                    handler = new Handler();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A fragment no longer added has no resources, so the retries end there.
                        if(isAdded()) {
                            animateToRoute(width, height, scrollSubtraction);
                        }
                    }
                }, 1000);
            }
        }
    }

    public void animateToRoute() {
        if(googleMap != null && routeBounds != null) {
            int padding = Math.round(getResources().getDisplayMetrics().density * DEFAULT_PADDING);
            // Uses the map view's own size, which needs the map laid out; before layout the Maps
            // API throws IllegalStateException here, which dropRoute catches to retry.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, padding), 1000, null);
        }
    }

    public void moveToRoute() {
        if(googleMap != null && routeBounds != null) {
            int padding = Math.round(getResources().getDisplayMetrics().density * DEFAULT_PADDING);
            // Same fit as animateToRoute, applied at once without animation.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, padding));
        }
    }

    /**
     * Sets the bounds used by the camera methods to the smallest box around all points, without
     * drawing anything. The 999 and -999 starting values lie outside any valid coordinate, so the
     * first point sets every edge. An empty list clears the bounds, so the camera methods do nothing.
     */
    public void setMarkerBounds(List<WRoutePoint> route) {
        LatLng point;
        double min_lat = 999.0, max_lat = -999.0;
        double min_lng = 999.0, max_lng = -999.0;
        for(int i = 0; i < route.size(); i++) {
            point = route.get(i).getLatLng();
            if(point.latitude < min_lat)
                min_lat = point.latitude;
            if(point.latitude > max_lat)
                max_lat = point.latitude;
            if(point.longitude < min_lng)
                min_lng = point.longitude;
            if(point.longitude > max_lng)
                max_lng = point.longitude;
        }

        // E.g. points (51.5, -0.1) and (51.6, -0.2) give south-west (51.5, -0.2) and north-east
        // (51.6, -0.1).
        LatLng southwest = new LatLng(min_lat,min_lng);
        LatLng northeast = new LatLng(max_lat,max_lng);
        routeBounds = route.isEmpty() ? null : new LatLngBounds(southwest, northeast);
    }

    public void dropEventMarkers(ArrayList<MarkerOptions> eventPoints) {

        if(googleMap != null && eventMarkers != null) {
            // Removes only markers this method added earlier; start and destination markers stay
            // on the map.
            if(eventMarkers.size() > 0) {
                for (Marker spot : eventMarkers) {
                    spot.remove();
                }
                eventMarkers.clear();
            }

            // A null or empty list just removes the previous event markers.
            if(eventPoints != null && eventPoints.size() > 0) {
                Marker m;
                for(MarkerOptions options : eventPoints) {
                    m = googleMap.addMarker(options);
                    eventMarkers.add(m);
                }
            }
        }
    }

    public void dropEventMarkers(ArrayList<MarkerOptions> eventPoints, ArrayList<SimpleEventObject> speedEvents) {
        // Stored before the markers are added so clicks on the new markers are matched against
        // these events.
        this.speedEvents = speedEvents;
        dropEventMarkers(eventPoints);
    }

    public void setMapLayer(int layer) {
        // Only normal, satellite and hybrid are applied; any other value, such as
        // GoogleMap.MAP_TYPE_TERRAIN, is ignored.
        switch (layer) {
            case GoogleMap.MAP_TYPE_NORMAL:
                if(googleMap != null)
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                if(googleMap != null)
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                if(googleMap != null)
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.setOnMarkerClickListener(this);
        // The host is the parent fragment when there is one, otherwise the activity; it must
        // implement IWMapFragmentLoaded or the cast throws ClassCastException.
        if(getParentFragment() != null) {
            ((IWMapFragmentLoaded) getParentFragment()).onMapLoaded();
        } else if(getActivity() != null) {
            ((IWMapFragmentLoaded) getActivity()).onMapLoaded();
        }
    }

    // Draws the route as polylines, breaking it wherever consecutive points are more than 50m apart
    private LatLngBounds drawRoute(List<WRoutePoint> route, int lineWidth, int lineColour) {
        // Bounds are extended with every point before the gap test, so points cut off by gaps
        // still count.
        BoundsBuilder builder = new BoundsBuilder();
        WRoutePoint previous = null;
        PolylineOptions options = null;
        WRoutePoint currentPoint;
        LatLng previousLatLng;
        LatLng latLng;
        List<PolylineOptions> optionsList = new ArrayList<>();
        for(int i = 0; i < route.size(); i++) {
            currentPoint = route.get(i);
            latLng = currentPoint.getLatLng();
            builder.extend(latLng);
            if(previous != null) {
                previousLatLng = previous.getLatLng();

                double distance = LocationUtils.getDistanceInMetresBetweenTwoPoints(
                        latLng.latitude, latLng.longitude, previousLatLng.latitude, previousLatLng.longitude);

                // Written as !(distance > 50), so exactly 50 m joins the line, and so does a NaN
                // distance.
                if(!(distance > 50)) {

                    // A new polyline starts with the previous point, so for A-B, an 80 m jump,
                    // then C-D, the second line runs C to D; a point with gaps on both sides is
                    // drawn in no line.
                    if(options == null) {
                        options = new PolylineOptions().width(lineWidth).color(lineColour);
                        optionsList.add(options);
                        options.add(previousLatLng);
                    }

                    options.add(latLng);
                } else {
                    // Forces the next close pair to open a new polyline.
                    options = null;
                }
            }
            previous = currentPoint;
        }

        for(PolylineOptions currentOptions : optionsList) {
            if(googleMap != null) {
                googleMap.addPolyline(currentOptions);
            }
        }

        // A one-point route gives a zero-size box at that point; dropRoute only calls this with a
        // non-empty route.
        return new LatLngBounds(new LatLng(builder.minLatitude, builder.minLongitude), new LatLng(builder.maxLatitude, builder.maxLongitude));
    }

    public void clearMarkers() {
        // Only forgets the handles: markers already on the map stay until dropRoute clears the
        // map, and a later dropEventMarkers no longer removes them. Also lets dropStartEndMarkers
        // add markers again.
        eventMarkers = new ArrayList<>();
        markersDropped = false;
    }

    public void clearActiveMarker() {
        // After this, clicking the previously active marker reports it again.
        activeMarker = null;
        activeEvent = null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if(marker != activeMarker) {
            // Without speed events nothing is reported and the active state is left as it was.
            if(speedEvents != null && speedEvents.size() != 0) {
                SimpleEventObject seObject = findEvent(marker.getPosition());
                // A marker with no matching event, such as a start or destination marker, clears
                // the active state and asks the host to hide the report view.
                if (seObject == null) {
                    activeMarker = null;
                    activeEvent = null;

                    if(getParentFragment() != null) {
                        ((IWMapFragmentLoaded) getParentFragment()).hideSpeedReportView();
                    } else if(getActivity() != null) {
                        ((IWMapFragmentLoaded) getActivity()).hideSpeedReportView();
                    }
                } else {
                    activeMarker = marker;
                    activeEvent = seObject;

                    if(getParentFragment() != null) {
                        ((IWMapFragmentLoaded) getParentFragment()).showSpeedReportView(activeEvent);
                    } else if(getActivity() != null) {
                        ((IWMapFragmentLoaded) getActivity()).showSpeedReportView(activeEvent);
                    }
                }
            }
        }

        // Returning false lets the map's default click behaviour run as well, which centres the
        // camera on the marker and opens its info window if it has one.
        return false;
    }

    private SimpleEventObject findEvent(LatLng position) {
        for(SimpleEventObject seObject : speedEvents) {
            // Exact double comparison, so a marker matches only if it was placed at exactly the
            // event's coordinates; the first match wins.
            if(seObject.getLat() == position.latitude && seObject.getLng() == position.longitude) {
                return seObject;
            }
        }

        return null;
    }

    /**
     * Tracks the smallest and largest latitude and longitude seen; 999 and -999 start outside
     * every valid coordinate, so the first extend sets all four.
     */
    private class BoundsBuilder {

        private double minLatitude, minLongitude;
        private double maxLatitude, maxLongitude;

        public BoundsBuilder() {
            minLatitude = minLongitude = 999;
            maxLatitude = maxLongitude = -999;
        }

        public void extend(LatLng point) {
            if (point.latitude < minLatitude)
                minLatitude = point.latitude;
            if (point.latitude > maxLatitude)
                maxLatitude = point.latitude;
            if (point.longitude < minLongitude)
                minLongitude = point.longitude;
            if (point.longitude > maxLongitude)
                maxLongitude = point.longitude;
        }
    }

    /**
     * Callbacks the host (parent fragment, else activity) implements: map ready, and show or hide
     * the report for a clicked event.
     */
    public interface IWMapFragmentLoaded {
        void onMapLoaded();
        void showSpeedReportView(SimpleEventObject seObject);
        void hideSpeedReportView();
    }
}
