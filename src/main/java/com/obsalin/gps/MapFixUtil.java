/*
 * Shifts a longitude/latitude pair by an offset model. Points outside a fixed bounding box come
 * back unchanged. Other points get offsets from transformLat and transformLon, which are then
 * scaled into degrees using the ellipsoid constants below.
 */
package com.obsalin.gps;

public class MapFixUtil {

	static final double SEMI_MAJOR_AXIS = 6378245;
	static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;
	static final double PI = 3.14159265358979324;


	/**
	 * 计算目标点坐标。
	 * @param inLongitude 源经度。
	 * @param inLatitude 源纬度。
	 * @return 目标点。
	 * */
    public static LngLat transform(double inLongitude, double inLatitude) {

		// The argument order here is latitude then longitude, the reverse of transform's order.
		// Example: longitude 0 with latitude 51 falls below the 72.004 bound and is returned as
		// is.
		if (outOfChina(inLatitude, inLongitude)) {
			return new LngLat(inLongitude, inLatitude);
		}

		// The polynomials work relative to (105, 35); at that point x = y = 0, giving dLat -100
		// and dLon 300 before scaling.
		double x = inLongitude - 105.0;
		double y = inLatitude - 35.0;

		double dLat = transformLat(x, y);
		double dLon = transformLon(x, y);

		//转换为弧度
		double r = inLatitude / 180.0 * PI;
		double m = Math.sin(r);
		double n = 1 - ECCENTRICITY_SQUARED * m * m;
		double u = Math.sqrt(n);

		// Both divisors turn a distance into degrees. The first is the meridian radius
		// a(1-e²)/n^1.5 and the second is the parallel radius a·cos(lat)/√n, each multiplied by
		// π/180.
		dLat = (dLat * 180.0) / (((SEMI_MAJOR_AXIS * (1.0 - ECCENTRICITY_SQUARED)) / (n * u)) * PI);
		dLon = (dLon * 180.0) / (SEMI_MAJOR_AXIS / u * Math.cos(r) * PI);

		double outLongitude = inLongitude + dLon;
		double outLatitude = inLatitude + dLat;

		return new LngLat(outLongitude , outLatitude);
	}
  
	private static double transformLat(double x, double y) {
		double result = -100 + 2 * x + 3 * y + .2 * y * y + .1 * x * y + .2 * Math.sqrt(Math.abs(x));
		result += (20 * Math.sin(6 * x * PI) + 20 * Math.sin(2 * x * PI)) * 2.0 / 3.0;
		result += (20 * Math.sin(y * PI) + 40 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		result += (160 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return result;
	}

	private static double transformLon(double x, double y) {
		double result = 300.0 + x + 2.0 * y + .1 * x * x + .1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		result += (20.0 * Math.sin(6.0 * x * PI) + 20 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		result += (20.0 * Math.sin(x * PI) + 40 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		result += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return result;
	}

	private static boolean outOfChina(double inLatitude, double inLongitude) {
		return inLongitude < 72.004 || inLongitude > 137.8347 || inLatitude < 0.8293 || inLatitude > 55.8271;
	}	
}
