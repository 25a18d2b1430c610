package ims.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the launcher as a user does: a child JVM started in a folder with a params file, whose
 * ../../cmsdb is inside the temporary folder. Needs a display: the test command runs under
 * xvfb-run.
 */
public class StartTest
{
	@ClassRule
	public static TemporaryFolder jars = new TemporaryFolder();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File standIn;
	private static String version;
	private Process process;

	/** Builds the stand-in application's jar from stubs/ with its manifest. */
	@BeforeClass
	public static void buildStandIn() throws Exception
	{
		File classes = jars.newFolder("classes");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), "stubs/cms/CMSStart.java"));
		Manifest mf = new Manifest(new FileInputStream("stubs/cms/manifest.mf"));
		version = mf.getAttributes("common").getValue("Implementation-Version");
		standIn = new File(jars.getRoot(), "cmsstart.jar");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(standIn), mf);
		jar.putNextEntry(new JarEntry("cms/CMSStart.class"));
		jar.write(Files.readAllBytes(new File(classes, "cms/CMSStart.class").toPath()));
		jar.close();
	}

	private File layout(String... jarPaths) throws Exception
	{
		File dir = new File(tmp.getRoot(), "app/bin");
		dir.mkdirs();
		Files.write(new File(dir, "params").toPath(), ("-cp \""+String.join(";", jarPaths)+"\" cms.CMSStart\n").getBytes("UTF-8"));
		return dir;
	}

	/**
	 * Runs a main class of the built classes in dir until it ends or, where until is given, until
	 * its output holds that text (then it is ended), and returns its output.
	 */
	private String launch(File dir, String until, String... command) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home")+"/bin/java", "-cp",
			new File("target/classes").getAbsolutePath()+File.pathSeparator+new File("target/test-classes").getAbsolutePath()));
		cmd.addAll(Arrays.asList(command));
		File log = new File(tmp.getRoot(), "out.log");
		process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		for(int i=0;i<600 && process.isAlive() && (until == null || !read(log).contains(until));i++)
			Thread.sleep(100);
		if( process.isAlive() )
			process.destroyForcibly().waitFor();
		return read(log);
	}

	private static String read(File log) throws Exception
	{
		return new String(Files.readAllBytes(log.toPath()), "UTF-8");
	}

	private static List<String> lines(String out)
	{
		return Arrays.asList(out.split("\\r?\\n"));
	}

	@Test
	public void launchesTheApplicationFromTheParamsJars() throws Exception
	{
		File missing = new File(tmp.getRoot(), "missing.jar");
		String out = launch(layout(standIn.getPath(), missing.getPath()), null, "ims.cal.Start", "cms.CMSStart", "capi.xml");
		assertEquals(out, 0, process.exitValue());
		assertTrue(out, lines(out).contains("app=CAPI"));
		assertTrue(out, out.contains("Cannot load jar file "+missing.getAbsolutePath()));
		assertTrue(out, out.contains("setVersion "+version));
		// the stand-in prints its own arguments only
		assertTrue(out, lines(out).contains("capi.xml"));
		assertFalse(out, lines(out).contains("cms.CMSStart"));
		assertTrue(out, out.contains("invoked main"));
		Matcher m = Pattern.compile("close splash at (\\d+)").matcher(out);
		assertTrue(out, m.find() && Integer.parseInt(m.group(1)) >= 1);
	}

	@Test
	public void noArgumentsOrAnUnknownMainClassStartNothing() throws Exception
	{
		File dir = layout(standIn.getPath());
		assertEquals("", launch(dir, null, "ims.cal.Start"));
		assertEquals(0, process.exitValue());
		String out = launch(dir, null, "ims.cal.Start", "no.such.Main");
		assertEquals(out, 0, process.exitValue());
		assertTrue(out, out.contains("java.lang.ClassNotFoundException: no.such.Main"));
		assertTrue(out, out.contains("close splash at"));
		assertFalse(out, out.contains("invoke main"));
	}

	@Test
	public void aReadOnlyCmsdbOrALockedDataFileStopsTheLaunch() throws Exception
	{
		File dir = layout(standIn.getPath());
		File cmsdb = new File(tmp.getRoot(), "cmsdb");
		cmsdb.mkdir();
		// an existing probe file makes createNewFile fail, as a read-only folder would
		File check = new File(cmsdb, "check");
		check.createNewFile();
		// the dialog is modal: the output is read while it is open, then the process is ended
		String out = launch(dir, "dialog: ", "ims.cal.DialogEcho", "cms.CMSStart", "capi.xml");
		assertTrue(out, out.contains("dialog: Application can only be run as root or administrator"));
		assertFalse(out, out.contains("invoke main"));
		check.delete();
		// a folder named data.lck cannot be written
		new File(cmsdb, "data.lck").mkdir();
		out = launch(dir, "dialog: ", "ims.cal.DialogEcho", "cms.CMSStart", "capi.xml");
		assertTrue(out, out.contains("FAILED"));
		assertTrue(out, out.contains("dialog: You can not run two instances of the application"));
		assertFalse(out, out.contains("invoke main"));
	}

	@Test
	public void theMainClassAndFirstArgumentPickTheApplication() throws Exception
	{
		File dir = layout();
		String[][] cases = {
			{"QET", "cms.CMSStart", "pbroker.qet.xml"},
			{"CMI", "cms.CMSStart", "cmi.settings"},
			{"PAPI", "cms.CMSStart", "papi.postgres"},
			{"CDV", "ims.cdv.server.CDVStart"},
			{"CSP", "ims.cti.softphone.SoftPhone"},
			{"MYSH", "ims.mysh.config.ConfigDialog"},
			{"SCU", "cms.CMSStart", "other.xml"}};
		for(String[] c : cases)
		{
			List<String> command = new ArrayList<String>(Arrays.asList(c));
			command.set(0, "ims.cal.Start");
			String out = launch(dir, null, command.toArray(new String[0]));
			assertTrue(out, lines(out).contains("app="+c[0]));
		}
	}
}
