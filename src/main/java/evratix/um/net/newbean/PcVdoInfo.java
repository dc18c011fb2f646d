/*
 * Holds one video resource entry as a serializable bean: identifiers, login values, channel and
 * service details, coordinates and contact text. Each field has a plain getter and setter with no
 * checks, so nulls and any values are stored as given. AbsX, AbsY, Name, Address, Desc and Phone
 * are also public, so code can change them without going through the setters.
 */
package evratix.um.net.newbean;

import java.io.Serializable;

public class PcVdoInfo implements Serializable
{
    /**
     * The string fields have no initializers, so each getter returns null until its setter has
     * run.
     */
    private String  DcvID;//视频资源唯一标识
    private  String  UserNo;//摄像点用户名
    private String Psw;//摄像点密码
    private  String CnNo;//通道编号
    private  String CnName;//通道名称
    private  String DataType;//数据类型
    private  String ClientSvID;//视频采集ID
    private  String DvscvID;//视频采集服务标识
    private String  ClientSvip;//视频采集服务IP
    private String ClientScvSort;//视频采集服务的厂商OEM类型
    /**
     * Left at 0.0 when never set, which is itself a valid coordinate, so an unset position cannot
     * be told apart from one at 0.
     */
    public  double AbsX ;//摄像点经度坐标
    public  double AbsY;//摄像点纬度坐标

    /**
     * Public like the coordinates, so direct assignment bypasses setName; both routes write the
     * same field.
     */
    public String Name;

    public String Address;

    public String Desc;

    public String Phone;

    /**
     * Numeric ID kept apart from the string DcvID; reads 0 when never set.
     */
    private  long ID;
    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getDcvID() {
        return DcvID;
    }

    public void setDcvID(String dcvID) {
        DcvID = dcvID;
    }

    public String getUserNo() {
        return UserNo;
    }

    public void setUserNo(String userNo) {
        UserNo = userNo;
    }

    public String getPsw() {
        return Psw;
    }

    public void setPsw(String psw) {
        Psw = psw;
    }

    public String getCnNo() {
        return CnNo;
    }

    public void setCnNo(String cnNo) {
        CnNo = cnNo;
    }

    public String getCnName() {
        return CnName;
    }

    public void setCnName(String cnName) {
        CnName = cnName;
    }

    public String getDataType() {
        return DataType;
    }

    public void setDataType(String dataType) {
        DataType = dataType;
    }

    public String getClientSvID() {
        return ClientSvID;
    }

    public void setClientSvID(String clientSvID) {
        ClientSvID = clientSvID;
    }

    public String getDvscvID() {
        return DvscvID;
    }

    public void setDvscvID(String dvscvID) {
        DvscvID = dvscvID;
    }

    public String getClientSvip() {
        return ClientSvip;
    }

    public void setClientSvip(String clientSvip) {
        ClientSvip = clientSvip;
    }

    public String getClientScvSort() {
        return ClientScvSort;
    }

    public void setClientScvSort(String clientScvSort) {
        ClientScvSort = clientScvSort;
    }

    public double getAbsX() {
        return AbsX;
    }

    public void setAbsX(double absX) {
        AbsX = absX;
    }

    public double getAbsY() {
        return AbsY;
    }

    public void setAbsY(double absY) {
        AbsY = absY;
    }

    public String getName()
    {
        return Name;
    }
    public void setName(String value)
    {
        this.Name = value;
    }

    public String getAddress()
    {
        return Address;
    }
    public void setAddress(String value)
    {
        this.Address = value;
    }

    public String getDesc()
    {
        return Desc;
    }
    public void setDesc(String value)
    {
        this.Desc = value;
    }
    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }
}
