package edu.rendanor.cs.rise.civitas.spreadsheet;

import edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.Interval;
import edu.rendanor.cs.rise.util.Matrix;
import edu.rendanor.cs.rise.util.TreeNode;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.OptionException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Excel extends Spreadsheet {
	/** Path specifying the end-user's desired output location */
	
	private String output_dir = "";
	
	/**Type of Excel spreadsheet to be output; XLSX unless the "excel-type" option says otherwise */
	private Type _type = Type.XLSX;

	/**
	 * Shared by every static helper below; each save call replaces it, so two saves running at
	 * once would write into each other's sheet.
	 */
	private static Sheet sheet = null;

	private static final short FILL_PATTERN = CellStyle.SOLID_FOREGROUND;

	private static final Logger logger = Logger.getLogger(Excel.class.getName());
	
	/** Current stack of styles: The color of each module is based upon the level of its hierarchy */
	private static final List<CellStyle> styles = new ArrayList<>();
	/** Fixed list of colors to select from when building the spreadsheet */
	private static final short[] COLORS = new short[] { IndexedColors.LIGHT_BLUE.getIndex(),
															IndexedColors.TURQUOISE.getIndex(),
															IndexedColors.LIGHT_ORANGE.getIndex(),
															IndexedColors.LAVENDER.getIndex(),
															IndexedColors.PINK.getIndex() };
	
	/** Enumeration representing the possible dialects of Excel spreadsheets */
	public static enum Type {
		XLS("xls"), XLSX("xlsx");

		/**
		 * Extension used when building the output path in execute, so it must stay the bare file
		 * suffix.
		 */
		private final String type;

		Type(String type) {
			this.type = type;
		}
		
		/**
		 * Returns the file suffix rather than the constant name; execute appends it after a dot.
		 */
		public String toString() {
			return this.type;
		}
	}
	
	public Excel() throws NonaException{
		super("excel");
	}
	
	@Override
	public void initialize(String... options) throws NonaException, OptionException {
		Collection<Argument> args = parseOptions(options);
		
		for (Argument i : args) {
			if (i.getName().equals("o")) {
				output_dir = i.getValue();
			} else if (i.getName().equals("excel-type")) {
				if (i.getValue().equals("xls"))
					_type = Type.XLS;
				else if (i.getValue().equals("xlsx"))
					_type = Type.XLSX;
				else
					throw new NonaException("Excel type not supported.");
			}
		}
	}

	@Override
	public void execute(Environment env) throws NonaException {
		Context cxt = env.getPrimaryContext();
		// The name is appended directly to output_dir, so the "o" value needs its own trailing
		// separator.
		try {
			save(cxt.getDependency(), cxt.getClustering(), null, output_dir + cxt.getName() + "." + _type.toString() , _type);	
		} catch (UncheckedIOException e) {
			throw new NonaException(e.getCause());
		}
	}

	/**
	 * Save the clustering results into an Excel file
	 * @param depends Digraph containing the module-level dependencies 
	 * @param cl Optimal clustering found
	 * @param clst set of sub-optimal clustering solutions
	 * @param filepath Path to save the Excel file
	 * @param type Type of the Excel file (xls OR xlsx)
	 */
	public static void save(Digraph<String> depends, Clustering cl, Set<Clustering> clst, 
			String filepath, Type type)	{
		// Any type other than XLS, including null, produces XLSX.
		if(type == Type.XLS)
			saveAsXLS(depends, cl, clst, filepath);
		else
			saveAsXLSX(depends, cl, clst, filepath);
	}

	
	/**
	 * Generates and saves a file in the XLS format
	 * @param depends digraph containing module-level dependencies 
	 * @param cl optimal clustering found
	 * @param clst set of sub-optimal clustering solutions
	 * @param filepath Path to save the Excel file
	 */
	public static void saveAsXLS(Digraph<String> depends, Clustering cl, Set<Clustering> clst, String filepath)	{
		Workbook wb = new HSSFWorkbook();
		save(wb, depends, cl, clst, filepath);	
	}
	
	/**
	 * Generates and saves a file in the XLSX format
	 * @param depends digraph containing module-level dependencies 
	 * @param cl optimal clustering found
	 * @param clsts set of sub-optimal clustering solutions
	 * @param filepath Path to save the Excel file
	 */
	public static void saveAsXLSX(Digraph<String> depends, Clustering cl, Set<Clustering> clsts, String filepath)
	{
		Workbook wb = new XSSFWorkbook();
		save(wb, depends, cl, clsts, filepath);			
	}
	
	
	private static void save(Workbook wb, Digraph<String> depends, Clustering cl, Set<Clustering> clsts, String filepath)
	{
		// Must come before the cell helpers run, since they all write through the static sheet.
		sheet = wb.createSheet();

		//create the matrix, with the dependency types of the DSM loaded last
		buildMatrix(cl, depends, clsts, BiWeightedFileParser.dpTypes);

		//setup all possible styles for the modules 
		styles.clear();
		for(int i = 0; i < COLORS.length; i++) {
	    	CellStyle style = wb.createCellStyle();
			style.setFillForegroundColor(COLORS[i]);
			style.setFillPattern(FILL_PATTERN);
	    	styles.add(style);
		}

		//assign the indexes for the modules to the spreadsheet
		setLabels(getMatrix().getLabels());
		//assign the cell values to the corresponding intersections
		assignDependencies(getMatrix());
		//color in the cells
		colorSpreadsheet(getModules(), getMatrix().length());
		
		//auto-size the columns, for legibility
		for (int i = 0; i < (getMatrix().length()+1); i++) {
			sheet.autoSizeColumn(i);
		}
		
		//freeze the upper row, for legibility
		sheet.createFreezePane(1,  1);

		//output file to the appropriate directory
		output(wb, filepath);
		
		// Without this the list would keep styles from a workbook it does not own; a failed output
		// skips it, and the clear before the setup drops them then.
		styles.clear();			
	}
	
	/**
	 * Associates labels to the top row and left-most column of the spreadsheet
	 * @param labels list of module labels 
	 */
	private static void setLabels(List<String> labels) {
		// Spreadsheet row and column 0 hold the headers, so module k sits at index k+1: the top
		// row gets its number and the left column its label.
		int i = 1;
		for (String label : labels) {
			addValueAt(0, i, i);
			addStringAt(i, 0, label);
			i++;
		}
	}
	
	private static void assignDependencies(Matrix<String, String> matrix) {
		String empty = "";
		for (int row = 0; row < matrix.length(); row++) {
			for (int col = 0; col < matrix.length(); col++) {
				// Empty, "0" or null entries show nothing; the diagonal gets "." so it stays
				// visible.
				if (matrix.get(row, col) == null || matrix.get(row, col).isEmpty() || matrix.get(row, col).equals("0")) {
					if (row == col)
						addStringAt(row + 1, col + 1, ".");
					else
						addStringAt(row + 1, col + 1, empty);
				}
				else
					addStringAt(row + 1, col + 1, matrix.get(row, col));
			}
		}
	}
	
	/**
	 * Colors the cells of the spreadsheet according to their level in the hierarchical clustering tree.
	 * @param node Module to be colored; Top-most module to start recursion (if desired)
	 * @param size Size of the overall spreadsheet, for determining module boundaries
	 */
	private static void colorSpreadsheet(TreeNode<Interval> node, int size) {
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				// Every cell of the matrix area exists by now because assignDependencies filled
				// all of them; colorCell relies on that.
				colorCell(i + 1, j + 1, getColorLevel(node, i, j));
			}
		}
	}
	
	/**
	 * Depth of the deepest nested child interval that holds both i and j, so cells off the
	 * diagonal blocks return 0 and stay uncolored. A node with two nested levels of children gives
	 * 2 for a cell inside both.
	 */
	private static int getColorLevel(TreeNode<Interval> node, int i, int j) {
		if (node.getChildren().isEmpty()) {
			return 0;
		}
		else {
			// The first matching child wins, so overlapping sibling intervals are colored by the
			// earlier one.
			for (TreeNode child : node) {
				if (isInInterval((Interval) child.getValue(), i, j)) {
					 return 1 + getColorLevel(child, i, j);
				}
			}
			return 0; //the cell lies in no child
		}
		
	}

	private static boolean isInInterval(Interval range, int i, int j) {
		int begin = range.begin(), end = range.end();
		// Intervals are half-open [begin, end), and the cell must fall inside on both axes, which
		// means it lies in the module's square block.
		return j < end && j >= begin && i >= begin && i < end;
	}

	private static void output(Workbook wb, String filepath) {
		FileOutputStream f = null;
		
		try {
			f = new FileOutputStream(filepath);
			wb.write(f);
			// A close here plus the one in finally means a second close on success.
			f.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			try {
				if (f != null)
					f.close();
			} catch (IOException e) {
				logger.log(Level.INFO, "Unable to close output file.", e);
			}
		}
	}

	private static void colorCell(int row, int col, int id) {

		if (id > 0) {
			// Levels deeper than the palette wrap around: with 5 colors, level 6 reuses the style
			// of level 1.
			sheet.getRow(row).getCell(col).setCellStyle(styles.get((id - 1) % styles.size()));
		}
	}

	private static void addStringAt(int row, int col, String str) {
		if (sheet.getRow(row) == null)
			createRow(row);
		if (sheet.getRow(row).getCell(col) == null)
			createCell(row, col);
		sheet.getRow(row).getCell(col).setCellValue(str);
	}

	private static void addValueAt(int row, int col, int val) {
		if (sheet.getRow(row) == null)
			createRow(row);
		if (sheet.getRow(row).getCell(col) == null)
			createCell(row, col);
		sheet.getRow(row).getCell(col).setCellValue(val);
	}

	private static void createRow(int row) {
		sheet.createRow(row);
	}

	private static void createCell(int row, int col) {
		sheet.getRow(row).createCell(col);
	}
}
