/*
 * Finds this machine's host name and the MAC addresses of its network interfaces, formatted as hex
 * pairs. getMacAddress takes the first non-virtual address in the order the JDK lists the
 * interfaces.
 */
package MITI.util.os;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Identity of this machine: its host name and the MAC addresses of its network interfaces.
 */
public class MachineInfo {

	/**
	 * Get the host name of this machine, or null if it cannot be found
	 */
	public static String getHostId() {
		try {
			// getHostName may need a reverse name lookup; if the local host cannot be resolved,
			// null is returned.
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * Get the MAC addresses of this machine's network interfaces, as upper-case hex
	 * pairs joined by '-' (for instance 02-FC-00-00-00-01). Interfaces without one are left out.
	 * @param virtual If true, virtual interfaces count too
	 * @return A new, modifiable collection
	 */
	public static Collection<String> getMacAddresses(boolean virtual) {
		ArrayList<String> result = new ArrayList<String>();
		try {
			// Order is that of NetworkInterface.getNetworkInterfaces, and getMacAddress relies on
			// it to pick the first address.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = ni.getHardwareAddress();
				// Interfaces with no hardware address, such as loopback, are skipped, as are
				// virtual ones unless virtual is true.
				if ((address == null) || (address.length == 0) || (!virtual && ni.isVirtual())) {
					continue;
				}
				StringBuilder buffer = new StringBuilder();
				for (byte b : address) {
					if (buffer.length() > 0) {
						buffer.append('-');
					}
					// The Formatter treats a negative byte as unsigned, so the byte -4 is written
					// as "FC", not a sign-extended value.
					buffer.append(String.format("%02X", b));
				}
				result.add(buffer.toString());
			}
		} catch (SocketException e) {
			// no interfaces can be read: no addresses
		}
		// If reading an interface throws part way, the addresses gathered before it are still
		// returned.
		return result;
	}

	/**
	 * Get the first MAC address of this machine, or null if there is none
	 */
	public static String getMacAddress() {
		// Virtual interfaces are left out here.
		Collection<String> addresses = getMacAddresses(false);
		return addresses.isEmpty() ? null : addresses.iterator().next();
	}
}
