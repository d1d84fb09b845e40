/*
 * PC stand-in: a plain test server in place of the PC's companion server program, which we do not
 * have. It is NOT that program; it is written from the app's own protocol code (commands/, network/)
 * and speaks it over TCP, UDP, a Bluetooth-style answer function and Wake-on-LAN (UDP 7). It does
 * what a command asks where this machine can (volume value, file lists, processes it started,
 * desktop images) and only records the rest (shutdown, keys, mouse, players). Configuration:
 * stubs/pcstandin.json. Run alone: java com.selnovel.pcstandin.PcStandIn [address] [port] [config] [files folder]
 */
package com.selnovel.pcstandin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PcStandIn {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final int PACKET = 64000;
	private final JSONObject config;
	private final Map<String, File> drives = new LinkedHashMap<>();
	private final File filesFolder;
	private final String hostName;
	private final List<String> received = new ArrayList<>();
	private final Map<Long, Proc> procs = new LinkedHashMap<>();
	private final List<AutoCloseable> sockets = new ArrayList<>();
	private InetAddress bindAddress;
	private int port;
	private int volume;
	private String lastCommand = "";

	private record Proc(String name, String line, Process process) {}

	/** Reads stubs/pcstandin.json; C: is the folder it names there. */
	public PcStandIn() throws IOException, JSONException {
		this(null, null);
	}

	/** configPath null: stubs/pcstandin.json; filesFolder null: the first hard drive's folder from the configuration. */
	public PcStandIn(String configPath, String filesFolder) throws IOException, JSONException {
		File cf = new File(configPath != null ? configPath : "stubs/pcstandin.json").getAbsoluteFile().toPath().normalize().toFile();
		config = new JSONObject(new String(Files.readAllBytes(cf.toPath()), StandardCharsets.UTF_8));
		volume = config.optInt("Volume", 50);
		File files = filesFolder != null ? new File(filesFolder).getAbsoluteFile() : null, first = null;
		JSONArray ds = config.optJSONArray("Drives");
		for (int i = 0; ds != null && i < ds.length(); i++) {
			JSONObject d = ds.getJSONObject(i);
			File f = d.has("Folder") ? cf.toPath().resolveSibling(d.getString("Folder")).normalize().toFile() : null;
			if (files != null && "1".equals(d.optString("T"))) {
				f = files;
				files = null;
			}
			if (first == null)
				first = f;
			drives.put(key(d.getString("N")), f);
		}
		this.filesFolder = filesFolder != null ? new File(filesFolder).getAbsoluteFile() : first != null ? first : cf.getParentFile();
		String h;
		try {
			h = InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			h = System.getenv().getOrDefault("HOSTNAME", "PC");
		}
		hostName = h;
	}

	/** TCP and UDP on 127.0.0.1; port 0 takes a free one. */
	public void start(int port) throws IOException {
		start("127.0.0.1", port);
	}

	/** TCP and UDP on the given address and port (0.0.0.0 to hear broadcasts). */
	public synchronized void start(String address, int port) throws IOException {
		bindAddress = InetAddress.getByName(address);
		for (int tries = 0;; tries++) {
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(bindAddress, port));
			try {
				DatagramSocket ds = new DatagramSocket(new InetSocketAddress(bindAddress, ss.getLocalPort()));
				this.port = ss.getLocalPort();
				sockets.add(ss);
				sockets.add(ds);
				thread(() -> serveTcp(ss));
				thread(() -> serveUdp(ds));
				return;
			} catch (IOException e) {
				ss.close();
				if (port != 0 || tries > 20)
					throw e;
			}
		}
	}

	/** Listens for Wake-on-LAN magic packets (the app sends them to UDP 7) on the start address. */
	public synchronized void startWakeOnLan(int wolPort) throws IOException {
		DatagramSocket ds = new DatagramSocket(new InetSocketAddress(bindAddress != null ? bindAddress : InetAddress.getByName("127.0.0.1"), wolPort));
		sockets.add(ds);
		thread(() -> {
			DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
			while (!ds.isClosed()) {
				try {
					ds.receive(p);
				} catch (IOException e) {
					return;
				}
				byte[] b = Arrays.copyOf(p.getData(), p.getLength());
				boolean magic = b.length >= 102;
				for (int i = 0; magic && i < 102; i++)
					magic = b[i] == (i < 6 ? (byte) 0xff : b[6 + (i - 6) % 6]);
				if (magic)
					record(String.format("WakeOnLan %02X:%02X:%02X:%02X:%02X:%02X", b[6], b[7], b[8], b[9], b[10], b[11]));
			}
		});
	}

	public int port() {
		return port;
	}

	/** Every command as "&lt;Command&gt; &lt;json&gt;", "WakeOnLan &lt;MAC&gt;", "Refused ..." or "Failed ...", in order. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	public void clear() {
		synchronized (received) {
			received.clear();
		}
	}

	/** The first received entry starting with prefix, waiting up to timeoutMs; null if none came. */
	public String await(String prefix, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (received) {
			while (true) {
				for (String s : received)
					if (s.startsWith(prefix))
						return s;
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				received.wait(left);
			}
		}
	}

	/** Answers one Bluetooth-style request (zero padding stripped); empty when the command has no answer. */
	public byte[] answer(byte[] request) {
		int n = 0;
		while (n < request.length && request[n] != 0)
			n++;
		byte[] a = handle(new String(request, 0, n, StandardCharsets.UTF_8));
		return a == null ? new byte[0] : a;
	}

	public synchronized void stop() {
		for (AutoCloseable c : sockets) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
		sockets.clear();
		for (Proc p : procs.values())
			p.process().destroyForcibly();
		procs.clear();
	}

	public static void main(String[] args) throws Exception {
		PcStandIn s = new PcStandIn(args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
		String address = args.length > 0 ? args[0] : "127.0.0.1";
		s.start(address, args.length > 1 ? Integer.parseInt(args[1]) : 8637);
		try {
			s.startWakeOnLan(7);
		} catch (IOException e) {
			System.out.println("No Wake-on-LAN listener on UDP 7: " + e.getMessage());
		}
		System.out.println("PcStandIn listening on " + address + ":" + s.port() + ", files in " + s.filesFolder);
		Thread.currentThread().join();
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "PcStandIn");
		t.setDaemon(true);
		t.start();
	}

	private void record(String line) {
		System.out.println(line);
		synchronized (received) {
			received.add(line);
			received.notifyAll();
		}
	}

	private void serveTcp(ServerSocket ss) {
		while (!ss.isClosed()) {
			try (Socket s = ss.accept()) {
				s.setSoTimeout(5000);
				byte[] a = handle(readObject(s.getInputStream()));
				if (a != null)
					s.getOutputStream().write(a);
			} catch (IOException e) {
			}
		}
	}

	/** Reads until the JSON object's braces balance outside strings, or EOF: the app keeps its side open for a request. */
	private static String readObject(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int depth = 0, ch;
		boolean str = false, esc = false;
		while ((ch = in.read()) != -1 && ch != 0) {
			b.write(ch);
			if (str) {
				if (esc)
					esc = false;
				else if (ch == '\\')
					esc = true;
				else if (ch == '"')
					str = false;
			} else if (ch == '"')
				str = true;
			else if (ch == '{' || ch == '[')
				depth++;
			else if ((ch == '}' || ch == ']') && --depth == 0)
				break;
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private void serveUdp(DatagramSocket ds) {
		DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
		while (!ds.isClosed()) {
			try {
				ds.receive(p);
				byte[] a = handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
				// An answer goes in 64000-byte datagrams, the last one shorter (empty if it divides).
				for (int off = 0; a != null; off += PACKET) {
					int n = Math.min(PACKET, a.length - off);
					ds.send(new DatagramPacket(a, off, n, p.getSocketAddress()));
					if (n < PACKET)
						break;
				}
			} catch (IOException e) {
			}
		}
	}

	/** Records the command and computes its answer; null when it has none. */
	synchronized byte[] handle(String text) {
		text = text.trim();
		try {
			JSONObject c = new JSONObject(text);
			String cmd = c.optString("Command"), m = c.optString("Method");
			String line = cmd + " " + text;
			record(line);
			if (!cmd.equals("DesktopViewCommand"))
				lastCommand = line;
			Object a = null;
			switch (cmd) {
			case "AreYouAliveCommand":
				a = new JSONObject().put("ComputerName", hostName);
				break;
			case "GetInfoCommand":
				a = new JSONObject().put("ComputerName", hostName).put("MACAddress", macs());
				break;
			case "GetApplicationsCommand":
				JSONObject apps = new JSONObject(config.optJSONObject("Applications").toString());
				JSONObject remotes = config.optJSONObject("WinLIRC");
				if (remotes != null && remotes.length() > 0)
					apps.put("WinLIRC", remotes.names());
				a = apps;
				break;
			case "WinLIRCCommand":
				if (m.equals("GetCodes")) {
					JSONObject codes = new JSONObject();
					JSONArray rc = config.optJSONObject("WinLIRC").optJSONArray(c.optString("RemoteControl"));
					for (int i = 0; rc != null && i < rc.length(); i++)
						codes.put(rc.getString(i), rc.getString(i));
					a = codes;
				}
				break;
			case "FileManagerCommand":
				a = files(c.optString("Root"), c.optString("Filter"));
				break;
			case "ProcessCommand":
				a = process(c, m);
				break;
			case "VolumeCommand":
				volume = m.equals("+") ? Math.min(100, volume + 5) : m.equals("-") ? Math.max(0, volume - 5) : Math.max(0, Math.min(100, c.optInt("volume")));
				break;
			case "GetVolumeCommand":
				a = new JSONObject().put("volume", volume);
				break;
			case "DesktopViewCommand":
				return desktop(c);
			default:
				break;
			}
			return a == null ? null : a.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			record("Failed " + text + ": " + e);
			return null;
		}
	}

	private static JSONArray macs() throws IOException {
		JSONArray a = new JSONArray();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] b = ni.getHardwareAddress();
			if (!ni.isLoopback() && b != null && b.length == 6 && !Arrays.equals(b, new byte[6]))
				a.put(String.format("%02X:%02X:%02X:%02X:%02X:%02X", b[0], b[1], b[2], b[3], b[4], b[5]));
		}
		return a;
	}

	private static String key(String drive) {
		return drive.replaceAll("\\\\+$", "").toUpperCase();
	}

	private static JSONObject item(String n, String t) throws JSONException {
		return new JSONObject().put("N", n).put("T", t);
	}

	/** A local file for a path such as C:\Music\a.mp3 on a drive with a folder, else null. */
	private File local(String path) {
		String[] parts = path.split("\\\\");
		File f = drives.get(key(parts[0]));
		for (int i = 1; f != null && i < parts.length; i++)
			if (parts[i].equals(".."))
				f = null;
			else if (!parts[i].isEmpty() && !parts[i].equals("."))
				f = new File(f, parts[i]);
		return f;
	}

	private JSONArray files(String root, String filter) throws JSONException {
		JSONArray a = new JSONArray();
		if (root.isEmpty()) {
			JSONArray ds = config.optJSONArray("Drives");
			for (int i = 0; ds != null && i < ds.length(); i++)
				a.put(item(ds.getJSONObject(i).getString("N"), ds.getJSONObject(i).getString("T")));
			return a;
		}
		a.put(item("..", "-1"));
		File dir = local(root);
		File[] fs = dir == null ? null : dir.listFiles();
		if (fs == null)
			return a;
		Arrays.sort(fs, (x, y) -> x.getName().compareToIgnoreCase(y.getName()));
		StringBuilder re = new StringBuilder();
		for (String g : filter.split(";")) {
			g = g.trim();
			if (g.isEmpty() || g.equals("*.*"))
				g = "*";
			re.append(re.length() > 0 ? "|" : "").append("\\Q").append(g.replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q")).append("\\E");
		}
		Pattern glob = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
		for (File f : fs)
			if (f.isDirectory())
				a.put(item(f.getName(), "10"));
		for (File f : fs)
			if (!f.isDirectory() && glob.matcher(f.getName()).matches())
				a.put(item(f.getName(), "20"));
		return a;
	}

	private JSONArray process(JSONObject c, String m) throws JSONException, InterruptedException {
		for (Iterator<Proc> i = procs.values().iterator(); i.hasNext();)
			if (!i.next().process().isAlive())
				i.remove();
		long id = c.optLong("ID");
		switch (m) {
		case "Get":
			JSONArray a = new JSONArray();
			for (Map.Entry<Long, Proc> e : procs.entrySet())
				a.put(new JSONObject().put("N", e.getValue().name()).put("ID", e.getKey()).put("D", e.getValue().line()));
			return a;
		case "Run":
			String file = c.optString("File").replaceAll("^\"|\"$", "");
			File f = local(file);
			if (f == null && new File(filesFolder, file).exists())
				f = new File(filesFolder, file);
			List<String> cmd = new ArrayList<>(List.of(f != null ? f.getPath() : file));
			for (String p : c.optString("Parameters").split(" "))
				if (!p.isEmpty())
					cmd.add(p);
			try {
				Process p = new ProcessBuilder(cmd).directory(filesFolder).redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				procs.put(p.pid(), new Proc(file.replaceAll(".*[\\\\/]", ""), String.join(" ", cmd), p));
			} catch (IOException e) {
				record("Failed Run " + file + ": " + e.getMessage());
			}
			return null;
		case "Kill":
			Proc p = procs.remove(id);
			if (p == null)
				record("Refused Kill " + id + ": not a process started here");
			else
				p.process().destroyForcibly().waitFor(2, TimeUnit.SECONDS);
			return null;
		default:
			return null;
		}
	}

	private byte[] desktop(JSONObject c) throws IOException {
		double scale = c.optDouble("Scale", 1);
		int w = Math.max(1, (int) Math.round(c.optInt("Width") * scale)), h = Math.max(1, (int) Math.round(c.optInt("Height") * scale));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x2F5F8F));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, h - Math.max(1, h / 14), w, h);
		int size = Math.max(8, Math.min(w / 30, h / 16));
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, size));
		g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date()), size, size * 2);
		g.drawString(lastCommand, size, size * 4);
		g.dispose();
		ImageWriter wr = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam p = wr.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionQuality(Math.max(1, Math.min(100, c.optInt("Compress", 20))) / 100f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			wr.setOutput(ios);
			wr.write(null, new IIOImage(img, null, null), p);
		}
		wr.dispose();
		return out.toByteArray();
	}
}
