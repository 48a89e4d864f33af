/*
 * Holds the analytics module's shared constants and the lookup tables that turn port numbers, IP
 * protocol numbers and EtherType strings into readable names. Each table is built once by a
 * private static factory, run from a static field initializer when the class is first loaded, and
 * is then exposed as a public static final map. The final modifier fixes only the reference: the
 * maps are ordinary ConcurrentHashMap instances, so their contents can still be changed through
 * the public fields. The factories use only local maps, so the order in which the fields
 * initialize does not matter, and there is no instance state or call order for callers to respect.
 * A lookup of a number or string with no entry returns null, so callers must handle a missing name
 * themselves.
 */
package com.hp.mvisor.adm.analytics.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Declares no constructor, so the compiler supplies a public no-argument one, but every member is
 * static and an instance carries no state of its own.
 */
public class AnalyticsUtility {
	
	/**
	 * Written in lowercase hex with colon separators, so a plain equals check matches only that
	 * exact spelling; an uppercase or dash-separated MAC string would not compare equal.
	 */
	public static final String BROADCAST_MAC = "ff:ff:ff:ff:ff:ff";
	/**
	 * Compared as text, not as an address, so only this exact dotted-decimal spelling matches;
	 * forms such as zero-padded octets would not.
	 */
	public static final String BROADCAST_IP = "255.255.255.255";
	public static final String UNASSIGNED_IP = "0.0.0.0";

	public static final int NUMBER_OF_FILTERS = 26;
	/**
	 * Every key in the map built by reservedL4Ports is below this value; the highest is 33434.
	 */
	public static final int PORT_MAX_RANGE = 50000;
	/**
	 * Uses the same "0x" plus four hex digits form as the keys in ethernetType, so this string can
	 * be passed straight to l2ProtocolMap.get and yields "VLAN".
	 */
	public static final String VLAN_IEEE = "0x8100";
	/**
	 * Also a key in ethernetType that maps to "VLAN", so a lookup by name cannot tell this tag
	 * from VLAN_IEEE; only the string itself separates them.
	 */
	public static final String VLAN_DT = "0x9100";
	/**
	 * Matches the key 6 in protocolNumber, which maps to "TCP".
	 */
	public static final int IP_PROTO_TCP = 6;
	/**
	 * Matches the key 17 in protocolNumber, which maps to "UDP".
	 */
	public static final int IP_PROTO_UDP = 17;
	/**
	 * Is a key both in dualPort and in reservedL4Ports, where it maps to "DHCP" in each.
	 */
	public static final int PROTOCOL_DHCP_SERVER = 67;
	/**
	 * Means DNS only as a port number: in reservedL4Ports 53 maps to "DNS", but in protocolNumber
	 * the same number 53 maps to "SWIPE". The map a number is looked up in decides its meaning.
	 */
	public static final int PROTOCOL_DNS_SERVER = 53;
	

	/**
	 * Map which contains
	 * 67 -> DHCP
	 * 68 -> DHCP
	 */
	public static final Map<Integer, String> dualPort =  getDualPort();
	/**
	 * Builds the small table behind dualPort with the two DHCP ports. Both keys also appear in
	 * reservedL4Ports with the same name, so either map gives "DHCP" for them; dualPort only
	 * narrows the set to these two numbers.
	 */
	private static Map<Integer, String> getDualPort() {
		// A ConcurrentHashMap lets threads read and change the map without outside locking, but it
		// rejects null keys: get(null) or containsKey(null) throws NullPointerException instead of
		// returning null. The same holds for every table in this class, so callers must check a
		// port or type for null before the lookup.
		Map<Integer, String> portMap = new ConcurrentHashMap<Integer, String>();
		portMap.put(67, "DHCP");
		portMap.put(68, "DHCP");
		return portMap;
	}

	// Network Data Analytics module communication messages
	public static final String END_QUEUE = "END_ANALYTICS_PROCESS";

	// Network Data Analytics Report parsing
	public static final String PARSING_DELIMITER = "#";

	// Report
	public static final int TOP_HOST_COUNT = 5;

	public static final int QUEUE_SIZE = 100000;
	public static final String UNKNOWN = "UNKNOWN";
	public static final String OFFLINE = "offline";
	public static final int REPORT_LIMIT = 15;



	/**
	 * Map which contains following items
	 * 7 Echo
	 * 19 Chargen
	 * ....
	 * ...
	 */	
	public static final Map<Integer, String> l4ProtocolMap = reservedL4Ports();
	/**
	 * Map which contains following items
	 * 1 ICMP
	 * 2 IGMP
	 * ...
	 * ....
	 * ... 
	 */	
	public static final Map<Integer, String> l3ProtocolMap = protocolNumber();
	/**
	 * Map which contains following items
	 * 0x0800 IPv4
	 * 0x0806 ARP
	 * ....
	 * ...
	 */	
	public static final Map<String, String> l2ProtocolMap = ethernetType();
	/**
	 * Map which contains following items
	 * 80 HTTP
	 * 443 HTTPS
	 * ...
	 */	
	public static final Map<Integer, String> webPortMap = reservedWebPorts();

	/**
	 * Builds the EtherType table behind l2ProtocolMap. Keys are strings of "0x" followed by four
	 * hex digits in uppercase, and matching is exact and case-sensitive. For example "0x86DD"
	 * returns "IPv6", while "0x86dd", "86DD" or the int 0x86DD return null. Names are not unique
	 * (two keys give "VLAN" and two give "FCoE"), so the map cannot be inverted by name without
	 * losing keys.
	 */
	private static Map<String, String> ethernetType() {
		Map<String, String> ethTypeMap = new ConcurrentHashMap<String, String>();
		ethTypeMap.put("0x0800", "IPv4");
		ethTypeMap.put("0x0806", "ARP");
		ethTypeMap.put("0x0842", "Wake-on-LAN");
		ethTypeMap.put("0x22F3", "IETF TRILL Protocol");
		ethTypeMap.put("0x6003", "DECnet Phase IV");
		ethTypeMap.put("0x8035", "RARP");
		ethTypeMap.put("0x809B", "AppleTalk");
		ethTypeMap.put("0x80F3", "AARP");
		// Same key as VLAN_IEEE, so a lookup with that constant returns this entry.
		ethTypeMap.put("0x8100", "VLAN");
		ethTypeMap.put("0x8137", "IPX");
		ethTypeMap.put("0x8204", "QNX Qnet");
		ethTypeMap.put("0x86DD", "IPv6");
		ethTypeMap.put("0x8808", "Ethernet flow control");
		ethTypeMap.put("0x8819", "CobraNet");
		ethTypeMap.put("0x8847", "MPLS unicast");
		ethTypeMap.put("0x8848", "MPLS multicast");
		ethTypeMap.put("0x8863", "PPPoE Discovery Stage");
		ethTypeMap.put("0x8864", "PPPoE Session Stage");
		ethTypeMap.put("0x887B", "HomePlug 1.0 MME");
		ethTypeMap.put("0x888E", "EAP over LAN");
		ethTypeMap.put("0x8892", "PROFINET Protocol");
		ethTypeMap.put("0x889A", "HyperSCSI");
		ethTypeMap.put("0x88A2", "ATA over Ethernet");
		ethTypeMap.put("0x88A4", "EtherCAT Protocol");
		ethTypeMap.put("0x88A8", "Provider Bridging");
		ethTypeMap.put("0x88AB", "Ethernet Powerlink");
		ethTypeMap.put("0x88B8", "GOOSE");
		ethTypeMap.put("0x88B9", "GSE");
		ethTypeMap.put("0x88CC", "LLDP");
		ethTypeMap.put("0x88CD", "SERCOS III");
		ethTypeMap.put("0x88E1", "HomePlug AV");
		ethTypeMap.put("0x88E3", "Media Redundancy Protocol");
		ethTypeMap.put("0x88E5", "MAC security");
		ethTypeMap.put("0x88E7", "Provider Backbone Bridges");
		ethTypeMap.put("0x88F7", "PTP");
		ethTypeMap.put("0x88FB", "PRP");
		ethTypeMap.put("0x8902", "CFM");
		// Together with the next entry, two different EtherTypes both report "FCoE".
		ethTypeMap.put("0x8906", "FCoE");
		ethTypeMap.put("0x8914", "FCoE");
		ethTypeMap.put("0x8915", "RoCE");
		ethTypeMap.put("0x891D", "TTE");
		ethTypeMap.put("0x892F", "HSR");
		ethTypeMap.put("0x9000", "Ethernet Configuration Testing Protocol");
		// Same key as VLAN_DT; it shares the name "VLAN" with the 0x8100 entry.
		ethTypeMap.put("0x9100", "VLAN");
		return ethTypeMap;
	}

	/**
	 * Builds the table behind webPortMap. Each of its five ports is also a key in reservedL4Ports
	 * with the same name, so a port found here gets an identical label from either map. This map
	 * only marks which ports count as web traffic: for example 8080 gives "HTTP Proxy" in both,
	 * while 22 is found only in the larger map.
	 */
	private static Map<Integer, String> reservedWebPorts() {
		Map<Integer, String> portMap = new ConcurrentHashMap<Integer, String>();
		portMap.put(80, "HTTP");
		portMap.put(443, "HTTPS");
		portMap.put(3124, "HTTP Proxy");
		portMap.put(3128, "HTTP Proxy");
		portMap.put(8080, "HTTP Proxy");
		return portMap;
	}

	/**
	 * Builds the port-number table behind l4ProtocolMap. Keys are bare port numbers with no
	 * transport, so TCP and UDP traffic on the same number get the same name. Map.put replaces any
	 * earlier value for a key, so when a number is entered twice the later line wins. Ranges are
	 * entered port by port because lookup is by exact key; a port between listed numbers, such as
	 * 6000 to 6001 plus one, returns null.
	 */
	private static Map<Integer, String> reservedL4Ports() {
		Map<Integer, String> portMap = new ConcurrentHashMap<Integer, String>();
		portMap.put(7, "Echo");
		portMap.put(19, "Chargen");
		portMap.put(20, "FTP");
		portMap.put(21, "FTP");
		portMap.put(22, "SSH/SCP");
		portMap.put(23, "Telnet");
		portMap.put(25, "SMTP");
		portMap.put(42, "WINS Replication");
		portMap.put(43, "WHOIS");
		portMap.put(49, "TACACS");
		portMap.put(53, "DNS");
		portMap.put(67, "DHCP");
		portMap.put(68, "DHCP");
		portMap.put(69, "TFTP");
		portMap.put(70, "Gopher");
		portMap.put(79, "Finger");
		portMap.put(80, "HTTP");
		portMap.put(88, "Kerberos");
		portMap.put(102, "MS Exchange");
		portMap.put(110, "POP3");
		portMap.put(113, "Ident");
		portMap.put(119, "NNTP (Usenet)");
		portMap.put(123, "NTP");
		portMap.put(135, "Microsoft RPC");
		portMap.put(137, "NetBIOS");
		portMap.put(138, "NetBIOS");
		portMap.put(139, "NetBIOS");
		portMap.put(143, "IMAP4");
		portMap.put(161, "SNMP");
		portMap.put(162, "SNMP");
		portMap.put(177, "XDMCP");
		portMap.put(179, "BGP");
		portMap.put(201, "AppleTalk");
		portMap.put(264, "BGMP");
		portMap.put(318, "TSP");
		portMap.put(381, "HP Openview");
		portMap.put(382, "HP Openview");
		portMap.put(383, "HP Openview");
		portMap.put(389, "LDAP");
		portMap.put(411, "Direct Connect");
		portMap.put(412, "Direct Connect");
		portMap.put(443, "HTTPS");
		portMap.put(445, "Microsoft DS");
		portMap.put(464, "Kerberos");
		portMap.put(465, "SMTPS");
		portMap.put(497, "Retrospect");
		portMap.put(500, "ISAKMP");
		portMap.put(512, "rexec");
		portMap.put(513, "rlogin");
		portMap.put(514, "syslog");
		portMap.put(515, "LPD/LPR");
		portMap.put(520, "RIP");
		portMap.put(521, "RIPng (IPv6)");
		portMap.put(540, "UUCP");
		portMap.put(554, "RTSP");
		// Insertion order has no effect on a hash map, so listing 546 after 554 changes neither
		// lookups nor results.
		portMap.put(546, "DHCPv6");
		portMap.put(547, "DHCPv6");
		portMap.put(560, "rmonitor");
		portMap.put(563, "NNTPS");
		portMap.put(587, "SMTP");
		portMap.put(591, "FileMaker");
		portMap.put(593, "Microsoft DCOM");
		portMap.put(631, "Internet Printing");
		portMap.put(636, "LDAPS");
		portMap.put(639, "MSDP (PIM)");
		portMap.put(646, "LDP (MPLS)");
		portMap.put(691, "MS Exchange");
		portMap.put(860, "iSCSI");
		portMap.put(873, "rsync");
		portMap.put(902, "VMware Server");
		portMap.put(989, "FTP over SSL");
		portMap.put(990, "FTP over SSL");
		portMap.put(993, "IMAP4 over SSL");
		portMap.put(995, "POP3 over SSL");
		portMap.put(1025, "Microsoft RPC");
		portMap.put(1026, "Windows Messenger");
		portMap.put(1027, "Windows Messenger");
		portMap.put(1028, "Windows Messenger");
		portMap.put(1029, "Windows Messenger");
		portMap.put(1080, "SOCKS Proxy");
		// Replaces the value put for 1080 on the line above, so l4ProtocolMap.get(1080) returns
		// "MyDoom", never "SOCKS Proxy".
		portMap.put(1080, "MyDoom");
		portMap.put(1194, "OpenVPN");
		portMap.put(1214, "Kazaa");
		portMap.put(1241, "Nessus");
		portMap.put(1311, "Dell OpenManage");
		portMap.put(1337, "WASTE");
		portMap.put(1433, "Microsoft SQL");
		portMap.put(1434, "Microsoft SQL");
		portMap.put(1512, "WINS");
		portMap.put(1589, "Cisco VQP");
		portMap.put(1701, "L2TP");
		portMap.put(1723, "MS PPTP");
		portMap.put(1725, "Steam");
		portMap.put(1741, "CiscoWorks 2000");
		portMap.put(1755, "MS Media Server");
		portMap.put(1812, "RADIUS");
		portMap.put(1813, "RADIUS");
		portMap.put(1863, "MSN");
		portMap.put(1985, "Cisco HSRP");
		portMap.put(2000, "Cisco SCCP");
		portMap.put(2002, "Cisco ACS");
		portMap.put(2049, "NFS");
		portMap.put(2082, "cPanel");
		portMap.put(2083, "cPanel");
		portMap.put(2100, "Oracle XDB");
		portMap.put(2222, "DirectAdmin");
		portMap.put(2302, "Halo");
		portMap.put(2483, "Oracle DB");
		portMap.put(2484, "Oracle DB");
		portMap.put(2745, "Bagle.H");
		portMap.put(2967, "Symantec AV");
		portMap.put(3050, "Interbase DB");
		portMap.put(3074, "XBOX Live");
		portMap.put(3124, "HTTP Proxy");
		portMap.put(3127, "MyDoom");
		portMap.put(3128, "HTTP Proxy");
		portMap.put(3222, "GLBP");
		portMap.put(3260, "iSCSI Target");
		portMap.put(3306, "MySQL");
		portMap.put(3389, "Terminal Server");
		portMap.put(3689, "iTunes");
		portMap.put(3690, "Subversion");
		portMap.put(3724, "World of Warcraft");
		// 3784-3785 Ventrilo
		portMap.put(3784, "Ventrilo");
		portMap.put(3785, "Ventrilo");
		portMap.put(4333, "mSQL");
		portMap.put(4444, "Blaster");
		portMap.put(4664, "Google Desktop");
		portMap.put(4672, "eMule");
		portMap.put(4899, "Radmin");
		portMap.put(5000, "UPnP");
		portMap.put(5001, "Slingbox");
		// Replaces the value put for 5001 on the line above, so a lookup of 5001 returns "iperf".
		portMap.put(5001, "iperf");
		// 5004-5005 RTP
		portMap.put(5004, "RTP");
		portMap.put(5005, "RTP");
		portMap.put(5050, "Yahoo! Messenger");
		portMap.put(5060, "SIP");
		portMap.put(5190, "AIM/ICQ");
		portMap.put(5222, "XMPP/Jabber");
		portMap.put(5223, "XMPP/Jabber");
		portMap.put(5353, "MDNS");
		portMap.put(5432, "PostgreSQL");
		portMap.put(5500, "VNC Server");
		portMap.put(5554, "Sasser");
		portMap.put(5631, "pcAnywhere");
		portMap.put(5632, "pcAnywhere");
		portMap.put(5800, "VNC over HTTP");
		portMap.put(5900, "VNC Server");
		portMap.put(6000, "X11");
		portMap.put(6001, "X11");
		portMap.put(6112, "Battle.net");
		portMap.put(6129, "DameWare");
		portMap.put(6257, "WinMX");
		portMap.put(6346, "Gnutella");
		portMap.put(6347, "Gnutella");
		portMap.put(6500, "GameSpy Arcade");
		portMap.put(6566, "SANE");
		portMap.put(6588, "AnalogX");
		portMap.put(6633, "OpenFlow");
		portMap.put(6653, "OpenFlow");
		portMap.put(6665, "IRC");
		portMap.put(6666, "IRC");
		// 6666-6669 IRC
		// 6679 IRC over SSL
		// 6697 IRC over SSL
		portMap.put(6667, "IRC");
		portMap.put(6668, "IRC");
		portMap.put(6669, "IRC");
		portMap.put(6679, "IRC over SSL");
		portMap.put(6697, "IRC over SSL");
		portMap.put(6699, "Napster");
		// Starts a run of single-port entries up to 6999. Some of these keys are overwritten
		// further down, so the final name for a port in this run depends on the last put for it.
		portMap.put(6881, "BitTorrent");
		// 6882-6889 BitTorrent
		portMap.put(6882, "BitTorrent");
		portMap.put(6883, "BitTorrent");
		portMap.put(6884, "BitTorrent");
		portMap.put(6885, "BitTorrent");
		portMap.put(6886, "BitTorrent");
		portMap.put(6887, "BitTorrent");
		portMap.put(6888, "BitTorrent");
		portMap.put(6889, "BitTorrent");
		// 6890-6999 BitTorrent
		portMap.put(6890, "BitTorrent");
		portMap.put(6891, "BitTorrent");
		portMap.put(6892, "BitTorrent");
		portMap.put(6893, "BitTorrent");
		portMap.put(6894, "BitTorrent");
		portMap.put(6895, "BitTorrent");
		portMap.put(6896, "BitTorrent");
		portMap.put(6897, "BitTorrent");
		portMap.put(6898, "BitTorrent");
		portMap.put(6899, "BitTorrent");
		portMap.put(6900, "BitTorrent");
		portMap.put(6901, "BitTorrent");
		portMap.put(6902, "BitTorrent");
		portMap.put(6903, "BitTorrent");
		portMap.put(6904, "BitTorrent");
		portMap.put(6905, "BitTorrent");
		portMap.put(6906, "BitTorrent");
		portMap.put(6907, "BitTorrent");
		portMap.put(6908, "BitTorrent");
		portMap.put(6909, "BitTorrent");
		portMap.put(6910, "BitTorrent");
		portMap.put(6911, "BitTorrent");
		portMap.put(6912, "BitTorrent");
		portMap.put(6913, "BitTorrent");
		portMap.put(6914, "BitTorrent");
		portMap.put(6915, "BitTorrent");
		portMap.put(6916, "BitTorrent");
		portMap.put(6917, "BitTorrent");
		portMap.put(6918, "BitTorrent");
		portMap.put(6919, "BitTorrent");
		portMap.put(6920, "BitTorrent");
		portMap.put(6921, "BitTorrent");
		portMap.put(6922, "BitTorrent");
		portMap.put(6923, "BitTorrent");
		portMap.put(6924, "BitTorrent");
		portMap.put(6925, "BitTorrent");
		portMap.put(6926, "BitTorrent");
		portMap.put(6927, "BitTorrent");
		portMap.put(6928, "BitTorrent");
		portMap.put(6929, "BitTorrent");
		portMap.put(6930, "BitTorrent");
		portMap.put(6931, "BitTorrent");
		portMap.put(6932, "BitTorrent");
		portMap.put(6933, "BitTorrent");
		portMap.put(6934, "BitTorrent");
		portMap.put(6935, "BitTorrent");
		portMap.put(6936, "BitTorrent");
		portMap.put(6937, "BitTorrent");
		portMap.put(6938, "BitTorrent");
		portMap.put(6939, "BitTorrent");
		portMap.put(6940, "BitTorrent");
		portMap.put(6941, "BitTorrent");
		portMap.put(6942, "BitTorrent");
		portMap.put(6943, "BitTorrent");
		portMap.put(6944, "BitTorrent");
		portMap.put(6945, "BitTorrent");
		portMap.put(6946, "BitTorrent");
		portMap.put(6947, "BitTorrent");
		portMap.put(6948, "BitTorrent");
		portMap.put(6949, "BitTorrent");
		portMap.put(6950, "BitTorrent");
		portMap.put(6951, "BitTorrent");
		portMap.put(6952, "BitTorrent");
		portMap.put(6953, "BitTorrent");
		portMap.put(6954, "BitTorrent");
		portMap.put(6955, "BitTorrent");
		portMap.put(6956, "BitTorrent");
		portMap.put(6957, "BitTorrent");
		portMap.put(6958, "BitTorrent");
		portMap.put(6959, "BitTorrent");
		portMap.put(6960, "BitTorrent");
		portMap.put(6961, "BitTorrent");
		portMap.put(6962, "BitTorrent");
		portMap.put(6963, "BitTorrent");
		portMap.put(6964, "BitTorrent");
		portMap.put(6965, "BitTorrent");
		portMap.put(6966, "BitTorrent");
		portMap.put(6967, "BitTorrent");
		portMap.put(6968, "BitTorrent");
		portMap.put(6969, "BitTorrent");
		portMap.put(6970, "BitTorrent");
		portMap.put(6971, "BitTorrent");
		portMap.put(6972, "BitTorrent");
		portMap.put(6973, "BitTorrent");
		portMap.put(6974, "BitTorrent");
		portMap.put(6975, "BitTorrent");
		portMap.put(6976, "BitTorrent");
		portMap.put(6977, "BitTorrent");
		portMap.put(6978, "BitTorrent");
		portMap.put(6979, "BitTorrent");
		portMap.put(6980, "BitTorrent");
		portMap.put(6981, "BitTorrent");
		portMap.put(6982, "BitTorrent");
		portMap.put(6983, "BitTorrent");
		portMap.put(6984, "BitTorrent");
		portMap.put(6985, "BitTorrent");
		portMap.put(6986, "BitTorrent");
		portMap.put(6987, "BitTorrent");
		portMap.put(6988, "BitTorrent");
		portMap.put(6989, "BitTorrent");
		portMap.put(6990, "BitTorrent");
		portMap.put(6991, "BitTorrent");
		portMap.put(6992, "BitTorrent");
		portMap.put(6993, "BitTorrent");
		portMap.put(6994, "BitTorrent");
		portMap.put(6995, "BitTorrent");
		portMap.put(6996, "BitTorrent");
		portMap.put(6997, "BitTorrent");
		portMap.put(6998, "BitTorrent");
		portMap.put(6999, "BitTorrent");
		// This line and the ten after it overwrite the "BitTorrent" entries for 6891 through 6901.
		// Worked through, 6890 still gives "BitTorrent", 6895 gives "Windows Live", and 6902 gives
		// "BitTorrent" again.
		portMap.put(6891, "Windows Live");
		portMap.put(6892, "Windows Live");
		portMap.put(6893, "Windows Live");
		portMap.put(6894, "Windows Live");
		portMap.put(6895, "Windows Live");
		portMap.put(6896, "Windows Live");
		portMap.put(6897, "Windows Live");
		portMap.put(6898, "Windows Live");
		portMap.put(6899, "Windows Live");
		portMap.put(6900, "Windows Live");
		portMap.put(6901, "Windows Live");
		// Overwrites the "BitTorrent" entry put for 6970 earlier, so that port alone in the
		// 6902–6999 stretch reports "Quicktime".
		portMap.put(6970, "Quicktime");
		portMap.put(7212, "GhostSurf");
		portMap.put(7648, "CU-SeeMe");
		portMap.put(7649, "CU-SeeMe");
		portMap.put(8000, "Internet Radio");
		// Same port and name as the entry in reservedWebPorts, so web and general lookups agree on
		// 8080.
		portMap.put(8080, "HTTP Proxy");
		portMap.put(8086, "Kaspersky AV");
		portMap.put(8087, "Kaspersky AV");
		portMap.put(8118, "Privoxy");
		portMap.put(8200, "VMware Server");
		portMap.put(8500, "Adobe ColdFusion");
		portMap.put(8767, "TeamSpeak");
		portMap.put(8866, "Bagle.B");
		portMap.put(9100, "HP JetDirect");
		//9101-9103 Bacula
		portMap.put(9101, "Bacula");
		portMap.put(9102, "Bacula");
		portMap.put(9103, "Bacula");
		portMap.put(9119, "MXit");
		portMap.put(9800, "WebDAV");
		portMap.put(9898, "Dabber");
		portMap.put(9988, "Rbot/Spybot");
		portMap.put(9999, "Urchin");
		portMap.put(10000, "Webmin");
		// Replaces the "Webmin" value put for 10000 on the line above, so the lookup returns
		// "BackupExec".
		portMap.put(10000, "BackupExec");
		// 10113-10116 NetIQ
		portMap.put(10113, "NetIQ");
		portMap.put(10114, "NetIQ");
		portMap.put(10115, "NetIQ");
		portMap.put(10116, "NetIQ");
		portMap.put(11371, "OpenPGP");
		portMap.put(12035, "Second Life");
		portMap.put(12036, "Second Life");
		portMap.put(12345, "NetBus");
		// 13720-13721 NetBackup
		portMap.put(13720, "NetBackup");
		portMap.put(13721, "NetBackup");
		portMap.put(14567, "Battlefield");
		portMap.put(15118, "Dipnet/Oddbob");
		portMap.put(19226, "AdminSecure");
		portMap.put(19638, "Ensim");
		portMap.put(20000, "Usermin");
		portMap.put(24800, "Synergy");
		portMap.put(25999, "Xfire");
		portMap.put(27015, "Half-Life");
		portMap.put(27374, "Sub7");
		portMap.put(28960, "Call of Duty");
		portMap.put(31337, "Back Orifice");
		// Highest key in this map; any larger port number returns null.
		portMap.put(33434, "traceroute");
		return portMap;
	}

	/**
	 * Builds the IP protocol-number table behind l3ProtocolMap, keyed by the protocol field value.
	 * The keys run from 0 to 142 with five gaps, 61, 63, 68, 99 and 114, so get returns null for
	 * those numbers and for anything above 142. Numbers here mean something different from the
	 * same numbers in the port table: 6 is "TCP" here but "HTTP Proxy" is never involved, while 80
	 * is "ISO-IP" here and "HTTP" as a port.
	 */
	private static Map<Integer, String> protocolNumber() {
		Map<Integer, String> protocolMap = new ConcurrentHashMap<Integer, String>();
		protocolMap.put(0, "HOPOPT");
		protocolMap.put(1, "ICMP");
		protocolMap.put(2, "IGMP");
		protocolMap.put(3, "GGP");
		protocolMap.put(4, "IP-in-IP");
		protocolMap.put(5, "ST");
		// Key matches IP_PROTO_TCP, so l3ProtocolMap.get(IP_PROTO_TCP) returns "TCP".
		protocolMap.put(6, "TCP");
		protocolMap.put(7, "CBT");
		protocolMap.put(8, "EGP");
		protocolMap.put(9, "IGP");
		protocolMap.put(10, "BBN-RCC-MON");
		protocolMap.put(11, "NVP-II");
		protocolMap.put(12, "PUP");
		protocolMap.put(13, "ARGUS");
		protocolMap.put(14, "EMCON");
		protocolMap.put(15, "XNET");
		protocolMap.put(16, "CHAOS");
		// Key matches IP_PROTO_UDP, so l3ProtocolMap.get(IP_PROTO_UDP) returns "UDP".
		protocolMap.put(17, "UDP");
		protocolMap.put(18, "MUX");
		protocolMap.put(19, "DCN-MEAS");
		protocolMap.put(20, "HMP");
		protocolMap.put(21, "PRM");
		protocolMap.put(22, "XNS-IDP");
		protocolMap.put(23, "TRUNK-1");
		protocolMap.put(24, "TRUNK-2");
		protocolMap.put(25, "LEAF-1");
		protocolMap.put(26, "LEAF-2");
		protocolMap.put(27, "RDP");
		protocolMap.put(28, "IRTP");
		protocolMap.put(29, "ISO-TP4");
		protocolMap.put(30, "NETBLT");
		protocolMap.put(31, "MFE-NSP");
		protocolMap.put(32, "MERIT-INP");
		protocolMap.put(33, "DCCP");
		protocolMap.put(34, "3PC");
		protocolMap.put(35, "IDPR");
		protocolMap.put(36, "XTP");
		protocolMap.put(37, "DDP");
		protocolMap.put(38, "IDPR-CMTP");
		protocolMap.put(39, "TP++");
		protocolMap.put(40, "IL");
		protocolMap.put(41, "IPv6");
		protocolMap.put(42, "SDRP");
		protocolMap.put(43, "IPv6-Route");
		protocolMap.put(44, "IPv6-Frag");
		protocolMap.put(45, "IDRP");
		protocolMap.put(46, "RSVP");
		protocolMap.put(47, "GRE");
		protocolMap.put(48, "MHRP");
		protocolMap.put(49, "BNA");
		protocolMap.put(50, "ESP");
		protocolMap.put(51, "AH");
		protocolMap.put(52, "I-NLSP");
		protocolMap.put(53, "SWIPE");
		protocolMap.put(54, "NARP");
		protocolMap.put(55, "MOBILE");
		protocolMap.put(56, "TLSP");
		protocolMap.put(57, "SKIP");
		// Distinct from key 1 "ICMP": a lookup must use the protocol number as found, since IPv4
		// and IPv6 control messages get separate names.
		protocolMap.put(58, "IPv6-ICMP");
		protocolMap.put(59, "IPv6-NoNxt");
		protocolMap.put(60, "IPv6-Opts");
		protocolMap.put(62, "CFTP");
		protocolMap.put(64, "SAT-EXPAK");
		protocolMap.put(65, "KRYPTOLAN");
		protocolMap.put(66, "RVD");
		protocolMap.put(67, "IPPC");
		protocolMap.put(69, "SAT-MON");
		protocolMap.put(70, "VISA");
		protocolMap.put(71, "IPCU");
		protocolMap.put(72, "CPNX");
		protocolMap.put(73, "CPHB");
		protocolMap.put(74, "WSN");
		protocolMap.put(75, "PVP");
		protocolMap.put(76, "BR-SAT-MON");
		protocolMap.put(77, "SUN-ND");
		protocolMap.put(78, "WB-MON");
		protocolMap.put(79, "WB-EXPAK");
		protocolMap.put(80, "ISO-IP");
		protocolMap.put(81, "VMTP");
		protocolMap.put(82, "SECURE-VMTP");
		protocolMap.put(83, "VINES");
		protocolMap.put(84, "TTP");
		// Replaces the "TTP" value put for 84 on the line above, so l3ProtocolMap.get(84) returns
		// "IPTM".
		protocolMap.put(84, "IPTM");
		protocolMap.put(85, "NSFNET-IGP");
		protocolMap.put(86, "DGP");
		protocolMap.put(87, "TCF"); 
		protocolMap.put(88, "EIGRP");
		protocolMap.put(89, "OSPF");
		protocolMap.put(90, "Sprite-RPC");
		protocolMap.put(91, "LARP");
		protocolMap.put(92, "MTP");
		protocolMap.put(93, "AX.25");
		protocolMap.put(94, "OS");
		protocolMap.put(95, "MICP");
		protocolMap.put(96, "SCC-SP");
		protocolMap.put(97, "ETHERIP");
		protocolMap.put(98, "ENCAP");
		protocolMap.put(100, "GMTP");
		protocolMap.put(101, "IFMP");
		protocolMap.put(102, "PNNI");
		protocolMap.put(103, "PIM");
		protocolMap.put(104, "ARIS");
		protocolMap.put(105, "SCPS");
		protocolMap.put(106, "QNX");
		protocolMap.put(107, "A/N");
		protocolMap.put(108, "IPComp");
		protocolMap.put(109, "SNP");
		protocolMap.put(110, "Compaq-Peer");
		protocolMap.put(111, "IPX-in-IP");
		protocolMap.put(112, "VRRP");
		protocolMap.put(113, "PGM");
		protocolMap.put(115, "L2TP");
		protocolMap.put(116, "DDX");
		protocolMap.put(117, "IATP");
		protocolMap.put(118, "STP");
		protocolMap.put(119, "SRP");
		protocolMap.put(120, "UTI");
		protocolMap.put(121, "SMP");
		protocolMap.put(122, "SM");
		protocolMap.put(123, "PTP");
		protocolMap.put(124, "IS-IS over IPv4");
		protocolMap.put(125, "FIRE");
		protocolMap.put(126, "CRTP");
		protocolMap.put(127, "CRUDP");
		protocolMap.put(128, "SSCOPMCE");
		protocolMap.put(129, "IPLT");
		protocolMap.put(130, "SPS");
		protocolMap.put(131, "PIPE");
		protocolMap.put(132, "SCTP");
		protocolMap.put(133, "FC");
		protocolMap.put(134, "RSVP-E2E-IGNORE");
		protocolMap.put(135, "Mobility Header");
		protocolMap.put(136, "UDPLite");
		protocolMap.put(137, "MPLS-in-IP");
		protocolMap.put(138, "manet");
		protocolMap.put(139, "HIP");
		protocolMap.put(140, "Shim6");
		protocolMap.put(141, "WESP");
		// Last and highest key; the map has no entries beyond 142.
		protocolMap.put(142, "ROHC");
		return protocolMap;
	}

}
