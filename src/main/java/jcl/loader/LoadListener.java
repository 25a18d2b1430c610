package jcl.loader;

import java.util.jar.Manifest;

/**
 * Told by JCLCl of each class, resource and package it loads from its jars.
 */
public interface LoadListener
{
	public void loadedClass(String name);

	public void loadedResource(String name);

	public void loadedPackage(String name, Manifest mf);
}
