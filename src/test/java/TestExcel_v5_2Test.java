import static org.junit.Assert.assertEquals;

import edu.rendanor.cs.rise.ArchDRH.Clusterer;
import edu.rendanor.cs.rise.civitas.spreadsheet.Excel_v5;
import edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser;
import edu.rendanor.cs.rise.minos.dsm.WeightedFileParser;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestExcel_v5_2Test {

	/** Two sinks (C and D), so the hierarchy has modules beyond M0. Types Call, Use. */
	public static final String SDSM = "[Call,Use]\n6\n0 0 0 0 0 0\n0 0 0 0 0 0\n10 0 0 0 0 0\n01 0 0 0 0 0\n"
			+ "0 10 11 0 0 0\n0 01 0 10 0 0\nBase\nUtil\nA\nB\nC\nD\n";
	/** Co-change counts: A with Base 4, C with A 3, D with B 2. */
	public static final String HDSM = "6\n0 0 0 0 0 0\n0 0 0 0 0 0\n4 0 0 0 0 0\n0 0 0 0 0 0\n"
			+ "0 0 3 0 0 0\n0 0 0 2 0 0\nBase\nUtil\nA\nB\nC\nD\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fewerThanTwoArgumentsPrintTheUsage() {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// Captures System.err; the finally restores it even if main throws.
		System.setErr(new PrintStream(err, true));
		try {
			TestExcel_v5_2.main(new String[] { "out.xlsx" });
		} finally {
			System.setErr(old);
		}
		// Carriage returns are stripped and the output is trimmed, so the check holds on any line
		// ending.
		assertEquals("At least 2 variables required:\n1. Output path, extension should be xlsx\n2. Input sdsm\n"
				+ "3. Input hdsm\n", err.toString().replace("\r", "").trim() + "\n");
	}

	/**
	 * The program's steps on S.dsm and H.dsm: load, cluster, Excel_v5. The program ends with the
	 * "File saved to" dialog, which needs a display, so the export runs here without it.
	 */
	@Test
	public void clustersAndWritesTypesCountsAndModuleBorders() throws Exception {
		// out is only a path inside the temporary folder; the export creates the file.
		File s = tmp.newFile("S.dsm"), h = tmp.newFile("H.dsm"), out = new File(tmp.getRoot(), "out.xlsx");
		Files.write(s.toPath(), SDSM.getBytes(StandardCharsets.UTF_8));
		Files.write(h.toPath(), HDSM.getBytes(StandardCharsets.UTF_8));
		WeightedDigraph<String> wdg = BiWeightedFileParser.load(s);
		Excel_v5 excel = new Excel_v5(out.getPath(), wdg, WeightedFileParser.load(h),
				Clusterer.cluster(wdg.toDigraph()), null, BiWeightedFileParser.dpTypes);
		// Keeps the export from opening its dialog, so the test runs without a display.
		excel.setNotification(false);
		excel.saveXLSX();

		try (Workbook wb = WorkbookFactory.create(out)) {
			Sheet sheet = wb.getSheetAt(0);
			// Rows are found by label, since the clustering decides their order.
			int a = rowOf(sheet, "A"), c = rowOf(sheet, "C"), base = rowOf(sheet, "Base");
			// Column 0 holds each row's index and row 0 holds the column indices. The label takes
			// column 1, so matrix column j is cell j + 1.
			assertEquals(a, (int) sheet.getRow(a).getCell(0).getNumericCellValue());
			assertEquals(a, (int) sheet.getRow(0).getCell(a + 1).getNumericCellValue());
			// The diagonal shows the index in parentheses.
			assertEquals("(" + c + ")", sheet.getRow(c).getCell(c + 1).getStringCellValue());
			// C depends on A by Call and Use, and changed with it 3 times; B never changed with Base
			assertEquals("Call,Use,3", sheet.getRow(c).getCell(a + 1).getStringCellValue());
			// The cell ends with a comma and nothing after it, because the count is left out.
			assertEquals("Use,", sheet.getRow(rowOf(sheet, "B")).getCell(base + 1).getStringCellValue());
			// A and C form one module: bottom border on the row above it, top border on the row below
			assertEquals(1, Math.abs(a - c));
			int top = Math.min(a, c);
			// The module spans rows top and top + 1; cell top + 2 lies in its second column.
			assertEquals(BorderStyle.THIN, sheet.getRow(top - 1).getCell(top + 2).getCellStyle().getBorderBottomEnum());
			assertEquals(BorderStyle.THIN, sheet.getRow(top + 2).getCell(top + 2).getCellStyle().getBorderTopEnum());
		}
	}

	static int rowOf(Sheet sheet, String label) {
		for (Row row : sheet)
			if (row.getRowNum() > 0 && label.equals(row.getCell(1).getStringCellValue()))
				return row.getRowNum();
		// Fails the test when no row has the label.
		throw new AssertionError("no row " + label);
	}
}
