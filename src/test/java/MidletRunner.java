/*
 * MidletRunner: JUnit 4 runner (@RunWith(MidletRunner.class)) that runs each test class inside
 * MicroEmulator's MIDlet class loader, on an emulator initialised once per JVM, headless.
 * Why: the game reads resources with new Object().getClass().getResourceAsStream("/x"); only
 * org.microemu.app.classloader.MIDletClassLoader, which rewrites such calls with ASM 3.1 (so class
 * files must be Java 8: no lambdas in tests), makes them find the MIDlet's files. Loaded by it, a
 * test is in the game's runtime package (Canvas.keyPressed etc. are callable). Classes outside
 * target/classes and target/test-classes (JUnit, javax.*, the emulator) come from the parent loader.
 * Each test class gets a FRESH loader, so fresh static state of the game classes. A blank MIDlet of
 * that loader is current while it runs (Image.createImage("/x.png") reads the current MIDlet's
 * resources); a test starts the game with MidletRunner.startMidlet(MainMidlet.class). Afterwards the
 * MIDlets started for the class are destroyed (destroyApp(true); their threads get interrupted).
 * RecordStores are in memory, shared by the whole JVM. Test classes must not run in parallel.
 */
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.midlet.MIDlet;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.classloader.*;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.*;
import org.microemu.device.*;
import org.microemu.device.j2se.*;
import org.microemu.log.*;

public class MidletRunner extends BlockJUnit4ClassRunner {
	private static Common emulator;
	private static final List<MIDlet> started = new ArrayList<MIDlet>();

	public MidletRunner(Class<?> testClass) throws InitializationError {
		super(reload(testClass));
	}

	/** Starts a MIDlet as the emulator does: constructor, then startApp; it becomes the current MIDlet. */
	public static <T extends MIDlet> T startMidlet(Class<T> midletClass) throws Exception {
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		try {
			T midlet = midletClass.newInstance();
			started.add(midlet);
			MIDletBridge.getMIDletAccess(midlet).startApp();
			return midlet;
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
	}

	/** The MIDlet started before each test class, from that class's loader. */
	public static class Blank extends MIDlet {
		protected void startApp() {} protected void pauseApp() {} protected void destroyApp(boolean u) {}
	}

	@Override
	public void run(RunNotifier notifier) {
		ClassLoader loader = getTestClass().getJavaClass().getClassLoader();
		MIDletResourceLoader.classLoader = loader; // where the rewritten getResourceAsStream calls look
		try {
			startMidlet(loader.loadClass(Blank.class.getName()).asSubclass(MIDlet.class));
			super.run(notifier);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			for (MIDlet midlet : started) {
				try {
					MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
				} catch (Exception ignored) { // we are done with it anyway
				}
			}
			started.clear();
		}
	}

	private static synchronized Class<?> reload(Class<?> testClass) throws InitializationError {
		try {
			if (emulator == null) {
				initEmulator();
			}
			MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
			config.setDelegationType("strict"); // the MIDlet sees only its own resources
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
				if (new File(entry).isDirectory()) { // target/classes and target/test-classes
					config.addAppClassPath(entry);
				}
			}
			MIDletClassLoader loader = new MIDletClassLoader(MidletRunner.class.getClassLoader()) {
				@Override // classes not on the app class path come from the parent loader
				public boolean classLoadByParent(String name) {
					return super.classLoadByParent(name) || findResource(getClassResourceName(name)) == null;
				}
			};
			loader.configure(config, true);
			loader.disableClassPreporcessing(MidletRunner.class); // i.e. take this one from the parent too
			return loader.loadClass(testClass.getName());
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	private static void initEmulator() {
		System.setProperty("java.awt.headless", "true");
		Logger.removeAllAppenders(); // drop the emulator's chatter ("Loading MIDlet class X of version 52"...)
		Logger.addAppender(new LoggerAppender() { // keep errors and the MIDlet's System.out/err lines
			public void append(LoggingEvent e) {
				boolean error = e.getLevel() >= LoggingEvent.ERROR;
				if (error || e.getLocation() == null || !e.getLocation().getClassName().startsWith("org.microemu.")) {
					(error ? System.err : System.out).println(e.getMessage());
					if (e.getThrowable() != null) e.getThrowable().printStackTrace();
				}
			}
		});
		MIDletThread.graceTerminationPeriod = 100; // ms a destroyed MIDlet's threads get before interrupt()
		EmulatorContext context = new EmulatorContext() { // as org.microemu.app.Headless does
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public boolean platformRequest(String url) { return false; }
			public InputStream getResourceAsStream(String name) {
				return MIDletResourceLoader.classLoader.getResourceAsStream(name.replaceFirst("^/", ""));
			}
		};
		emulator = new Common(context);
		emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
	}
}
