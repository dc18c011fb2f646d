package evratix.um.net.newbean;

import java.io.Serializable;

/**
 * The base of the parameters sent to the server.
 */
public class BasePara implements Serializable {

}
