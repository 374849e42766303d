/*
 * Static helpers for geographic coordinates: parsing and printing "(lat, lng)" pairs, great-circle
 * distance between two points, conversion of a parsed pair to an integer grid reference, and
 * degree–radian conversion.
 */
package com.cymevo.marksix.util;

public class GeoMeasure {

  public static final int EARTH_RADIUS_KILOMETER = 6371;

  public static final int GRID_FACTOR = 3600;
  public static final int GRID_REFERENCE_1KM = 36;

  public static class LatLng {
    public double lat;
    public double lng;

    @Override
    public String toString() {
      return "(" + String.valueOf(lat) + ", " + String.valueOf(lng) + ")";
    }

    /**
     * @param latlng (latitude, longitude)
     * @return LatLng
     */
    public static LatLng valueOf(String latlng) {
      LatLng pair = new LatLng();
      String[] array = latlng.replace("(", "").replace(")", "").replace(" ", "").split(",");
      // Input "(22.3, 114.2)" loses its brackets and spaces, splits at the comma and gives lat
      // 22.3, lng 114.2; fewer than two parts throw ArrayIndexOutOfBoundsException and non-numeric
      // parts NumberFormatException.
      pair.lat = Double.valueOf(array[0]);
      pair.lng = Double.valueOf(array[1]);
      return pair;
    }
  }

  public static class GridReference {
    public int gref1;
    public int gref2;

    @Override
    public String toString() {
      return "[" + String.valueOf(gref1) + ", " + String.valueOf(gref2) + "]";
    }
  }

  // haversine distance, in kilometres unless meter is set
  public static double measureDistance(LatLng p1, LatLng p2, boolean meter) {
    double deltaLatRadian = convertDegreeToRadian(p1.lat - p2.lat);
    double deltaLngRadian = convertDegreeToRadian(p1.lng - p2.lng);
    double lat1 = convertDegreeToRadian(p1.lat);
    double lat2 = convertDegreeToRadian(p2.lat);
    double a = Math.sin(deltaLatRadian / 2) * Math.sin(deltaLatRadian / 2) +
               Math.sin(deltaLngRadian / 2) * Math.sin(deltaLngRadian / 2) * Math.cos(lat1) * Math.cos(lat2);
    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    // Example: two points one degree of latitude apart on one meridian give c ≈ 0.017453 rad and a
    // distance of about 111.19 km, or about 111195 with meter set.
    double distance = EARTH_RADIUS_KILOMETER * c;
    if (meter) {
      distance *= 1000;
    }
    return distance;
  }

  public static GridReference convertLatLngToGridReference(String latlng) {
    LatLng pair = LatLng.valueOf(latlng);
    GridReference gridReference = new GridReference();
    // Each coordinate is scaled by GRID_FACTOR and floored, e.g. lat 22.3 gives 80280; floor
    // rounds negatives down, so lat -0.0001 gives -1 where a plain cast would give 0.
    gridReference.gref1 = (int) Math.floor(pair.lat * GRID_FACTOR);
    gridReference.gref2 = (int) Math.floor(pair.lng * GRID_FACTOR);
    return gridReference;
  }

  public static double convertDegreeToRadian(double degree) {
    return Math.PI * degree / 180;
  }

  public static double convertRadianToDegree(double radian) {
    return 180 * radian / Math.PI;
  }

}
