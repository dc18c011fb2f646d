package evratix.um.net.newbean;

import java.io.Serializable;

/**
 * An event: its parameters with attachments, and when it was reported.
 */
public class EvtRes implements Serializable {
    public EvtParaForIos EvtPara;

    public String datetime;
}
