package nj.njiot.frame;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import nj.njiot.Dao.Master;
import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.frame.adapter.SlaveGridAdapter;
import nj.njiot.protocol.Dataprotocol;
import nj.njiot.protocol.IProtocol;
import nj.njiot.protocol.MSG;
import nj.njiot.protocol.MSGCMD;
import nj.njiot.protocol.MSGCMDTYPE;
import nj.njiot.protocol.MSGSTATE;
import nj.njiot.tools.StrTools;

public class FrameMain extends Activity implements
        SlaveGridAdapter.InnerItemOnclickListener, AdapterView.OnItemClickListener,
        SlaveGridAdapter.InnerItemOnLongClickListener {
    IProtocol protocol = new Dataprotocol();
    Master master = new Master();

    public InetAddress mAddress;
    public DatagramSocket versionsocket = null;

    final int GetRuleOK;
    Handler handler;
    TextView softname;
    TextView hardname;
    Button upok;
    Button upcancle;

    public void sendSearchGateWay(String ipAddress, String complete,
                                  int ClientPort) {
        try {
            versionsocket = new DatagramSocket();
            versionsocket.setSoTimeout(5000);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        try {
            mAddress = InetAddress.getByName(cfg.DEV_UDP_IPADDR);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        Thread client = new Thread() {
            byte checksum = 0;
            private byte[] sendBuf = new byte[7];

            @Override
            public void run() {
                sendBuf[0] = '('; // 发用“（”字符
                sendBuf[1] = 1;
                sendBuf[2] = (byte) cfg.crthardware;
                sendBuf[3] = 0;
                sendBuf[4] = 0;
                sendBuf[5] = 0;
                for (int ii = 0; ii < 6; ii++) {
                    checksum += sendBuf[ii];
                }
                sendBuf[6] = checksum;
                try {
                    DatagramPacket localDatagramPacket = new DatagramPacket(sendBuf, sendBuf.length, mAddress, ClientPort);
                    versionsocket.send(localDatagramPacket);
                    byte[] message = new byte[9];
                    DatagramPacket p = new DatagramPacket(message, message.length);
                    byte check;
                    // 等待校验和与包头都正确的应答
                    do {
                        versionsocket.receive(p);
                        check = 0;
                        for (int i = 0; i < message.length - 1; i++) {
                            check += (byte) message[i];
                        }
                    } while ((check != message[message.length - 1] || message[0] != (byte) '(' || message[1] != 1));

                    cfg.softwarebersion = message[2];//软件版本
                    cfg.hardwarebersion = message[3];//硬件版本

                    versionsocket.close();

                    Message msg = new Message();
                    msg.what = 22; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);

                } catch (SocketTimeoutException e) {
                    Log.e("result4: ", "开始执行重启");
                    versionsocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        client.start();
    }

    //查询版本
    public void creatDialogVersion() {
        Log.i("", "creatDialogVersion");
        View addframe = getLayoutInflater().inflate(
                R.layout.versionframe, null);
        dialogAdd = new Dialog(FrameMain.this);
        dialogAdd.setContentView(addframe);
        dialogAdd.setTitle("输入新成员信息");

        softname = (TextView) addframe.findViewById(R.id.softname);
        hardname = (TextView) addframe.findViewById(R.id.hardname);
        upok = (Button) addframe.findViewById(R.id.up_ok);
        upcancle = (Button) addframe.findViewById(R.id.up_no);

        softname.setText("软件版本号：" + (int) cfg.softwarebersion + ".0");
        if (cfg.crthardware == 1) {
            hardname.setText("WIFI硬件版本号：" + (int) cfg.hardwarebersion + ".0");
        } else if (cfg.crthardware == 2) {
            hardname.setText("4G硬件版本号：" + (int) cfg.hardwarebersion + ".0");
        } else
            hardname.setText("未知硬件");
        //软件升级按键响应
        upok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cfg.AppupdataFlag = false;
                new upDataversion().start();
                dialogAdd.dismiss();
            }
        });
        //取消按键响应
        upcancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogAdd.dismiss();
            }
        });
        dialogAdd.show();
    }

    Dialog dialogAdd;

    private void addDatas() {
    }

    class upDataversion extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = 5555;
        int reSendTime = 1;

        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.AppupdataFlag) {
                    Message msg = new Message();
                    msg.what = 23; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;
                if (reSendTime++ > 2) {
                    Message msg = new Message();
                    msg = new Message();
                    msg.what = 24; // 重发次数用尽
                    handler.sendMessage(msg);
                    break;
                }
                DatagramPacket sendPacket = null;
                InetAddress sendAddress;

                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    sendAddress = null;
                    e1.printStackTrace();
                }
                cfg.APP = 0xAC;// 升级
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(StrTools.hexStringToBytes(master.getId(0)));
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                try {
                    sendPacket = new DatagramPacket(sendData, data_length,
                            sendAddress, port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    class Canclerulse extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = 5555;
        int reSendTime = 1;

        @Override
        public void run() {
            while (!cfg.Iscanclerulse) {

                if (!cfg.ConLoginServiceOk) continue;

                if (reSendTime++ > 10) {
                    Message msg = new Message();
                    msg.what = 0xFF; // 发送失败
                    handler.sendMessage(msg);
                    return;
                }

                DatagramPacket sendPacket = null;
                InetAddress sendAddress;

                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    sendAddress = null;
                    e1.printStackTrace();
                }
                cfg.APP = 0xA8;
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(cfg.TempuserId);
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                try {
                    sendPacket = new DatagramPacket(sendData, data_length,
                            sendAddress, port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            Message msg = new Message();
            msg.what = 9; // 发送成功
            handler.sendMessage(msg);
        }
    }

    class PasswordThread extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = 5555;
        int local_port = 1985;// 端口
        int Packet_Length;
        int reSendTime = 1;

        @Override
        public void run() {
            DatagramPacket sendPacket = null;
            InetAddress sendAddress;

            try {
                sendAddress = InetAddress.getByName(Hostip);
            } catch (UnknownHostException e1) {
                sendAddress = null;
                e1.printStackTrace();
            }

            cfg.APP = 0xA7;// 修改密码
            MSG sendmsg = new MSG();
            sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
            sendmsg.setState(MSGSTATE.MSG_SEND_00);
            sendmsg.setCmd(MSGCMD.CMD52);
            sendmsg.setId(StrTools.hexStringToBytes(master.getId(0)));//ID查询需要转字符串
            sendmsg.setMAC(cfg.MacAddr);
            sendmsg.setpsw(cfg.newPassword.getBytes());
            sendmsg.setappstatus(cfg.APPStatus);
            sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
            protocol.MessageEnCode(sendmsg);
            byte[] sendData = sendmsg.getSendData();
            int data_length = sendmsg.getDataLen();
            try {
                sendPacket = new DatagramPacket(sendData, data_length,
                        sendAddress, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cfg.UDP_Socket.send(sendPacket);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    class Pairmode extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = 5555;// 端口
        int reSendTime = 1;

        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.SendPaircmd) {
                    Message msg = new Message();
                    msg.what = 6; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;
                if (reSendTime++ > 2) {
                    Message msg = new Message();
                    msg.what = 0xFF; // 发送失败
                    handler.sendMessage(msg);
                    break;
                }

                DatagramPacket sendPacket = null;
                InetAddress sendAddress;

                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    sendAddress = null;
                    e1.printStackTrace();
                }
                cfg.APP = 0xAA;// 发送配对信息
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(cfg.TempuserId);
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                try {
                    sendPacket = new DatagramPacket(sendData, data_length,
                            sendAddress, port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 获取联动信息线程
     */
    class GetRuleinfo extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = 5555;// 端口
        int reSendTime = 1;

        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.GetRuleOK) {
                    Message msg = new Message();
                    msg.what = 0x0D; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;
                if (reSendTime++ > 5) {
                    Message msg = new Message();
                    msg.what = 0x0E; // 发送失败
                    handler.sendMessage(msg);
                    break;
                }
                DatagramPacket sendPacket = null;
                InetAddress sendAddress = null;
                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                }
                cfg.APP = 0xA3;
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(cfg.TempuserId);
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                sendPacket = new DatagramPacket(sendData, data_length,
                        sendAddress, port);
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取Slave信息线程
     */
    class Getslaveinfo extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = 5555;// 端口
        int reSendTime = 1;

        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.GetSlaveInfoOK) {
                    Message msg = new Message();
                    msg.what = 0x05; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;
                if (reSendTime++ > 10) {
                    Message msg = new Message();
                    msg.what = 0xFF; // 发送失败
                    handler.sendMessage(msg);
                    break;
                }
                DatagramPacket sendPacket = null;
                InetAddress sendAddress;
                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    sendAddress = null;
                    e1.printStackTrace();
                } // 打开Slave列表
                cfg.APP = 0xA1;
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(StrTools.hexStringToBytes(master.getId(0)));//ID查询需要转字符串
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                try {
                    sendPacket = new DatagramPacket(sendData, data_length,
                            sendAddress, port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class flash_Slave extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = 5555;// 端口
        int reSendTime = 1;

        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.flashslaveok) {
                    Message msg = new Message();
                    msg.what = 0x15; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;
                if (reSendTime++ > 3) {
                    Message msg = new Message();
                    msg.what = 0xFF; // 发送失败
                    handler.sendMessage(msg);
                    break;
                }
                DatagramPacket sendPacket = null;
                InetAddress sendAddress = null;
                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                }
                cfg.APP = 0xAA;// flashslave
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(cfg.TempuserId);
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                sendPacket = new DatagramPacket(sendData, data_length,
                        sendAddress, port);
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class Del_Slave extends Thread {
        String Hostip = cfg.DEV_UDP_IPADDR;// 主机
        int port = 5555;// 端口
        int reSendTime = 1;

        @Override
        public void run() {
            while (!cfg.DNSiSEER) {
                if (cfg.Del_slave) {
                    Message msg = new Message();
                    msg.what = 0x0A; // 正确接收后，更新数据到页面
                    handler.sendMessage(msg);
                    break;
                }
                if (!cfg.ConLoginServiceOk) continue;
                if (reSendTime++ > 3) {
                    Message msg = new Message();
                    msg.what = 0xFF; // 发送失败
                    handler.sendMessage(msg);
                    break;
                }

                DatagramPacket sendPacket = null;
                InetAddress sendAddress = null;
                try {
                    sendAddress = InetAddress.getByName(Hostip);
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                }
                cfg.APP = 0xAE;// del_slave
                MSG sendmsg = new MSG();
                sendmsg.setCmdType(MSGCMDTYPE.CMDTYPE_AA);
                sendmsg.setState(MSGSTATE.MSG_SEND_00);
                sendmsg.setCmd(MSGCMD.CMD52);
                sendmsg.setId(cfg.TempuserId);
                sendmsg.setMAC(cfg.MacAddr);
                sendmsg.setpsw(cfg.userpsw);
                sendmsg.setappstatus(cfg.APPStatus);
                sendmsg.setmasterstatus(cfg.MasterStatus[cfg.Masterindex]);
                protocol.MessageEnCode(sendmsg);
                byte[] sendData = sendmsg.getSendData();
                int data_length = sendmsg.getDataLen();
                sendPacket = new DatagramPacket(sendData, data_length,
                        sendAddress, port);
                try {
                    cfg.UDP_Socket.send(sendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
