/*
 * Extends BaseRes with a UUID list that starts empty rather than null; setIdList stores the
 * caller's list itself, null included.
 */
package evratix.um.net.newbean;

import java.util.ArrayList;
import java.util.UUID;

public class AttachRes extends BaseRes {
    private ArrayList<UUID> idList = new ArrayList<UUID>();

    public ArrayList<UUID> getIdList() {
        return idList;
    }

    public void setIdList(ArrayList<UUID> idList) {
        this.idList = idList;
    }
}
