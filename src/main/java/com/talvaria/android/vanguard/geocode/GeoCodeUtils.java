/*
 * Fills in a journey's missing start and end locality names by reverse-geocoding some of its
 * pulses through the Google Geocoding web service, then writes the names to the journeys content
 * provider. geocodeJourney chooses pulses, fetchGeocodeResults performs the HTTP GET and parses
 * the JSON into GoogleGeocodeObjects, and pickLocality picks one address component name by the
 * type order configured in settings. Each end tries at most five pulses spaced 30 apart, forward
 * from the first pulse for the start and backward from the last for the end. saveLocalities then
 * stores both values, writing null as an empty string.
 */
package com.talvaria.android.vanguard.geocode;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.dataobjects.PulseDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.JSONUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GeoCodeUtils {

	private static final String logTag = GeoCodeUtils.class.getSimpleName();
	
	/**
	 * Only logs when both localities are already set or no connection is allowed under the
	 * Wi-Fi-only upload setting. Start and end are resolved independently, so a journey missing
	 * only one locality makes requests for that side alone.
	 */
	public static void geocodeJourney(Context context, JourneyDataObject journey) {

		if((journey.getStartLocality() == null || journey.getStartLocality().isEmpty())
			|| (journey.getEndLocality() == null || journey.getEndLocality().isEmpty())) {
			
			// Check connectivity
			if(!HTTPUtils.isHTTPConnectionPossible(context, SettingsUtils.getJourneyUploadUseWifiOnly(context))) {
				ExternalLogger.v(context, logTag, String.format("Cannot geocode Journey ID %s - no internet connection (or no Wi-Fi)", journey.getJourneyId()));
				return;
			}

			ExternalLogger.d(context, logTag, "Geocoding Journey ID " + journey.getJourneyId());

			// Get all the pulses for this journey.
			ArrayList<PulseDataObject> pulses = journey.getPulses();

			// With no pulses no lookups happen, but saveLocalities still runs below and rewrites
			// the current values.
			if(pulses.size() > 0) {
				
				// Number of pulses skipped between geocode attempts
				final int GEOCODE_SAMPLE_SIZE = 30;
				
				// Maximum number of geocode attempts for each of the start/end point
				final int MAX_GEOCODE_ATTEMPTS = 5;

				// Resolve a Start Locality for the Journey
				if(journey.getStartLocality() == null || journey.getStartLocality().isEmpty()) {
					int geocodeAttempts = 1;
					String startLocality = null;
					
					int pulseIdToFetch = 0;
										
					// The loop ends on a non-null name, after five attempts, or when the index
					// passes the end of the list. With 70 pulses, indexes 0, 30 and 60 are tried,
					// then 90 is out of range and the loop breaks after three lookups.
					// pickLocality returns "" rather than null when results exist but no type
					// matches, so "" also ends the loop and becomes the stored name.
					while(startLocality == null && geocodeAttempts <= MAX_GEOCODE_ATTEMPTS) {
						ExternalLogger.v(context, logTag, String.format("Start locality - Geocode attempt %d using pulse index %d.", geocodeAttempts, pulseIdToFetch));
												
						if(pulseIdToFetch < pulses.size()) {
							PulseDataObject pulse = pulses.get(pulseIdToFetch);
							
							LatLng loc = new LatLng(pulse.getLatitude(), pulse.getLongitude());
							List<GoogleGeocodeObjects.Result> resultsList = fetchGeocodeResults(context, loc);
							
							startLocality = pickLocality(context, resultsList);
							if(startLocality != null) {
								// Set the locality
								journey.setStartLocality(startLocality);
								ExternalLogger.v(context, logTag, String.format("Start locality - successfully found: %s.", startLocality));
							} else {
								pulseIdToFetch += GEOCODE_SAMPLE_SIZE;
								geocodeAttempts++;
							}
						}
						else {
							ExternalLogger.v(context, logTag, "Start locality - Ran out of pulses to inspect.");
							break;
						}
					}
				}

				// Only geocode the end location if it doesn't already exist
				if(journey.getEndLocality() == null || journey.getEndLocality().isEmpty()) {						
					int geocodeAttempts = 1;
					String endLocality = null;
					
					// Find the LAST LatLong pair for this journey, so geocode backwards, looking for null responses.
					int pulseIdToFetch = pulses.size() - 1;
					
					while(endLocality == null && geocodeAttempts <= MAX_GEOCODE_ATTEMPTS) {
						ExternalLogger.v(context, logTag, String.format("End locality - Geocode attempt %d using pulse index %d/%d.", geocodeAttempts, pulseIdToFetch, pulses.size()));												
						
						if(pulseIdToFetch >= 0) {
							PulseDataObject pulse = pulses.get(pulseIdToFetch);
							
							LatLng loc = new LatLng(pulse.getLatitude(), pulse.getLongitude());
							List<GoogleGeocodeObjects.Result> results = fetchGeocodeResults(context, loc);
							
							endLocality = pickLocality(context, results);
							if(endLocality != null) {
								// Set the locality
								journey.setEndLocality(endLocality);
								ExternalLogger.v(context, logTag, String.format("End locality - successfully found: %s.", endLocality));
							} else {
								pulseIdToFetch -= GEOCODE_SAMPLE_SIZE;
								geocodeAttempts++;
							}
						}
						else {
							ExternalLogger.v(context, logTag, "End locality - Ran out of pulses to inspect.");
							break;
						}
					}					
				}								
			} else {
				ExternalLogger.d(context, logTag, "Journey ID " + journey.getJourneyId() + "has no pulses.");
			}

			// Save localities
			saveLocalities(context, journey);
		} else {
			ExternalLogger.v(context, logTag, String.format("Start & End localities for Journey ID %d already found.", journey.getJourneyId()));
		}
	}

	private static void saveLocalities(Context context, JourneyDataObject journey){

		String startLocation, endLocation;
		
		if(journey.getStartLocality() == null){
			startLocation = "";
		}else{
			startLocation = journey.getStartLocality();
		}

		if(journey.getEndLocality() == null){
			endLocation = "";
		}else{
			endLocation = journey.getEndLocality();
		}

		// Log what we've found, good or bad.
		ExternalLogger.i(context, logTag, String.format("StartLocationName:%s - EndLocationName:%s - Localities for Journey ID %d", startLocation, endLocation, journey.getJourneyId()));

		// Write localities to database
		ContentValues journeyValues = new ContentValues();
		// Column "d" receives the start locality and "g" the end locality; both are always
		// written, even if only one was looked up.
		journeyValues.put("d", startLocation);
		journeyValues.put("g", endLocation);

		// Targets the single journey row by appending its ID to the provider's by-ID URI, so no
		// selection arguments are needed.
		Uri journeyUri = Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journey.getJourneyId());
		context.getContentResolver().update(journeyUri,
				journeyValues,
				null, 
				null);		
	}
	
	/**
	 * Lets tests check the locality ranking on prepared results without any network access.
	 */
	public static String getGeocodeForUnitTest(Context context, List<GoogleGeocodeObjects.Result> resultsList) {
		return pickLocality(context, resultsList);
	}

	/**
	 * Returns null when there are no results, so the caller tries another pulse; "" when results
	 * exist but none of their component types is in the resolve order; otherwise the long name for
	 * the first listed type present.
	 */
	private static String pickLocality(Context context, List<GoogleGeocodeObjects.Result> resultsList) {

		// The resolve order is a comma-separated setting; earlier entries take priority.
		List<String> reverseGeocodeOrderValues = StringUtils.csvToStringList(SettingsUtils.getReverseGeocodeResolveOrder(context), ",");

		HashMap<String, String> map = new HashMap<String, String>();

		if(resultsList != null) {
			// Walk through all the geocode results backwards. Overwrite whatever we already found so our order is the same as resolveOrderValues.
			for(int i = resultsList.size() - 1; i >= 0; i--) {
				GoogleGeocodeObjects.Result r = resultsList.get(i);
	
				List<GoogleGeocodeObjects.AddressComponent> componentsList = r.getAddressComponents();
	
				// Walk through the address components backwards.
				for(int j = componentsList.size() - 1; j >= 0; j--) {
	
					GoogleGeocodeObjects.AddressComponent addressComponent = componentsList.get(j);
					List<String> typesList = addressComponent.getTypes();
	
					// For each address component type (route, neighborhood, ...)
					for(int k = 0, len = typesList.size(); k < len; k++) {
	
						String type = typesList.get(k);
	
						if(reverseGeocodeOrderValues.contains(type)) {
							map.put(type, addressComponent.getLongName());
						}
					}
				}
			}
	
			// With an order such as "postal_town,locality", the postal_town name is returned even
			// when a locality name was also found.
			for(String type : reverseGeocodeOrderValues) {
				if(map.get(type) != null) {
					return map.get(type);
				}
			}

			// Results were present but none matched the resolve order
			return "";
		}
		
		return null;
	}
	
	private static List<GoogleGeocodeObjects.Result> fetchGeocodeResults(Context context, LatLng loc) {
		// Stays null for a null loc, no permitted connection, an exception or non-200 status, an
		// empty or invalid body, a parse error, or an empty results list.
		List<GoogleGeocodeObjects.Result> results = null;
		
		if(loc != null) {
			ExternalLogger.d(context, logTag, "Attempting to geocode, loc:" + loc.latitude + ", " + loc.longitude);

			// Coordinates use Java's default double-to-string form, joined by a comma as the
			// latlng parameter expects.
			String urlString = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + loc.latitude + "," + loc.longitude;

			// Connectivity is checked again for each request because one journey can trigger up to
			// ten lookups.
			if(HTTPUtils.isHTTPConnectionPossible(context, SettingsUtils.getJourneyUploadUseWifiOnly(context))) {

				HTTPRequestResult httpResult = HTTPUtils.processGETRequest(context, urlString, false, SettingsUtils.getHttpLogger(context));

				if(httpResult != null && httpResult.getException() == null) {
					if(httpResult.getStatusCode() != HttpURLConnection.HTTP_OK) { 
						ExternalLogger.w(context, logTag, "Unable to Geocode Location, http not ok");
					} else {
						// Grab the result into a string
						String resultString = StringUtils.convertStreamToString(context, httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);

						HTTPLogger.logResult(context, SettingsUtils.getHttpLogger(context), resultString);

						if(!StringUtils.isNullOrWhiteSpace(resultString)) {
							if(JSONUtils.isValidJson(resultString)) {
								try {
									Gson gson = new Gson();
									
									// Parse JSON response
									GoogleGeocodeObjects.GoogleGeocodeResponse response = gson.fromJson(resultString, GoogleGeocodeObjects.GoogleGeocodeResponse.class);
									// The status is only logged here; an empty results list is
									// turned into null below.
									results = response.getResults();
									
									String status = response.getStatus() == null ? "Null Status Code" : response.getStatus();
									ExternalLogger.i(context, logTag, "GoogleGeoCode Response status = " + status);
								} catch(IllegalStateException e) {
									// Only the first 50 characters of the body are logged, and
									// Math.min stops substring from throwing on shorter bodies.
									ExternalLogger.e(context, logTag, "Json error caught. " + resultString.substring(0, Math.min(50, resultString.length())));
								}
							} else {
								ExternalLogger.w(context, logTag, "Invalid JSON. " + resultString.substring(0, Math.min(50, resultString.length())));
							}
						} else {
							ExternalLogger.w(context, logTag, "resultString empty");
						}
					}
				} else {
					ExternalLogger.w(context, logTag, "Unable to Geocode Location, http result");
				}
			} else {
				ExternalLogger.w(context, logTag, "Connection not possible");
			}
			
			// An empty list becomes null so that pickLocality returns null and the caller moves to
			// another pulse instead of storing "".
			if(results == null || results.isEmpty()) {
				results = null;
				ExternalLogger.w(context, logTag, "resultsList null or empty");
			}
		}
		
		return results;
	}
}
