package evratix.um.net.newbean;

import java.io.Serializable;

/**
 * A step of an event's flow.
 */
public class FlowInfo implements Serializable {

}
