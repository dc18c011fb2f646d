package evratix.um.net.newbean;

import java.io.Serializable;

/**
 * An attachment; Type 0 is a picture, shown from Uri.
 */
public class AttachInfo implements Serializable {
    public int Type;

    public String Uri;
}
