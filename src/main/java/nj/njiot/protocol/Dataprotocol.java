/*
 * Builds and parses the framed, byte-masked packets the app exchanges with a server and its
 * devices, keeping results in the static state of cfg, DevicePar, rules and Master. MessageEnCode
 * fills a 1032-byte buffer from an MSG and the cfg selections, where cfg.APP picks the sub-command
 * and the device flags pick its layout, then masks the buffer and copies the finished frame into
 * the MSG. MessagedeCode checks a received frame's length, end markers and three checksums and
 * unmasks it in place. It then dispatches on command type, status, device byte and sub-command to
 * set the cfg flags and tables that other code polls. Every frame is 0x55, a two-byte
 * little-endian length, an outer mask, a 16-byte header, an optional data area, a header checksum,
 * a second outer mask, an outer checksum and a closing 0x55.
 */
package nj.njiot.protocol;

import android.util.Log;

import java.util.Random;

import nj.njiot.cfg;
import nj.njiot.Dao.Master;
import nj.njiot.fire.adapter.FireDevicePar;
import nj.njiot.framewater_dev.DevicePar;
import nj.njiot.framewater_dev.rules;
import nj.njiot.tools.StrTools;

/**
 * Each instance owns its own DevicePar and FireDevicePar objects, but most of the state it reads
 * and writes lives in static fields of cfg, DevicePar and rules.
 */
public class Dataprotocol implements IProtocol {
	
	static final String TAG1 = "发送";
	static final String TAG = "收到";
	/**
	 * Length of the data area while a frame is built, 0 when there is none; the last step of
	 * MessageEnCode adds the 26 framing bytes to it. Only the AF, A0 and AA branches set it to 0
	 * on entry.
	 */
	private int packLeng;
	/**
	 * Outer mask bytes of the frame being encoded, held as sign-extended ints; only their low
	 * eight bits ever reach the frame because every use is cast back to byte.
	 */
	private int oM1,oM2;
	/**
	 * Inner masks for the data area, written to bytes 22 and 23 of the frame and used by iD2M on
	 * every data-area byte.
	 */
	private int iM1,iM2;
	/**
	 * Receives water slave details and record rows from replies, and supplies the index, names and
	 * positions that some requests send.
	 */
	private DevicePar devicePar = new DevicePar();
	/**
	 * Filled by the fire device's 0x01 and 0x02 replies with one entry per slave record.
	 */
	private FireDevicePar fireDevicePar = new FireDevicePar();
	
	private String Tag = "DATA_PROTOCOL";

	/**
	 * Copied from msg at the start of each MessageEnCode call and read only within that call.
	 */
	private MSGCMDTYPE msgcmdtype = null;
	private MSGCMD msgcmd = null;
	private MSGSTATE msgstate = null;
	
	/*ROTATE RIGHT*/
	public int Right(byte Data,int bits)
	{
		// Rotates the low eight bits right: the value shifted left by 8-bits is ORed with the
		// value shifted right by bits, then cut to 0..255. Example: Data 0x01 and bits 2 give 0x40
		// | 0x00 = 0x40. This class calls it only with 2 and 3.
		return ((((StrTools.byteToUint(Data))<<(8-(bits))) | ((StrTools.byteToUint(Data))>>bits))&0XFF);
	}
	/*ROTATE LEFT*/
	public int Left(byte Data,int bits)
	{
		// Inverse of Right for the same bits. Because & binds tighter than |, only the
		// left-shifted term is cut, and the right-shifted term is already below 0x100. Example:
		// Left(0x40, 2) gives 0x01 | (0x100 & 0xFF) = 0x01, which undoes the Right example.
		return ((((StrTools.byteToUint(Data)))>>(8-(bits))) | ((StrTools.byteToUint(Data)<<bits))&0XFF);
	}
	/**
	 * Masks one data-area byte for sending: XOR with M1, rotate right two bits, then XOR with 0x4A
	 * and M2. The masks arrive sign-extended, so the result can be negative or above 0xFF, but
	 * every caller casts it to byte and keeps only the low eight bits. M2iD undoes it.
	 */
	public int iD2M(byte iD,int M1,int M2)
	{
		int M;	//发送数据包需要隐藏的信息编码
		M = Right((byte)(StrTools.byteToUint(iD)^M1),2);//旋转后
		M = M  ^ 0X4A ^ M2;         //异或隐藏
		return M;
	}
	/**
	 * Reverses iD2M in the opposite order: XOR M2 and 0x4A, rotate left two bits, XOR M1. Example
	 * with both masks 0: iD2M(0x01) is 0x40 ^ 0x4A = 0x0A, and here 0x0A ^ 0x4A = 0x40 rotates
	 * left back to 0x01.
	 */
	public int M2iD(byte M,int M1,int M2)
	{
		int iD;
		iD = ((StrTools.byteToUint(M)^M2)^0X4A);
		iD = Left((byte)iD,2); 
		iD = iD^M1;
		return iD;
	}
	/**
	 * Masks one header or header-checksum byte with the outer masks: XOR with both masks, rotate
	 * right three bits, then XOR with 0x4E. Example with both masks 0: 0x01 rotates to 0x20, and
	 * 0x20 ^ 0x4E = 0x6E. M2oD reverses it.
	 */
	public int oD2M(byte iD,int M1,int M2)
	{
		int M;	//发送数据包需要隐藏的信息编码
		M = ((StrTools.byteToUint(iD))^M1)^M2;
		M = Right((byte)M,3); //旋转后byte
		M = M ^ 0X4E;   //异或隐藏
		return M;
	}
	/**
	 * Inverse of oD2M: XOR 0x4E, rotate left three bits, then XOR both masks. Example with masks
	 * 0: 0x6E ^ 0x4E = 0x20, and 0x20 rotated left three is 0x01.
	 */
	public int M2oD(byte M,int M1,int M2)
	{
		int iD;
		iD = ((StrTools.byteToUint(M)^0X4E));
		iD = Left((byte)iD,3); 
		iD = iD^M1^M2;
		return iD;
	}
	/**
	 * Adds SumLen bytes from offset as unsigned values; callers store only the low 16 bits, low
	 * byte first. Example: 0xFF and 0x02 sum to 0x101, stored as 0x01 then 0x01. Even 1032 bytes
	 * of 0xFF total 263160, so the int cannot overflow here, and SumLen 0 returns 0.
	 */
	public int DataCheckSum(byte[] Senddata,int offset,int SumLen)
	{ 
		int Sum=0;
		for(int i=offset ;i<(offset+SumLen); i++)
		{		
                      Sum+=StrTools.byteToUint(Senddata[i]);
		}
		return Sum; 
	}
	/**
	 * Validates and decodes one received frame in place; buff must hold at least packLen bytes,
	 * the number actually received. Returns false on any length, end-marker or checksum failure
	 * and true once a frame passes, including status-only replies handled before the data area.
	 * Header and data bytes of the caller's array are overwritten with their unmasked values, and
	 * results go only into static state, not into a returned object.
	 */
	@Override
	public boolean MessagedeCode(byte[] buff, int packLen) {

		// Used only for log text in the 0xAF branch.
		MSG msg = new MSG();
		// Records the current master's online state from header byte 8 on login and query replies.
		Master master = new Master();
		byte[] ID = new byte[8];
		// Length field is little-endian: buff[1] is the low byte and buff[2] the high byte, so
		// 0x22, 0x00 gives 34. It must equal the received count and fit the 1032-byte buffer size
		// MessageEnCode uses.
		int lens =(StrTools.byteToUint(buff[2])<<8|StrTools.byteToUint(buff[1])); 
		if((lens==packLen)&&(lens<=1032)){
			// 26 bytes is a frame with no data area: 0x55, two length bytes, the first mask, 16
			// header bytes, two header-checksum bytes, the second mask, two outer-checksum bytes
			// and 0x55. Anything shorter cannot be indexed by the steps below.
			if(lens<26)return false;	
			if(buff[0]!=(byte)0x55|buff[lens-1]!=(byte)0x55){
				System.out.println("包头:"+StrTools.byteToHexString(buff[0])+"包尾:"+StrTools.byteToHexString(buff[lens-1])+"出错!!!");		
				return false;
			}else{
				// Outer checksum covers bytes 0 to lens-4, still masked, including the second mask
				// byte, and sits at lens-3 (low) and lens-2 (high). It is checked before any
				// unmasking, so it verifies the bytes exactly as they arrived.
				if((buff[lens-3]!=(byte)DataCheckSum(buff,0,lens-3))|buff[lens-2]!=(byte)(DataCheckSum(buff,0,lens-3)>>8)){
					System.out.println("外包CRC ERROE本地计算出"+StrTools.byteToHexString((byte)(DataCheckSum(buff,0,lens-3)>>8))+
																			StrTools.byteToHexString((byte)(DataCheckSum(buff,0,lens-3)))+
																			"对方计算出"+StrTools.byteToHexString(buff[lens-2])+
																			StrTools.byteToHexString(buff[lens-3]));
					return false;
				}
				// The two outer masks are buff[3] and the byte just before the outer checksum;
				// both travel unmasked, so they can be read first.
				byte outMask1 = buff[3];
				byte outMask2 = buff[lens-4];
				// Unmasks the 16 header bytes at 4..19 in place: command type, status, two flag
				// bytes, master status, the eight ID bytes, the token and the command.
				for(int i = 0;i<16;i++){
					buff[4+i] = (byte)M2oD(buff[4+i],outMask1, outMask2);	
				}
				// The header checksum sits right after the data area at lens-6 and lens-5, masked
				// like the header. Example: in a 34-byte frame it is at 28 and 29, the second mask
				// at 30 and the outer checksum at 31 and 32.
				byte crcl = (byte)M2oD(buff[lens-6],outMask1, outMask2);
				buff[lens-6]=crcl;
				byte crch = (byte)M2oD(buff[lens-5],outMask1, outMask2);
				buff[lens-5]=crch;
				// Mirrors MessageEnCode: the sum of bytes 3..19, which are the first mask and the
				// now-unmasked header, plus the second mask as unsigned. This only matches after
				// the loop above has restored the header bytes.
				int crc = DataCheckSum(buff,3,17)+StrTools.byteToUint(outMask2);	
				if((crcl!=(byte)(crc))|crch!=(byte)(crc>>8)){
					System.out.println("内包CRC ERROE本地计算出"+StrTools.byteToHexString((byte)(crc>>8))+
																StrTools.byteToHexString((byte)(crc))+
																"对方计算出"+StrTools.byteToHexString(crch)+
																StrTools.byteToHexString(crcl));
					return false;
				}
				
			  // buff[4] is the command type and buff[5] its status. A login success (0x10) stores
			  // values and then falls through to the data-area checks, while heartbeat, query,
			  // wrong-password and unregistered replies return true at once.
			  if(StrTools.byteToUint(buff[4])==0xA0){//判断命令类型
				if(buff[5]==0x10){
					Log.i(TAG, "登录服务器成功");
					for (int i=0;i<8;i++){
						ID[i] = buff[i+9];							
					}		
				    // Token from the login reply; MessageEnCode writes it into bytes 17 and 18 of
				    // every later heartbeat, query, disconnect, AF and data-exchange request.
				    cfg.tokenid0=buff[17];
				    cfg.tokenid1=buff[18];
					cfg.APPStatus=buff[7];
					// MasterStatus is indexed by cfg.Masterindex, so the reply is stored against
					// whichever master is current when it arrives.
					cfg.MasterStatus[cfg.Masterindex]=buff[8];
					if(buff[8]==(byte)0x1){
						master.setMasterStatus(true, cfg.Masterindex);
					}else{
						master.setMasterStatus(false, cfg.Masterindex);
					}
					if(cfg.AddIng_dev == true){
						cfg.AddIng_dev = false;				
					}
					// This method only ever sets these login flags to true; it never clears them.
					cfg.isLogin = true;
					cfg.TempLoginServiceOk = true;
					cfg.ConLoginServiceOk = true;

					cfg.MasterTimeOut=0;
				}
				else if(buff[5]==0x11){
					cfg.APPStatus=buff[7];
					cfg.MasterStatus[cfg.Masterindex]=buff[8];
					// A heartbeat reply resets cfg.TimeOut_cnt and returns without reading any
					// data area.
					cfg.TimeOut_cnt=0;
					Log.i(TAG,"心跳包成功");
					return true;
				}
				else if(buff[5]==0x12){	
					cfg.MasterStatus[cfg.Masterindex]=buff[8];
					if(buff[8]==(byte)0x1){
						master.setMasterStatus(true, cfg.Masterindex);
					}else{
						master.setMasterStatus(false, cfg.Masterindex);
					}
					for (int i=0;i<8;i++){
						ID[i] = buff[i+9];							
					}
					// The ID bytes copied above are used only in the log line; the query reply's
					// effect is the master status and ServerOnlineFlag.
					cfg.ServerOnlineFlag = true;
					Log.i(TAG,"查询ID"+ID.toString()+"成功");
					return true;
				}
				else if(buff[5]==0x13){//登录密码错误
					cfg.pswerror = true;
					return true;
				}
				else if(buff[5]==0x14){//设备未注册
					cfg.dev_unknow = true;
					return true;
				}
			}
			else if(StrTools.byteToUint(buff[4])==0xAF){
				if(buff[5]==0x12){	//修改管理员密码成功
					Log.i(TAG,"修改密码"+StrTools.bytesToHexString(msg.getId(), msg.getId().length)+"成功");
					cfg.SetPswOK = true;
				}
				return true;
			}		
			// Here packLen equals lens. A 26-byte frame has passed every check but has no data
			// area, the same shape as the token-only requests MessageEnCode builds.
			if (packLen == 26){
				System.out.println("数据区为空");
				return true;
			}else{
				// Data-area masks at 22 and 23 are sent unmasked and must be read before the loop,
				// which also passes over those two bytes.
				byte inMask1 = buff[22];
				byte inMask2 = buff[23];
				// Unmasks lens-26 bytes from 20: the length byte, reserved byte, both masks, the
				// body and its two-byte checksum. Example: a 34-byte frame unmasks bytes 20..27.
				for(int i=0;i<(lens-26);i++)
					buff[20+i] = (byte)M2iD(buff[20+i],inMask1, inMask2);
				// The loop also ran M2iD over the two mask bytes, so their received values are
				// written back.
				buff[22] = inMask1;
				buff[23] = inMask2;
				// Data checksum covers the body from 24, lens-32 bytes, and sits at lens-8 (low)
				// and lens-7 (high), just before the header checksum. Example: lens 34 gives a
				// 2-byte body at 24..25 and the checksum at 26 and 27.
				if( (buff[lens-8]!=(byte)DataCheckSum(buff,24,lens-32))|buff[lens-7]!=(byte)((DataCheckSum(buff,24,lens-32))>>8)){
					System.out.println
						("数据区CRC ERROE"+"本地计算出"+StrTools.byteToHexString((byte)(DataCheckSum(buff,24,lens-32)>>8))
										+StrTools.byteToHexString((byte)(DataCheckSum(buff,24,lens-32)))+
										"对方计算出"+StrTools.byteToHexString(buff[lens-7])+
													StrTools.byteToHexString(buff[lens-8]));
					return false;
				}else{	
					StrTools.bytesToHexString(buff, lens);
					// Only 0xAA and 0xA0 replies are dispatched. Each device branch needs both its
					// cfg flag and a matching buff[16], the last ID byte. buff[24] is the reply's
					// sub-command, and buff[25] its first argument or, under 0x0f, the code of the
					// command being acknowledged.
					if(StrTools.byteToUint(buff[4])==0xAA||StrTools.byteToUint(buff[4])==0xA0){
						if(cfg.fire_dev==true&&buff[16]==(byte)0X29){
							switch(buff[24]){
							// Acknowledgements only set flags that the waiting code polls. The
							// checks are separate ifs, so a code listed twice, such as 0xab here,
							// runs both blocks.
							case 0x0f:
								if(StrTools.byteToUint(buff[25])==0xab){
									Log.i(TAG,"设置成功");
									cfg.SysSetAck = true;
									rules.rulesSetIsok = true;
								}			
								if(StrTools.byteToUint(buff[25])==0xa9){
									Log.i(TAG,"开关成功");
									cfg.ConTurnonoff = true;
								}
								if(StrTools.byteToUint(buff[25])==0xa6){
									Log.i(TAG,"设置pidok");
									cfg.setpiddata = true;
								}
								if(StrTools.byteToUint(buff[25])==0xa7){
									Log.i(TAG,"设置温度成功");
									cfg.settempdata = true;
								}
								if(StrTools.byteToUint(buff[25])==0xa8){
									Log.i(TAG,"设置温度成功");
									cfg.settempdata = true;
								}
								if(StrTools.byteToUint(buff[25])==0xaa){
									Log.i(TAG,"正在配对");
								}
								if(StrTools.byteToUint(buff[25])==0xab){
									Log.i(TAG,"规则设置成功");
									rules.rulesSetIsok = true;
								}
								if(StrTools.byteToUint(buff[25])==0xac){
									Log.i(TAG,"规则总设置成功");
									cfg.Setall = true;
								}
								if(StrTools.byteToUint(buff[25])==0xad){
									Log.i(TAG,"总开关成功");
									cfg.switchall = true;
								}
								if(StrTools.byteToUint(buff[25])==0xae){
									Log.i(TAG,"删除子机成功");
									cfg.Del_slave = true;
								}
								if(StrTools.byteToUint(buff[25])==0xaf){
									Log.i(TAG,"删除大棚成功");
									cfg.Del_house = true;
								}
								if(StrTools.byteToUint(buff[25])==0xfa){
									Log.i(TAG,"配对成功");
									cfg.SendPaircmd = true;
								}
								break;
							case 0x02:	
							case 0x01:
								// Slave count is big-endian in 25 and 26; 67-byte (0x43) slave
								// records start at 27.
								fireDevicePar.totaldev = (StrTools.byteToUint(buff[25])<<8)|(StrTools.byteToUint(buff[26]));						
								// Stops at the smallest of the announced count, the array size and
								// the number of records that end before the data checksum at
								// lens-8. Example: one record ends at 27+67 = 94, so it is read
								// only when lens is at least 102.
								for(int i=0;i<fireDevicePar.totaldev&&i<fireDevicePar.Slaveindex.length&&27+(i+1)*(0x43)<=lens-8;i++){	
									cfg.UI_Updata=true;
									fireDevicePar.Slaveindex[i] = StrTools.byteToUint(buff[0+27+i*(0x43)]);//每台设备占67字节
									// Temperature and battery are big-endian 16-bit values at
									// record offsets 1..4; offsets 5..7 are single unsigned bytes.
									fireDevicePar.CrtTemp[i] = (StrTools.byteToUint(buff[1+27+i*(0x43)])<<8)|(StrTools.byteToUint(buff[2+27+i*(0x43)]));
									fireDevicePar.CrtBat[i] = (StrTools.byteToUint(buff[3+27+i*(0x43)])<<8)|(StrTools.byteToUint(buff[4+27+i*(0x43)]));
									fireDevicePar.readpvalue[i]=StrTools.byteToUint(buff[5+27+i*(0x43)]);
									fireDevicePar.readivalue[i]=StrTools.byteToUint(buff[6+27+i*(0x43)]);
									fireDevicePar.readdvalue[i]=StrTools.byteToUint(buff[7+27+i*(0x43)]);
									fireDevicePar.hardwareError[i] = StrTools.byteToUint(buff[8+27+i*(0x43)]);
									// Offsets 9..15 hold seven date and time bytes, kept as signed
									// bytes; offsets 16..18 are read as unsigned.
									fireDevicePar.Startyear[i] = buff[9+27+i*(0x43)];
									fireDevicePar.Startmot[i] = buff[10+27+i*(0x43)];
									fireDevicePar.Startdate[i] = buff[11+27+i*(0x43)];
									fireDevicePar.Startweek[i] = buff[12+27+i*(0x43)];
									fireDevicePar.Starthour[i] = buff[13+27+i*(0x43)];
									fireDevicePar.Startmin[i] = buff[14+27+i*(0x43)];
									fireDevicePar.Startsec[i] = buff[15+27+i*(0x43)];
									fireDevicePar.stopflag[i] =	StrTools.byteToUint(buff[16+27+i*(0x43)]);	
									fireDevicePar.workhour[i] = StrTools.byteToUint(buff[17+27+i*(0x43)]);
									fireDevicePar.workminutes[i] = StrTools.byteToUint(buff[18+27+i*(0x43)]);
									// The slave index carried in the record picks the cfg row, so
									// rows are updated by that index, not by the record's
									// position; the length check skips indexes beyond the table.
									if(fireDevicePar.Slaveindex[i]<cfg.ReadSetfiretempPos.length)
									for(int j=0;j<24;j++){//24个时间设定值
										cfg.ReadSetfiretempPos[fireDevicePar.Slaveindex[i]][j]=StrTools.byteToUint(buff[19+27+i*(0x43)+j]);										
									}
									if(fireDevicePar.Slaveindex[i]<cfg.firetempPos.length)
									for(int j=0;j<24;j++){
										// Offsets 43..66 hold a second set of 24 values, stored
										// multiplied by 10, so a raw 25 becomes 250.
										cfg.firetempPos[fireDevicePar.Slaveindex[i]][j]=StrTools.byteToUint(buff[43+27+i*(0x43)+j])*10;
									}
									
								}
								// Both flags are set even when no record was read, for example
								// when the count is zero.
								cfg.GetSlaveInfoOK = true;
								cfg.GetHouseInfoOK = true;
								break;
							case 0x04:					
								Log.i("读取","设备"+cfg.CrtSlavePos+"规则成功");	
								cfg.GetRuleOK = true;
								break;
							// Only the house selected in cfg.CrtHousePos is updated: 32 big-endian
							// 16-bit entries from byte 26, high byte first, covering bytes 26..89.
							// GetSlave2houseOK is set even when the house does not match.
							case 0x03:
								if(cfg.CrtHousePos == StrTools.byteToUint(buff[25]))
									for(int i=0;i<32;i++)
										cfg.Slave2House[i]=(StrTools.byteToUint(buff[26+2*i]))<<8|StrTools.byteToUint(buff[27+2*i]);			
								cfg.GetSlave2houseOK = true;			
							}		
						}
						else if(cfg.water_dev==true&&buff[16]==(byte)0X28){	
							switch(buff[24]){
							// As in the fire branch these are separate ifs, so 0xab, 0xaa and
							// 0xac, each listed twice, set both of their flags.
							case 0x0f:
								if(StrTools.byteToUint(buff[25])==0xb7){
									cfg.SetPswOK = true;
								}
								if(StrTools.byteToUint(buff[25])==0xb4){
									cfg.AppADDUserPswFUll = false;
									cfg.AppADDUserPswFlag =true;
								}
								if(StrTools.byteToUint(buff[25])==0xb5){
									cfg.AppADDUserPswFUll = true;
									cfg.AppADDUserPswFlag =true;
								}
								if(StrTools.byteToUint(buff[25])==0xb6){
									cfg.AppDELUserPswFlag =true;
								}
								if(StrTools.byteToUint(buff[25])==0xab){
									Log.i(TAG,"设置成功");
									cfg.SysSetAck = true;
									rules.rulesSetIsok = true;
								}			
								if(StrTools.byteToUint(buff[25])==0xa9){
									Log.i(TAG,"开关成功");
									cfg.ConTurnonoff = true;
								}
								if(StrTools.byteToUint(buff[25])==0xb1){
									Log.i(TAG,"修改名字成功");
									cfg.modefineSlaveName = true;
								}
								if(StrTools.byteToUint(buff[25])==0xb2){
									Log.i(TAG,"修改时间成功");
									cfg.modefineSlaveontimes = true;
								}
								if(StrTools.byteToUint(buff[25])==0xa6){
									Log.i(TAG,"设置大棚名字ok");
									cfg.addframe = true;
								}				
								if(StrTools.byteToUint(buff[25])==0xa7){
									Log.i(TAG,"设置子机位置OK");
									cfg.SetHouseInfoOK = true;
								}
								if(StrTools.byteToUint(buff[25])==0xb8){
									if(cfg.canclerulse==0){
										Log.i(TAG,"恢复定时成功");
									}else{
							        	Log.i(TAG,"取消定时成功");		        	
							        } 
									cfg.Iscanclerulse = true;
								}
								if(StrTools.byteToUint(buff[25])==0xaa){
									Log.i(TAG,"正在配对");
								}
								if(StrTools.byteToUint(buff[25])==0xab){
									Log.i(TAG,"规则设置成功");
									rules.rulesSetIsok = true;
								}
								if(StrTools.byteToUint(buff[25])==0xac){
									Log.i(TAG,"规则总设置成功");
									cfg.Setall = true;
								}
								if(StrTools.byteToUint(buff[25])==0xad){
									Log.i(TAG,"总开关成功");
									cfg.switchall = true;
								}
								if(StrTools.byteToUint(buff[25])==0xae){
									Log.i(TAG,"删除子机成功");
									cfg.Del_slave = true;
								}
								if(StrTools.byteToUint(buff[25])==0xaa){
									Log.i(TAG,"刷新启动");
									cfg.flashslaveok = true;
								}
								if(StrTools.byteToUint(buff[25])==0xac){
									Log.i(TAG,"更新开始");
									cfg.AppupdataFlag=true;
								}
								if(StrTools.byteToUint(buff[25])==0xaf){
									Log.i(TAG,"定时器切换成功");
									cfg.setSingeltimerflag=true;
								}
								if(StrTools.byteToUint(buff[25])==0xfa){
									Log.i(TAG,"配对成功");
									cfg.SendPaircmd = true;
								}		
								break;
							case 0x01:
								// UserMode is taken only from the first password-check reply,
								// because AppCheckUserPswFlag is set right after and this method
								// never clears it.
								cfg.PswCheckFlag = buff[25];
								if(!cfg.AppCheckUserPswFlag){
					            	cfg.UserMode = buff[26];
								}
								cfg.AppCheckUserPswFlag = true;
								cfg.canclerulse = buff[27];
								break;
							case 0x02:									
								// Count, then two single bytes stored into cfg.crtsoftware and
								// cfg.crthardware; 16-byte slave records start at 28.
								cfg.Dev_Num = buff[25];
								cfg.crtsoftware = buff[26];
								cfg.crthardware = buff[27];
								for(int i=0;i<cfg.Dev_Num&&i<DevicePar.SlaveClass.length&&i<devicePar.DevSlave_name.length&&28+(i+1)*16<=lens-8;i++){
									// Battery level is the unsigned byte plus 150, divided by 100:
									// raw 150 gives 3.0 and raw 0 gives 1.5. Offset 1 is split,
									// shifted right four bits for the power state and its low four
									// bits for the online flag.
									double value=(StrTools.byteToUint(buff[28+i*16])+150)/100.0;
									devicePar.SetSlave_BatLev(i,value);  
									//电源通道
									devicePar.SetSlave_IsOnOff(i, buff[29+i*16]>>4);
									//联网标志
									devicePar.SetSlave_IsOnline(i,(byte)(buff[29+i*16]&0X0F));
									//信号值
									DevicePar.setSlave_ssir(i,buff[30+i*16]);
									//子机类型
									DevicePar.SlaveClass[i] = buff[31+i*16];
									//子机名字
									for(int j=0;j<12;j++)
										devicePar.DevSlave_name[i][j]= buff[32+i*16+j];
									// warring_flag moves from 0 to 1 once any slave record is read
									// and is left alone when it is already non-zero.
									if(cfg.warring_flag==0)
										cfg.warring_flag = 1;
								}						
								cfg.GetSlaveInfoOK = true;
								break;
							// Rule reply for the slave at cfg.CrtSlavePos, the same position
							// MessageEnCode sends in its 0xA3 request, so that position must not
							// change before the reply arrives.
							case 0x03:		
								Log.i("读取","设备"+cfg.CrtSlavePos+"规则成功");
								// A count byte of 0xFF reads as -1, so the record loop below then
								// runs zero times.
								devicePar.SlaveRecordCnt =  buff[25];//记录条数

								// Four 4-byte rule groups follow at 26, 30, 34 and 38. A first
								// byte of 0xFF marks an empty group, which is zeroed in buff
								// before copying, so the table holds zeros for it.
								if(StrTools.byteToUint(buff[26])==0XFF)
								{
									buff[26]=0;
									buff[27]=0;
									buff[28]=0;
									buff[29]=0;
								}
								DevicePar.Slave_rules[cfg.CrtSlavePos][0]=StrTools.byteToUint(buff[26]);
								DevicePar.Slave_rules[cfg.CrtSlavePos][1]=StrTools.byteToUint(buff[27]);
								DevicePar.Slave_rules[cfg.CrtSlavePos][2]=StrTools.byteToUint(buff[28]);
								DevicePar.Slave_rules[cfg.CrtSlavePos][3]=StrTools.byteToUint(buff[29]);
								if(StrTools.byteToUint(buff[30])==0XFF)
								{
									buff[30]=0;
									buff[31]=0;
									buff[32]=0;
									buff[33]=0;
								}
								DevicePar.Slave_rules1[cfg.CrtSlavePos][0]=StrTools.byteToUint(buff[30]);
								DevicePar.Slave_rules1[cfg.CrtSlavePos][1]=StrTools.byteToUint(buff[31]);
								DevicePar.Slave_rules1[cfg.CrtSlavePos][2]=StrTools.byteToUint(buff[32]);
								DevicePar.Slave_rules1[cfg.CrtSlavePos][3]=StrTools.byteToUint(buff[33]);
								if(StrTools.byteToUint(buff[34])==0XFF)
								{
									buff[34]=0;
									buff[35]=0;
									buff[36]=0;
									buff[37]=0;
								}
								DevicePar.Slave_rules2[cfg.CrtSlavePos][0]=StrTools.byteToUint(buff[34]);
								DevicePar.Slave_rules2[cfg.CrtSlavePos][1]=StrTools.byteToUint(buff[35]);
								DevicePar.Slave_rules2[cfg.CrtSlavePos][2]=StrTools.byteToUint(buff[36]);
								DevicePar.Slave_rules2[cfg.CrtSlavePos][3]=StrTools.byteToUint(buff[37]);
								if(StrTools.byteToUint(buff[38])==0XFF)
								{
									buff[38]=0;
									buff[39]=0;
									buff[40]=0;
									buff[41]=0;
								}
								DevicePar.Slave_rules3[cfg.CrtSlavePos][0]=StrTools.byteToUint(buff[38]);
								DevicePar.Slave_rules3[cfg.CrtSlavePos][1]=StrTools.byteToUint(buff[39]);
								DevicePar.Slave_rules3[cfg.CrtSlavePos][2]=StrTools.byteToUint(buff[40]);
								DevicePar.Slave_rules3[cfg.CrtSlavePos][3]=StrTools.byteToUint(buff[41]);
								// Bytes 42 and 43 are the slave's on-time and stop-timer flag, the
								// same cfg values MessageEnCode later sends in the 0xB2 and 0xAF
								// requests.
								cfg.slaveontiome[cfg.CrtSlavePos]=buff[42];
								cfg.stoptimerflag[cfg.CrtSlavePos]=buff[43];
								// rows past this reply's records are shown empty (a list row cannot show null)
								java.util.Arrays.fill(devicePar.SlaveRecordstr[cfg.CrtSlavePos], "");
								//每条记录占20个字节
								for(int i=0;i<DevicePar.SlaveRecordCnt&&i<DevicePar.SlaveRecordtime.length&&i<DevicePar.SlaveRecordUsername.length&&i<devicePar.SlaveRecordstr[cfg.CrtSlavePos].length&&44+20*i+19<=lens-8;i++){
									// Each 20-byte record from 44 holds eight status bytes (0
									// state, 1 trigger, 2 result, 3..7 date and time), an 11-byte
									// user name and one byte not read here. The loop bound keeps
									// the record's last byte, 44+20i+19, before the data checksum.
									DevicePar.SlaveRecordtime[i][0]=buff[44+20*i];
									DevicePar.SlaveRecordtime[i][1]=buff[44+20*i+1];
									DevicePar.SlaveRecordtime[i][2]=buff[44+20*i+2];
									DevicePar.SlaveRecordtime[i][3]=buff[44+20*i+3];
									DevicePar.SlaveRecordtime[i][4]=buff[44+20*i+4];
									DevicePar.SlaveRecordtime[i][5]=buff[44+20*i+5];
									DevicePar.SlaveRecordtime[i][6]=buff[44+20*i+6];
									DevicePar.SlaveRecordtime[i][7]=buff[44+20*i+7];			
									for (int j=0;j<11;j++){
										DevicePar.SlaveRecordUsername[i][j]=buff[44+20*i+8+j];//用户名		
									}
									if(StrTools.byteToUint(devicePar.SlaveRecordCnt)==0XFF||DevicePar.SlaveRecordCnt==0){
										devicePar.SlaveRecordstr[cfg.CrtSlavePos][i]="";
									}
									else{
										// Time text uses bytes 3..7 as signed ints; bytes 1, 2, 3,
										// 4, 5 give 1年2月3日4时5分.
										String timestr=
												((int)DevicePar.SlaveRecordtime[i][3])+"年"+
												((int)DevicePar.SlaveRecordtime[i][4])+"月"+
												((int)DevicePar.SlaveRecordtime[i][5])+"日"+
												((int)DevicePar.SlaveRecordtime[i][6])+"时"+
												((int)DevicePar.SlaveRecordtime[i][7])+"分";
											
										String devStatus=null;
										String trmode=null;
										String trstatus=null;
										String username=null;
										
										// Byte 1 picks the trigger text. For value 1 the text
										// depends on whether the current slave's class is 2; for
										// value 2 the user name is appended only when UserMode is
										// 1, built from all 11 bytes including any trailing zeros.
										if(StrTools.byteToUint(DevicePar.SlaveRecordtime[i][1])==0){
											trmode="无效操作";
										}
										else if(StrTools.byteToUint(DevicePar.SlaveRecordtime[i][1])==1){
											if(devicePar.SlaveClass[cfg.CrtSlavePos]==2){
												trmode="按键";
											}else{
												trmode="磁铁";
											}
										}else if(StrTools.byteToUint(DevicePar.SlaveRecordtime[i][1])==2){
											trmode="APP";
											if(cfg.UserMode==1){
												username=new String(DevicePar.SlaveRecordUsername[i]);
												trmode="APP"+"(用户:"+username+")";
											}

										}
										else if(StrTools.byteToUint(DevicePar.SlaveRecordtime[i][1])==3){
											trmode="定时器1";
										}    
										else if(StrTools.byteToUint(DevicePar.SlaveRecordtime[i][1])==4){
											trmode="定时器2";
										}
										else if(StrTools.byteToUint(DevicePar.SlaveRecordtime[i][1])==5){
											trmode="开关机自动";
										}
										else if(StrTools.byteToUint(DevicePar.SlaveRecordtime[i][1])==6){
											trmode="超时自动";
										}
										else if(StrTools.byteToUint(DevicePar.SlaveRecordtime[i][1])==7){
											trmode="定时器3";
										}
										else if(StrTools.byteToUint(DevicePar.SlaveRecordtime[i][1])==8){
											trmode="定时器4";
										}
										else{
											trmode="未知动作";
										}						
										// Byte 0 gives the switch state and byte 2 the result; any
										// value outside the listed ones produces the literal text
										// "null".
										if(devicePar.SlaveRecordtime[i][0]==1)
											devStatus = "开启";
										else if(devicePar.SlaveRecordtime[i][0]==0)
											devStatus = "关闭";
										else
											devStatus = "null";
										if(devicePar.SlaveRecordtime[i][2]==1)							
											trstatus = "成功";
										else if(devicePar.SlaveRecordtime[i][2]==2)
											trstatus = "失败(发送失败)";
										else if(devicePar.SlaveRecordtime[i][2]==3)
											trstatus = "失败(无应答)";
										else
											trstatus = "null";
										
										// The row for record i is time, trigger, state and result
										// joined with no separators.
										devicePar.SlaveRecordstr[cfg.CrtSlavePos][i]= 
												timestr+trmode+devStatus+trstatus;
										Log.d("水阀"+cfg.CrtSlavePos,timestr+trmode+trstatus);
									}

								}

								// A count of exactly zero puts the empty-list text into row 0;
								// every other row keeps the empty string written before the loop.
								if(devicePar.SlaveRecordCnt==0)
									devicePar.SlaveRecordstr[cfg.CrtSlavePos][0]= "记录空";
								// GetRuleOK is set whatever the record count.
								cfg.GetRuleOK = true;	
								break; 
							case 0x04:
								// User count is at 25 and 9-byte entries start at 29; only the
								// first six bytes of each are read, turned into a hex string and
								// cut to 11 characters. The bound 35+9i <= lens-8 keeps those six
								// bytes before the data checksum.
								cfg.Userinfocnt = buff[25];
								byte ByteTemp[] = new byte[6];
								for(int i=0;i<cfg.Userinfocnt&&i<devicePar.usernamedisplay.length&&35+9*i<=lens-8;i++){
									for(int j=0;j<6;j++)
										ByteTemp[j]=buff[25+4+i*9+j];
									devicePar.usernamedisplay[i]= StrTools.bytesToHexString1(ByteTemp,6);
									devicePar.usernamedisplay[i]=devicePar.usernamedisplay[i].substring(0,11);							
								}
								cfg.GetUserinfo = true;
							}	
							// After every water reply the sub-command byte in the caller's buffer
							// is set to 0.
							buff[24] = 0;
						}			
						else if(cfg.temp_dev==true&&buff[16]==(byte)0X26){
							switch(buff[24]){
							case 0x01:
								
								// Current temperature is little-endian tenths in 25 (low) and 26
								// (high): 0x2C, 0x01 give 300, so 30.0. The reading at 27..28 uses
								// the same scale.
								cfg.Temprature0 = buff[25];
								cfg.Temprature1 = buff[26]; 
								cfg.Temprature =((StrTools.byteToUint(cfg.Temprature1)<<8)|StrTools.byteToUint(cfg.Temprature0))/10.0;
								cfg.HomeTemprature = ((StrTools.byteToUint(buff[28])<<8)|StrTools.byteToUint(buff[27]))/10.0;
																				
								cfg.MasterbatterValue = buff[29];
								cfg.SlavebatterValue =buff[30];

								cfg.Warring = buff[31];
								cfg.tempworkhour = buff[32];
								cfg.tempworkmin = buff[33];	
								// While SetTemp is true, incoming readings do not overwrite the
								// low and high limits; the 0xa2 acknowledgement below clears
								// SetTemp so later readings apply. Both limits are little-endian
								// tenths, at 39..40 and 41..42.
								if(cfg.SetTemp==false){
									cfg.LowTemp = ((StrTools.byteToUint(buff[40])<<8)|StrTools.byteToUint(buff[39]))/10.0;
									cfg.Hightemp = ((StrTools.byteToUint(buff[42])<<8)|StrTools.byteToUint(buff[41]))/10.0;
								}
								break;
							case 0x0f:
								if(StrTools.byteToUint(buff[25])==0xa4){
									Log.i(TAG,"调节灯成功");			
									cfg.TemplampSetAck = true;
								}
								if(StrTools.byteToUint(buff[25])==0xa3){
									Log.i(TAG,"同步时间成功");
									cfg.TempTimeSetAck = true;
								}
								if(StrTools.byteToUint(buff[25])==0xa2){
									Log.i(TAG,"设置保护温度成功");
									cfg.SetTemp = false;
									cfg.TempSysSetAck = true;
								}
								if(StrTools.byteToUint(buff[25])==0xa8){
									Log.i(TAG,"设置夜灯成功");
									cfg.SysSetAck = true;
								}
								break;
							case 0x06:
								// 144 history points from byte 28, each the unsigned byte plus 256
								// in tenths: raw 0 gives 25.6 and raw 44 gives 30.0.
								for(int i=0;i<144;i++){
									cfg.TempPicPos[i]= (StrTools.byteToUint(buff[28+i])+256)/10.0;															
								}
								cfg.ReadHISTORY_INDEX = true;
								break;
							case 0x07:
								cfg.TempReadlightSet = true;
								cfg.lightEnable = buff[25];
								cfg.backlight = StrTools.byteToUint(buff[26]);
								cfg.lightstartime = StrTools.byteToUint(buff[27]);
								cfg.lightstarmin = StrTools.byteToUint(buff[28]);
								cfg.lightstoptime = StrTools.byteToUint(buff[29]);
								cfg.lightstopmin = StrTools.byteToUint(buff[30]);
								break;
								
							case 0x09:
								cfg.historyStatus = true;
								// Six groups of four unsigned bytes, 25 through 48, fill
								// historydata row by row.
								cfg.historydata[0][0]=StrTools.byteToUint(buff[25]);
								cfg.historydata[0][1]=StrTools.byteToUint(buff[26]);
								cfg.historydata[0][2]=StrTools.byteToUint(buff[27]);
								cfg.historydata[0][3]=StrTools.byteToUint(buff[28]);
								cfg.historydata[1][0]=StrTools.byteToUint(buff[29]);
								cfg.historydata[1][1]=StrTools.byteToUint(buff[30]);
								cfg.historydata[1][2]=StrTools.byteToUint(buff[31]);
								cfg.historydata[1][3]=StrTools.byteToUint(buff[32]);
								cfg.historydata[2][0]=StrTools.byteToUint(buff[33]);
								cfg.historydata[2][1]=StrTools.byteToUint(buff[34]);
								cfg.historydata[2][2]=StrTools.byteToUint(buff[35]);
								cfg.historydata[2][3]=StrTools.byteToUint(buff[36]);
								cfg.historydata[3][0]=StrTools.byteToUint(buff[37]);
								cfg.historydata[3][1]=StrTools.byteToUint(buff[38]);
								cfg.historydata[3][2]=StrTools.byteToUint(buff[39]);
								cfg.historydata[3][3]=StrTools.byteToUint(buff[40]);
								cfg.historydata[4][0]=StrTools.byteToUint(buff[41]);
								cfg.historydata[4][1]=StrTools.byteToUint(buff[42]);
								cfg.historydata[4][2]=StrTools.byteToUint(buff[43]);
								cfg.historydata[4][3]=StrTools.byteToUint(buff[44]);
								cfg.historydata[5][0]=StrTools.byteToUint(buff[45]);
								cfg.historydata[5][1]=StrTools.byteToUint(buff[46]);
								cfg.historydata[5][2]=StrTools.byteToUint(buff[47]);
								cfg.historydata[5][3]=StrTools.byteToUint(buff[48]);						
							}
						}	
						else if(cfg.himi_dev==true&&buff[16]==(byte)0X18){//湿度				
						switch(buff[24]){
						case 0x01:				
							// lamp_state follows the device only while ControlIng is false; the
							// 0xa4 acknowledgement below clears ControlIng.
							cfg.Himiduty = StrTools.byteToUint(buff[25]);
							if(cfg.ControlIng == false)
								cfg.lamp_state = buff[26];
							cfg.masteryear = buff[27];
							cfg.mastermonth = buff[28];	
							cfg.masterdate = buff[29];
							cfg.masterweek = buff[30];
							// The hour byte is compared with the stored hour before it is
							// replaced, so updataPic is set only when the hour changes; swapping
							// these two steps would never set it.
							if(buff[31]!=cfg.masterhour)
								cfg.updataPic=true;
							cfg.masterhour = buff[31];
							cfg.mastermiuntes = buff[32];
							cfg.mastermill = buff[33];
							cfg.himiWarring = buff[34];	
							break;
						case 0x0f:
							if(StrTools.byteToUint(buff[25])==0xa4){
								Log.i(TAG,"开关灯成功");			
								cfg.ControlIng = false;
								cfg.lampSetAck = true;
							}
							if(StrTools.byteToUint(buff[25])==0xa3){
								Log.i(TAG,"同步时间成功");
								cfg.TimeSetAck = true;
							}
							if(StrTools.byteToUint(buff[25])==0xa2){
								Log.i(TAG,"设置成功");
								cfg.SysSetAck = true;
							}
							break;	
						case 0x06:
							// 24 unsigned values from byte 25, then ReadChartsucce.
							for(int i=0;i<24;i++){
								cfg.HidPicPos[i]=StrTools.byteToUint(buff[25+i]);												
							}
							cfg.ReadChartsucce = true;//参数读取成功
							break;
						case 0x02:
							// Same layout MessageEnCode writes for its humidity 0xA2 request:
							// single bytes at 25..32, AutoOnTimer little-endian at 33..34, start
							// and end hours at 35 and 36.
							cfg.AutoEnable = buff[25];
							cfg.Cdate = StrTools.byteToUint(buff[26]);
							cfg.hour = StrTools.byteToUint(buff[27]);
							cfg.minutes =  StrTools.byteToUint(buff[28]);
							cfg.HimiEnable = buff[29];
							cfg.HimidityDw = StrTools.byteToUint(buff[30]);
							cfg.HimidityUp = StrTools.byteToUint(buff[31]);
							cfg.output = buff[32];
							cfg.AutoOnTimer = (StrTools.byteToUint(buff[34])<<8)|(StrTools.byteToUint(buff[33]));
							cfg.starthour = StrTools.byteToUint(buff[35]);							
							cfg.endhour = StrTools.byteToUint(buff[36]);
							cfg.Readdatafail = false;
							
							break;	
						}
					}
						else if(cfg.con_dev==true&&buff[16]==(byte)0X16){//中继器
							switch(buff[24]){
							case 0x02:	
								// Timer settings are taken only while cfg.SenddatForNet is set;
								// otherwise this reply changes nothing.
								if(cfg.SenddatForNet){
									cfg.ConReadset = true;

									// Six 9-byte groups from 25: a flag byte whose bit 7 is the
									// key class and bits 0..3 enable four timers, then four
									// hour/minute pairs. Example: flag 0x85 gives key class 1 with
									// timers 0 and 2 enabled. MessageEnCode builds the same layout
									// in its con_dev 0xA2 request.
									for(int j=0;j<6;j++){//状态及时间设定值
										cfg.keyClass[j]=(byte)((StrTools.byteToUint(buff[25+j*9])&0X80)>>7);
										cfg.ContimeEnable[j][0]=(byte) (StrTools.byteToUint(buff[25+j*9])&0X01);
										cfg.ContimeEnable[j][1]=(byte) ((StrTools.byteToUint(buff[25+j*9])&0X02)>>1);
										cfg.ContimeEnable[j][2]=(byte) ((StrTools.byteToUint(buff[25+j*9])&0X04)>>2);
										cfg.ContimeEnable[j][3]=(byte) ((StrTools.byteToUint(buff[25+j*9])&0X08)>>3);
										cfg.timeHour[j][0]=(StrTools.byteToUint(buff[26+j*9]));
										cfg.timeminute[j][0]=(StrTools.byteToUint(buff[27+j*9]));
										cfg.timeHour[j][1]=(StrTools.byteToUint(buff[28+j*9]));
										cfg.timeminute[j][1]=(StrTools.byteToUint(buff[29+j*9]));
										cfg.timeHour[j][2]=(StrTools.byteToUint(buff[30+j*9]));
										cfg.timeminute[j][2]=(StrTools.byteToUint(buff[31+j*9]));
										cfg.timeHour[j][3]=(StrTools.byteToUint(buff[32+j*9]));
										cfg.timeminute[j][3]=(StrTools.byteToUint(buff[33+j*9]));					
									}
								}								
								break;
							case 0x03:			
								cfg.PswCheckFlag = buff[25];
								if(!cfg.AppCheckUserPswFlag){
					            	cfg.UserMode = buff[26];
								}
								cfg.AppCheckUserPswFlag = true;
								break;
							case 0x04:		
								// Full status reply: two bytes for each of six outputs at 25..36,
								// eight input bytes at 37..44 and the network byte at 45. Outputs
								// are stored first because the record texts below read
								// OutputStauts[channel][1] from this same reply.
								cfg.OutputStauts[cfg.ONECON][0]=buff[25];	
								cfg.OutputStauts[cfg.ONECON][1]=buff[26];
								cfg.OutputStauts[cfg.TWOCON][0]=buff[27];
								cfg.OutputStauts[cfg.TWOCON][1]=buff[28];
								cfg.OutputStauts[cfg.THREECON][0]=buff[29];
								cfg.OutputStauts[cfg.THREECON][1]=buff[30];
								cfg.OutputStauts[cfg.FOURCON][0]=buff[31];
								cfg.OutputStauts[cfg.FOURCON][1]=buff[32];
								cfg.OutputStauts[cfg.FIVECON][0]=buff[33];
								cfg.OutputStauts[cfg.FIVECON][1]=buff[34];
								cfg.OutputStauts[cfg.SIXCON][0]=buff[35];
								cfg.OutputStauts[cfg.SIXCON][1]=buff[36];
								cfg.InputStauts[cfg.ONECON]=buff[37];
								cfg.InputStauts[cfg.TWOCON]=buff[38];
								cfg.InputStauts[cfg.THREECON]=buff[39];
								cfg.InputStauts[cfg.FOURCON]=buff[40];
								cfg.InputStauts[4]=buff[41];
								cfg.InputStauts[5]=buff[42];
								cfg.InputStauts[6]=buff[43];
								cfg.InputStauts[7]=buff[44];
								cfg.ConnetWork=buff[45];	
								Log.d("收到", "设备网络是"+cfg.ConnetWork);
								// Same six 9-byte timer groups as case 0x02, here at 46..99.
								for(int j=0;j<6;j++){//状态及时间设定值
									cfg.keyClass[j]=(byte)((StrTools.byteToUint(buff[46+j*9])&0X80)>>7);
									cfg.ContimeEnable[j][0]=(byte) (StrTools.byteToUint(buff[46+j*9])&0X01);
									cfg.ContimeEnable[j][1]=(byte) ((StrTools.byteToUint(buff[46+j*9])&0X02)>>1);
									cfg.ContimeEnable[j][2]=(byte) ((StrTools.byteToUint(buff[46+j*9])&0X04)>>2);
									cfg.ContimeEnable[j][3]=(byte) ((StrTools.byteToUint(buff[46+j*9])&0X08)>>3);
									cfg.timeHour[j][0]=(StrTools.byteToUint(buff[47+j*9]));
									cfg.timeminute[j][0]=(StrTools.byteToUint(buff[48+j*9]));
									cfg.timeHour[j][1]=(StrTools.byteToUint(buff[49+j*9]));
									cfg.timeminute[j][1]=(StrTools.byteToUint(buff[50+j*9]));
									cfg.timeHour[j][2]=(StrTools.byteToUint(buff[51+j*9]));
									cfg.timeminute[j][2]=(StrTools.byteToUint(buff[52+j*9]));
									cfg.timeHour[j][3]=(StrTools.byteToUint(buff[53+j*9]));
									cfg.timeminute[j][3]=(StrTools.byteToUint(buff[54+j*9]));					
								}
								
								// 6 by 8 key-association bytes at 100..147, the block
								// MessageEnCode sends at 27..74 in its con_dev 0xA9 request.
								for(int j=0;j<6;j++){
									for(int i=0;i<8;i++){
										cfg.ConkeyClass[j][i] = StrTools.byteToUint(buff[100+i+j*8]);
									}
								}
								
								//每条记录占20个字节
								DevicePar.ConRecordCnt =  buff[148];
								// Record count is at 148 and records start at 149. Rows are
								// cleared to null here, not to the empty string as in the water
								// branch, so rows past this reply's records hold null.
								java.util.Arrays.fill(DevicePar.CONRecordstr, null);
								// Bound stops at the count, the table sizes and the last record
								// byte 149+20i+19 before the data checksum; a count byte of 0xFF
								// reads as -1 and reads nothing.
								for(int i=0;i<DevicePar.ConRecordCnt&&i<DevicePar.CONRecordtime.length&&i<DevicePar.CONRecordUsername.length&&i<DevicePar.CONRecordstr.length&&149+20*i+19<=lens-8;i++){
									DevicePar.CONRecordtime[i][0]=buff[149+20*i];
									DevicePar.CONRecordtime[i][1]=buff[149+20*i+1];
									DevicePar.CONRecordtime[i][2]=buff[149+20*i+2];
									DevicePar.CONRecordtime[i][3]=buff[149+20*i+3];
									DevicePar.CONRecordtime[i][4]=buff[149+20*i+4];
									DevicePar.CONRecordtime[i][5]=buff[149+20*i+5];
									DevicePar.CONRecordtime[i][6]=buff[149+20*i+6];
									DevicePar.CONRecordtime[i][7]=buff[149+20*i+7];
									for (int j=0;j<11;j++){
										DevicePar.CONRecordUsername[i][j]=buff[149+20*i+8+j];//用户名	
									}						
									if(StrTools.byteToUint(DevicePar.ConRecordCnt)==0XFF||DevicePar.ConRecordCnt==0){
										DevicePar.CONRecordstr[i]="";
									}else{
										String timestr=
												((int)DevicePar.CONRecordtime[i][3])+"年"+
												((int)DevicePar.CONRecordtime[i][4])+"月"+
												((int)DevicePar.CONRecordtime[i][5])+"日"+
												((int)DevicePar.CONRecordtime[i][6])+"时"+
												((int)DevicePar.CONRecordtime[i][7])+"分";
										
										String outputname = null;
										String devStatus = null;
										String trmode=null;
										String username = null;
										// For outputs, trigger 1 is the app (with the user name
										// when UserMode is 1), 2 a timer and 3 a key link.
										if(StrTools.byteToUint(DevicePar.CONRecordtime[i][1])==0){
											trmode="无效操作";
										}
										else if(StrTools.byteToUint(DevicePar.CONRecordtime[i][1])==1){										
											if(cfg.UserMode==1){
												username=new String(DevicePar.CONRecordUsername[i]);
												trmode="(用户:"+username+")";
											}else{
												trmode="APP";
											}
										}else if(StrTools.byteToUint(DevicePar.CONRecordtime[i][1])==2){
											trmode="定时器";
										}     
										else if(StrTools.byteToUint(DevicePar.CONRecordtime[i][1])==3){
											trmode="按键关联";
										}
										else{
											trmode="未知动作";
										}	

										// Byte 2 is the channel 0..5. When
										// OutputStauts[channel][1] is 1 the state is worded as
										// on/off, otherwise as trigger/release. A channel outside
										// 0..5 leaves devStatus and outputname null, and string
										// joining turns them into the text "null".
										if(DevicePar.CONRecordtime[i][2]>=0&&DevicePar.CONRecordtime[i][2]<6){
											if(cfg.OutputStauts[DevicePar.CONRecordtime[i][2]][1]==(byte)0x01){
												if(DevicePar.CONRecordtime[i][0]==1)
													devStatus = "开启";
												else if(DevicePar.CONRecordtime[i][0]==0)
													devStatus = "关闭";
												else
													devStatus = "null";
											}else{
												if(DevicePar.CONRecordtime[i][0]==1)
													devStatus = "触发";
												else if(DevicePar.CONRecordtime[i][0]==0)
													devStatus = "解除触发";
											}
										}
										if(DevicePar.CONRecordtime[i][2]>=0&&DevicePar.CONRecordtime[i][2]<6)
											outputname=cfg.switchname[DevicePar.CONRecordtime[i][2]]+"按键";
										
										DevicePar.CONRecordstr[i]= 
												timestr+trmode+devStatus+outputname;
										if(DevicePar.CONRecordtime[i][2]>=0&&DevicePar.CONRecordtime[i][2]<6)
											Log.d(cfg.switchname[DevicePar.CONRecordtime[i][2]],timestr+trmode+outputname);

									}
								}
								if(DevicePar.ConRecordCnt==0)
									DevicePar.CONRecordstr[0]= "记录空";
								cfg.ConReadIOStatus = true;//读取输入输出状态
								break;
							case 0x06:
								// Same user list layout and bounds as the water 0x04 reply.
								cfg.Userinfocnt = buff[25];
								byte ByteTemp[] = new byte[6];
								for(int i=0;i<cfg.Userinfocnt&&i<devicePar.usernamedisplay.length&&35+9*i<=lens-8;i++){
									for(int j=0;j<6;j++)
										ByteTemp[j]=(buff[25+4+i*9+j]);
									devicePar.usernamedisplay[i]= StrTools.bytesToHexString1(ByteTemp,6);
									devicePar.usernamedisplay[i]=devicePar.usernamedisplay[i].substring(0,11);
									
								}
								cfg.GetUserinfo = true;
								break;
							// Here 0xb8 sets keyClassFlag, while in the water branch the same code
							// acknowledges a timer cancel or resume.
							case 0x0f:
								if(StrTools.byteToUint(buff[25])==0xb7){
									cfg.SetPswOK = true;
								}
								if(StrTools.byteToUint(buff[25])==0xb4){
									cfg.AppADDUserPswFUll = false;
									cfg.AppADDUserPswFlag =true;

								}
								if(StrTools.byteToUint(buff[25])==0xb5){
									cfg.AppADDUserPswFUll = true;
									cfg.AppADDUserPswFlag =true;

								}
								if(StrTools.byteToUint(buff[25])==0xb6){
									cfg.AppDELUserPswFlag =true;
								}				
								if(StrTools.byteToUint(buff[25])==0xb8){
									cfg.keyClassFlag = true;
								}
								if(StrTools.byteToUint(buff[25])==0xa2){
									Log.i(TAG,"设置成功");
									cfg.SysSetAck = true;
								}
								break;
	
							}
					}
					}
					// Any frame whose checksums pass returns true, even when no branch matched its
					// device or sub-command.
					return true;
				}
			}
		}
		}else{
			// Reached when the length field differs from packLen or exceeds 1032.
			System.out.println("包长度不一致,或者包溢出");
			return false;

		}
	}
	
	/**
	 * Builds a complete frame into msg's send data and data length and returns false only for a
	 * null msg. Header fields come from msg; the data area depends on cfg.APP and the cfg device
	 * flags, which must be set before calling. The layout is header at 4..19, data area of
	 * packLeng bytes from 20, then the trailer.
	 */
	@Override
	public boolean MessageEnCode(MSG msg) {
		if(msg==null ){
			return false;
		}
		
		byte buff[] = new byte[1032];
		buff[0] = (byte) 0x55;
		Random rand = new Random();
		int oDMask = 0;
		// nextInt(65535)+1 yields 1..65535. The low byte becomes oM1, stored in buff[3], and the
		// high byte oM2, written near the end; 0x1234 gives 0x34 and 0x12. Either byte alone can
		// be zero, as with 0x0100.
		oDMask = rand.nextInt(65535) + 1;
		oM1 = buff[3] = (byte) oDMask;
		oM2 = (byte) (oDMask >> 8);
		// The three enums from msg select the branches below, and their val() bytes fill header
		// bytes 4, 5 and 19.
		msgcmdtype = msg.getCmdType();
		msgcmd = msg.getCmd();
		msgstate = msg.getState();
		
		byte[] psw = msg.getpsw();
		byte[] Id = msg.getId();
		//命令码
		buff[4] = msgcmdtype.val();
		//状态Code1
		buff[5] = msgstate.val();
		//状态Code2
		buff[6] = (byte) 0x0;
		//发送标记
		buff[7] = (byte) 0x02;
		// The status byte of the current master goes into the header, as in received frames.
		buff[8] = cfg.MasterStatus[cfg.Masterindex];
		// Copies eight ID bytes to 9..16, so Id needs at least eight; byte 16 is the one
		// MessagedeCode compares with the device code.
		for (int i=0;i<8;i++){
			if(Id[i]<0)
				buff[i+9] =(byte) (Id[i]+256);
			else
				buff[i+9] = Id[i];
		}	
		
		//Token
		buff[17] = (byte)(0);
		buff[18] = (byte)0;
		
		//命令状态
		buff[19] = msgcmd.val();
		// AF requests always carry the login token.
		if(msgcmdtype==MSGCMDTYPE.CMDTYPE_AF){
			packLeng = 0;
			buff[17] = cfg.tokenid0;
			buff[18] = cfg.tokenid1;

			if(MSGSTATE.MSG_SEND_01==msgstate){	
				Log.i(TAG1,"断开设备:ID="+StrTools.bytesToHexString(msg.getId(),msg.getId().length));	
			}
			if(MSGSTATE.MSG_SEND_02==msgstate){
				// Server password change: the length byte counts only the body, here the password,
				// followed by a reserved byte, the two inner masks, the body at 24 and its
				// checksum. packLeng is the body plus those 6 framing bytes.
				Log.i(TAG1,"修改服务器密码:ID="+StrTools.bytesToHexString(msg.getId(),msg.getId().length));	
				//密码长度
				buff[20] = (byte)psw.length;
				buff[21] = 0x0;
				// A second random value supplies the inner masks, kept in iM1 and iM2 and written
				// to 22 and 23.
				oDMask = rand.nextInt(65535) + 1;
				iM1 = buff[22] = (byte) oDMask;
				iM2 = buff[23] = (byte) (oDMask >> 8);	
				byte[] Mac = cfg.MacAddr;
				for (int i=0;i<psw.length;i++){
					buff[24+i]=psw[i];						
				}
				// Body checksum goes right after the body, low byte first.
				int CRC = DataCheckSum(buff,24,psw.length);
				buff[24+psw.length] = (byte)(CRC);
				buff[25+psw.length] = (byte)(CRC>>8);
				// Masks packLeng bytes from 20. The loop masks 22 and 23 as well, so they are
				// rewritten plain afterwards, since MessagedeCode reads them before unmasking.
				for(int i=0;i<20+psw.length+6-20;i++)
					buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
				buff[22] = (byte)iM1;
				buff[23] = (byte)iM2;
				packLeng = psw.length+6;
			}		
		}		
		else if(msgcmdtype==MSGCMDTYPE.CMDTYPE_A0){
			packLeng = 0;
			// Login body is the 6-byte cfg.MacAddr followed by the password, so the length byte is
			// 6+psw.length and packLeng psw.length+12. Example: an 8-byte password gives a 14-byte
			// body and packLeng 20.
			if(MSGSTATE.MSG_SEND_00==msgstate){	
				Log.i(TAG1,"登录服务器:ID="+StrTools.bytesToHexString(msg.getId(),msg.getId().length));	
				//密码+MAC地址
				buff[20] = (byte) (6+psw.length);
				Log.i(TAG1,"登录服务器:数据包长度=6"+psw.length);	
				//预留
				buff[21] = (byte)0x0;
				//掩码
				oDMask = rand.nextInt(65535) + 1;
				iM1 = buff[22] = (byte) oDMask;
				iM2 = buff[23] = (byte) (oDMask >> 8);
				byte[] Mac = cfg.MacAddr ;
				for (int i=0;i<6;i++){
					buff[24+i]=Mac[i];						
				}				
				for (int i=0;i<psw.length;i++){
					buff[24+i+6]=psw[i];						
				}
				int CRC = DataCheckSum(buff,24,psw.length+6);
				buff[24+psw.length+6] = (byte)(CRC);
				buff[25+psw.length+6] = (byte)(CRC>>8);			
				for(int i=0;i<20+psw.length+12-20;i++)
					buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
				buff[22] = (byte)iM1;
				buff[23] = (byte)iM2;
				packLeng = psw.length+12;
			}	
			else if(MSGSTATE.MSG_SEND_01==msgstate){
				Log.i(TAG1,"心跳包:ID="+StrTools.bytesToHexString(msg.getId(),msg.getId().length));	
				buff[17] = cfg.tokenid0;
				buff[18] = cfg.tokenid1;
			}
			else if(MSGSTATE.MSG_SEND_02==msgstate){
				Log.i(TAG1,"查询包:ID="+StrTools.bytesToHexString(msg.getId(),msg.getId().length));	
				buff[17] = cfg.tokenid0;
				buff[18] = cfg.tokenid1;
			}	
			else if(MSGSTATE.MSG_SEND_03==msgstate){
				Log.i(TAG1,"手机断开:ID="+StrTools.bytesToHexString(msg.getId(),msg.getId().length));	
				buff[17] = cfg.tokenid0;
				buff[18] = cfg.tokenid1;
			}
		}			
		else if(msgcmdtype==MSGCMDTYPE.CMDTYPE_AA){
			packLeng = 0;
			buff[17] = cfg.tokenid0;
			buff[18] = cfg.tokenid1;
			// Data exchange always carries the token. cfg.APP is written at 24 and picks the
			// sub-command, and the device flags pick the body; when no branch matches, packLeng
			// stays 0 and a 26-byte frame without a data area is sent.
			if(MSGSTATE.MSG_SEND_00==msgstate){	//数据交换包
				oDMask = rand.nextInt(65535) + 1;
				iM1 = buff[22] = (byte) oDMask;
				iM2 = buff[23] = (byte) (oDMask >> 8);	
				if(cfg.APP==0XA1){
					if(cfg.con_dev||cfg.water_dev){
						Log.d(TAG1, "APP端读取子机信息"+" 0xa1"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						// Body is the sub-command and a zero byte. Example: 0xA1 sums to 0xA1, so
						// bytes 26 and 27 are 0xA1 and 0x00, and packLeng 8 gives a 34-byte frame.
						buff[20] = (byte)2;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)0;

						int CRC = DataCheckSum(buff,24,2);
						buff[26] = (byte)(CRC);
						buff[27] = (byte)(CRC>>8);

						packLeng = 8;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XA2){
					if(cfg.temp_dev){
						buff[20] = (byte)5;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						// Limits are sent as little-endian tenths: LowTemp 5.5 gives 55 in 25 and
						// 0 in 26, the scale MessagedeCode uses when reading them back.
						buff[25] = (byte)(cfg.LowTemp*10.0);
						buff[26] = (byte)((int)(cfg.LowTemp*10.0)>>8);
						buff[27] = (byte)(cfg.Hightemp*10.0);
						buff[28] = (byte)((int)(cfg.Hightemp*10.0)>>8);

						int CRC = DataCheckSum(buff,24,5);
						buff[29] = (byte)(CRC);
						buff[30] = (byte)(CRC>>8);

						packLeng = 11;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					else if(cfg.himi_dev){
						// Same byte layout as the humidity 0x02 reply that MessagedeCode reads, so
						// settings read back can be sent unchanged.
						buff[20] = (byte)13;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = cfg.AutoEnable;
						buff[26] = (byte)cfg.Cdate;
						buff[27] = (byte)cfg.hour;
						buff[28] = (byte)cfg.minutes;
						buff[29] = cfg.HimiEnable;
						buff[30] = (byte)cfg.HimidityDw;
						buff[31] = (byte)cfg.HimidityUp;
						buff[32] = (byte)cfg.output;
						buff[33] = (byte)cfg.AutoOnTimer;
						buff[34] = (byte)(cfg.AutoOnTimer>>8);
						buff[35] = (byte)(cfg.starthour);
						buff[36] = (byte)(cfg.endhour);

						int CRC = DataCheckSum(buff,24,13);
						buff[37] = (byte)(CRC);
						buff[38] = (byte)(CRC>>8);

						packLeng = 19;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					else if(cfg.con_dev){
						buff[20] = (byte)55;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;

						// Packs each group's key class into bit 7 and four timer enables into bits
						// 0..3, the reverse of the con_dev unpacking in MessagedeCode. The 55-byte
						// body is the sub-command plus six 9-byte groups, with its checksum at 79
						// and 80.
						for(int j=0;j<6;j++){//状态及时间设定值
							buff[25+j*9] = (byte) ((cfg.keyClass[j]<<7)|cfg.ContimeEnable[j][0]|(cfg.ContimeEnable[j][1]<<1)|(cfg.ContimeEnable[j][2]<<2)|(cfg.ContimeEnable[j][3]<<3));
							buff[26+j*9] = (byte)cfg.timeHour[j][0];
							buff[27+j*9] = (byte)cfg.timeminute[j][0];
							buff[28+j*9] = (byte)cfg.timeHour[j][1];
							buff[29+j*9] = (byte)cfg.timeminute[j][1];
							buff[30+j*9] = (byte)cfg.timeHour[j][2];
							buff[31+j*9] = (byte)cfg.timeminute[j][2];
							buff[32+j*9] = (byte)cfg.timeHour[j][3];
							buff[33+j*9] = (byte)cfg.timeminute[j][3];		
						}

						int CRC = DataCheckSum(buff,24,55);
						buff[24+55] = (byte)(CRC);
						buff[25+55] = (byte)(CRC>>8);

						packLeng = 61;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					else if(cfg.fire_dev){
						Log.d(TAG1, "APP端读取大棚信息"+" 0xa2"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)8;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						// ContinueTimes is sent little-endian in 29..30 here; the 0xAB request
						// sends only its low byte.
						buff[25] = (byte)rules.SlaveDev_index;//被设定的设备索引
						buff[26] = (byte)rules.Repet_Cnt;//循环次数
						buff[27] = (byte)rules.StartHours;//开始时间小时
						buff[28] = (byte)rules.StartMinutes;//开始时间分钟
						buff[29] = (byte)rules.ContinueTimes;//lsb持续时间
						buff[30] = (byte)(rules.ContinueTimes>>8);//msb持续时间
						buff[31] = (byte)rules.Rules_pos;//规则所在位置

						int CRC = DataCheckSum(buff,24,8);
						buff[32] = (byte)(CRC);
						buff[33] = (byte)(CRC>>8);

						packLeng = 14;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					else if(cfg.water_dev){
						Log.d(TAG1, "APP端匹配账号密码"+" 0xa2"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						// Body is the sub-command, name length, password length, name and
						// password; the length byte and the checksum both cover those
						// 3+name+password bytes.
						int Usernamelen = msg.getFreameUsername().length;
						int Userpswlen = msg.getFreameUserPsw().length;
						buff[20] = (byte)(Usernamelen+Userpswlen+3);//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)Usernamelen;
						buff[26] = (byte)Userpswlen;
						for(int i=0;i<Usernamelen;i++)
							buff[27+i] = msg.getFreameUsername()[i];
						for(int i=0;i<Userpswlen;i++)
							buff[27+i+Usernamelen] = msg.getFreameUserPsw()[i];
						int CRC = DataCheckSum(buff,24,Usernamelen+Userpswlen+3);
						buff[24+Usernamelen+Userpswlen+3] = (byte)(CRC);
						buff[25+Usernamelen+Userpswlen+3] = (byte)(CRC>>8);
						packLeng = 6+Usernamelen+Userpswlen+3;

						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XA3){				
					if(cfg.con_dev){
						// Body is the sub-command, the output index, that output's first status
						// byte, the name length and the name. OutPutIndex counts from 1, since row
						// OutPutIndex-1 is read.
						byte bodyLen = (byte)(4+cfg.FreamUsername.length);
						buff[20] = bodyLen;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = cfg.OutPutIndex;//被设定的通道
						buff[26] = cfg.OutputStauts[cfg.OutPutIndex-1][0];
						buff[27] = (byte)cfg.FreamUsername.length;
						for(int i=0;i<cfg.FreamUsername.length;i++)
							buff[28+i] = cfg.FreamUsername[i];
						int CRC = DataCheckSum(buff,24,bodyLen);
						buff[24+bodyLen] = (byte)(CRC);
						buff[25+bodyLen] = (byte)(CRC>>8);	
						packLeng = 6+bodyLen;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}else if(cfg.water_dev||cfg.fire_dev){
						Log.d(TAG1, "APP端读取定时器1"+" 0xa3 "+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)3;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						// The slave position is big-endian here, high byte at 25, as in 0xAE; the
						// 0xA9, 0xAB, 0xAF, 0xB1 and 0xB2 requests send their index low byte
						// first.
						buff[25] = (byte)(cfg.CrtSlavePos>>8);//设备在列表位置
						buff[26] = (byte)(cfg.CrtSlavePos);//设备在列表位置
						int CRC = DataCheckSum(buff,24,3);
						buff[27] = (byte)(CRC);
						buff[28] = (byte)(CRC>>8);
						packLeng = 9;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XA4){					
					if(cfg.himi_dev){
						buff[20] = (byte)2;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = cfg.lamp_state;

						int CRC = DataCheckSum(buff,24,2);
						buff[26] = (byte)(CRC);
						buff[27] = (byte)(CRC>>8);

						packLeng = 8;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					else if(cfg.temp_dev){
						buff[20] = (byte)2;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)cfg.TemplightValue;

						int CRC = DataCheckSum(buff,24,2);
						buff[26] = (byte)(CRC);
						buff[27] = (byte)(CRC>>8);

						packLeng = 8;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					// These are separate ifs rather than else-if, so when several device flags are
					// set, a later block overwrites the body and packLeng of an earlier one.
					if(cfg.water_dev){
						Log.d(TAG1, "APP端添加账号密码"+" 0xa4"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						int Usernamelen = cfg.ADDFreamUsername.length;
						int Userpswlen = cfg.ADDFreamUserPsw.length;
						buff[20] = (byte)(Usernamelen+Userpswlen+3);//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)Usernamelen;
						buff[26] = (byte)Userpswlen;
						
						for(int i=0;i<Usernamelen;i++)
							buff[27+i] = cfg.ADDFreamUsername[i];
						for(int i=0;i<Userpswlen;i++)
							buff[27+i+Usernamelen] = cfg.ADDFreamUserPsw[i];
						
						int CRC = DataCheckSum(buff,24,Usernamelen+Userpswlen+3);
						buff[24+Usernamelen+Userpswlen+3] = (byte)(CRC);
						buff[25+Usernamelen+Userpswlen+3] = (byte)(CRC>>8);
						packLeng = 6+Usernamelen+Userpswlen+3;

						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					if(cfg.fire_dev){
						Log.d(TAG1, "APP端读取定时器2"+" 0xa3 "+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)2;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)0;
						int CRC = DataCheckSum(buff,24,2);
						buff[26] = (byte)(CRC);
						buff[27] = (byte)(CRC>>8);
						packLeng = 8;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					if(cfg.con_dev){
						Log.d(TAG1, "APP端匹配账号密码"+" 0xa4"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						int Usernamelen = msg.getFreameUsername().length;
						int Userpswlen = msg.getFreameUserPsw().length;
						buff[20] = (byte)(Usernamelen+Userpswlen+3);//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)Usernamelen;
						buff[26] = (byte)Userpswlen;
						for(int i=0;i<Usernamelen;i++)
							buff[27+i] = msg.getFreameUsername()[i];
						for(int i=0;i<Userpswlen;i++)
							buff[27+i+Usernamelen] = msg.getFreameUserPsw()[i];
						int CRC = DataCheckSum(buff,24,Usernamelen+Userpswlen+3);
						buff[24+Usernamelen+Userpswlen+3] = (byte)(CRC);
						buff[25+Usernamelen+Userpswlen+3] = (byte)(CRC>>8);
						packLeng = 6+Usernamelen+Userpswlen+3;

						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XA5){			
					
					if(cfg.water_dev){
						Log.d(TAG1, "删除用户 0xa5  "+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)2;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = cfg.AppDELUserPswIndex;//被删除的用户索引
						int CRC = DataCheckSum(buff,24,2);
						buff[26] = (byte)(CRC);
						buff[27] = (byte)(CRC>>8);
						packLeng = 8;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;																
					}
					else if(cfg.con_dev){
						Log.d(TAG1, "删除用户 0xa5  "+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)2;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = cfg.AppDELUserPswIndex;//被删除的用户索引
						int CRC = DataCheckSum(buff,24,2);
						buff[26] = (byte)(CRC);
						buff[27] = (byte)(CRC>>8);
						packLeng = 8;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;																
					}
					else if(cfg.fire_dev){
						Log.d(TAG1, "读取第"+devicePar.FrameClass_pos+"个大棚信息"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)2;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = devicePar.FrameClass_pos;
						int CRC = DataCheckSum(buff,24,2);
						buff[26] = (byte)(CRC);
						buff[27] = (byte)(CRC>>8);
						packLeng = 8;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					else
					{
						// For other devices the body is only the sub-command, so the checksum
						// equals cfg.APP and packLeng is 7.
						buff[20] = (byte)1;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						int CRC = DataCheckSum(buff,24,1);
						buff[25] = (byte)(CRC);
						buff[26] = (byte)(CRC>>8);
						packLeng = 7;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XA6){
					if(cfg.fire_dev){
						Log.d(TAG1, "设置PID 0xa6  "+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)5;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)cfg.settemppos;
						
						buff[26] = (byte)cfg.pvalue[cfg.settemppos];
						buff[27] = (byte)cfg.ivalue[cfg.settemppos];
						buff[28] = (byte)cfg.dvalue[cfg.settemppos];

						int CRC = DataCheckSum(buff,24,5);
						buff[29] = (byte)(CRC);
						buff[30] = (byte)(CRC>>8);
						packLeng = 11;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;											
					}
					else if(cfg.water_dev){
						Log.d(TAG1, "读用户 0xa6  "+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)10;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = devicePar.FrameClass_pos;

						// Body is the sub-command, FrameClass_pos and an 8-byte name field padded
						// with zeros on the right; the checksum is at 34 and 35.
						for(int i=0;i<devicePar.Framebyemp.length;i++)
							buff[26+i] = devicePar.Framebyemp[i];//设置Usernae最大为8字节
						if(devicePar.Framebyemp.length<8){//不足8字节补0
							for(int i=0;i<8-devicePar.Framebyemp.length;i++)
								buff[26+devicePar.Framebyemp.length+i] = 0x00;
						}
						int CRC = DataCheckSum(buff,24,10);
						buff[26+8] = (byte)(CRC);
						buff[27+8] = (byte)(CRC>>8);
						packLeng = 16;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					else if(cfg.con_dev){
						Log.d(TAG1, "读用户 0xa6  "+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)10;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = devicePar.FrameClass_pos;

						for(int i=0;i<devicePar.Framebyemp.length;i++)
							buff[26+i] = devicePar.Framebyemp[i];//设置Usernae最大为8字节
						if(devicePar.Framebyemp.length<8){//不足8字节补0
							for(int i=0;i<8-devicePar.Framebyemp.length;i++)
								buff[26+devicePar.Framebyemp.length+i] = 0x00;
						}
						int CRC = DataCheckSum(buff,24,10);
						buff[26+8] = (byte)(CRC);
						buff[27+8] = (byte)(CRC>>8);
						packLeng = 16;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					else{
						// Default body is the sub-command and cfg.HISTORY_INDEX.
						Log.d(TAG1, "读取曲线状态 0xa6  "+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)2;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)cfg.HISTORY_INDEX;
						int CRC = DataCheckSum(buff,24,2);
						buff[26] = (byte)(CRC);
						buff[27] = (byte)(CRC>>8);
						packLeng = 8;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}				
				else if(cfg.APP==0XA7){
					
					if(cfg.temp_dev){
						Log.d(TAG1, "读取小夜灯设置 0xa7"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)1;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						int CRC = DataCheckSum(buff,24,1);
						buff[25] = (byte)(CRC);
						buff[26] = (byte)(CRC>>8);
						packLeng = 7;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					else if(cfg.fire_dev){
						// 火控设备不发送此命令
					}
					else if(cfg.water_dev){
						Log.d(TAG1, "修改系统密码 0xa7"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						// Body is the sub-command, the length and the password. The checksum sums
						// 66 bytes from 24, which equals the body's sum because the array is new
						// and everything past the password is still zero, as long as the body has
						// at most 66 bytes.
						buff[20] = (byte)(2+(byte)psw.length);//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)psw.length;
						for(int i=0;i<psw.length;i++)
							buff[26+i] = psw[i];
						int CRC = DataCheckSum(buff,24,66);
						buff[26+psw.length] = (byte)(CRC);
						buff[27+psw.length] = (byte)(CRC>>8);
						packLeng = 6+(byte)(2+psw.length);
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					else if(cfg.con_dev){
						Log.d(TAG1, "修改系统密码 0xa7"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)(2+(byte)psw.length);//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)psw.length;
						for(int i=0;i<psw.length;i++)
							buff[26+i] = psw[i];
						int CRC = DataCheckSum(buff,24,66);
						buff[26+psw.length] = (byte)(CRC);
						buff[27+psw.length] = (byte)(CRC>>8);
						packLeng = 6+(byte)(2+psw.length);
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XA8){
					if(cfg.temp_dev){
						Log.d(TAG1, "APP端设置小夜灯参数 0xa8  "+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)7;//包长   
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = cfg.lightEnable;
						buff[26] = (byte)cfg.backlight;
						buff[27] = (byte)cfg.lightstartime;
						buff[28] = (byte)cfg.lightstarmin;
						buff[29] = (byte)cfg.lightstoptime;
						buff[30] = (byte)cfg.lightstopmin;
						int CRC = DataCheckSum(buff,24,7);
						buff[31] = (byte)(CRC);
						buff[32] = (byte)(CRC>>8);

						packLeng = 13;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}else if(cfg.fire_dev){
						
						Log.d(TAG1, "设定温度曲线 0xa8"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)26;//包长   
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)cfg.settemppos;//被设定的个体
						
						// 24 curve values from SetfiretempPos1 for the slave at cfg.settemppos;
						// the checksum is at 50 and 51.
						for(int i=0;i<24;i++)
							buff[26+i] = (byte)cfg.SetfiretempPos1[i];
						int CRC = DataCheckSum(buff,24,26);
						buff[26+24] = (byte)(CRC);
						buff[27+24] = (byte)(CRC>>8);

						packLeng = 32;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					
					else if(cfg.water_dev){
						Log.d(TAG1, "取消恢复定时 0xa8"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)(2);//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = cfg.canclerulse;
						int CRC = DataCheckSum(buff,24,2);
						buff[26] = (byte)(CRC);
						buff[27] = (byte)(CRC>>8);
						packLeng = 8;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
					else if(cfg.con_dev){
						Log.d(TAG1, "APP端添加账号密码 0xa8"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						int Usernamelen = cfg.ADDFreamUsername.length;
						int Userpswlen = cfg.ADDFreamUserPsw.length;
						buff[20] = (byte)(Usernamelen+Userpswlen+3);//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)Usernamelen;
						buff[26] = (byte)Userpswlen;
						for(int i=0;i<Usernamelen;i++)
							buff[27+i] = cfg.ADDFreamUsername[i];
						for(int i=0;i<Userpswlen;i++)
							buff[27+i+Usernamelen] = cfg.ADDFreamUserPsw[i];
						
						int CRC = DataCheckSum(buff,24,Usernamelen+Userpswlen+3);
						buff[24+Usernamelen+Userpswlen+3] = (byte)(CRC);
						buff[25+Usernamelen+Userpswlen+3] = (byte)(CRC>>8);
						packLeng = 6+Usernamelen+Userpswlen+3;

						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XA9){			
					
					if(cfg.con_dev){
						Log.d(TAG1, "APP设置按键关联 0xa9"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						// 51-byte body: the sub-command, two zero bytes and the 6 by 8 key
						// associations at 27..74, the block read back from bytes 100..147 of the
						// 0x04 reply.
						buff[20] = (byte)(51);//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)0;
						buff[26] = (byte)0;
						for(int j=0;j<6;j++)
							for(int i=0;i<8;i++){
								buff[27+i+j*8] = (byte)cfg.ConkeyClass[j][i];
							}
						int CRC = DataCheckSum(buff,24,51);
						buff[75] = (byte)(CRC);
						buff[76] = (byte)(CRC>>8);

						packLeng = 57;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}else if(cfg.fire_dev ||cfg.water_dev){
						Log.d(TAG1, "开关子机"+" 0xa9"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						byte Usernamelen = (byte)cfg.FreamUsername.length;
						// 8+len-3 equals 5+len: sub-command, two index bytes, on/off state, name
						// length and the name. Example: a 4-byte name gives a 9-byte body,
						// checksum at 33 and 34, and packLeng 15.
						buff[20] = (byte)(8+Usernamelen-3);//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)devicePar.index;
						buff[26] = (byte)(devicePar.index>>8);
						// The state sent is whatever GetSlave_IsOnOff returns for devicePar.index
						// at this moment.
						buff[27] = (byte)devicePar.GetSlave_IsOnOff(devicePar.index);//设备off，或者on
						buff[28] = (byte)cfg.FreamUsername.length;
						for(int i=0;i<cfg.FreamUsername.length;i++)
							buff[29+i] = cfg.FreamUsername[i];
						int CRC = DataCheckSum(buff,24,Usernamelen+5);
						buff[29+Usernamelen] = (byte)(CRC);
						buff[30+Usernamelen] = (byte)(CRC>>8);
						packLeng = 11+Usernamelen;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}		
					else{
						Log.d(TAG1, "端读取历史记录 0xa9"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)1;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						int CRC = DataCheckSum(buff,24,1);
						buff[25] = (byte)(CRC);
						buff[26] = (byte)(CRC>>8);
						packLeng = 7;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XAA){
					// Pairing request, the same for every device: the body is only the
					// sub-command.
					Log.d(TAG1, "配对"+" 0xaa"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
					buff[20] = (byte)1;//包长
					buff[21] = 0x0;//预留
					buff[24] = (byte)cfg.APP;
					int CRC = DataCheckSum(buff,24,1);
					buff[25] = (byte)(CRC);
					buff[26] = (byte)(CRC>>8);
					packLeng = 7;
					for(int i=0;i<packLeng;i++)
						buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
					buff[22] = (byte)iM1;
					buff[23] = (byte)iM2;

				}			
				else if(cfg.APP==0xB1){
					if(cfg.water_dev){
						Log.d(TAG1, "APP修改子机名字"+"0xb1"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)15;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)rules.SlaveDev_index;//被设定的设备索引
						buff[26] = (byte)(rules.SlaveDev_index>>8);
						// The 12-byte name field is padded with zeros, making a 15-byte body with
						// its checksum at 39 and 40.
						for(int i=0;i<devicePar.slaveNamebyte.length;i++)
							buff[27+i] = devicePar.slaveNamebyte[i];//设置最大为12字节
						if(devicePar.slaveNamebyte.length<12){//不足12字节补0
							for(int i=0;i<12-devicePar.slaveNamebyte.length;i++)
								buff[27+devicePar.slaveNamebyte.length+i] = 0x00;
						}	
						int CRC = DataCheckSum(buff,24,15);
						buff[27+12] = (byte)(CRC);
						buff[28+12] = (byte)(CRC>>8);
						packLeng = 21;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0xB2){
					if(cfg.water_dev){
						Log.d(TAG1, "APP修改最大时长"+"0xb2"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						// The length byte says 11 though only 24..27 are written; bytes 28..34
						// stay zero, so the checksum at 35 and 36 equals the sum of those four
						// bytes.
						buff[20] = (byte)11;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)rules.SlaveDev_index;//被设定的设备索引
						buff[26] = (byte)(rules.SlaveDev_index>>8);
						buff[27] = (byte)cfg.slaveontiome[rules.SlaveDev_index];//持续时间
						int CRC = DataCheckSum(buff,24,11);
						buff[35] = (byte)(CRC);
						buff[36] = (byte)(CRC>>8);
						packLeng = 17;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XAB){
					if(cfg.fire_dev||cfg.water_dev){
						Log.d(TAG1, "APP设定规则"+" 0xab"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						// Only the low byte of ContinueTimes is sent here, unlike the fire 0xA2
						// body.
						buff[20] = (byte)8;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)rules.SlaveDev_index;//被设定的设备索引
						buff[26] = (byte)(rules.SlaveDev_index>>8);
						buff[27] = (byte)rules.Repet_Cnt;//循环次数
						buff[28] = (byte)rules.StartHours;//开始时间小时
						buff[29] = (byte)rules.StartMinutes;//开始时间分钟
						buff[30] = (byte)rules.ContinueTimes;//持续时间
						buff[31] = (byte)rules.Rules_pos;//规则所在位置
						int CRC = DataCheckSum(buff,24,8);
						buff[32] = (byte)(CRC);
						buff[33] = (byte)(CRC>>8);
						packLeng = 14;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XAC){
					if(cfg.fire_dev||cfg.water_dev){
						Log.d(TAG1, "APP设定大棚"+cfg.CrtHousePos+"规则 0xaC"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						// Two zero index bytes, the rule fields, then the house position last at
						// 32, making a 9-byte body.
						buff[20] = (byte)9;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)0;
						buff[26] = (byte)0;
						buff[27] = (byte)rules.Repet_Cnt;//循环次数
						buff[28] = (byte)rules.StartHours;//开始时间小时
						buff[29] = (byte)rules.StartMinutes;//开始时间分钟
						buff[30] = (byte)rules.ContinueTimes;//持续时间
						buff[31] = (byte)rules.Rules_pos;//规则所在位置
						buff[32] = (byte)cfg.CrtHousePos;
						int CRC = DataCheckSum(buff,24,9);
						buff[33] = (byte)(CRC);
						buff[34] = (byte)(CRC>>8);
						packLeng = 15;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XAD){
					if(cfg.fire_dev||cfg.water_dev){
						Log.d(TAG1, "开关大棚"+cfg.CrtHousePos+"0xad"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)3;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						// Body is the sub-command, house index and switch state; checksum at 27
						// and 28.
						buff[25] = (byte)cfg.CrtHousePos;//大棚索引
						buff[26] = cfg.switchOnoff;//开关状态
						int CRC = DataCheckSum(buff,24,3);
						buff[27] = (byte)(CRC);
						buff[28] = (byte)(CRC>>8);
						packLeng = 9;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				
				else if(cfg.APP==0XAE){
					if(cfg.fire_dev||cfg.water_dev){
						Log.d(TAG1, "删除子机"+cfg.CrtSlavePos+"0xae"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						buff[20] = (byte)3;//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)(cfg.CrtSlavePos>>8);//设备在列表位置
						buff[26] = (byte)(cfg.CrtSlavePos);//设备在列表位置
						int CRC = DataCheckSum(buff,24,3);
						buff[27] = (byte)(CRC);
						buff[28] = (byte)(CRC>>8);
						packLeng = 9;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;
					}
				}
				else if(cfg.APP==0XAF){
					if(cfg.fire_dev||cfg.water_dev){
						Log.d(TAG1, "定时器使能 0xaf"+StrTools.bytesToHexString(msg.getId(),msg.getId().length));
						byte Usernamelen = (byte)cfg.FreamUsername.length;
						// 11-6+len equals 5+len, the same shape as the 0xA9 switch body, with the
						// current slave's stop-timer flag in place of the on/off state.
						buff[20] = (byte)(11-6+Usernamelen);//包长
						buff[21] = 0x0;//预留
						buff[24] = (byte)cfg.APP;
						buff[25] = (byte)cfg.CrtSlavePos;//设备在列表位置
						buff[26] = (byte)(cfg.CrtSlavePos>>8);//设备在列表位置
						buff[27] = (byte)cfg.stoptimerflag[cfg.CrtSlavePos];
						buff[28] = (byte)cfg.FreamUsername.length;
						for(int i=0;i<cfg.FreamUsername.length;i++)
							buff[29+i] = cfg.FreamUsername[i];
						int CRC = DataCheckSum(buff,24,5+Usernamelen);
						buff[29+Usernamelen] = (byte)(CRC);
						buff[30+Usernamelen] = (byte)(CRC>>8);
						packLeng = 11+Usernamelen;
						for(int i=0;i<packLeng;i++)
							buff[20+i] = (byte)iD2M(buff[20+i],iM1, iM2);
						buff[22] = (byte)iM1;
						buff[23] = (byte)iM2;	
						
					}
				}		
			}
			else{
				if(MSGSTATE.MSG_SEND_01==msgstate){	
				}
				
			}
		}

		// Header checksum: plain bytes 3..19 plus oM2 as unsigned, taken before masking because
		// MessagedeCode checks it after unmasking. It goes right after the data area.
		int checsum = DataCheckSum(buff,3,17);
		checsum += (StrTools.byteToUint((byte)oM2));
		buff[20+packLeng] = (byte)(checsum);
		buff[21+packLeng] = (byte)(checsum>>8);

		// Masks the 16 header bytes and both header-checksum bytes with the outer masks; buff[3]
		// keeps oM1 unmasked.
		for(int i=0;i<16;i++){
			buff[4+i] = (byte)oD2M(buff[4+i],oM1, oM2);
		}
		buff[20+packLeng] = (byte)oD2M(buff[20+packLeng],oM1, oM2);
		buff[21+packLeng] = (byte)oD2M(buff[21+packLeng],oM1, oM2);
		// oM2 is sent unmasked just before the outer checksum, where MessagedeCode reads it at
		// lens-4.
		buff[22+packLeng] = (byte)oM2;
		// Total frame length is 26+packLeng, low byte first; 8 data-area bytes give 34.
		buff[1] = (byte) (26+packLeng);
		buff[2] = (byte) ((26+packLeng)>>8);

		// Outer checksum covers every byte from 0 through oM2, after all masking, and is followed
		// by the closing 0x55.
		checsum = DataCheckSum(buff,0,23+packLeng);
		buff[23+packLeng] = (byte)(checsum);
		buff[24+packLeng] = (byte)(checsum>>8);
		buff[25+packLeng] = (byte) 0x55;
		// From here on packLeng holds the whole frame length rather than the data-area length.
		packLeng +=26;
	
		msg.setDataLen(packLeng);
		// A new array of exactly the frame length receives the bytes, so msg never exposes the
		// 1032-byte work buffer.
		msg.setSendData(new byte[packLeng]);
		try {
		System.arraycopy(buff, 0, msg.getSendData(), 0, packLeng);
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.print
				("====>packLeng:"+packLeng+"buff."+buff.length+"msg.getSendData()"+msg.getSendData().length);
		}
		return true;
	}
	
}
