// Stand-in for the maker's machine identification (com.lanrivia.common.core): a code computed
// from this machine's host name and hardware addresses.
package com.lanrivia.common.core;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;
import java.util.TreeSet;

public final class Machines {

	public static final class MachineCode {
		private final String text;

		MachineCode(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	private Machines() {
	}

	public static MachineCode getOneLocalCode() {
		TreeSet<String> parts = new TreeSet<>();
		try {
			parts.add(InetAddress.getLocalHost().getHostName());
			for (NetworkInterface each : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = each.getHardwareAddress();
				if (address != null) parts.add(HexFormat.of().formatHex(address));
			}
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(parts.toString().getBytes(StandardCharsets.UTF_8));
			String hex = HexFormat.of().withUpperCase().formatHex(digest, 0, 6);
			return new MachineCode(hex.substring(0, 4) + "-" + hex.substring(4, 8) + "-" + hex.substring(8));
		} catch (Exception e) {
			return new MachineCode("0000-0000-0000");
		}
	}
}
