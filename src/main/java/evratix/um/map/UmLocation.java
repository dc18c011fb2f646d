package evratix.um.map;

/**
 * A location: absX is the longitude, absY the latitude.
 */
public class UmLocation {
	public double absX;

	public double absY;
}
