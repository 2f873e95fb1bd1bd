/*
 * Immutable latitude/longitude pair whose equality, hash and text form depend only on the two
 * doubles, so equal points can serve as map or set keys.
 */
package app.radar;

/**
 * Geographic coordinate given by latitude and longitude.
 */
public final class MapPoint {
    public final double latitude;
    public final double longitude;

    public MapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MapPoint)) {
            return false;
        }
        MapPoint other = (MapPoint) o;
        // Double.compare is used rather than ==, so two NaN values count as equal and 0.0 differs
        // from -0.0, which matches Double.hashCode.
        if (Double.compare(this.latitude, other.latitude) != 0) {
            return false;
        }
        return Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public final int hashCode() {
        // Latitude times 31 plus longitude keeps swapped coordinates from usually colliding, e.g.
        // (1,2) and (2,1).
        int result = Double.hashCode(latitude) * 31;
        return Double.hashCode(longitude) + result;
    }

    @Override
    public final String toString() {
        return "MapPoint(latitude=" + latitude + ", longitude=" + longitude + ")";
    }
}
