/*
 * Extends BaseRes with an int record count, which reads 0 until setRecordCount runs.
 */
package evratix.um.net.newbean;

public class BaseSearchRes extends BaseRes {
   private  int RecordCount ;

    public int getRecordCount() {
        return RecordCount;
    }

    public void setRecordCount(int recordCount) {
        RecordCount = recordCount;
    }
}
