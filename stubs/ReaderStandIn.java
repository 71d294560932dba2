// Stand-in for the RFID reader, a device these machines lack: answers the standard protocol on a loopback TCP port.

import com.ad.rfid.ADRcpStandard;
import com.ad.utils.ConverterUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

/**
 * java -cp target/classes stubs/ReaderStandIn.java PORT TYPE MODE VERSION ADDRESS CARD...
 * (CARD: 28 hex digits, 14 bytes)
 */
public class ReaderStandIn {

	public static void main(String[] args) throws Exception {
		int address = Integer.parseInt(args[4]);
		// device-info text: type at 17, mode at 18, version at 19-23, address at 29-33
		byte[] info = String.format(Locale.ROOT, "%-17.17s%.1s%.1s%-5.5s     %5d", "ReaderStandIn", args[1], args[2], args[3], address)
				.getBytes(Charset.forName("GBK"));
		int cards = args.length - 5;
		byte[] search = new byte[1 + cards * 14];
		search[0] = 0x0e;
		for (int c = 0; c < cards; c++) {
			for (int i = 0; i < 14; i++) {
				search[1 + c * 14 + i] = (byte) Integer.parseInt(args[5 + c].substring(i * 2, i * 2 + 2), 16);
			}
		}
		ADRcpStandard builder = new ADRcpStandard();
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		while (true) {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					byte[] pkt = new byte[6];
					in.readFully(pkt);
					pkt = Arrays.copyOf(pkt, 7 + (pkt[5] & 0xff));
					in.readFully(pkt, 6, pkt.length - 6);
					if (ConverterUtil.XOR(pkt, 0, pkt.length - 1) != pkt[pkt.length - 1]) {
						continue;
					}
					byte[] answer;
					if (pkt[3] == (byte) 0x82) {
						answer = builder.buildCmdPacketByte(pkt[0], address, pkt[4], pkt[3], info);
					} else if (pkt[3] == 0x11) {
						// the number of cards as length
						answer = builder.buildCmdPacketByte(pkt[0], address, pkt[4], pkt[3], search);
						answer[5] = (byte) cards;
						answer[answer.length - 1] = ConverterUtil.XOR(answer, 0, answer.length - 1);
					} else {
						answer = builder.buildCmdPacketByte(pkt[0], address, pkt[4], pkt[3], ConverterUtil.GetData(pkt, 6, pkt.length - 7));
					}
					s.getOutputStream().write(answer);
				}
			} catch (EOFException e) {
			}
		}
	}
}
