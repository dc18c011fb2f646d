/*
 * List type of PcVdoInfo, used by FetchVdResult, adding nothing to ArrayList.
 */
package evratix.um.net.newbean;

import java.io.Serializable;
import java.util.ArrayList;

public class PcVdoInfoCollection extends ArrayList<PcVdoInfo> implements  Serializable{
}
