/*
 * Carries one named metric reading: a string value, a long timestamp and the TimeZone it belongs
 * to. No field is parsed or validated. The no-argument constructor leaves the name, value and zone
 * null and the time at zero, so callers fill them through the setters or use the four-argument
 * constructor.
 */
package com.talvaria.android.vanguard.dataobjects;

import java.util.TimeZone;

public class MetricDataObject {

	private String metricName;
	private String metricValue;
	private long metricDateTime;
	private TimeZone metricTimeZone;
	

	public MetricDataObject() {
		super();
	}

	public MetricDataObject(String metricName, String metricValue,
			long metricDateTime, TimeZone metricTimeZone) {
		super();
		this.metricName = metricName;
		this.metricValue = metricValue;
		this.metricDateTime = metricDateTime;
		this.metricTimeZone = metricTimeZone;
	}

	public String getMetricName() {
		return metricName;
	}

	public void setMetricName(String metricName) {
		this.metricName = metricName;
	}

	public String getMetricValue() {
		return metricValue;
	}

	public void setMetricValue(String metricValue) {
		this.metricValue = metricValue;
	}

	public long getMetricDateTime() {
		return metricDateTime;
	}

	public void setMetricDateTime(long metricDateTime) {
		this.metricDateTime = metricDateTime;
	}

	public TimeZone getMetricTimeZone() {
		return metricTimeZone;
	}

	public void setMetricTimeZone(TimeZone metricTimeZone) {
		this.metricTimeZone = metricTimeZone;
	}

	

}
