package edu.rendanor.cs.issuespace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the issuespace programs for the tests: in a child JVM (for their relative paths) or in-process. */
public class Jobs {

	/** Runs MAIN with ARGS in a child JVM whose working directory is dir; returns its stdout, fails on a non-zero exit. */
	public static String inDir(File dir, String main, String... args) throws Exception {
		// Uses the running JVM's own java binary and class path, so the child sees the test
		// classes and their dependencies.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		File out = new File(dir, ".stdout");
		File err = new File(dir, ".stderr");
		// Output goes to files instead of pipes, so a program that prints a lot cannot stall on a
		// full pipe buffer.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectOutput(out).redirectError(err).start();
		int rc = p.waitFor();
		String stdout = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		if (rc != 0)
			throw new AssertionError(main + " exit " + rc + ": " + new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8));
		// Both files are removed only on success. After a failure they stay in dir for inspection.
		out.delete();
		err.delete();
		return stdout;
	}

	public interface Body {
		void run() throws Exception;
	}

	/** Runs body in this JVM and returns what it printed on System.out. */
	public static String stdout(Body body) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on, and the encoding matches the UTF-8 decoding below.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			body.run();
		} finally {
			// System.out is restored even when body throws.
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}

	/** Writes text to dir/name, making the folders on the way. */
	public static File write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		// The parent is never null here, because name is resolved under dir.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
