/*
 * The phone number passed to GetIdentifyCode, which has a code sent to it.
 */
package evratix.um.net.newbean;

import java.io.Serializable;

public class UserResInfo implements Serializable {
    public String phoneNo;
}
