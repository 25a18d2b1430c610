package jcl.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Manifest;

/**
 * Class loader over jars added at run time, parent first, that tells its listeners of every class,
 * resource and package it defines from them. The constructor also lets it serve as the system
 * class loader.
 */
public class JCLCl extends URLClassLoader
{
	private List<LoadListener> listeners = new CopyOnWriteArrayList<LoadListener>();

	public JCLCl(ClassLoader parent)
	{
		super(new URL[0], parent);
	}

	public void addLoadListener(LoadListener listener)
	{
		listeners.add(listener);
	}

	public void remLoadListener(LoadListener listener)
	{
		listeners.remove(listener);
	}

	public void addFile(File file) throws MalformedURLException
	{
		addURL(file.toURI().toURL());
	}

	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		Class<?> c = super.findClass(name);
		for(LoadListener l : listeners)
			l.loadedClass(name);
		return c;
	}

	public URL findResource(String name)
	{
		URL url = super.findResource(name);
		if( url != null )
			for(LoadListener l : listeners)
				l.loadedResource(name);
		return url;
	}

	protected Package definePackage(String name, Manifest man, URL url)
	{
		Package p = super.definePackage(name, man, url);
		for(LoadListener l : listeners)
			l.loadedPackage(name, man);
		return p;
	}
}
