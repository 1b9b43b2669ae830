/*
 * Rewrites classes with Javassist so that a subclass can hook a servlet platform. addClassPath
 * resolves a reference class and adds its loader to the class pool. initPackage derives the map
 * package and class prefix from the subclass's package and a version. initCallingProperty then
 * adds fields, methods, constructor code and method wrappers to a target class, as a
 * CallingProperty describes, and defines it in the loader. Static maps, shared by every instance,
 * stop a loader being added or a class being hooked twice, and detachCtClasses releases the
 * rewritten CtClass objects afterwards.
 */
package kr.co.quavevex.wt.wal.servlet.initializer;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.quavevex.wt.hk.util.CommonUtil;
import kr.co.quavevex.wt.jdbc.driver.util.WeedsJdbcCommon;
import kr.co.quavevex.wt.jdbc.driver.util.object.CallingMapInterface;
import kr.co.quavevex.wt.jdbc.driver.util.object.CallingMethodProperty;
import kr.co.quavevex.wt.jdbc.driver.util.object.CallingProperty;
import kr.co.quavevex.wt.jdbc.driver.util.object.NewFieldProperty;
import kr.co.quavevex.wt.jdbc.driver.util.object.NewMethodProperty;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.LoaderClassPath;

abstract public class PlatformInitializer {
	public	static	final	String	PLATFORM_TOKEN_USERID		=	"_PLATFORM_TOKEN_WEEDS_USERID_";
	public	static	final	String	PLATFORM_TOKEN_SESSIONID	=	"_PLATFORM_TOKEN_WEEDS_SESSIONID_";
	protected List 	processedCtClass;
	protected String	platformVersion = null;
	protected String	packageName	=	null;
	protected String	mapPackageName	=	null;
	protected String	mapClassPrefix	=	null;
	protected boolean	isPrepared	=	false;
	protected Class		checkClass;						//	클래스를 구성하기 위한 준거 클래스
	protected ClassLoader	cl;							//	클래스를 구성하기 위한 준거 클래스로더
	
	/**
	 * Keyed by loader.toString() but checked by value, so each loader object goes into the pool at
	 * most once.
	 */
	static	Map	classLoaderMap	=	new HashMap();
	
	//	클래스로더의 클래스패스 를 정리한다.
	public	static	void	addClassPath(String checkClassName, PlatformInitializer pi, ClassLoader	typeClassLoader)
	{
		try {
			ClassPool	cp	=	CommonUtil.getLoaderClassPool(typeClassLoader);
			Class	checkClass	=	null;
			// With no loader given, Class.forName uses the loader of this class.
			if ( typeClassLoader == null ) {
				checkClass	=	Class.forName(checkClassName);
			} else {
				checkClass	=	Class.forName(checkClassName, true, typeClassLoader);
			}
			ClassLoader	loader	=	checkClass.getClassLoader();
			// A class from the bootstrap loader returns null here, so nothing is added to the pool
			// and pi.cl is set to null.
			if ( loader != null ) {
				if ( ! classLoaderMap.containsValue(loader) ) {
					classLoaderMap.put(loader.toString(), loader);
					cp.insertClassPath(new LoaderClassPath(loader));
				}
			}
			pi.checkClass	=	checkClass;
			pi.cl			=	loader;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	abstract	public	void	init(String version, ClassLoader typeClassLoader) throws Exception;
	abstract	public	void	check()  throws Exception;
	abstract	public	void	streamProcess()  throws Exception;
	/**
	 * Maps hookClassName keys to the hooked class name; it is shared across all initializers and
	 * loaders.
	 */
	static	Map	hookedClassMap	=	new HashMap();
	/**
	 * Pins the version so that a later initPackage ignores its argument.
	 */
	public	void	prepare(String version)
	{
		this.platformVersion = version;
		isPrepared	=	true;
	}
	
	/**
	 * A version given to prepare() overrides the argument. Example: package "x.tomcat", version
	 * "8.5" gives map package "kr.co.quavevex.wt.wal.servlet.map.tomcat._8_5" and prefix
	 * "...tomcat._8_5.Tomcat".
	 */
	public	void	initPackage(String version) throws Exception
	{
		if ( isPrepared ) {
			version	=	this.platformVersion;
		}
		this.platformVersion = version;
		packageName	=	getClass().getPackage().getName();

		// If the name has no dot, lastIndexOf gives -1 and the whole package name becomes the
		// platform type.
		int	idx	=	packageName.lastIndexOf('.');
		String	platform_type	=	packageName.substring(idx+1);
		String	mapPackageName	=	"kr.co.quavevex.wt.wal.servlet.map." + platform_type;
		if		( version != null ) {
			mapPackageName	+=	"._"+version.replaceAll("\\.", "_");
		}
		this.mapPackageName	=	mapPackageName;
		this.mapClassPrefix	=	mapPackageName + "." + platform_type.substring(0,1).toUpperCase() + platform_type.substring(1);
				
		// addProcessedCtClass needs this list, so initPackage must run before any
		// initCallingProperty.
		processedCtClass	=	new ArrayList();
	}
	public	void	detachCtClasses() throws Exception
	{
		// Detaches each class from its pool, and then nulls the list, so initPackage must run
		// again before any more classes are added.
		int	size	=	processedCtClass.size();
		for ( int i=0; i < size; i++ ) {
			CtClass	cc	=	(CtClass)processedCtClass.get(i);
			cc.detach();
		}
		processedCtClass	=	null;		
	}
	public	void	addProcessedCtClass(CtClass cc) throws Exception
	{
	    processedCtClass.add(cc);
	}
	/*
	 * 클래스 전체 이름을 resource 경로로 치환한다.
	 */	
	public	String	classFullNameToResourcePath(String classFullName)
	{
		// Example: "a.b.C" becomes "/a/b/C.class"; the leading slash makes getResource look from
		// the classpath root, not from the package.
		String	resourcePath	=	classFullName.replace('.' , '/').trim();
		resourcePath	=	"/"+resourcePath+".class";
		return	resourcePath;
	}
	
	/*
	 * 특정클래스(prop) 를 기반으로 클래스로더(cl) 에 후킹프록시 설치를 한다.
	 */
	protected void initCallingProperty(CallingProperty prop, ClassLoader cl, Class checkClass) throws Exception {
		String key = prop.getName();
		// Returns at once if this class was already rewritten for this loader, because defining
		// the same class twice in one loader fails.
		if ( hooked(cl,key) ) return;
		System.out.println("initCallingProperty() : " + key + " starting...");
		
		System.out.println("checkClass ---> "+checkClass.getName());
		System.out.println("classLoader --> "+cl+", "+(cl==null?null:cl.getParent()));
		
	    ClassPool cp = CommonUtil.getLoaderClassPool(cl);		//	덧씌워질 준거 클래스가 기록된 클래스로더
	    
	    CtClass cc = cp.getCtClass(key);

	    String	refinedResource	=	classFullNameToResourcePath(checkClass.getName());
	    // The URL is only printed, to show where the reference class was loaded from.
	    URL		resourceUrl		=	checkClass.getResource(refinedResource);
	    System.out.println("resourceUrl ===> " + resourceUrl);
	    
	    // Stops Javassist pruning the class file, so cc can still be read and changed after
	    // toClass.
	    cc.stopPruning(true);		//	클래스가 가진 소스나 메타데이터 를 죽이지 않도록 한다.
		System.out.println("classfile : " + cc.getClassFile().getSourceFile()+" "+cc.getClassFile().getName());
		System.out.println("classpool : " + cc.getClassPool());
		System.out.println("classpool : " + cc.getClassFile2().getSourceFile()+" "+cc.getClassFile2().getName());

		NewFieldProperty		newFieldProperty			=	CallingMapInterface.getNewFieldProperty(prop);
		if ( newFieldProperty != null ) {										//	class 에 새로운 field 를 추가한다.
			List newFieldList			=	newFieldProperty.getFieldList();
			int	size	=	newFieldList.size();
			for ( int i=0; i < size; i++ ) {
				Map	field = (Map)newFieldList.get(i);
				String type			=	(String)field.get("field.type");
				String name			=	(String)field.get("field.name");
				String init			=	(String)field.get("field.init");
				Integer modifier	=	(Integer)field.get("field.modifier");
				int level			=	((Integer)field.get("calling.level")).intValue();
				
				// cp.get throws if the field type cannot be found in the pool; the init string is
				// compiled as the field's initial value.
				CtField	ctField	=	new CtField(cp.get(type),name,cc);
				if ( modifier != null ) {
					ctField.setModifiers(modifier.intValue());
				}
				cc.addField( ctField, init );
			}
		}
		
		NewMethodProperty		newMethodProperty		=	CallingMapInterface.getNewMethodProperty(prop);
		if ( newMethodProperty != null ) {										//	class 에 새로운 method 를 추가한다.
			List newMethodList			=	newMethodProperty.getMethodList();
			int	size	=	newMethodList.size();
			for ( int i=0; i < size; i++ ) {
				Map	method 			=	(Map)newMethodList.get(i);
				String return_type	=	(String)method.get("method.type");
				String name			=	(String)method.get("method.name");
				String[] parameters	=	(String[])method.get("method.parameters");
				String body			=	(String)method.get("method.body");
				Integer modifier	=	(Integer)method.get("method.modifier");
				int level			=	((Integer)method.get("calling.level")).intValue();
				// The parameters array must be present, even if empty; each type name is resolved
				// through the same pool.
				CtClass	returnType	=	cp.get(return_type);
				CtClass parameterTypes[]	=	new CtClass[parameters.length];
				for ( int k=0; k < parameterTypes.length; k++ ) {
					parameterTypes[k]	=	cp.get(parameters[k]);
				}
				
				CtMethod	ctMethod	=	new CtMethod(returnType, name, parameterTypes, cc);
				ctMethod.setBody(body);
				if ( modifier != null ) {
					ctMethod.setModifiers(modifier.intValue());
				}
				
				cc.addMethod(ctMethod);
			}
		}
		
		CtConstructor cs[]	=	cc.getConstructors();
		for ( int i=0; i < cs.length; i++ ) {
		    // Constructors with no map are left unchanged; insertBeforeBody puts code after the
		    // super() or this() call, and insertAfter with true also runs when the constructor
		    // throws.
		    Map constructorMap	=	CallingMapInterface.getConstructorMap(prop, cs[i]);
		    if ( constructorMap == null ) continue;
		    int	level		=	((Integer)constructorMap.get("calling.level")).intValue();
		    String	before_code	=	(String)constructorMap.get("constructor.before_code");
		    String	after_code	=	(String)constructorMap.get("constructor.after_code");
		    if ( before_code != null )
		    	cs[i].insertBeforeBody(before_code);
		    if ( after_code != null )
		    	cs[i].insertAfter(after_code,true);
		}

		// getMethods also lists inherited public methods; the subtypeOf check skips those whose
		// declaring class is not cc or a subtype of it.
		CtMethod	ms[]	=	cc.getMethods();
		for ( int i=0; i < ms.length; i++ ) {
			Map methodMap		=	CallingMapInterface.getMethodMap		(prop, ms[i]);
			CtClass	declaringClass	=	ms[i].getDeclaringClass();
			if ( ! declaringClass.subtypeOf(cc) ) {
				continue;
			}
			// A method that the property does not name falls back to the unknown-method map, and
			// is skipped if that map is also null.
			if ( methodMap == null ) {											//	prop 에 명시적으로 설정되지 않은 method 임.
				methodMap		=	CallingMapInterface.getUnknownMethodMap	(prop, ms[i]);
				if ( methodMap == null ) {
					continue;
				}
			}
			// The same name string goes to both the processing code and the wrapper call.
			String code			=	CallingMethodProperty.getProcessingCode("_weeds_internal", methodMap, cc);
		    WeedsJdbcCommon.createAndAddWrapperMethod (     
		            ms[i],
		            cc,
		            code,
		            "_weeds_internal"
		    );
		}
		
		// Defines the changed bytecode in cl with the protection domain of checkClass.
		cc.toClass(cl,checkClass.getProtectionDomain());

		cc.stopPruning(false);
		
		addProcessedCtClass(cc);
		
		// The class is marked as hooked only after every step has succeeded, so if an exception is
		// thrown earlier, a later call tries again.
		setHooked(cl,key);
	}
	private	String	hookClassName(ClassLoader cl, String key)
	{
		String clName = null;
		if ( cl == null ) {
			// A null loader gives keys such as "0_null_0::a.b.C".
			clName	=	"0_null_0";
		} else {
			clName	=	cl.toString();
		}
		return clName + "::" + key;
	}
	private	boolean	hooked(ClassLoader cl, String key)
	{
		return	hookedClassMap.containsKey(hookClassName(cl,key));
	}
	private	void	setHooked(ClassLoader cl, String key)
	{
		hookedClassMap.put(hookClassName(cl,key),key);
	}
	
}
