/*
 * Plain holder for one master-controller row: the static strings name the table and its columns,
 * and the public fields carry the id, name and phone number.
 */
package nj.njiot.db;

public class ContolrDev {
	public static final String ContolrDevtable = "master";//主控设备
	public static final String ContolrDevId_KEY = "ContolrDevId";
	public static final String ContolrDevname_KEY = "ContolrDevname";
	public static final String ContolrDevPhoneNum_KEY = "ContolrDevPhoneNum";
	public String ContolrDevId;
	public String ContolrDevname;
	public String Contolrphonenum;
	
	public void Setmastername(String name) {
		ContolrDevname = name;
	}
	
	public void Setphonenum(String phonenum) {
		Contolrphonenum = phonenum;
	}
	public void SetDevId(String devid) {
		ContolrDevId = devid;
	}
}
