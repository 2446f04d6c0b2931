/*
 * Mirrors the JSON returned by the Google Geocoding web service so Gson can parse it into typed
 * objects. A response holds a status string and a list of results; each result holds address
 * components, a formatted address, geometry, a place ID and types, and geometry nests bounds, a
 * location and a viewport with corner coordinates. GeoCodeUtils parses the whole response with
 * Gson and reads the results, the status, and each address component's long name and types. The
 * constants at the end list the strings the service can return in the status field.
 */
package com.talvaria.android.vanguard.geocode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves only as a container for the nested mapping types and status constants; it has no fields
 * of its own.
 */
public class GoogleGeocodeObjects {

	// Google Geocode Object Class Structure
	public class GoogleGeocodeResponse {

		/**
		 * Results keep the service's order; pickLocality walks them backwards so that earlier
		 * results take precedence.
		 */
		@Expose
		@SerializedName("results")
		private List<Result> results = new ArrayList<Result>();
		public List<Result> getResults() {
			return results;
		}
		public void setResults(List<Result> results) {
			this.results = results;
		}

		/**
		 * Holds the raw status text, e.g. one of the GEOCODE_STATUS values below; nothing checks
		 * it during parsing.
		 */
		@Expose
		@SerializedName("status")
		private String status;
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
	}

	/**
	 * One candidate address for the queried coordinates, made of components plus whole-address
	 * fields.
	 */
	public class Result {

		/**
		 * The components pickLocality inspects; each has a long name, a short name and its own
		 * type list.
		 */
		@Expose
		@SerializedName("address_components")
		private List<AddressComponent> addressComponents = new ArrayList<AddressComponent>();
		public List<AddressComponent> getAddressComponents() {
			return addressComponents;
		}
		public void setAddressComponents(List<AddressComponent> addressComponents) {
			this.addressComponents = addressComponents;
		}

		@Expose
		@SerializedName("formatted_address")
		private String formattedAddress;
		public String getFormattedAddress() {
			return formattedAddress;
		}
		public void setFormattedAddress(String formattedAddress) {
			this.formattedAddress = formattedAddress;
		}

		@Expose
		private Geometry geometry;
		public Geometry getGeometry() {
			return geometry;
		}
		public void setGeometry(Geometry geometry) {
			this.geometry = geometry;
		}

		@Expose
		@SerializedName("place_id")
		private String placeId;
		public String getPlaceId() {
			return placeId;
		}
		public void setPlaceId(String placeId) {
			this.placeId = placeId;
		}

		/**
		 * Types of the result as a whole, separate from the per-component types that pickLocality
		 * matches against the resolve order.
		 */
		@Expose
		@SerializedName("types")
		private List<String> types = new ArrayList<String>();
		public List<String> getTypes() {
			return types;
		}
		public void setTypes(List<String> types) {
			this.types = types;
		}
	}

	public class AddressComponent {

		/**
		 * The long name is the text pickLocality returns and GeoCodeUtils stores as a locality.
		 */
		@Expose
		@SerializedName("long_name")
		private String longName;
		public String getLongName() {
			return longName;
		}
		public void setLongName(String longName) {
			this.longName = longName;
		}        
		
		@Expose
		@SerializedName("short_name")
		private String shortName;
		public String getShortName() {
			return shortName;
		}
		public void setShortName(String shortName) {
			this.shortName = shortName;
		}

		/**
		 * A component may list several types; pickLocality stores its long name under each listed
		 * type that appears in the resolve order.
		 */
		@Expose
		@SerializedName("types")
		private List<String> types = new ArrayList<String>();
		public List<String> getTypes() {
			return types;
		}
		public void setTypes(List<String> types) {
			this.types = types;
		}
	}

	/**
	 * Position data for a result: a bounding box, a point location, a precision label and a
	 * viewport box.
	 */
	public class Geometry {

		@Expose
		@SerializedName("bounds")
		private Bounds bounds;
		public Bounds getBounds() {
			return bounds;
		}
		public void setBounds(Bounds bounds) {
			this.bounds = bounds;
		}

		@Expose
		@SerializedName("location")
		private Location location;
		public Location getLocation() {
			return location;
		}
		public void setLocation(Location location) {
			this.location = location;
		}

		@Expose
		@SerializedName("location_type")
		private String locationType;
		public String getLocationType() {
			return locationType;
		}
		public void setLocationType(String locationType) {
			this.locationType = locationType;
		}

		@Expose
		@SerializedName("viewport")
		private Viewport viewport;
		public Viewport getViewport() {
			return viewport;
		}
		public void setViewport(Viewport viewport) {
			this.viewport = viewport;
		}
	}

	/**
	 * Bounds uses Northeast and Southwest, while Viewport uses Northeast_ and Southwest_; the two
	 * pairs have identical lat/lng fields, so the JSON maps into either pair the same way.
	 */
	public class Bounds {

		@Expose
		@SerializedName("northeast")
		private Northeast northeast;
		public Northeast getNortheast() {
			return northeast;
		}
		public void setNortheast(Northeast northeast) {
			this.northeast = northeast;
		}

		@Expose
		@SerializedName("southwest")
		private Southwest southwest;            
		public Southwest getSouthwest() {
			return southwest;
		}
		public void setSouthwest(Southwest southwest) {
			this.southwest = southwest;
		}
	}

	/**
	 * lat and lng are read from JSON numbers into doubles.
	 */
	public class Location {

		@Expose
		@SerializedName("lat")
		private double lat;
		public double getLat() {
			return lat;
		}
		public void setLat(double lat) {
			this.lat = lat;
		}

		@Expose
		@SerializedName("lng")
		private double lng;
		public double getLng() {
			return lng;
		}
		public void setLng(double lng) {
			this.lng = lng;
		}
	}

	/**
	 * A second box with the same shape as Bounds, built from the underscore-suffixed corner
	 * classes.
	 */
	public class Viewport {

		@Expose
		@SerializedName("northeast")
		private Northeast_ northeast;
		public Northeast_ getNortheast() {
			return northeast;
		}
		public void setNortheast(Northeast_ northeast) {
			this.northeast = northeast;
		}

		@Expose
		@SerializedName("southwest")
		private Southwest_ southwest;
		public Southwest_ getSouthwest() {
			return southwest;
		}
		public void setSouthwest(Southwest_ southwest) {
			this.southwest = southwest;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Bounds corners
	///////////////////////////////////////////////////////////////////////////

	public class Northeast {

		@Expose
		@SerializedName("lat")
		private double lat;
		public double getLat() {
			return lat;
		}
		public void setLat(double lat) {
			this.lat = lat;
		}

		@Expose
		@SerializedName("lng")
		private double lng;
		public double getLng() {
			return lng;
		}
		public void setLng(double lng) {
			this.lng = lng;
		}
	}

	public class Southwest {

		@Expose
		@SerializedName("lat")
		private double lat;
		public double getLat() {
			return lat;
		}
		public void setLat(double lat) {
			this.lat = lat;
		}

		@Expose
		@SerializedName("lng")
		private double lng;
		public double getLng() {
			return lng;
		}
		public void setLng(double lng) {
			this.lng = lng;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Viewport corners
	///////////////////////////////////////////////////////////////////////////

	public class Northeast_ {

		@Expose
		@SerializedName("lat")
		private double lat;
		public double getLat() {
			return lat;
		}
		public void setLat(double lat) {
			this.lat = lat;
		}

		@Expose
		@SerializedName("lng")
		private double lng;
		public double getLng() {
			return lng;
		}
		public void setLng(double lng) {
			this.lng = lng;
		}
	}

	public class Southwest_ {

		@Expose
		@SerializedName("lat")
		private double lat;
		public double getLat() {
			return lat;
		}
		public void setLat(double lat) {
			this.lat = lat;
		}

		@Expose
		@SerializedName("lng")
		private double lng;
		public double getLng() {
			return lng;
		}
		public void setLng(double lng) {
			this.lng = lng;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Status Constants
	///////////////////////////////////////////////////////////////////////////

	public static final String GEOCODE_STATUS_OK = "OK";
	
	/**
	 * Each constant is an exact, case-sensitive status string the service can return in
	 * GoogleGeocodeResponse.status.
	 */
	public static final String GEOCODE_STATUS_ZERO_RESULTS = "ZERO_RESULTS";
	
	public static final String GEOCODE_STATUS_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
	
	public static final String GEOCODE_STATUS_REQUEST_DENIED = "REQUEST_DENIED";
	
	public static final String GEOCODE_STATUS_INVALID_REQUEST = "INVALID_REQUEST";
	
	public static final String GEOCODE_STATUS_UNKNOWN_ERROR = "UNKNOWN_ERROR";
}
