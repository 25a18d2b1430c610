/*
 * Launches a target application, whose class name is the first argument, behind a splash screen.
 * The target class and optional second argument choose which splash variant and icons to show.
 * Before loading anything, it checks that the directory above a lock file is writable and that the
 * lock file can be opened for writing, and it exits with a dialog on failure. It then builds a
 * JCLCl loader from the jar list in a params file's -cp option, registers the splash as its load
 * listener so loading drives the progress bar, and calls the target's static main with the
 * remaining arguments. When main returns or fails, the splash is disposed.
 */
package ims.cal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import jcl.loader.JCLCl;

public class Start {
	/**
	 * Holds the splash while the target application loads; it is cleared after the target's main
	 * returns.
	 */
	public static Splash splashScreen;

	/**
	 * A null class name gives SCU and a null first argument counts as "". cms.CMSStart with an
	 * unrecognised first argument falls through to SCU.
	 */
	private static String getApp4Class(String clazz, String first)
	{
		if( clazz == null ) return Splash.APP_SCU;
		if( first == null ) first = "";
		if( clazz.equals("ims.scu.configurator.ScuStart") ) return Splash.APP_SCU;
		if( clazz.equals("cms.CMSStart") && (first.equals("pbroker.qet.xml")||first.equals("pbroker.qet.properties")) ) return Splash.APP_QET;
		if( clazz.equals("cms.CMSStart") && (first.equals("capi.xml")||first.equals("capi.settings")) ) return Splash.APP_CAPI;
		if( clazz.equals("cms.CMSStart") && (first.equals("cmi.xml")||first.equals("cmi.settings")) ) return Splash.APP_CMI;
		if( clazz.equals("cms.CMSStart") && first.equals("papi.postgres") ) return Splash.APP_PAPI;
		if( clazz.equals("ims.cdv.server.CDVStart") ) return Splash.APP_CDV;
		if( clazz.equals("ims.cti.softphone.SoftPhone") ) return Splash.APP_CSP;
		if( clazz.equals("ims.mysh.config.ConfigDialog") ) return Splash.APP_MYSH;
		return Splash.APP_SCU;
	}
	
	/**
	 * Always returns four icon names; an unknown app gets the same set as SCU.
	 */
	private static String[] getIcons4App(String app)
	{
		if( app.equals(Splash.APP_CAPI) ) return new String[] {Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_MOBI, Splash.ICO_ESTAT};
		if( app.equals(Splash.APP_QET) ) return new String[] {Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_MOBI, Splash.ICO_HOME};
		if( app.equals(Splash.APP_SCU) ) return new String[] {Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_MOBI, Splash.ICO_HOME};
		if( app.equals(Splash.APP_CMI) ) return new String[] {Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_MOBI, Splash.ICO_HOME};
		if( app.equals(Splash.APP_CDV) ) return new String[] {Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_CALLSRV, Splash.ICO_HOME};
		if( app.equals(Splash.APP_CSP) ) return new String[] {Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_CALLSRV, Splash.ICO_HOME};
		if( app.equals(Splash.APP_MYSH) ) return new String[] {Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_ESTAT, Splash.ICO_MYSH};
		if( app.equals(Splash.APP_PAPI) ) return new String[] {Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_ESTAT, Splash.ICO_MYSH};
		return new String[] {Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_MOBI, Splash.ICO_HOME};
	}
	
	public static void main(String[] args)
	{
		for(int i=0;i<args.length;i++)
			System.out.println("args["+i+"]="+args[i]);
		// With no arguments there is no class to launch, so nothing happens.
		if( args.length == 0 ) return;
		
		System.out.println(System.getProperty("java.vm.name")+" "+System.getProperty("java.vm.version"));
		
		try
		{
			String version = System.getProperty("java.vm.version");
			// Keeps one digit after the first dot: "1.8.0_292" becomes "1.8", "11.0.2" becomes
			// "11.0", and "17" stays as is. Any parse failure is only printed.
			if( version.indexOf('.') > 0 && version.indexOf('.')+2 < version.length() )
				version = version.substring(0, version.indexOf('.')+2); //1.5.0... -> 1.5
			if( Double.parseDouble(version) < 1.6 )
				JOptionPane.showMessageDialog(null, System.getProperty("java.vm.name")+" "+System.getProperty("java.vm.version")+" nie jest już wspierana. Zaistaluj nowszą wersję SCU lub JAVY.", "Northwind", JOptionPane.WARNING_MESSAGE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		String app = getApp4Class(args[0], args.length>1?args[1]:null);
		System.out.println("app="+app);
		splashScreen = new Splash(app, getIcons4App(app));
		splashScreen.show();
		splashScreen.setProgress(0);
		
		try {
			File file = new File("../../cmsdb/data.lck");
			// Writability is tested by creating and deleting a probe file. If "check" already
			// exists, createNewFile returns false, and that too counts as read-only.
			if( file.getParentFile().exists() ) {
				boolean readonly = false;
				try {
					File check = new File(file.getParentFile(), "check");
					if( check.createNewFile() )
						check.delete();
					else
						readonly = true;
				} catch (Exception e) {
					readonly = true;
				}
				if( readonly ) {
					splashScreen.setVisible(false);
					JOptionPane.showMessageDialog(splashScreen, "Application can only be run as root or administrator", "Northwind", JOptionPane.ERROR_MESSAGE);
					splashScreen.dispose();
					return;
				}
			}

			// Any exception in this block is reported as a second running instance, including
			// failing to open the existing lock file for writing. "OK" is printed even when no
			// lock file exists.
			if( file.exists() ) {
				System.out.print("Checking " + file.getCanonicalPath() + "...");
				FileOutputStream fos = new FileOutputStream(file);
				fos.write("c".getBytes());
				fos.close();
			}
			System.out.println("OK");
		} catch (Exception fe) {
			System.out.println("FAILED");
			splashScreen.setVisible(false);
			JOptionPane.showMessageDialog(splashScreen, "You can not run two instances of the application", "Northwind", JOptionPane.ERROR_MESSAGE);
			splashScreen.dispose();
			return;
		}
		
		try
		{
			// Reuses the system class loader when it already is a JCLCl; otherwise it wraps it.
			JCLCl cl = ClassLoader.getSystemClassLoader() instanceof JCLCl?(JCLCl)ClassLoader.getSystemClassLoader():new JCLCl(ClassLoader.getSystemClassLoader());
			// The listener is added before the jars, so their loading is counted by the splash.
			cl.addLoadListener(splashScreen);
			String[] libs = getJars();
			for(int i=0;i<libs.length;i++)
			{
				try
				{
					File file = new File(libs[i]);
					// Missing entries are reported and skipped, and an exception on one jar does
					// not stop the others.
					if( file.isFile() && file.exists() )
					cl.addFile(file);
					else
						System.err.println("Cannot load jar file "+file.getAbsolutePath());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			Class c = cl.loadClass(args[0]);
			Method m = c.getMethod("main", new Class[] {String[].class});
			// Drops the target class name so that its main receives only the remaining arguments.
			List<String> temp = new ArrayList<String>(Arrays.asList(args));
			temp.remove(0);
			args = temp.toArray(new String[0]);
			for(int i=0;i<args.length;i++)
				System.out.println("args["+i+"]="+args[i]);
			System.out.println("invoke "+m.getName());
			// Static main, so the target object is null; this blocks until the target's main
			// returns.
			m.invoke(null, new Object[] {args});
			System.out.println("invoked "+m.getName());
			cl.remLoadListener(splashScreen);
			splashScreen.hide();
			splashScreen.dispose();
			splashScreen = null;
		}
		catch(Exception e2)
		{
			splashScreen.dispose();
			e2.printStackTrace();
		}
		
	} 
	
	/**
	 * Splits only on ';' and converts backslashes to the platform separator; an empty class path
	 * yields an empty array.
	 */
	private static String[] getJars()
	{
		String cp = getClassPath();
		ArrayList<String> ret = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(cp,";");
		while( st.hasMoreTokens() )
		{
			String jarName = st.nextToken();
			jarName = jarName.replace('\\',File.separatorChar);
			ret.add(jarName);
		}
		return ret.toArray(new String[0]);
	}
	
	/**
	 * Mac OS X uses "mac.params"; every other system uses "params", resolved against the working
	 * directory.
	 */
	private static String getParams()
	{
		String osName = System.getProperty("os.name").toLowerCase();
		if( osName.startsWith("windows") ) return "params";
		else if( osName.startsWith("mac os x") ) return "mac.params";
		else if( osName.startsWith("linux") )
			return "params";
		else return "params";
	}
	
	private static String getClassPath()
	{
		try
		{
			File file = new File(getParams());
			FileInputStream fis = new FileInputStream(file);
			// Reads the whole file into a buffer sized to its length.
			byte[] buffer = new byte[(int)file.length()];
			fis.read(buffer);
			fis.close();
			String cp = new String(buffer);
			if( cp.indexOf("-cp") == -1 ) return "";
			// Skips "-cp" and the character after it. For -cp "a.jar;b.jar" Main, trimming and
			// cutting at the next quote leaves "a.jar;b.jar, and the leading quote is removed
			// below. Without a second quote, the whole remainder is kept.
			cp = cp.substring(cp.indexOf("-cp")+4);
			cp = cp.trim();
			if( cp.indexOf("\"",1) != -1 )
			   cp = cp.substring(0, cp.indexOf("\"",1));
			if( cp.startsWith("\"") ) cp = cp.substring(1);
			return cp;
		}catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
}
