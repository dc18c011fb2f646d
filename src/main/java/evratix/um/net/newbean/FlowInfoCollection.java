/*
 * Names a list type of FlowInfo elements, adding no members to ArrayList.
 */
package evratix.um.net.newbean;

import java.io.Serializable;
import java.util.ArrayList;

public class FlowInfoCollection  extends ArrayList<FlowInfo> implements Serializable{
}
