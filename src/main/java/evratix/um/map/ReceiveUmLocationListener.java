/*
 * Single-method callback that is handed a UmLocation when one is received.
 */
package evratix.um.map;

public interface ReceiveUmLocationListener {
	void onReceiveUmLocation(UmLocation location);
}
