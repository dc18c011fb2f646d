package evratix.android.framework.map;

import java.io.Serializable;

/**
 * A map's centre: absX the longitude, absY the latitude; by default the centre of Jinan.
 */
public class MapValue implements Serializable {
	public double absX = 117.000923;

	public double absY = 36.675807;
}
