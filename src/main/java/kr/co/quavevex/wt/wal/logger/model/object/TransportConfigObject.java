/*
 * Builds the transport settings (server, port, credentials, remote paths, timing, buffer size,
 * retry count, enable flag and per-transport file cap) from a Properties object, falling back to
 * defaults when a key is missing or does not parse. The static set method fills the master entry
 * first and then calls getSlaveInfo, which scans up to SLAVE_COUNT indexed entries. Each of those
 * entries takes missing credentials, paths, time, port and mode from the master, so the master's
 * fields must be filled before the scan. printInfo writes the master and then each slave to
 * standard output.
 */
package kr.co.quavevex.wt.wal.logger.model.object;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TransportConfigObject
{
	public static final int DEFAULT_TRANSPORT_TIME=1800;
	/**
	 * Fallback for the per-transport cap when the key holds zero, a negative number or text that
	 * does not parse; a missing or empty key gives -1 instead.
	 */
	public static final int MAX_FILE_COUNT_PER_1TRANS_DEFAULT=1000;

	private int transportTime=DEFAULT_TRANSPORT_TIME;

	private String transportServer="";
	private int transportPort=21;
	private String transportUserId="";
	private String transportPasswd="";
	private String transportPath="";
	private String transportPathTrx="";
	private boolean passiveTransport=true;
	private int retryCount=0;
	private boolean transportEnable=true;
	/**
	 * -1 marks the key as absent or empty; set otherwise stores a positive value or
	 * MAX_FILE_COUNT_PER_1TRANS_DEFAULT.
	 */
	private int maxCountPer1Transport=-1;
	
	private int transportBufferSize = 1024;
	/**
	 * Stays null when no indexed entry has a server IP; otherwise holds one element per configured
	 * index, in ascending index order.
	 */
	private TransportConfigObject[] slaves=null;

	// get method 
	public int getTransportTime() { return transportTime; }
	
	// set method
	public void setTransportTime(int val) { transportTime=val; }
	
	// get method 
	public String getTransportServer() { return transportServer; }
	
	// set method
	public void setTransportServer(String val) { transportServer=val; }
	
	// get method 
	public int getTransportPort() { return transportPort; }
	
	// set method
	public void setTransportPort(int val) { transportPort=val; }
	
	// get method 
	public String getTransportUserId() { return transportUserId; }
	
	// set method
	public void setTransportUserId(String val) { transportUserId=val; }
	
	// get method 
	public String getTransportPasswd() { return transportPasswd; }
	
	// set method
	public void setTransportPasswd(String val) { transportPasswd=val; }
	
	// get method 
	public String getTransportPath() { return transportPath; }
	
	// set method
	public void setTransportPath(String val) { transportPath=val; }

	// get method 
	public String getTransportPathTrx() { return transportPathTrx; }
	
	// set method
	public void setTransportPathTrx(String val) { transportPathTrx=val; }

	// get method 
	public boolean isPassiveTransport() { return passiveTransport; }
	
	// set method
	public void setPassiveTransport(boolean val) { passiveTransport=val; }

	public int getTransportBufferSize() { return transportBufferSize; }

	public TransportConfigObject[] getSlaves() { return slaves; }
	
	public int getRetryCount() {return retryCount;}


	public boolean isTransportEnable() {
		return transportEnable;
	}




	public void setTransportEnable(boolean transportEnable) {
		this.transportEnable = transportEnable;
	}




	public int getMaxCountPer1Transport() {
		return maxCountPer1Transport;
	}




	public void setMaxCountPer1Transport(int maxCountPer1Transport) {
		this.maxCountPer1Transport = maxCountPer1Transport;
	}




	public static TransportConfigObject set(Properties prop)
	{
		String transportTime=prop.getProperty("TRANSPORT-TIME");
		String transportServer=prop.getProperty("TRANSPORT-SERVER-IP");
		String transportPort=prop.getProperty("TRANSPORT-SERVER-PORT");
		String transportUserId=prop.getProperty("TRANSPORT-SERVER-USERID");
		String transportPasswd=prop.getProperty("TRANSPORT-SERVER-PASSWD");
		String transportPath=prop.getProperty("TRANSPORT-SERVER-PATH");
		String transportPathTrx=prop.getProperty("TRANSPORT-SERVER-PATH-TRX");
		String transportMode=prop.getProperty("TRANSPORT-MODE");
		String transportEnable=prop.getProperty("TRANSPORT-ENABLE");
   		/*
   		 * 전송버퍼사이즈.	기본 1024.
   		 */
		String transportBufferSize=prop.getProperty("transport.buffer.size");
		String retryCount=prop.getProperty("transport.retry.count");
		String transportMaxCountPer1Trans=prop.getProperty("transport.max.count.per.1turn");

		TransportConfigObject result=new TransportConfigObject();
		// The strings are copied as read, so a missing key leaves null here instead of the
		// empty-string field default.
		result.transportServer=transportServer;
		result.transportUserId=transportUserId;
		result.transportPasswd=transportPasswd;
		result.transportPath=transportPath;
		result.transportPathTrx=transportPathTrx;
	
		int iTransportTime=0;
		int iTransportPort=21;
		// Integer.parseInt throws NumberFormatException on null as well as on bad text, so a
		// missing or non-numeric value gives 1800, while zero or a negative value gives 0 (e.g.
		// "abc" gives 1800, "-5" gives 0).
		try { iTransportTime=Integer.parseInt(transportTime); }
		catch(Exception e) { iTransportTime=TransportConfigObject.DEFAULT_TRANSPORT_TIME; }
		if(iTransportTime<=0) { iTransportTime=0; }
		
		try { iTransportPort=Integer.parseInt(transportPort); }
		catch(Exception e) { iTransportPort=21; }
		// Only a negative port falls back to 21; port 0 is kept.
		if(iTransportPort<0) { iTransportPort=21; }

		result.transportPort=iTransportPort;
		result.transportTime=iTransportTime;

		// When the key is absent the master is active (false), unlike the field default of true;
		// only the exact string "Y" selects passive.
		if(transportMode==null) {
			result.passiveTransport=false;
		}
		else if(transportMode.equals("Y")) {
			result.passiveTransport=true;
		}
		else {
			result.passiveTransport=false;
		}
		
		// Called only after time, port, mode, credentials and paths are set on result, because
		// slaves copy those values; buffer size, retry, enable and cap are set afterwards and are
		// never inherited.
		List slaveInfoList=getSlaveInfo(result,prop);
		int size=slaveInfoList.size();
		if(size>0) {
			TransportConfigObject[] slaves=new TransportConfigObject[size];
			slaveInfoList.toArray(slaves);
			result.slaves=slaves;
		}
		
		if(transportBufferSize == null) {
			result.transportBufferSize = 1024;
		}
		else {
			try	
			{
				int transportBufferSizeI = Integer.parseInt(transportBufferSize);
				// Zero is accepted; a negative or unparseable value gives 1024 (e.g. "0" gives 0,
				// "-1" gives 1024).
				if(transportBufferSizeI >= 0) {
					result.transportBufferSize = transportBufferSizeI;
				}
				else {
					result.transportBufferSize = 1024;
				}
			}
			catch(Exception e) {
				result.transportBufferSize = 1024;
			}
		}
		
		if(retryCount == null) {
		    result.retryCount = 0;
		}
		else {
		    try
		    {
			int retryCountI = Integer.parseInt(retryCount);
			// Only positive counts are kept: "3" gives 3, while "0", "-2" or "x" give 0.
			if(retryCountI > 0) {
			    result.retryCount = retryCountI;
			}
			else {
			    result.retryCount = 0;
			}
		    }
		    catch(Exception e) {
			result.retryCount = 0;
		    }
		}
		
		// Only the exact string "N" disables transport; "n", "no" or a missing key all leave it
		// enabled.
		if(transportEnable==null || !transportEnable.equals("N")) {
			result.transportEnable=true;
		}
		else {
			result.transportEnable=false;
		}
		
		// "50" gives 50; "0" or "x" give 1000; an empty or missing key gives -1.
		if(transportMaxCountPer1Trans==null || transportMaxCountPer1Trans.equals("")) {
			result.maxCountPer1Transport=-1;
		}
		else {
			try	
			{
				int maxCount=Integer.parseInt(transportMaxCountPer1Trans);
				if(maxCount>0) {
					result.maxCountPer1Transport=maxCount;
				}
				else {
					result.maxCountPer1Transport=MAX_FILE_COUNT_PER_1TRANS_DEFAULT;
				}
			}
			catch(Exception e) {
				result.maxCountPer1Transport=MAX_FILE_COUNT_PER_1TRANS_DEFAULT;
			}
		}
		
		return result;
	}
	
	public static final int SLAVE_COUNT=10;
	/**
	 * Returns a raw List of TransportConfigObject built from the keys TRANSPORT[1] through
	 * TRANSPORT[10]. The trx path key here ends in "SERVER-PATH.TRX" with a dot, unlike the
	 * master's "-TRX" key.
	 */
	private static List getSlaveInfo(TransportConfigObject master, Properties prop)
	{
		List result=new ArrayList();

		for(int i=0; i<SLAVE_COUNT; i++) {
			String transportTime=prop.getProperty("TRANSPORT["+(i+1)+"].TIME");
			String transportServer=prop.getProperty("TRANSPORT["+(i+1)+"].SERVER-IP");
			String transportPort=prop.getProperty("TRANSPORT["+(i+1)+"].SERVER-PORT");
			String transportUserId=prop.getProperty("TRANSPORT["+(i+1)+"].SERVER-USERID");
			String transportPasswd=prop.getProperty("TRANSPORT["+(i+1)+"].SERVER-PASSWD");
			String transportPath=prop.getProperty("TRANSPORT["+(i+1)+"].SERVER-PATH");
			String transportPathTrx=prop.getProperty("TRANSPORT["+(i+1)+"].SERVER-PATH.TRX");
			String transportMode=prop.getProperty("TRANSPORT["+(i+1)+"].MODE");
			
			// Entries without a server IP are skipped, so with only TRANSPORT[1] and TRANSPORT[3]
			// set, the list has two elements and the second one came from index 3.
			if(transportServer==null || transportServer.equals("")) {
				continue;
			}
			
			TransportConfigObject entity=new TransportConfigObject();
			entity.transportServer=transportServer;
			// Only null triggers inheritance, so a key that is present but empty stays empty
			// rather than taking the master's value.
			entity.transportUserId=(transportUserId==null)?master.getTransportUserId():transportUserId;
			entity.transportPasswd=(transportPasswd==null)?master.getTransportPasswd():transportPasswd;
			entity.transportPath=(transportPath==null)?master.getTransportPath():transportPath;
			entity.transportPathTrx=(transportPathTrx==null)?master.getTransportPathTrx():transportPathTrx;

			int iTransportTime=-1;
			int iTransportPort=-1;
			// An unparseable, zero or negative time all fall back to the master's
			// already-normalised time; with the master at 1800, a slave value of "0" gives 1800.
			try { iTransportTime=Integer.parseInt(transportTime); }
			catch(Exception e) { iTransportTime=master.getTransportTime(); }
			if(iTransportTime<=0) { iTransportTime=master.getTransportTime(); }
			
			try { iTransportPort=Integer.parseInt(transportPort); }
			catch(Exception e) { iTransportPort=master.getTransportPort(); }
			// A negative or unparseable port takes the master's port, which itself defaults to 21.
			if(iTransportPort<0) { iTransportPort=master.getTransportPort(); }

			entity.transportPort=iTransportPort;
			entity.transportTime=iTransportTime;
	
			// An absent mode copies the master's flag; a present value selects passive only when
			// it is exactly "Y".
			if(transportMode==null) {
				entity.passiveTransport=master.isPassiveTransport();
			}
			else if(transportMode.equals("Y")) {
				entity.passiveTransport=true;
			}
			else {
				entity.passiveTransport=false;
			}
			
			result.add(entity);
		}

		return result;
	}
	
	/**
	 * A slaveIdx of zero or less prints the entry as the master and recurses into the slaves with
	 * 1-based indexes; a positive index prefixes each line with that slave number. Buffer size and
	 * retry count print on every call, so each slave shows the constructor defaults 1024 and 0,
	 * which getSlaveInfo never changes.
	 */
	public void printInfo(int slaveIdx)
	{
		if(slaveIdx<=0) {
			System.out.println("transportTime = "+transportTime);
			System.out.println("transportServer = "+transportServer);
			System.out.println("transportUserId = "+transportUserId);
			System.out.println("transportPath = "+transportPath);
			System.out.println("transportPathTrx = "+transportPathTrx);
			System.out.println("passiveTransport = "+passiveTransport);

			if(slaves!=null) {
				for(int i=0; i<slaves.length; i++) {
					// The recursion goes only one level deep, because slaves built by getSlaveInfo
					// keep a null slaves array.
					slaves[i].printInfo(i+1);
				}
			}
		}
		else {
			System.out.println("transport.slave["+slaveIdx+"].transportTime = "+transportTime);
			System.out.println("transport.slave["+slaveIdx+"].transportServer = "+transportServer);
			System.out.println("transport.slave["+slaveIdx+"].transportUserId = "+transportUserId);
			System.out.println("transport.slave["+slaveIdx+"].transportPath = "+transportPath);
			System.out.println("transport.slave["+slaveIdx+"].transportPathTrx = "+transportPathTrx);
			System.out.println("transport.slave["+slaveIdx+"].passiveTransport = "+passiveTransport);
		}
		System.out.println("transportBufferSize = "+this.transportBufferSize);
		System.out.println("transportRetryCount = "+this.retryCount);

	}

	public TransportConfigObject()	{
	}
}
