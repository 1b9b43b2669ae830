/*
 * Holds one process-wide base location and prefixes paths with it. init() reads the W_WALENV
 * system property and, if that is empty and EnvProperties.existGetEnv() is true, the environment
 * variable of the same name. init() must run before getRealPath.
 */
package kr.co.quavevex.wt.wal.servlet.env;

import kr.co.quavevex.wt.util.env.EnvProperties;

public class WALEnv 
{
	static	WALEnv		uniqueInstance;
	public	static final String INIT_ENV		=	"W_WALENV";
	String	envLoc	=	"";
	
	public	static void 	init()
	{
		// Only the first call reads the location; later calls keep that value for the process.
		if ( uniqueInstance != null ) return;

		uniqueInstance		=	new WALEnv();
		String	env = System.getProperty(INIT_ENV);
		if ( EnvProperties.existGetEnv() ) {
			if ( env == null || env.equals("") ) {
				env	=	System.getenv(INIT_ENV);
			}
        }
		System.out.println("WALENV = [" + env + "]");
		uniqueInstance.envLoc		=	env;
	}
	public	static	String getEnvLoc()
	{
		return	uniqueInstance == null ? "" : uniqueInstance.envLoc;
	}
	public	static	String getRealPath(String path)
	{
		// Needs init() to have run; example: envLoc "/opt/w" and path "/conf" give "/opt/w/conf".
		return	uniqueInstance.envLoc+path;
	}
	public	static	String getRealPath(String path, String nameCode)
	{
		return	uniqueInstance.envLoc+path + "/" + nameCode;
	}
}
