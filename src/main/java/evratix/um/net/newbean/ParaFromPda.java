/*
 * The phone number and the code typed for it, sent to the server as the parameter of
 * CheckIdentifyCode.
 */
package evratix.um.net.newbean;

public class ParaFromPda extends BasePara {
    private String phoneNo;

    private String passCode;

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPassCode() {
        return passCode;
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }
}
