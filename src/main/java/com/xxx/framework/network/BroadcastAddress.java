/*
 * Builds the Wi-Fi subnet's broadcast address as a dotted-decimal string from the IP address and
 * netmask cached on the NetWorkHelper singleton. The constructor runs the calculation only when
 * both values exist, so otherwise broadcastAddress stays null. Each OR-ed octet is written as
 * eight binary digits and then parsed back to decimal.
 */
package com.xxx.framework.network;

public final class BroadcastAddress {
    private String netmask = null;
    private String ipAddress = null;
    public String broadcastAddress = null;
    private static BroadcastAddress instance = null;
    
    private BroadcastAddress() {
        NetWorkHelper nh = NetWorkHelper.getInstance();
        ipAddress = nh.wifiInfo != null ? 
        		NetWorkHelper.intToIpString(nh.wifiInfo.getIpAddress()) : null;
        nh = NetWorkHelper.getInstance();
        netmask = nh.dhcpInfo != null ? 
        		NetWorkHelper.intToIpString(nh.dhcpInfo.netmask) : null;
        if (ipAddress != null && netmask != null) {
            computeBroadcastAddress();
        }
    }
    
    /**
     * Each call builds a new instance, so the result reflects the helper's wifiInfo and dhcpInfo
     * at the time of the call rather than a cached value.
     */
    public static synchronized BroadcastAddress getInstance() {
        instance = new BroadcastAddress();
        return instance;
    }
    
    // Broadcast address = IP address | ~netmask, octet by octet
    private void computeBroadcastAddress() {
        String[] netmaskListString = netmask.split("\\.");
        StringBuffer ipString; 
        ipString = new StringBuffer();
        for (int i = 0;i < netmaskListString.length;i++) {
            netmaskListString[i] = String.valueOf(~Integer.parseInt(netmaskListString[i]));
        }
        
        String[] ipAddrList = ipAddress.split("\\.");
        for (int i = 0;i < netmaskListString.length;i++) {
            netmaskListString[i] = String.valueOf(Integer.parseInt(ipAddrList[i]) 
            		| Integer.parseInt(netmaskListString[i]));
        }
        
        for (int i = 0; i< netmaskListString.length;i++) {
            ipString.append(toBinaryOctet(Integer.parseInt(netmaskListString[i]))).append(".");
        }
        ipString.deleteCharAt(ipString.length() - 1);
        broadcastAddress = binaryToDecimalAddress(ipString.toString());
    }
    
    private static String toBinaryOctet(int octet) {
        String binaryOctet = Integer.toBinaryString(octet);
        int addLen = 8 - binaryOctet.length();
        for (int i = 0;i < addLen;i++) {
            binaryOctet = "0" + binaryOctet;
        }
        // A negative input gives a 32-digit string, so the loop adds nothing and only the low
        // eight bits are kept: -1 gives "11111111" and -64 gives "11000000". A non-negative input
        // is padded on the left to eight digits instead.
        return addLen<0?binaryOctet.substring(24, 32):binaryOctet;
    }
    
    private static String  binaryToDecimalAddress(String binaryAddr) {
        String[] binOctetList = binaryAddr.split("\\.");
        StringBuffer decimalAddress = new StringBuffer();
        for (int i = 0; i < binOctetList.length; i++) {
            decimalAddress.append(binaryOctetToInt(binOctetList[i])).append(".");
        }
        decimalAddress.deleteCharAt(decimalAddress.length() - 1);
        return decimalAddress.toString();
    }
    
    private static int binaryOctetToInt(String binOctet) {
        int intValue = 0;
        // The counter starts one above the top exponent and is decremented before each use, so the
        // first digit gets 2^(length-1). For example, "11000000" sums to 128 + 64 = 192.
        int power = binOctet.length();
        String bit;
        for (int i = 0; i < binOctet.length(); i++) {
            bit = String.valueOf(binOctet.charAt(i));
            power = power - 1;
            intValue += (int) Math.pow(2, power) * Integer.parseInt(bit);
        }
        return intValue;
    }
}
