package nj.njiot.frame;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.AdapterView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import nj.njiot.Dao.Master;
import nj.njiot.cfg;
import nj.njiot.frame.adapter.SlaveGridAdapter;
import nj.njiot.framewater_dev.rules;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;
import nj.njiot.tools.StrTools;

    public class FrameMain extends Activity
        implements SlaveGridAdapter.InnerItemOnclickListener,
        AdapterView.OnItemClickListener, SlaveGridAdapter.InnerItemOnLongClickListener {

    IProtocol protocol = new Dataprotocol();
    Master master = new Master();
    private AlertDialog mAlertDialog = null;

    Handler handler;

     class setRules extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = 5555;
        int reSendTime = 1;

        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if ((cfg.APP == 0xAB)) {
                    if (rules.rulesSetIsok) {
                        handler.sendEmptyMessage(25);
                        break;
                    }
                }

                // Resend once a second until the device answers or the retries run out
                if (reSendTime++ <= 5) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }
                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(cfg.TempuserId);
                    msg.setMAC(cfg.MacAddr);
                    msg.setpsw(cfg.userpsw);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] sendDataBuffff = msg.getSendData();
                    int sLen = msg.getDataLen();
                    DatagramPacket datatttt = new DatagramPacket(sendDataBuffff, sLen, ia, port);
                    try {
                        cfg.UDP_Socket.send(datatttt);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(0xFF);
                    cfg.ControlIng = false;
                    FrameMain.this.finish();
                    break;
                }
            }
        }
    }

    class setSlaveONTIME extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = 5555;
        int reSendTime = 1;

        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if ((cfg.APP == 0xB2)) {
                    if (cfg.modefineSlaveontimes) {
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        handler.sendEmptyMessage(26);
                        break;
                    }
                }
                if (reSendTime++ <= 5) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }


                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(cfg.TempuserId);
                    msg.setMAC(cfg.MacAddr);
                    msg.setpsw(cfg.userpsw);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] sendDataBuffff = msg.getSendData();
                    int sLen = msg.getDataLen();
                    DatagramPacket datatttt = new DatagramPacket(sendDataBuffff, sLen, ia, port);
                    try {
                        cfg.UDP_Socket.send(datatttt);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(0xFF);
                    cfg.ControlIng = false;
                    break;
                }
            }
        }
    }



    class setSlaveName extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = 5555;
        int reSendTime = 1;

        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if ((cfg.APP == 0xB1)) {
                    if (cfg.modefineSlaveName) {

                        handler.sendEmptyMessage(0x01);
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        break;
                    }
                }
                if (reSendTime++ <= 5) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }


                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(cfg.TempuserId);
                    msg.setMAC(cfg.MacAddr);
                    msg.setpsw(cfg.userpsw);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] sendDataBuffff = msg.getSendData();
                    int sLen = msg.getDataLen();
                    DatagramPacket datatttt = new DatagramPacket(sendDataBuffff, sLen, ia, port);
                    try {
                        cfg.UDP_Socket.send(datatttt);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(0xFF);
                    cfg.ControlIng = false;
                    break;
                }
            }
        }
    }



    class Singletimeronoff extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = 5555;
        int reSendTime = 1;
        public void run() {
            if (cfg.DNSiSEER) return;

            if (cfg.setSingeltimerflag) {
                cfg.setSingeltimerflag = false;
                return;
            }
            if (!cfg.ConLoginServiceOk) return;
            InetAddress ia = null;
            try {
                ia = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e3) {
                e3.printStackTrace();
            }

            cfg.APP = 0xAF;

            MSG msg = new MSG();
            msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
            msg.setState(MSGSTATE.MSG_SEND_00);
            msg.setCmd(MSGCMD.CMD52);
            msg.setId(cfg.TempuserId);
            msg.setMAC(cfg.MacAddr);
            msg.setpsw(cfg.userpsw);
            msg.setappstatus(cfg.APPStatus);
            msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
            protocol.MessageEnCode(msg);
            byte[] sendDataBuffff = msg.getSendData();
            int sLen = msg.getDataLen();
            DatagramPacket datatttt = new DatagramPacket(sendDataBuffff, sLen, ia, port);
            try {
                cfg.UDP_Socket.send(datatttt);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    class Switchonoff extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = 5555;
        int reSendTime = 1;

        public void run() {
            if (cfg.DNSiSEER) return;
            if (cfg.ConTurnonoff) {
                cfg.ConTurnonoff = false;
                return;
            }
            if (!cfg.ConLoginServiceOk) return;
            InetAddress ia = null;
            try {
                ia = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e3) {
                e3.printStackTrace();
            }

            cfg.APP = 0xA9;


            MSG msg = new MSG();
            msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
            msg.setState(MSGSTATE.MSG_SEND_00);
            msg.setCmd(MSGCMD.CMD52);
            msg.setId(cfg.TempuserId);
            msg.setMAC(cfg.MacAddr);
            msg.setpsw(cfg.userpsw);
            msg.setappstatus(cfg.APPStatus);
            msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
            protocol.MessageEnCode(msg);
            byte[] sendDataBuffff = msg.getSendData();
            int sLen = msg.getDataLen();
            DatagramPacket datatttt = new DatagramPacket(sendDataBuffff, sLen, ia, port);
            try {
                cfg.UDP_Socket.send(datatttt);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class DelAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = 5555;
        int reSendTime = 1;

        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if (cfg.AppDELUserPswFlag) {
                    Message msg = new Message();
                    msg.what = 17;
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;

                if (reSendTime++ <= 10) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }

                    cfg.APP = 0xA5;

                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                    msg.setMAC(cfg.MacAddr);
                    msg.setpsw(cfg.userpsw);
                    msg.setFreameUsername(cfg.FreamUsername);
                    msg.setFreameUserPsw(cfg.FreamUserPsw);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] sendDataBuffff = msg.getSendData();
                    int sLen = msg.getDataLen();
                    DatagramPacket datatttt = null;
                    try {
                        datatttt = new DatagramPacket(sendDataBuffff, sLen, ia, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cfg.UDP_Socket.send(datatttt);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 18;
                    handler.sendMessage(msg);
                    break;
                }


            }
        }
    }

    class AddAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = 5555;
        int reSendTime = 1;

        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if (cfg.AppADDUserPswFlag) {
                    Message msg = new Message();
                    msg.what = 15;
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;

                if (reSendTime++ <= 2) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }

                    cfg.APP = 0xA4;
                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                    msg.setMAC(cfg.MacAddr);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] sendDataBuffff = msg.getSendData();
                    int sLen = msg.getDataLen();
                    DatagramPacket datatttt = null;
                    try {
                        datatttt = new DatagramPacket(sendDataBuffff, sLen, ia, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cfg.UDP_Socket.send(datatttt);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 16;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }
    }


    class ReadAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = 5555;

        int reSendTime = 1;

        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if (cfg.GetUserinfo) {
                    Message msg = new Message();
                    msg.what = 19;
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;


                if (reSendTime++ <= 2) {
                    InetAddress ia = null;
                    try {
                        ia = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }

                    cfg.APP = 0xA6;
                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                    msg.setMAC(cfg.MacAddr);
                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);
                    byte[] sendDataBuffff = msg.getSendData();
                    int sLen = msg.getDataLen();
                    DatagramPacket datatttt = null;
                    try {
                        datatttt = new DatagramPacket(sendDataBuffff, sLen, ia, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        cfg.UDP_Socket.send(datatttt);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 20;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }
    }

    class DevCheckAppUserPsw extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = 5555;
        int reSendTime = 1;

        public void run() {
            while (true) {
                if (cfg.DNSiSEER) break;
                if (cfg.AppCheckUserPswFlag) {
                    Message msg = new Message();
                    msg.what = 12;
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;

                if (reSendTime++ <= 10) {
                    InetAddress iaa = null;
                    try {
                        iaa = InetAddress.getByName(Hostip);
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                    }

                    cfg.APP = 0xA2;

                    MSG msg = new MSG();
                    msg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                    msg.setState(MSGSTATE.MSG_SEND_00);
                    msg.setCmd(MSGCMD.CMD52);
                    msg.setId(StrTools.hexStringToBytes(master.getId(0)));
                    msg.setMAC(cfg.MacAddr);
                    msg.setpsw(cfg.userpsw);
                    msg.setFreameUsername(cfg.FreamUsername);
                    msg.setFreameUserPsw(cfg.FreamUserPsw);

                    msg.setappstatus(cfg.APPStatus);
                    msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                    protocol.MessageEnCode(msg);

                    byte[] sendDataBuffff = msg.getSendData();
                    int sLen = msg.getDataLen();
                    DatagramPacket datatttt = null;
                    try {
                        datatttt = new DatagramPacket(sendDataBuffff, sLen, iaa, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cfg.UDP_Socket.send(datatttt);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 11;
                    handler.sendMessage(msg);
                    break;
                }


            }
        }
    }

    class heartThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = 5555;

        public void run() {
            DatagramPacket datatttt = null;
            InetAddress ia = null;
            try {
                ia = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e3) {
                e3.printStackTrace();
            }

            MSG msg = new MSG();
            msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
            msg.setState(MSGSTATE.MSG_SEND_01);
            msg.setCmd(MSGCMD.CMD00);
            msg.setId(cfg.TempuserId);
            protocol.MessageEnCode(msg);
            byte[] sendDataBuffff = msg.getSendData();
            int sLen = msg.getDataLen();
            try {
                datatttt = new DatagramPacket(sendDataBuffff, sLen, ia, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(datatttt);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class RegThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;
        int port = 5555;

        public void run() {
            DatagramPacket datatttt = null;
            InetAddress ia = null;
            try {
                ia = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e3) {
                e3.printStackTrace();
            }

            MSG msg = new MSG();
            msg.setCmdType(MSGCMDTYPE.CMDTYPE_A0);
            msg.setState(MSGSTATE.MSG_SEND_00);
            msg.setCmd(MSGCMD.CMD53);
            msg.setId(StrTools.hexStringToBytes(master.getId(0)));
            msg.setMAC(cfg.MacAddr);
            msg.setpsw(cfg.userpsw);
            msg.setappstatus(cfg.APPStatus);
            msg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
            protocol.MessageEnCode(msg);
            byte[] msgbuf = msg.getSendData();
            int msglen = msg.getDataLen();

            try {
                datatttt = new DatagramPacket(msgbuf, msglen, ia, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(datatttt);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
