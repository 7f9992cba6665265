package edu.rendanor.cs.rise.civitas.spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.Nona;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.Interval;
import edu.rendanor.cs.rise.util.Matrix;
import edu.rendanor.cs.rise.util.TreeNode;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpreadsheetExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * WorkbookFactory tells xls from xlsx by the content, so one helper reads both.
	 */
	static Sheet open(File file) throws Exception {
		Workbook wb = WorkbookFactory.create(file);
		return wb.getSheetAt(0);
	}

	/**
	 * Row and column are zero-based. A row that was never written is null here.
	 */
	static Cell cell(Sheet sheet, int row, int col) {
		return sheet.getRow(row).getCell(col);
	}

	static ClusterSet set(String name, Clustering... children) {
		ClusterSet set = new ClusterSet(name);
		for (Clustering child : children)
			set.addCluster(child);
		return set;
	}

	/** root{ L0{Base, Util}, L1{ M{A, C}, B, D } } */
	static ClusterSet layers(ClusterSet m) {
		return set("root", set("L0", new ClusterItem("Base"), new ClusterItem("Util")),
				set("L1", m, new ClusterItem("B"), new ClusterItem("D")));
	}

	/** Two sinks (C and D), so the hierarchy has modules beyond M0. Types Call, Use. */
	static final String SDSM = "[Call,Use]\n6\n0 0 0 0 0 0\n0 0 0 0 0 0\n10 0 0 0 0 0\n01 0 0 0 0 0\n"
			+ "0 10 11 0 0 0\n0 01 0 10 0 0\nBase\nUtil\nA\nB\nC\nD\n";

	/** The graph of SDSM: an edge from the element depended upon. */
	static WeightedDigraph<String> sdsm() {
		WeightedDigraph<String> g = new WeightedDigraph<String>();
		g.addEdge("Base", "A", "10");
		g.addEdge("Base", "B", "01");
		g.addEdge("Util", "C", "10");
		g.addEdge("A", "C", "11");
		g.addEdge("Util", "D", "01");
		g.addEdge("B", "D", "10");
		return g;
	}

	/**
	 * Nona empty-project dsm-parser clsx-parser excel: labels, type names, module colours; xls
	 * writes the old format; without a type it writes xlsx; another type is refused.
	 */
	@Test
	public void excelPluginWritesTheContextAsWorkbook() throws Exception {
		File dir = tmp.getRoot();
		// The same six elements and layers as SDSM and layers(): sheet order Base, Util, A, C, B,
		// D.
		Files.write(new File(dir, "core.dsm").toPath(), SDSM.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "core.clsx").toPath(), ("<group name=\"root\"><group name=\"L0\"><item name=\"Base\"/>"
				+ "<item name=\"Util\"/></group><group name=\"L1\"><group name=\"M\"><item name=\"A\"/><item name=\"C\"/>"
				+ "</group><item name=\"B\"/><item name=\"D\"/></group></group>").getBytes(StandardCharsets.UTF_8));
		// One run for each type; each one writes core.<type> into dir.
		for (String type : new String[] { "xlsx", "xls" })
			assertEquals(0, nona(dir, "-excel-type", type));
		assertTrue(open(new File(dir, "core.xls")).getWorkbook() instanceof HSSFWorkbook);

		Sheet sheet = open(new File(dir, "core.xlsx"));
		// Row n and column n both belong to element n: row 3 is A, and the header over column 3 is
		// 3.
		assertEquals("3  A", cell(sheet, 3, 0).getStringCellValue());
		assertEquals(3, (int) cell(sheet, 0, 3).getNumericCellValue());
		assertEquals(".", cell(sheet, 3, 3).getStringCellValue());
		assertEquals("Call,Use", cell(sheet, 4, 3).getStringCellValue()); // C depends on A
		assertEquals("", cell(sheet, 3, 4).getStringCellValue());
		// C/A lies in L1 and M (level 2), D/B in L1 only (level 1), C/Base in no module
		assertEquals(IndexedColors.TURQUOISE.getIndex(), cell(sheet, 4, 3).getCellStyle().getFillForegroundColor());
		assertEquals(IndexedColors.LIGHT_BLUE.getIndex(), cell(sheet, 6, 5).getCellStyle().getFillForegroundColor());
		assertEquals(FillPatternType.NO_FILL, cell(sheet, 4, 1).getCellStyle().getFillPatternEnum());

		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// excel run alone, with its standard error captured; an unknown type returns 1.
		assertEquals(1, Nona.run(new Environment(new ByteArrayInputStream(new byte[0]), System.out, new PrintStream(err, true)),
				"excel", "-excel-type", "csv"));
		assertTrue(err.toString(), err.toString().contains("excel: Excel type not supported."));

		// Deleted so that the file checked next can only come from the run without -excel-type.
		assertTrue(new File(dir, "core.xlsx").delete());
		assertEquals(0, nona(dir));
		assertTrue(open(new File(dir, "core.xlsx")).getWorkbook() instanceof XSSFWorkbook);
	}

	static int nona(File dir, String... type) {
		List<String> args = new ArrayList<String>(Arrays.asList("empty-project", "dsm-parser", "clsx-parser", "excel",
				"-name", "core", "-dsm-input", new File(dir, "core.dsm").getPath(), "-d", dir.getPath(),
				"-o", dir.getPath() + File.separator));
		args.addAll(Arrays.asList(type));
		return Nona.run(new Environment(), args.toArray(new String[0]));
	}

	/**
	 * Excel_v3 and Excel_v4 write the matrix Spreadsheet built: v3 colours modules, also a cell the
	 * sparse matrix leaves out; v4 borders them, and a later save draws only its own borders.
	 */
	@Test
	public void excelV3AndV4WriteTheBuiltMatrix() throws Exception {
		String[] dps = { "Call", "Use" };
		for (int v = 3; v <= 4; v++) {
			File out = new File(tmp.getRoot(), "v" + v + ".xlsx");
			// The matrix and modules are static: each call to buildMatrix replaces those of the
			// call before.
			Spreadsheet.buildMatrix(layers(set("M", new ClusterItem("A"), new ClusterItem("C"))), sdsm(), null, dps);
			if (v == 3) {
				// Row list index 2 is A, key 3 is C. In this layout, element n sits in row n but
				// in column n + 1.
				Spreadsheet.getMatrix().getAllCells().get(2).remove(3); // A on C, inside M: no entry
				Excel_v3.saveXLSX(out.getPath(), Spreadsheet.getMatrix(), Spreadsheet.getModules());
			} else
				Excel_v4.saveXLSX(out.getPath(), Spreadsheet.getMatrix(), Spreadsheet.getModules());
			Sheet sheet = open(out);
			assertEquals("C", cell(sheet, 4, 1).getStringCellValue());
			assertEquals(4, (int) cell(sheet, 4, 0).getNumericCellValue());
			assertEquals("Call,Use", cell(sheet, 4, 4).getStringCellValue());
			// The diagonal shows the element's number in brackets: C is 4.
			assertEquals("(4)", cell(sheet, 4, 5).getStringCellValue());
			if (v == 3) {
				assertEquals(FillPatternType.SOLID_FOREGROUND, cell(sheet, 4, 4).getCellStyle().getFillPatternEnum());
				// Row 3 is A and column 5 is C: v3 fills the cell inside M even with its entry
				// removed.
				assertEquals(FillPatternType.SOLID_FOREGROUND, cell(sheet, 3, 5).getCellStyle().getFillPatternEnum());
			} else // the row above module M (rows 3-4)
				assertEquals(BorderStyle.THIN, cell(sheet, 2, 4).getCellStyle().getBorderBottomEnum());
		}
		// one element: its row holds no cell, and M's borders are not drawn again
		File out = new File(tmp.getRoot(), "one.xlsx");
		Spreadsheet.buildMatrix(set("root", new ClusterItem("Base")), sdsm(), null, dps);
		Excel_v4.saveXLSX(out.getPath(), Spreadsheet.getMatrix(), Spreadsheet.getModules());
		assertEquals("Base", cell(open(out), 1, 1).getStringCellValue());
		assertNull(open(out).getRow(2).getCell(4));
	}

	/**
	 * Excel_v4 and Excel_v5 write at least one cell a pass, so a free heap below one unit still
	 * ends the save; a file that cannot be created ends it with the error.
	 */
	@Test(timeout = 60000)
	public void batchedSavesEndOnLowMemoryAndUnwritableFiles() throws Exception {
		// The heap check reads the static field unit. At Long.MAX_VALUE the free heap is always
		// below one unit, and the timeout fails the test if a pass writes nothing.
		for (int v = 4; v <= 5; v++) {
			File out = new File(tmp.getRoot(), "v" + v + ".xlsx");
			Field unit = (v == 4 ? Excel_v4.class : Excel_v5.class).getDeclaredField("unit");
			unit.setAccessible(true);
			Object old = unit.get(null);
			unit.set(null, Long.MAX_VALUE);
			try {
				batched(v, out);
			} finally {
				// Restored even on failure, since the field is static and the other tests share
				// it.
				unit.set(null, old);
			}
			assertEquals("Call,Use", cell(open(out), 4, 4).getStringCellValue());
			try {
				// The folder "missing" does not exist, so the file cannot be created.
				batched(v, new File(tmp.getRoot(), "missing/out.xlsx"));
				fail();
			} catch (UncheckedIOException e) {
				// the save ends
			}
		}
	}

	static void batched(int v, File out) {
		ClusterSet root = layers(set("M", new ClusterItem("A"), new ClusterItem("C")));
		String[] dps = { "Call", "Use" };
		if (v == 4) {
			Spreadsheet.buildMatrix(root, sdsm(), null, dps);
			Excel_v4.saveXLSX(out.getPath(), Spreadsheet.getMatrix(), Spreadsheet.getModules());
		} else {
			Excel_v5 excel = new Excel_v5(out.getPath(), sdsm(), null, root, null, dps);
			excel.setNotification(false);
			excel.saveXLSX();
		}
	}

	/**
	 * An outermost collapsed set is one row of all its items (a collapsed set inside it adds to
	 * it), numbered after its children; item cells name the flagged types, group cells count edges.
	 */
	@Test
	public void collapsedSetsAndCellValues() {
		// Both M and the H inside it are collapsed; H's C is folded into M's single row.
		ClusterSet inner = set("H", new ClusterItem("C"));
		ClusterSet m = set("M", new ClusterItem("A"), inner);
		WeightedDigraph<String> g = sdsm();
		g.addEdge("Util", "A", "01");
		Spreadsheet.buildMatrix(layers(m), g, new HashSet<Clustering>(Arrays.asList(m, inner)), new String[] { "Call", "Use" });
		Matrix<String, String> matrix = Spreadsheet.getMatrix();
		assertEquals(Arrays.asList("1  Base", "2  Util", "3  M", "4  B", "5  D"), matrix.getLabels());
		// Group cells count edges: Base→A makes 1, and Util→A with Util→C makes 2.
		assertEquals("1", matrix.get(2, 0)); // Base -> A
		assertEquals("2", matrix.get(2, 1)); // Util -> A, Util -> C
		assertEquals("0", matrix.get(0, 2));
		// Item cells name the types: B uses Base, and D has no edge to Base, hence "".
		assertEquals("Use", matrix.get(3, 0));
		assertEquals("", matrix.get(4, 0));
		assertEquals("Call", matrix.get(4, 3));
		assertNull(matrix.get(2, 2));
		TreeNode<Interval> l1 = Spreadsheet.getModules().getChildren().get(1);
		// M, B and D are rows 2 to 4; the end of each interval is exclusive, so M alone is (2, 3).
		assertEquals(new Interval(2, 5), l1.getValue());
		assertEquals(new Interval(2, 3), l1.getChildren().get(0).getValue());

		// Excel_v5's builder leaves empty cells unset and pairs types with co-change counts
		WeightedDigraph<String> h = new WeightedDigraph<String>();
		h.addEdge("A", "C", "3");
		h.addEdge("Base", "A", "4");
		Spreadsheet_v5.buildMatrix(layers(m), sdsm(), h, Collections.<Clustering>singleton(m), new String[] { "Call", "Use" });
		matrix = Spreadsheet_v5.getMatrix();
		// Edge count and co-change joined: one edge Base→A, with Base and A changed together 4
		// times.
		assertEquals("1,4", matrix.get(2, 0));
		// B on Base is of type Use, with no co-change, so nothing follows the comma.
		assertEquals("Use,", matrix.get(3, 0));
		assertNull(matrix.get(4, 0));
	}

	/**
	 * Excel_v5 borders every module of the tree; where a module's edge meets its neighbour's, the
	 * cell gets both borders.
	 */
	@Test
	public void nestedModuleBordersMerge() throws Exception {
		File out = new File(tmp.getRoot(), "v5.xlsx");
		// Only Base and A: rows 1 and 2, columns 2 and 3.
		Excel_v5 excel = new Excel_v5(out.getPath(), sdsm(), null, set("root", set("X", new ClusterItem("Base")),
				set("Y", new ClusterItem("A"))), null, new String[] { "Call", "Use" });
		excel.setNotification(false);
		excel.saveXLSX();
		Sheet sheet = open(out);
		assertEquals("Call", cell(sheet, 2, 2).getStringCellValue());
		assertEquals("0110", mask(cell(sheet, 1, 3).getCellStyle())); // under X's row, left of Y's column
		assertEquals("1001", mask(cell(sheet, 2, 2).getCellStyle()));
		assertEquals("0100", mask(cell(sheet, 0, 2).getCellStyle()));
		assertEquals("1000", mask(cell(sheet, 3, 3).getCellStyle()));
		assertEquals("0001", mask(cell(sheet, 1, 1).getCellStyle())); // label column: the root's left edge
	}

	/**
	 * Four flags in the order top, bottom, left, right; 1 stands for a THIN border.
	 */
	static String mask(CellStyle s) {
		String m = "";
		for (BorderStyle b : new BorderStyle[] { s.getBorderTopEnum(), s.getBorderBottomEnum(), s.getBorderLeftEnum(), s.getBorderRightEnum() })
			m += b == BorderStyle.THIN ? "1" : "0";
		return m;
	}
}
