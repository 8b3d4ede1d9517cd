/*
 * Probes connectivity by opening a TCP connection to port 80 of a fixed host, blocking the caller
 * for up to three seconds.
 */
package info.meltanix.core.essentials;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IOEssentials {

	/**
	 * True only when a well-known internet host answers a short connect right now.
	 */
	public static boolean gotInternetConnection() {
		Socket socket = new Socket();

		try {
			socket.connect(new InetSocketAddress("www.google.com", 80), 3000);
			return true;
		} catch (IOException e) {
			// An unresolvable host, a refusal and a timeout all arrive as IOException and read as
			// offline.
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
