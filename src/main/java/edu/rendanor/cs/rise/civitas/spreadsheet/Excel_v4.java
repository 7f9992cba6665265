package edu.rendanor.cs.rise.civitas.spreadsheet;

import edu.rendanor.cs.rise.util.ComplexityChecker;
import edu.rendanor.cs.rise.util.Interval;
import edu.rendanor.cs.rise.util.Matrix;
import edu.rendanor.cs.rise.util.TreeNode;
import edu.rendanor.cs.rise.util.mCell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Like Excel_v3, but it draws module borders first and then writes the cells in batches sized from
 * free memory. Border state and styles live in static maps: each save clears the borders before
 * computing its own, and refills the styles for its workbook.
 */
public class Excel_v4 {

	private static Runtime runtime = Runtime.getRuntime();

	private static long unit = 5000;
	private static Map<Interval, String> Borders = new HashMap<Interval, String>();
	private static Map<String, CellStyle> styles = new HashMap<String, CellStyle>();

	public static void saveXLSX(String path, Matrix<String, String> matrix, TreeNode<Interval> module) {
		// Method for saving matrix to Microsoft Excel version 2007+.

		/*********************** Now saving the matrix into excel file. *************************/

		long start = ComplexityChecker.getTime("Start time: ");
		
		ComplexityChecker.getMemoryUsage(runtime, "Before matrix built");

		initSpreadSheet(path, matrix); // Initialize Spreadsheet

		ComplexityChecker.getMemoryUsage(runtime, "After matrix built");

		// Borders must be computed and drawn before any data is written, because drawBorders is
		// the first step that reopens the file created by initSpreadSheet.
		Borders.clear();
		computeBorders(module);
		System.out.println("Total Borders " + Borders.size());
		drawBorders(path);
		ComplexityChecker.getMemoryUsage(runtime, "Border Memory");
		Vector<mCell> allCells = convertMatrix(matrix);
		ComplexityChecker.getMemoryUsage(runtime, "Convert Matrix");

		// Write the cells in batches sized by the currently free memory
		long fm = runtime.freeMemory();
		// The batch size is free bytes divided by 5000, and at least one cell. For example, 100 MB
		// free gives 20000 cells per pass. A failing pass throws, which ends the loop.
		int count = (int) (fm / unit);
		int n = 0;
		// convertMatrix has already emptied the matrix rows, so allCells is now the only copy of
		// the data. Each pass removes the cells it writes.
		while (!allCells.isEmpty()) {
			fm = runtime.freeMemory();
			count = Math.max(1, (int) (fm / unit));
			n++;
			long t1 = ComplexityChecker.getTime("Start concate time: ");
			concate(allCells, module, count, path);
			long t2 = ComplexityChecker.getTime("End concate time: ");
			System.out.println("Concate time (s) " + (t2 - t1) /1000);
			ComplexityChecker.getMemoryUsage(runtime, "Concate Memory Time " + n);
		}

		long end = ComplexityChecker.getTime("End time: ");
		System.out.println("Total time used " +  (end - start)/1000);

		ComplexityChecker.getMemoryUsage(runtime, "Total Memoery usage: " );

	}

	private static void addBorder(Sheet sheet, CellStyle sty,
			int row, int column) {
		if (sheet.getRow(row) == null) {
			createRow(sheet, row);
		}
		if (sheet.getRow(row).getCell(column) == null) {
			createCell(sheet, row, column);
		}
		sheet.getRow(row).getCell(column).setCellStyle(sty);
	}

	/**
	 * Each style key encodes the borders to draw as four flags in the order top, bottom, left,
	 * right. For example, "1001" means top and right. The styles are tied to wb, so they must be
	 * repopulated for every workbook.
	 */
	private static void populateStyles(XSSFWorkbook wb) {
		CellStyle style0001 = wb.createCellStyle();
		style0001.setBorderRight(CellStyle.BORDER_THIN);
		styles.put("0001", style0001);

		CellStyle style0010 = wb.createCellStyle();
		style0010.setBorderLeft(CellStyle.BORDER_THIN);
		styles.put("0010", style0010);

		CellStyle style0011 = wb.createCellStyle();
		style0011.setBorderRight(CellStyle.BORDER_THIN);
		style0011.setBorderLeft(CellStyle.BORDER_THIN);
		styles.put("0011", style0011);

		CellStyle style0100 = wb.createCellStyle();
		style0100.setBorderBottom(CellStyle.BORDER_THIN);
		styles.put("0100", style0100);

		CellStyle style0101 = wb.createCellStyle();
		style0101.setBorderRight(CellStyle.BORDER_THIN);
		style0101.setBorderBottom(CellStyle.BORDER_THIN);
		styles.put("0101", style0101);

		CellStyle style0110 = wb.createCellStyle();
		style0110.setBorderLeft(CellStyle.BORDER_THIN);
		style0110.setBorderBottom(CellStyle.BORDER_THIN);
		styles.put("0110", style0110);

		CellStyle style0111 = wb.createCellStyle();
		style0111.setBorderRight(CellStyle.BORDER_THIN);
		style0111.setBorderLeft(CellStyle.BORDER_THIN);
		style0111.setBorderBottom(CellStyle.BORDER_THIN);
		styles.put("0111", style0111);

		CellStyle style1000 = wb.createCellStyle();
		style1000.setBorderTop(CellStyle.BORDER_THIN);
		styles.put("1000", style1000);

		CellStyle style1001 = wb.createCellStyle();
		style1001.setBorderRight(CellStyle.BORDER_THIN);
		style1001.setBorderTop(CellStyle.BORDER_THIN);
		styles.put("1001", style1001);

		CellStyle style1010 = wb.createCellStyle();
		style1010.setBorderLeft(CellStyle.BORDER_THIN);
		style1010.setBorderTop(CellStyle.BORDER_THIN);
		styles.put("1010", style1010);

		CellStyle style1011 = wb.createCellStyle();
		style1011.setBorderRight(CellStyle.BORDER_THIN);
		style1011.setBorderLeft(CellStyle.BORDER_THIN);
		style1011.setBorderTop(CellStyle.BORDER_THIN);
		styles.put("1011", style1011);

		CellStyle style1100 = wb.createCellStyle();
		style1100.setBorderTop(CellStyle.BORDER_THIN);
		style1100.setBorderBottom(CellStyle.BORDER_THIN);
		styles.put("1100", style1100);

		CellStyle style1101 = wb.createCellStyle();
		style1101.setBorderRight(CellStyle.BORDER_THIN);
		style1101.setBorderTop(CellStyle.BORDER_THIN);
		style1101.setBorderBottom(CellStyle.BORDER_THIN);
		styles.put("1101", style1101);

		CellStyle style1110 = wb.createCellStyle();
		style1110.setBorderLeft(CellStyle.BORDER_THIN);
		style1110.setBorderTop(CellStyle.BORDER_THIN);
		style1110.setBorderBottom(CellStyle.BORDER_THIN);
		styles.put("1110", style1110);

		CellStyle style1111 = wb.createCellStyle();
		style1111.setBorderRight(CellStyle.BORDER_THIN);
		style1111.setBorderLeft(CellStyle.BORDER_THIN);
		style1111.setBorderTop(CellStyle.BORDER_THIN);
		style1111.setBorderBottom(CellStyle.BORDER_THIN);
		styles.put("1111", style1111);

	}

	private static void drawBorders(String path) {
		try (FileInputStream fsIP = new FileInputStream(new File(path))) {
			XSSFWorkbook wb = new XSSFWorkbook(fsIP);

			Sheet worksheet = wb.getSheetAt(0);
			populateStyles(wb);
			for (Interval inter : Borders.keySet()) {
				// The key holds a position (begin = row, end = column) rather than a range. Column
				// end+1 includes the offset of one label column. Setting this style replaces any
				// existing style on the cell.
				addBorder(worksheet, styles.get(Borders.get(inter)),
						inter.begin(), inter.end() + 1);
			}
			fsIP.close();
			try (FileOutputStream output_file = new FileOutputStream(new File(path))) {
				wb.write(output_file);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

	}

	private static void computeBorders(TreeNode<Interval> module) {
		// Border positions are added for every node in the tree, the root included.
		Interval inter = module.getValue();
		populate(inter.begin(), inter.end());
		if (module.getChildren() != null)
			for (TreeNode<Interval> chld : module.getChildren()) {
				computeBorders(chld);
			}
	}

	private static void populate(int begin, int end) {
		// For a module spanning indices begin+1 through end, this marks the edges on the rows and
		// columns next to it. If a position already has a mask, the new flag is ORed into it, so
		// modules that share an edge merge their flags.
		for (int i = begin + 1; i <= end; i++) {
			// top border of the row below the module
			Interval bd = findBorder(end + 1, i);
			if (bd == null) {
				Borders.put(new Interval(end + 1, i), "1000");
			} else {
				StringBuilder v = new StringBuilder(Borders.get(bd));
				v.setCharAt(0, '1');
				// The entry is removed before it is put back, so the updated mask replaces the old
				// one under an equal key.
				Borders.remove(bd);
				Borders.put(bd, v.toString());

			}
			// bottom border of the row above the module
			bd = findBorder(begin, i);
			if (bd == null) {
				Borders.put(new Interval(begin, i), "0100");
			} else {
				StringBuilder v = new StringBuilder(Borders.get(bd));
				v.setCharAt(1, '1');
				Borders.remove(bd);
				Borders.put(bd, v.toString());
			}

			// left border of the column right of the module
			bd = findBorder(i, end + 1);
			if (bd == null) {
				Borders.put(new Interval(i, end + 1), "0010");
			} else {
				StringBuilder v = new StringBuilder(Borders.get(bd));
				v.setCharAt(2, '1');
				Borders.remove(bd);
				Borders.put(bd, v.toString());
			}

			// right border of the column left of the module
			bd = findBorder(i, begin);
			if (bd == null) {
				Borders.put(new Interval(i, begin), "0001");
			} else {
				StringBuilder v = new StringBuilder(Borders.get(bd));
				v.setCharAt(3, '1');
				Borders.remove(bd);
				Borders.put(bd, v.toString());
			}

		}

	}

	/**
	 * This is a linear scan matching on begin and end rather than a map lookup, so populate takes
	 * time proportional to the number of borders squared.
	 */
	private static Interval findBorder(int row, int col) {
		for (Iterator<Interval> iterator = Borders.keySet().iterator(); iterator
				.hasNext();) {
			Interval inter = iterator.next();
			if (inter.begin() == row && inter.end() == col)
				return inter;

		}
		return null;
	}

	private static void concate(Vector<mCell> allCells, TreeNode<Interval> module, int count, String path) {
		int length = 0;
		if (allCells.size() < count)
			count = allCells.size();
		System.out.println("save " + count + " cells");
		try (FileInputStream fsIP = new FileInputStream(new File(path))) {
			XSSFWorkbook wb = new XSSFWorkbook(fsIP);
			Sheet worksheet = wb.getSheetAt(0);
			for (int i = 0; i < count; i++) {
				// Always takes index 0 and then removes it, so cells are written in convertMatrix
				// order and each removal shifts the Vector.
				mCell curCell = allCells.get(0);
				length = length + curCell.getV().length();
				addStringAt(worksheet, curCell.getRow() + 1, curCell.getCol() + 2, curCell.getV());
				allCells.remove(0);
			}
			fsIP.close();
			try (FileOutputStream output_file = new FileOutputStream(new File(path))) {
				wb.write(output_file);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.out.println("Concate String length " + length);

	}

	public static Vector<mCell> convertMatrix(Matrix<String, String> matrix) {
		Vector<mCell> allCells = new Vector<mCell>();
		int size = matrix.length();

		for (int i = 0; i < size; i++) {
			Map<Integer, String> rowContent = matrix.getAllCells().get(i);
			// A row index with no map has no cells to copy. Each row is removed after it is
			// copied, so the matrix is empty afterward.
			if (rowContent != null)
				for (int j : rowContent.keySet()) {
					mCell thisCell = new mCell(i, j, rowContent.get(j));
					allCells.add(thisCell);
				}
			matrix.getAllCells().remove(Integer.valueOf(i));
		}
		System.out.println("total cells " + allCells.size());
		return allCells;
	}

	public static void concateRow(int row, Matrix<String, String> matrix, String path) {
		try (FileInputStream fsIP = new FileInputStream(new File(path))) {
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
			label = label.replaceFirst("^" + c, "");
			label = label.trim();
			addValueAt(sheet, 0, count + 1, count);
			addValueAt(sheet, count, 0, count);
			addStringAt(sheet, count, 1, label);
			count++;
		}
		for (int i = 0; i < labels.size(); i++) {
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

	private static Cell createCell(Sheet sheet, int row, int column) {
		return sheet.getRow(row).createCell(column);
	}

	private static int getColorLevel(TreeNode<Interval> node, int row, int column) {
		if (node.getChildren().isEmpty()) {
			return 0;
		}

		for (Iterator<TreeNode<Interval>> iterator = node.iterator(); iterator.hasNext();) {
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
	protected static final int computeModuleLevel(int level, int x, int y, TreeNode<Interval> node) {
		/**
		 * If the role belongs to the current node/module then check all of its
		 * children to see if the role belongs as well.
		 **/
		if (node != null && contains(node.getValue(), x, y)) {
			for (Iterator<TreeNode<Interval>> iterator = node.iterator(); iterator.hasNext();) {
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
		if ((column < end && column >= start) && (row >= start && row < end))
			return true;
		else
			return false;

	}
}
