/*
 * Names a list type of AttachInfo elements, adding no members to ArrayList.
 */
package evratix.um.net.newbean;

import java.io.Serializable;
import java.util.ArrayList;

public class AttachInfoCollection extends ArrayList<AttachInfo> implements Serializable {

}
