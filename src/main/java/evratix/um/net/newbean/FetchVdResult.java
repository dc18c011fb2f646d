/*
 * Extends BaseRes with a PcVdoInfoCollection that starts empty rather than null; setVdCollection
 * swaps in the caller's instance.
 */
package evratix.um.net.newbean;

public class FetchVdResult extends BaseRes {
    private PcVdoInfoCollection VdCollection = new PcVdoInfoCollection();

    public PcVdoInfoCollection getVdCollection() {
        return VdCollection;
    }

    public void setVdCollection(PcVdoInfoCollection vdCollection) {
        VdCollection = vdCollection;
    }
}
