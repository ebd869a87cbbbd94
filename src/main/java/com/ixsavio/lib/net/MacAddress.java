/*
 * Reads the hardware addresses of network interfaces through java.net.NetworkInterface and renders
 * them as uppercase hex bytes joined by dashes. get() resolves only the interface bound to the
 * local host address, while getAllAsString() and getAll() walk every interface and skip those
 * whose hardware address is null or empty. All text output goes through format(), including
 * NetInterface.toString, and main prints the three results in turn.
 */
package com.ixsavio.lib.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Get current MAC address.
 */
public abstract class MacAddress
{
  /**
   * Format mac in human readable format: XX-XX-XX-XX-XX-XX
   */
  private static String format(byte[] mac, StringBuilder sb) {
    // A passed-in builder is appended to rather than cleared, so a caller reusing one must reset
    // it between calls, as getAllAsString does.
    if (sb == null)
      sb = new StringBuilder();

    for (int i = 0; i < mac.length; i++) {
      // Each byte gives two hex digits and a dash, so bytes 0x0A and 0xFF yield "0A-FF-"; %X
      // prints a negative byte as its unsigned value.
      sb.append(String.format("%02X-", mac[i]));
    }

    // Drops the trailing dash, turning "0A-FF-" into "0A-FF"; callers pass only non-empty arrays
    // here.
    return sb.toString().substring(0, sb.length()-1);
  }

  /**
   * Get MAC address.
   * @return Mac address or null (if not found).
   */
  public static String get() throws UnknownHostException, SocketException {
    // getByInetAddress yields null when no interface holds the local host address, and s then
    // stays null.
    NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
    String s = null;
    if (ni != null) {
      byte[] mac = ni.getHardwareAddress();
      if (mac != null && mac.length > 0)
        s = format(mac, null);
    }

    return s;
  }

  /**
   * Get all MAC addresses in list. 
   * @return List of MAC addresses in format as specified by #get().
   */
  public static List<String> getAllAsString() throws UnknownHostException, SocketException {
    Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
    List<String> list = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();
    while (e.hasMoreElements()) {
      NetworkInterface ni = e.nextElement();
      if (ni != null) {
        byte[] mac = ni.getHardwareAddress();
        if (mac != null && mac.length > 0) {
          // format returns a new String, so entries keep their text after the shared builder is
          // reset.
          list.add(format(mac, sb));
        }

        //Re-use sb.
        sb.setLength(0);
      }
    }

    return list;
  }

  /**
   * Get all net interfaces: names and MAC hardware addresses.
   */
  public static List<NetInterface> getAll() throws UnknownHostException, SocketException {
    Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
    List<NetInterface> list = new ArrayList<NetInterface>();
    while (e.hasMoreElements()) {
      NetworkInterface ni = e.nextElement();
      if (ni != null) {
        String name = ni.getName();
        byte[] mac = ni.getHardwareAddress();
        if (mac != null && mac.length > 0)
          list.add(new NetInterface(name, mac));
      }
    }

    return list;
  }

  public static class NetInterface
  {
    protected String name;
    protected byte[] macAddress;

    public NetInterface(String name, byte[] macAddress) {
      this.name = name;
      this.macAddress = macAddress;
    }

    public String toString() {
      return getName() + ":" + format(getMacAddress(), null);
    }

    public String getName() {
      return name;
    }

    public byte[] getMacAddress() {
      return macAddress;
    }

    public String getMacAddressAsString() {
      byte[] mac = getMacAddress();
      return macAddress != null ? format(mac, null) : null;
    }
  }


  public static void main(String[] args) {
    try {
      System.out.println("" + get());
      System.out.println("" + getAllAsString());
      List<NetInterface> list = getAll();
      for (NetInterface ni: list)
        System.out.println(ni);
    }
    catch (Exception ex) {
      System.out.println(ex);
    }
  }
}
