/*
 * Named features, each with a display label that both getName and toString return. getName is not
 * the constant's name(): LocalMaps gives "Deploy app with map".
 */
package com.norlavik.model;

public enum FeatureEnum {
	Routing("Routing"), LocalMaps("Deploy app with map"), SurfaceViewer(
			"Surface Viewer"), Analytics("Analytics"), Localization(
			"Localization"), MMTLite("MMT Light"), MMTPro("MMT Pro"), Poidy(
			"POI - DB"), GPS("GPS Coordinatese"), AnalyticsPro("Analytics Pro");

	private final String label;

	private FeatureEnum(String label) {
		this.label = label;
	}

	public String getName() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}

}
