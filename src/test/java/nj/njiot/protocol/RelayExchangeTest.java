/*
 * Tests the relay protocol without any screen. Each case encodes a MSG with Dataprotocol and sends
 * it from cfg.UDP_Socket; SocketService, started in setUp, decodes the answer into static cfg
 * fields that the test polls. setUp clears those fields first because they outlive each test, and
 * registers one Device with a known password. The cases cover a good login, a heartbeat, an online
 * query, a password change, a controller settings reply, a wrong password and an unknown id.
 */
package nj.njiot.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import nj.njiot.AppHost;
import nj.njiot.Network.SocketService;
import nj.njiot.cfg;
import nj.njiot.tools.StrTools;
import standin.Device;
import standin.RelayServer;

/** Frames the app encodes go to the relay stand-in; SocketService decodes the replies into cfg flags. */
@RunWith(RobolectricTestRunner.class)
public class RelayExchangeTest {

	static final String ID = "0102030405060718";
	RelayServer relay;
	Device dev;

	@Before
	public void setUp() throws Exception {
		relay = AppHost.relay();
		relay.clear();
		dev = relay.add(new Device(ID, "secret1"));
		cfg.UDP_Socket = new DatagramSocket();
		cfg.MacAddr = new byte[]{1, 2, 3, 4, 5, 6};
		// Every flag the tests wait for starts false, and ServerOkCount starts at 50 so that its
		// reset to 0 on login can be seen.
		cfg.isLogin = cfg.pswerror = cfg.dev_unknow = cfg.SetPswOK = cfg.ServerOnlineFlag = false;
		cfg.ServerOkCount = 50;
		// The service has to be running before any send, or the replies would not reach cfg.
		Robolectric.setupService(SocketService.class);
	}

	@After
	public void tearDown() {
		cfg.UDP_Socket.close();
	}

	void send(MSGCMDTYPE type, MSGSTATE state, MSGCMD cmd, String id, byte[] psw) throws Exception {
		MSG msg = new MSG();
		msg.setCmdType(type);
		msg.setState(state);
		msg.setCmd(cmd);
		msg.setId(StrTools.hexStringToBytes(id));
		msg.setpsw(psw);
		// MessageEnCode fills the send buffer, and getDataLen tells how many of its bytes go out.
		new Dataprotocol().MessageEnCode(msg);
		InetAddress host = InetAddress.getByName("www.device-server.example");
		cfg.UDP_Socket.send(new DatagramPacket(msg.getSendData(), msg.getDataLen(), host, 5555));
	}

	@Test
	public void loginHeartbeatQueryAndPasswordChangeSetTheFlags() throws Exception {
		send(MSGCMDTYPE.CMDTYPE_A0, MSGSTATE.MSG_SEND_00, MSGCMD.CMD53, ID, "secret1".getBytes());
		assertTrue(AppHost.waitFor(() -> cfg.isLogin, 3000));
		assertEquals(0, cfg.ServerOkCount);
		assertEquals(1, cfg.MasterStatus[cfg.Masterindex]);

		// Set to a nonzero value so the heartbeat answer can be seen clearing it.
		cfg.TimeOut_cnt = 3;
		send(MSGCMDTYPE.CMDTYPE_A0, MSGSTATE.MSG_SEND_01, MSGCMD.CMD00, ID, new byte[0]);
		assertTrue(AppHost.waitFor(() -> cfg.TimeOut_cnt == 0, 3000));

		// With the device marked offline, the query sets ServerOnlineFlag and writes 0 into
		// MasterStatus for the current master.
		dev.online = 0;
		send(MSGCMDTYPE.CMDTYPE_A0, MSGSTATE.MSG_SEND_02, MSGCMD.CMD53, ID, new byte[0]);
		assertTrue(AppHost.waitFor(() -> cfg.ServerOnlineFlag, 3000));
		assertEquals(0, cfg.MasterStatus[cfg.Masterindex]);

		send(MSGCMDTYPE.CMDTYPE_AF, MSGSTATE.MSG_SEND_02, MSGCMD.CMD52, ID, "newpass1".getBytes());
		assertTrue(AppHost.waitFor(() -> cfg.SetPswOK, 3000));
		assertEquals("newpass1", dev.password);
	}

	@Test
	public void controllerSettingsAreNoUserCheck() throws Exception {
		Device con = relay.add(new Device("0102030405060716", "123456"));
		send(MSGCMDTYPE.CMDTYPE_A0, MSGSTATE.MSG_SEND_00, MSGCMD.CMD53, con.idHex(), "123456".getBytes());
		assertTrue(AppHost.waitFor(() -> cfg.isLogin, 3000));
		// These flags are set before the settings reply arrives; ConReadset turning true shows the
		// reply was read as controller settings.
		cfg.con_dev = cfg.SenddatForNet = true;
		cfg.ConReadset = cfg.AppCheckUserPswFlag = false;
		byte[] settings = new byte[55]; // 0x02, then 6 timers of 9 bytes: flags, 4 x (hour, minute)
		settings[0] = 0x02;
		// First timer: flags 0x81, then 7 as its first hour, which must land in
		// cfg.timeHour[0][0].
		settings[1] = (byte) 0x81;
		settings[2] = 7;
		relay.reply(con, settings);
		assertTrue(AppHost.waitFor(() -> cfg.ConReadset, 3000));
		// con_dev is static, so it is cleared again before the asserts.
		cfg.con_dev = false;
		assertEquals(7, cfg.timeHour[0][0]);
		assertTrue(!cfg.AppCheckUserPswFlag);
	}

	@Test
	public void refusedLoginsSetTheirFlags() throws Exception {
		send(MSGCMDTYPE.CMDTYPE_A0, MSGSTATE.MSG_SEND_00, MSGCMD.CMD53, ID, "wrong".getBytes());
		assertTrue(AppHost.waitFor(() -> cfg.pswerror, 3000));
		// An id the relay does not know sets dev_unknow, and neither refusal sets isLogin.
		send(MSGCMDTYPE.CMDTYPE_A0, MSGSTATE.MSG_SEND_00, MSGCMD.CMD53, "0909090909090926", "secret1".getBytes());
		assertTrue(AppHost.waitFor(() -> cfg.dev_unknow, 3000));
		assertTrue(!cfg.isLogin);
	}
}
