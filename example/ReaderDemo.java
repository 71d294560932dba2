/*
 * Connects to a reader over TCP, makes the standard protocol over that socket the shared ADRcp,
 * then asks for the device info and prints the values it fills in. It then sends a card search,
 * and the listener prints each answer frame as hex. Both sends go through sendBytePkt, and their
 * results are ignored here.
 */
import com.ad.comm.ADSio;
import com.ad.comm.StatusEventArg;
import com.ad.rfid.ADRcp;
import com.ad.rfid.ADRcpStandard;
import com.ad.rfid.OnProtocolListener;
import com.ad.rfid.ProtocolEventArg;
import com.ad.rfid.ProtocolStandard;

import java.net.Socket;

/**
 * java -cp target/classes example/ReaderDemo.java HOST PORT
 */
public class ReaderDemo {

	public static void main(String[] args) throws Exception {
		Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
		ADRcp.setADRcp(new ADRcpStandard(new ADSio(socket.getInputStream(), socket.getOutputStream())));
		ADRcp rcp = ADRcp.getADRcp();
		rcp.setOnProtocolListener(new OnProtocolListener() {

			@Override
			public void onStatus(Object sender, StatusEventArg e) {
				System.out.println("status " + e.getStatus() + ": " + e.getMsg());
			}

			@Override
			public void onReceived(Object sender, ProtocolEventArg e) {
				ProtocolStandard p = e.getProtocolStandard();
				StringBuilder hex = new StringBuilder();
				// Only the first Length bytes are printed, so the check byte that Payload keeps
				// after the arguments of a standard frame is left out.
				for (int i = 0; i < p.Length; i++) {
					hex.append(String.format("%02X", p.Payload[i]));
				}
				System.out.printf("frame code %02X length %d payload %s%n", p.Code, p.Length, hex);
			}
		});
		rcp.sendBytePkt(rcp.buildCmdPacketByte(rcp.getAddress(), (byte) 0, (byte) 0x82, null));
		System.out.println("type " + rcp.getType() + " mode " + rcp.getMode() + " version " + rcp.getVersion() + " address " + rcp.getAddress());
		rcp.sendBytePkt(rcp.buildCmdPacketByte(rcp.getAddress(), (byte) 0, (byte) 0x11, null));
		socket.close();
	}
}
