package edu.rendanor.cs.rise.civitas.spreadsheet;

import edu.rendanor.cs.rise.util.ComplexityChecker;
import edu.rendanor.cs.rise.util.Interval;
import edu.rendanor.cs.rise.util.Matrix;
import edu.rendanor.cs.rise.util.TreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes a matrix to an xlsx file one row at a time, reopening and rewriting the whole workbook on
 * each pass. Labels go in column 1, row and column numbers go in row 0 and column 0, and matrix
 * cell (i, j) lands at sheet row i+1, column j+2.
 */
public class Excel_v3 {

	private static Runtime runtime = Runtime.getRuntime();

	private static final short FILL_PATTERN = CellStyle.SOLID_FOREGROUND;
	private static final List<CellStyle> styles = new ArrayList<CellStyle>();
	/**
	 * Colours for spreadsheet matrix.
	 */
	private static final short[] COLORS = new short[] {
			IndexedColors.LIGHT_BLUE.getIndex(),
			IndexedColors.TURQUOISE.getIndex(),
			IndexedColors.LIGHT_ORANGE.getIndex(),
			IndexedColors.LAVENDER.getIndex(),
			IndexedColors.PINK.getIndex() };

	public static void saveXLSX(String path, Matrix<String, String> matrix, TreeNode<Interval> module) {
		// Method for saving matrix to Microsoft Excel version 2007+.

		/*********************** Now saving the matrix into excel file. *************************/

		long start = ComplexityChecker.getTime("Start time: ");
		
		ComplexityChecker.getMemoryUsage(runtime, "Before matrix built");		

		// Must run first: it creates the file at path that every later pass reads back with
		// getSheetAt(0). The labels come from Spreadsheet.getMatrix(), not from the matrix
		// argument, so the two must describe the same matrix.
		initSpreadSheet(path, matrix); // init the column and row names
				
		ComplexityChecker.getMemoryUsage(runtime, "After matrix built");

		long cur = 0;
		// Each row costs a full read and write of the file, so the total time grows with the
		// number of rows times the file size.
		for (int row = 0; row < matrix.length(); row++) {
			// Row i
			System.out.println("row " +row);
			concateRow(row, matrix, path); // save data in spreadsheet
			cur = ComplexityChecker.getTime("Cur time: ");
			ComplexityChecker.getMemoryUsage(runtime, "Memory used " );
		}

		// color Spreadsheet
		for (int i = 0; i < matrix.length(); i++) {
			// Colouring runs after all data is written; colorCell sets the style of a written cell
			// and creates a cell the data left out.
			colorSpreadsheet(i, module, matrix.length(), path);
		}
		ComplexityChecker.getMemoryUsage(runtime, "Color Spreadsheet Memory used " );
		System.out.println("Total time " + (cur - start));
	}

	public static void concateRow(int row, Matrix<String, String> matrix, String path) {
		try (FileInputStream fsIP = new FileInputStream(new File(path))) {
			// The workbook is rebuilt from disk on every call, so nothing carries over between
			// calls except the file itself.
			XSSFWorkbook wb = new XSSFWorkbook(fsIP);
			Sheet worksheet = wb.getSheetAt(0);

			addRow(worksheet, row, matrix);
			fsIP.close();
			try (FileOutputStream output_file = new FileOutputStream(new File(path))) {
				wb.write(output_file);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void addRow(Sheet sheet, int i, Matrix<String, String> matrix) {
		Map<Integer, String> row = matrix.getAllCells().get(i);
		if (row != null) {
			// Only the columns present in the row map are written; absent entries leave the cell
			// from setLabels or leave no cell at all.
			for (int j : row.keySet()) {
				addStringAt(sheet, i + 1, j + 2, row.get(j));
			}
		}
	}

	public static void initSpreadSheet(String path, Matrix<String, String> matrix) {
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet worksheet = wb.createSheet();

		setLabels(worksheet, Spreadsheet.getMatrix().getLabels());
		
		try (FileOutputStream output_file = new FileOutputStream(new File(path))) {
			wb.write(output_file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Sets labels for rows and columns to the the default labels used in the
	 * Matrix
	 * 
	 * @param sheet
	 *            the sheet on which the matrix is built
	 * @param labels
	 *            default Matrix labels
	 */
	private static void setLabels(Sheet sheet, List<String> labels) {
		int count = 1;
		for (String label : labels) {
			String c = Integer.toString(count);
			// Removes the 1-based index from the start of the label. For count 2, "2 foo" becomes
			// "foo", and "a2b" stays as it is.
			label = label.replaceFirst("^" + c, "");
			label = label.trim();
			addValueAt(sheet, 0, count + 1, count);
			addValueAt(sheet, count, 0, count);
			addStringAt(sheet, count, 1, label);
			count++;
		}
		for (int i = 0; i < labels.size(); i++) {
			// Marks the diagonal with its 1-based index, for example "(1)" at row 1, column 2.
			// Data written later at the same position replaces it.
			addStringAt(sheet, i + 1, i + 2, "(" + (i + 1) + ")");
		}

	}

	private static void addStringAt(Sheet sheet, int row, int column, String string) {
		if (sheet.getRow(row) == null) {
			createRow(sheet, row);
		}
		if (sheet.getRow(row).getCell(column) == null) {
			createCell(sheet, row, column);
		}
		sheet.getRow(row).getCell(column).setCellValue(string);
	}

	private static void addValueAt(Sheet sheet, int row, int column, int value) {
		if (sheet.getRow(row) == null) {
			createRow(sheet, row);
		}
		if (sheet.getRow(row).getCell(column) == null) {
			createCell(sheet, row, column);
		}
		sheet.getRow(row).getCell(column).setCellValue(value);
	}

	private static void createRow(Sheet sheet, int row) {
		sheet.createRow(row);
	}

	private static void createCell(Sheet sheet, int row, int column) {
		sheet.getRow(row).createCell(column);
	}

	private static void colorSpreadsheet(int row, TreeNode<Interval> modules,
			int size, String path) {
		try (FileInputStream fsIP = new FileInputStream(new File(path))) {
			XSSFWorkbook wb = new XSSFWorkbook(fsIP);

			Sheet sheet = wb.getSheetAt(0);
			// Styles belong to a single workbook, so they are rebuilt for each freshly loaded
			// workbook. The shared static list makes this method unsafe to call concurrently.
			styles.clear();
			for (int i = 0; i < COLORS.length; i++) {
				CellStyle cs = wb.createCellStyle();
				cs.setFillForegroundColor(COLORS[i]);
				cs.setFillPattern(FILL_PATTERN);
				styles.add(cs);
			}
			int i = row;
			for (int j = 0; j < size; j++) {
				// Every column of this row is visited. The row must already exist on the sheet.
				colorCell(sheet, i + 1, j + 2, getColorLevel(modules, i, j));
			}
			fsIP.close();
			try (FileOutputStream output_file = new FileOutputStream(new File(path))) {
				wb.write(output_file);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

	}

	private static void colorCell(Sheet sheet, int row, int column, int color) {
		if (color > 0) {
			// The level is taken modulo the five colours, so depth 6 reuses the colour for depth
			// 1. Level 0 leaves the cell unstyled. A cell the sparse matrix never set is created.
			if (sheet.getRow(row).getCell(column) == null) {
				createCell(sheet, row, column);
			}
			sheet.getRow(row).getCell(column).setCellStyle(styles.get(color % COLORS.length));
		}
	}

	/**
	 * Returns the number of nested child intervals that contain both row and column, counted from
	 * the children of node downward. Only the first matching child at each level is followed.
	 */
	private static int getColorLevel(TreeNode<Interval> node, int row, int column) {
		if (node.getChildren().isEmpty()) {
			return 0;
		}

		for (Iterator<TreeNode<Interval>> iterator = node.iterator(); iterator
				.hasNext();) {
			TreeNode<Interval> child = iterator.next();
			if (isInInterval(child.getValue(), row, column)) {

				return 1 + getColorLevel(child, row, column);
			}
		}
		return 0;
	}

	/**
	 * Computes the module level of a particular cell (role) in the hierarchy.
	 * The level is increased as the hierarchy is descended into.
	 * 
	 * @param level
	 *            the level of the given node
	 * @param x
	 * @param y
	 * @param node
	 * @return The level of the deepest module to which x and y belong, or the
	 *         given level if node does not contain them
	 */
	protected static final int computeModuleLevel(int level, int x, int y,
			TreeNode<Interval> node) {
		/**
		 * If the role belongs to the current node/module then check all of its
		 * children to see if the role belongs as well.
		 **/
		if (node != null && contains(node.getValue(), x, y)) {
			for (Iterator<TreeNode<Interval>> iterator = node.iterator(); iterator
					.hasNext();) {
				TreeNode<Interval> child = iterator.next();
				if (contains(child.getValue(), x, y)) {

					return computeModuleLevel(level + 1, x, y, child);

				}
			}
		}
		return level;
	}

	protected static final boolean contains(Interval inv, int x, int y) {
		if (inv.contains(x) && inv.contains(y))
			return true;
		else
			return false;
	}

	private static boolean isInInterval(Interval interval, int row, int column) {
		int start = interval.begin();
		int end = interval.end();
		// The interval is treated as half-open [begin, end), unlike contains(), which defers to
		// Interval.contains.
		if ((column < end && column >= start) && (row >= start && row < end))
			return true;
		else
			return false;

	}
}
