/*
 * Checks how refProject compares a project with reference projects. The project is matched with
 * the reference closest to it in file count, and for each measure the code reports a ratio and
 * sorts it into bands from "similar" to "a lot" higher or lower. Lower ratios are given as the
 * reference's value divided by this project's value. A reference CSV adds to the built-in list and
 * replaces entries that share a name, and a missing file leaves only the built-in list.
 */
package edu.rendanor.cs.rise.DesignSpace.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class refProjectTest {

	private static Map<String, refProject> references() {
		Map<String, refProject> content = new HashMap<String, refProject>();
		// The arguments are name, file count, pc, archLevel, archDepth, strict MIL and general
		// MIL, the same order as the CSV header below.
		content.put("small", new refProject("small", 100, 0.2, 10, 20, 0.4, 0.5));
		content.put("big", new refProject("big", 1000, 0.02, 30, 60, 0.3, 0.3));
		return content;
	}

	@Test
	public void pcBandsAgainstTheProjectClosestInSize() {
		Map<String, refProject> refs = references();
		// 120 files is 20 away from small and 880 away from big, so small is used. The expected
		// ratios are 0.28/0.2 = 1.40, 0.35/0.2 = 1.75 and 0.5/0.2 = 2.50, and only the largest
		// adds the advice to decouple.
		assertTrue(refProject.matchInfo_PC(120, 0.2, refs).contains("similar to the open source project small"));
		assertTrue(refProject.matchInfo_PC(120, 0.28, refs).contains("a bit higher (1.40 times) than the open source project small"));
		assertTrue(refProject.matchInfo_PC(120, 0.35, refs).contains("obvious higher (1.75 times)"));
		String lot = refProject.matchInfo_PC(120, 0.5, refs);
		assertTrue(lot.contains("a lot higher (2.50 times)"));
		assertTrue(lot.contains("You could consider decouple the system."));
		// Lower cases use the inverse: 0.2/0.16 = 1.25 and 0.2/0.05 = 4.00.
		assertTrue(refProject.matchInfo_PC(120, 0.16, refs).contains("a bit lower (1.25 times)"));
		assertTrue(refProject.matchInfo_PC(120, 0.05, refs).contains("a lot lower (4.00 times)"));
		// 700 is 300 files from big but 600 from small, so big is chosen.
		String big = refProject.matchInfo_PC(700, 0.02, refs);
		assertTrue(big.startsWith("\nbig has 1000 files, pc is 0.02\n"));
		assertTrue(big.contains("similar to the open source project big"));
	}

	@Test
	public void mimBandsPerMeasure() {
		// Against small: level 10/10 is similar, depth 40/20 is 2.00, strict MIL is 0.4/0.2 = 2.00
		// lower, and general MIL is 0.6/0.5 = 1.20 higher.
		String info = refProject.matchInfo_MIM(120, 10, 40, 0.2, 0.6, references());
		assertTrue(info.startsWith("\nsmall has 100 files\narchLevel is 10\n"));
		assertTrue(info.contains("The archLevel of this project is similar to the open source project small"));
		// twice the depth is "obvious higher"; its inverse, 0.5, adds no lower line
		assertTrue(info.contains("The archDepth of this project is obvious higher (2.00 times)"));
		assertFalse(info.contains("archDepth of this project is a lot lower"));
		assertTrue(info.contains("The strict module independent level of this project is obvious lower (2.00 times)"));
		assertTrue(info.contains("the general module independent level of this project is a bit higher (1.20 times)"));
		assertTrue(info.contains("archLevel reflects how many levels"));
	}

	@Test
	public void referenceCsvAddsAndReplacesBuiltInProjects() throws Exception {
		File csv = File.createTempFile("reference", ".csv");
		csv.deleteOnExit();
		Files.write(csv.toPath(), Arrays.asList("name,files,pc,arch-level,arch-depth,strict-mil,general-mil",
				"httpd-2.4.0,400,0.3,7,27,0.5,0.6", "mine,10,0.1,2,3,0.4,0.45"));
		Map<String, refProject> refs = refProject.loadProjectInfo(csv.getPath());
		// httpd-2.4.0 also appears among the built-in references, so its row replaces that entry,
		// while "mine" is new. The map therefore grows by one.
		assertEquals(refProject.hardcodeProjectInfo().size() + 1, refs.size());
		assertEquals(400, refs.get("httpd-2.4.0").getSize());
		assertEquals(0.45, refs.get("mine").getgMil(), 1e-9);
		assertEquals(0.4, refs.get("mine").getsMil(), 1e-9);
		// A CSV that cannot be read leaves only the built-in references.
		assertEquals(refProject.hardcodeProjectInfo().size(), refProject.loadProjectInfo(csv.getPath() + ".missing").size());
	}
}
