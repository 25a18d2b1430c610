/*
 * Feeds a Splash package-load events and checks its load-info text. The text changes only for the
 * cms, ims.cti.softphone and ims.cdv.server packages, and only from a manifest's common section.
 * It then becomes the fixed prefix plus that version, and each later match replaces the version.
 */
package ims.cal;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * Needs a display: the test command runs under xvfb-run.
 */
public class SplashTest
{
	private static Manifest manifest(String text) throws Exception
	{
		// The main section is prepended, and its blank line ends it, so the given text parses as a
		// named section.
		return new Manifest(new ByteArrayInputStream(("Manifest-Version: 1.0\n\n"+text).getBytes("UTF-8")));
	}

	@Test
	public void versionComesFromTheCommonSectionOfTheAppPackagesOnly() throws Exception
	{
		Splash splash = new Splash(Splash.APP_CAPI, new String[] {Splash.ICO_CAPI, Splash.ICO_CAWI});
		try
		{
			String first = splash.getLoadInfo();
			Manifest common = manifest("Name: common\nImplementation-Version: 7.1\n");
			// ims.script is not a counted package, and the cms manifest below names its section
			// other, so neither changes the text.
			splash.loadedPackage("ims.script", common);
			splash.loadedPackage("cms", manifest("Name: other\nImplementation-Version: 7.2\n"));
			assertEquals(first, splash.getLoadInfo());
			String prefix = "© 2019 Copyright by Northwind Systems. All rights reserved | ";
			splash.loadedPackage("cms", common);
			assertEquals(prefix+"7.1", splash.getLoadInfo());
			splash.loadedPackage("ims.cti.softphone", manifest("Name: common\nImplementation-Version: 7.3\n"));
			assertEquals(prefix+"7.3", splash.getLoadInfo());
			splash.loadedPackage("ims.cdv.server", manifest("Name: common\nImplementation-Version: 7.4\n"));
			assertEquals(prefix+"7.4", splash.getLoadInfo());
		}
		finally
		{
			// Disposes the window even when an assertion fails.
			splash.dispose();
		}
	}
}
