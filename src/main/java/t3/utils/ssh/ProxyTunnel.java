/*
 * The constructor binds a listening socket and starts a thread that accepts clients. Each client
 * is served on its own thread by a SOCKS5 handshake that opens a direct-tcpip channel on the
 * shared session and hands it the client's streams. close ends the accept loop by closing the
 * listening socket.
 */
package t3.utils.ssh;

import java.io.DataInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.pmw.tinylog.Logger;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import app.utils.NamedThread;

/**
 * A SOCKS5 proxy on 127.0.0.1 whose connections go out through an SSH session ("direct-tcpip" channels), so a
 * driver or shell given proxyHost=localhost and proxyPort=getLocalPort() reaches the hosts the SSH server sees.
 */
public class ProxyTunnel {

	private final Session session;
	private final int timeout;
	private final ServerSocket server;

	ProxyTunnel(Session session, int timeout) throws IOException {
		this.session = session;
		this.timeout = timeout;
		// Port 0 lets the system pick a free port, and binding to loopback keeps other machines
		// out.
		this.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new NamedThread(this::accept, "SSH proxy " + server.getLocalPort()).start();
	}

	public int getLocalPort() {
		return server.getLocalPort();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
			Logger.debug(e);
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				new NamedThread(() -> serve(socket), "SSH proxy client").start();
			} catch (IOException e) {
				// Closing the server makes accept throw; that case is the normal stop and is not
				// logged.
				if (!server.isClosed()) {
					Logger.warn(e, "SSH proxy stopped accepting");
				}
				return;
			}
		}
	}

	/**
	 * Handles one SOCKS5 CONNECT request without authentication, then hands the socket to an SSH channel.
	 */
	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			if (in.readUnsignedByte() != 5) {
				socket.close();
				return;
			}
			// The client's offered method list is skipped, and "no authentication" (0) is chosen
			// whatever it offered.
			in.skipNBytes(in.readUnsignedByte());
			out.write(new byte[] { 5, 0 });
			int version = in.readUnsignedByte();
			int command = in.readUnsignedByte();
			in.readUnsignedByte();
			String host;
			switch (in.readUnsignedByte()) {
			case 1:
				host = InetAddress.getByAddress(in.readNBytes(4)).getHostAddress();
				break;
			case 3:
				host = new String(in.readNBytes(in.readUnsignedByte()), java.nio.charset.StandardCharsets.US_ASCII);
				break;
			case 4:
				host = InetAddress.getByAddress(in.readNBytes(16)).getHostAddress();
				break;
			default:
				reply(out, 8);
				socket.close();
				return;
			}
			// Big-endian: bytes 0x01 0xBB give port 443.
			int port = in.readUnsignedShort();
			// Checked only after the whole request is read; 7 answers any command but CONNECT (1),
			// just as 8 above answers an unknown address type.
			if (version != 5 || command != 1) {
				reply(out, 7);
				socket.close();
				return;
			}
			ChannelDirectTCPIP channel = (ChannelDirectTCPIP) session.openChannel("direct-tcpip");
			channel.setHost(host);
			channel.setPort(port);
			channel.setOrgIPAddress(socket.getInetAddress().getHostAddress());
			channel.setOrgPort(socket.getPort());
			channel.setInputStream(in);
			// The reply and the channel's writes to the client share this lock; holding it across
			// connect and the success reply keeps remote bytes from reaching the client before the
			// SOCKS reply.
			Object lock = new Object();
			channel.setOutputStream(new FilterOutputStream(out) {
				@Override
				public void write(int b) throws IOException {
					synchronized (lock) {
						out.write(b);
					}
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					synchronized (lock) {
						out.write(b, off, len);
					}
				}
			});
			synchronized (lock) {
				try {
					channel.connect(timeout);
				} catch (JSchException e) {
					Logger.warn("SSH tunnel cannot reach {}:{}: {}", host, port, e.getMessage());
					// Status 5 tells the client the connection was refused.
					reply(out, 5);
					socket.close();
					return;
				}
				reply(out, 0);
			}
		} catch (IOException | JSchException e) {
			Logger.debug(e, "SSH proxy request failed");
			try {
				socket.close();
			} catch (IOException closeError) {
				Logger.debug(closeError);
			}
		}
	}

	private static void reply(OutputStream out, int status) throws IOException {
		// Ten bytes: version 5, the status, reserved 0, address type 1 (IPv4), then an all-zero
		// address and port.
		out.write(new byte[] { 5, (byte) status, 0, 1, 0, 0, 0, 0, 0, 0 });
		out.flush();
	}
}
