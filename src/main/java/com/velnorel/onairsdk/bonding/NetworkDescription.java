/*
 * Value object for one network: its internal type, its bitrate and its IPv4 address string, with a
 * copy constructor and value equality.
 */
package com.velnorel.onairsdk.bonding;

public class NetworkDescription {

	public int type;
	public int bitrate;
	public String ip;

	public NetworkDescription(int type) {
		this.type = type;
	}
	
	public NetworkDescription(NetworkDescription desc) {
		bitrate = desc.bitrate;
		if (null != desc.ip) {
			ip = new String(desc.ip);
		} else {
			ip = null;
		}
		type = desc.type;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof NetworkDescription) {
			NetworkDescription d = (NetworkDescription)o;
			ret = type == d.type && (ip == null ? d.ip == null : ip.equalsIgnoreCase(d.ip)) && d.bitrate == bitrate;
		}
		return ret;
	
	}

}
