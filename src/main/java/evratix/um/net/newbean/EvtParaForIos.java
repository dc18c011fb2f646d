/*
 * Adds to EvtPara a public AttachInfoCollection field, null until set, reachable directly or via
 * getAttachs and setAttachs.
 */
package evratix.um.net.newbean;

import java.io.Serializable;

public class EvtParaForIos extends EvtPara implements Serializable {
    public AttachInfoCollection Attachs;

    public AttachInfoCollection getAttachs() {
        return Attachs;
    }

    public void setAttachs(AttachInfoCollection attachs) {
        Attachs = attachs;
    }
}
