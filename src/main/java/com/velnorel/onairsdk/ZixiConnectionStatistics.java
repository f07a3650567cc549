/*
 * Holds one snapshot of connection counters, built by fromRaw from a raw counter array and a
 * zero-terminated address buffer. setDescriptor later writes per-network bitrates into
 * network_descriptors, which callers must assign first.
 */
package com.velnorel.onairsdk;

import com.velnorel.onairsdk.bonding.NetworkDescription;

public class ZixiConnectionStatistics {
	public final long bitrate;
	public final long aviliable_bitrate;
	public final long unrecovered_packets;
	public final int jitter;
	public final int rtt;
	public final long packets;
	public final String target_ip;
	public final boolean bonded;
	public final float connectionQuality;
	
	/**
	 * Neither the constructor nor fromRaw sets this, so it stays null until assigned and
	 * setDescriptor does nothing until then.
	 */
	public NetworkDescription[] network_descriptors;
	
	public ZixiConnectionStatistics(long bitrate, long unrecovered_packets,
			int jitter, int rtt, long packets, long available_bitrate, String targetIp, boolean bonded_status, float connection_quality) {
		this.aviliable_bitrate = available_bitrate;
		this.bitrate = bitrate;
		this.unrecovered_packets = unrecovered_packets;
		this.jitter = jitter;
		this.rtt = rtt;
		this.packets = packets;
		this.target_ip = targetIp;
		this.bonded = bonded_status;
		this.connectionQuality = connection_quality;
	}

	/**
	 * Stops at the first zero byte or after 16 bytes; a shorter buffer with no zero byte throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String zixiIpToJavaString(byte[] ip)
	{
		int i=0;
		while(i<16 && ip[i] != 0)
			i++;
			
		return	new String(ip, 0, i);
	}
	
	public static ZixiConnectionStatistics fromRaw(long[] counters, byte[] ip, boolean bonded_status, float connection_quality)
	{
		long bitrate = counters[0];
		long unrecovered_packets = counters[2];
		// The int casts keep only the low 32 bits of counters 9 and 12.
		int jitter = (int) counters[9];
		int rtt = (int) counters[12];
		long packets = counters[1];
		long available_bitrate = ip[13];

		return new ZixiConnectionStatistics(bitrate, unrecovered_packets, jitter, rtt, packets, available_bitrate, zixiIpToJavaString(ip), bonded_status, connection_quality);
	}
	
	String setDescriptor(int idx, long[] counters, byte[] ip)
	{
		 // Returns null instead of throwing when the array is missing, too short for idx, or empty
		 // at idx.
		 if(network_descriptors == null || network_descriptors.length <= idx || network_descriptors[idx] == null)
			 return null;
		 
		 // Example: counters[0] of 2048000 stores 2000; the remainder below 1024 is dropped.
		 network_descriptors[idx].bitrate = (int) (counters[0] / 1024);
		 return zixiIpToJavaString(ip);
	}
	
}
