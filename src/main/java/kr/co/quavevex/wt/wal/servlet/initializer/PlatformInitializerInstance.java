/*
 * Creates and runs the platform initializers listed as "class:type[:version]" strings. Each entry
 * whose type matches platform_type is loaded by class name and instantiated, and its init gets the
 * entry's version and the given loader.
 */
package kr.co.quavevex.wt.wal.servlet.initializer;

public class PlatformInitializerInstance {
	public static	void	initialize(Object platformFilterClassVersionsO, ClassLoader	typeClassLoader, String platform_type)
	{
		try {
			// A non-array argument throws ClassCastException, which the outer catch prints.
			String	platformFilterClassVersions[]	=	(String[])platformFilterClassVersionsO;
			if ( platformFilterClassVersions != null ) {
				for ( int pi=0; pi < platformFilterClassVersions.length; pi++ ) {
					String	platformFilterClassVersion	=	platformFilterClassVersions[pi];
					if ( platformFilterClassVersion != null ) {
						platformFilterClassVersion	=	platformFilterClassVersion.trim();
					} else {
						continue;
					}
					if ( platformFilterClassVersion.equals("") ) continue;
					// Example: "a.b.Init:tomcat:8.5" gives class "a.b.Init", type "tomcat" and
					// version "8.5"; an entry with no colon fails at fcv[1].
					String[]	fcv					=	platformFilterClassVersion.split(":");
					String		filterClass			=	fcv[0];
					String		fcv_pf_type				=	fcv[1];
					String 		version					=	null;
					if ( fcv.length > 2 ) {
						version	=	fcv[2];
					}
					// A null platform_type runs every entry.
					if ( platform_type == null || platform_type.equals(fcv_pf_type) ) {
						try {
							Class	c	=	Class.forName(filterClass);
							// The class needs a public no-argument constructor and must extend
							// PlatformInitializer.
							PlatformInitializer	initializer	=	(PlatformInitializer)c.newInstance();
							initializer.init(version, typeClassLoader);
						} catch	(Exception e) {
							// A rethrown error reaches the outer catch, so the rest of the entries
							// are skipped.
							throw e;
						}
					}
				}
			}
		} catch(Exception e){ 
			e.printStackTrace(); 
		}
	}
}
