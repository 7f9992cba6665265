package edu.rendanor.cs.rise.civitas.spreadsheet;

import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.ComplexityChecker;
import edu.rendanor.cs.rise.util.Interval;
import edu.rendanor.cs.rise.util.Matrix;
import edu.rendanor.cs.rise.util.TreeNode;
import edu.rendanor.cs.rise.util.WeightedDigraph;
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
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/* Uses Spreadsheet_v5.java to generate XLSX file.
 * 1. Compute the string for each cell.
 * 2. Write to the mCell data structure.
 * 3. Concate mCell stings to XLSX file.
 */
public class Excel_v5 implements Runnable {
	private static Runtime runtime = Runtime.getRuntime();
	private static long unit = 5000000;
	private static long start = 0;
	private boolean notification = true;//flag indicating if notification is given
	
	//key: (i,j) to compute range with the same border.
	//value: border combination.
	private Map<edu.rendanor.cs.rise.util.Interval, String> Borders = new HashMap<edu.rendanor.cs.rise.util.Interval, String>();
	//mapping from border combination to cell style
	private Map<String, CellStyle> styles = new HashMap<String, CellStyle>();
	private String output      =  null;
	private WeightedDigraph<String> wdg          =  null;
	private WeightedDigraph<String> hdg          =  null;
	private Clustering root       =  null;
	private Set<Clustering> collapsed = null;
	private String[] dps = null;
	
	public Excel_v5(String output, 
			        WeightedDigraph<String> wdg, 
			        WeightedDigraph<String> hdg,
				    Clustering root,
				    Set<Clustering> collapsed,
				    String[] dps) {
		this.output = output;
		this.hdg = hdg;
		this.wdg = wdg;
		this.root = root;
		this.collapsed = collapsed;
		this.dps = dps;
	}

	public void saveXLSX() {
		start = ComplexityChecker.getTime("Start time: ");
		Matrix<String,String> matrix = null;
		TreeNode<edu.rendanor.cs.rise.util.Interval> module = null;
		// Without hdg the matrix is built from wdg alone; otherwise hdg is passed along as well.
		// Either way, the result is read from Spreadsheet_v5's static state right after building.
		if(hdg == null) {
			ComplexityChecker.getMemoryUsage(runtime, "Before matrix built");
			Spreadsheet_v5.buildMatrix(root, wdg, collapsed, dps);
			matrix = Spreadsheet_v5.getMatrix();
			module = Spreadsheet_v5.getModules();
			ComplexityChecker.getMemoryUsage(runtime, "After matrix built");
		} else {
			ComplexityChecker.getMemoryUsage(runtime, "Before matrix built");
			Spreadsheet_v5.buildMatrix(root, wdg, hdg, collapsed, dps);
			matrix = Spreadsheet_v5.getMatrix();
			module = Spreadsheet_v5.getModules();
			ComplexityChecker.getMemoryUsage(runtime, "After matrix built");
		}

		saveXLSX(output, matrix, module);
		// The notification flag only suppresses the success dialog; the error dialog in run is
		// always shown.
		if (notification) {
			JOptionPane.showMessageDialog(null,"File saved to: "+output);			
		}
	}

	/* Step 1: Initiate Excel file with label.
	 * Step 2: Write borders computed from the module tree.
	 * Step 3: Concate contents. Decide the number of cells per pass based on free heap;
	 * retrieve elements from the cell list and clear them.
	 */

	private void saveXLSX(String excel, Matrix<String,String> matrix, TreeNode<edu.rendanor.cs.rise.util.Interval> module) {
		// The file is created here and then reopened by drawBorders and concate. Border styles
		// must be written before the values, because addStringAt keeps an existing cell's style.
		initSpreadSheet(excel, matrix);	// provide labels
		ComplexityChecker.getMemoryUsage(runtime, "Write matrix label");

		// populate border (draw border)
		computeBorders(module);
		System.out.println("Total Borders "+Borders.size());
		drawBorders(excel);	    
		// The border map is cleared once drawn to free memory before the matrix cells are
		// converted.
		Borders.clear();
		ComplexityChecker.getMemoryUsage(runtime, "Border Memory");

		// populate string reference
		Vector<mCell> mCells_new = convertMatrix(matrix);
		ComplexityChecker.getMemoryUsage(runtime, "Convert Matrix");

		// estimate #of cells to populate
		long fm = runtime.freeMemory();

		// One cell is written per 'unit' bytes of free heap, so each pass adapts to the memory
		// left; a pass writes at least one cell even when free memory falls below unit.
		int count = (int)(fm/unit); // adaptively get number of cells
		// stop loop when all cells are written
		int n = 0;
		// Each pass reopens the file, writes up to count cells and saves it again; concate removes
		// what it writes, so the loop ends when every cell has been written or a pass throws.
		while(!mCells_new.isEmpty()) {
			fm = runtime.freeMemory();
			count = Math.max(1, (int)(fm/unit));
			n++;
			long t1 = ComplexityChecker.getTime("Start concate time: ");		
			concate(mCells_new, module, count, excel);	    	
			long t2 = ComplexityChecker.getTime("End concate time: ");
			System.out.println("Concate time (s) "+(t2-t1)/1000);	
			ComplexityChecker.getMemoryUsage(runtime, "Concate Memory Time "+n);
		}
	
		long end = ComplexityChecker.getTime("End time: ");
		System.out.println("Total time used "+(end-start)/1000);
		ComplexityChecker.getMemoryUsage(runtime, "Total Memoery usage: ");
	}

	// EXCEL starts row and column index from 0.
	private void addBorder(Sheet sheet, CellStyle sty, int row, int column) {
		// should have rows and columns. 
		if(sheet.getRow(row)==null) createRow(sheet, row);
		// Rows and cells are created on demand, because POI returns null for ones that were never
		// created.
		if(sheet.getRow(row).getCell(column) == null) {
			createCell(sheet, row, column);
		}
		sheet.getRow(row).getCell(column).setCellStyle(sty);
	}
	
	/**
	 * Each mask key is top,bottom,left,right; all 15 non-zero combinations get a style, so any
	 * mask populate builds has a match.
	 */
	private void populateStyles(XSSFWorkbook wb) {
		CellStyle style;
		
		style = wb.createCellStyle();
		style.setBorderRight(CellStyle.BORDER_THIN);	
		styles.put("0001", style);
		
		style = wb.createCellStyle();
		style.setBorderLeft(CellStyle.BORDER_THIN);	
		styles.put("0010", style);
		
		style = wb.createCellStyle();
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setBorderLeft(CellStyle.BORDER_THIN);	
		styles.put("0011", style);
		
		style = wb.createCellStyle();
		style.setBorderBottom(CellStyle.BORDER_THIN);	
		styles.put("0100", style);
		
		style = wb.createCellStyle();
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setBorderBottom(CellStyle.BORDER_THIN);	
		styles.put("0101", style);
		
		style = wb.createCellStyle();
		style.setBorderLeft(CellStyle.BORDER_THIN);	
		style.setBorderBottom(CellStyle.BORDER_THIN);	
		styles.put("0110", style);
		
		style = wb.createCellStyle();
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setBorderLeft(CellStyle.BORDER_THIN);	
		style.setBorderBottom(CellStyle.BORDER_THIN);	
		styles.put("0111", style);
		
		style = wb.createCellStyle();
		style.setBorderTop(CellStyle.BORDER_THIN);	
		styles.put("1000", style);
		
		style = wb.createCellStyle();
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setBorderTop(CellStyle.BORDER_THIN);	
		styles.put("1001", style);
		
		style = wb.createCellStyle();
		style.setBorderLeft(CellStyle.BORDER_THIN);	
		style.setBorderTop(CellStyle.BORDER_THIN);	
		styles.put("1010", style);
		
		style = wb.createCellStyle();
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setBorderLeft(CellStyle.BORDER_THIN);	
		style.setBorderTop(CellStyle.BORDER_THIN);	
		styles.put("1011", style);
		
		style = wb.createCellStyle();
		style.setBorderTop(CellStyle.BORDER_THIN);	
		style.setBorderBottom(CellStyle.BORDER_THIN);	
		styles.put("1100", style);
		
		style = wb.createCellStyle();
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setBorderTop(CellStyle.BORDER_THIN);	
		style.setBorderBottom(CellStyle.BORDER_THIN);	
		styles.put("1101", style);
		
		style = wb.createCellStyle();
		style.setBorderLeft(CellStyle.BORDER_THIN);	
		style.setBorderTop(CellStyle.BORDER_THIN);	
		style.setBorderBottom(CellStyle.BORDER_THIN);	
		styles.put("1110", style);
		
		style = wb.createCellStyle();
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setBorderLeft(CellStyle.BORDER_THIN);	
		style.setBorderTop(CellStyle.BORDER_THIN);	
		style.setBorderBottom(CellStyle.BORDER_THIN);	
		styles.put("1111", style);
	}

	private void drawBorders(String excel) {

		try (FileInputStream inputStream = new FileInputStream(new File(excel))) {
			XSSFWorkbook wb = new XSSFWorkbook(inputStream);
			Sheet worksheet = wb.getSheetAt(0);
			
			populateStyles(wb);
			
			for(edu.rendanor.cs.rise.util.Interval inter : Borders.keySet()) {
				
				// The key is (row, col) but the sheet column is col+1, because the sheet has two
				// label columns and row 0 is the header: matrix row r is sheet row r+1 and matrix
				// column c is sheet column c+2. Row begin() is used unshifted, so masks are keyed
				// on matrix row+1 already by populate.
				addBorder(worksheet, styles.get(Borders.get(inter)), inter.begin(), inter.end()+1);
			}
			inputStream.close();
			try (FileOutputStream outputFile = new FileOutputStream(new File(excel))) {
				wb.write(outputFile);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

	}
	
	/**
	 * Visits every node of the module tree, so nested modules add their edges onto their parents'
	 * masks.
	 */
	private void computeBorders(TreeNode<edu.rendanor.cs.rise.util.Interval> module) {
		
		Interval inter = module.getValue();
		
		//populate for current node
		populate(inter.begin(), inter.end());
		
		//populate for its children nodes
		if(module.getChildren() == null) {
			return;
		}
		else {
			for(TreeNode<edu.rendanor.cs.rise.util.Interval> chld : module.getChildren()) {
				computeBorders(chld);
			}
		}
		
	}
	
	/**
	 * Marks the four edges of the square block begin+1..end on the diagonal, using the matrix's
	 * 0-based row/column indices. Each Borders key is (row, col) and its value is a 4-char mask
	 * top,bottom,left,right; a cell shared by several blocks gets its bits ORed in one position at
	 * a time. Example: begin=2, end=4 marks rows/cols 3..4, so (5,3) and (5,4) get the top bit and
	 * (2,3), (2,4) the bottom bit.
	 */
	private void populate(int begin, int end) {
		for(int i=begin+1;i<=end;i++) {
			//process top border, mask == 1000
			Interval bd = findBorder(end+1, i);
            StringBuilder v=null;
			if(bd==null) {
				Borders.put(new Interval(end+1,i), "1000");
			}else {
				 // The old key is removed and reinserted so the map holds a single mask per (row,
				 // col); only one character of the mask changes.
				 v = new StringBuilder(Borders.get(bd));
		         v.setCharAt( 0, '1' );
				 Borders.remove(bd);
				 Borders.put(bd, v.toString());
			}
			
			//process bottom border, mask == 0100
			bd = findBorder(begin, i);
			if(bd==null) {
				Borders.put(new Interval(begin,i), "0100");
			}else {
				 v = new StringBuilder(Borders.get(bd));
		         v.setCharAt( 1, '1' );
				 Borders.remove(bd);
				 Borders.put(bd, v.toString());
			}
			
			//process left border, mask == 0010
			bd = findBorder(i, end+1);
			if(bd==null) {
				Borders.put(new Interval(i,end+1), "0010");
			}else {
				 v = new StringBuilder(Borders.get(bd));
		         v.setCharAt( 2, '1' );
				 Borders.remove(bd);
				 Borders.put(bd, v.toString());
			}
			
			//process right border, mask == 0001
			bd = findBorder(i, begin);
			if(bd==null) {
				Borders.put(new Interval(i,begin), "0001");
			}else {
				 v = new StringBuilder(Borders.get(bd));
		         v.setCharAt( 3, '1' );
				 Borders.remove(bd);
				 Borders.put(bd, v.toString());
			}
			
	
		}
	}
	
	/**
	 * Linear scan over all keys, so populate is quadratic in the number of bordered cells.
	 * Matching is on begin() and end() only, not on Interval equality.
	 */
	private edu.rendanor.cs.rise.util.Interval findBorder(int row, int col) {
		edu.rendanor.cs.rise.util.Interval inter; 
		for (Iterator<edu.rendanor.cs.rise.util.Interval> iterator = Borders.keySet().iterator(); iterator.hasNext();) {
			inter = iterator.next();
		
		  if( inter.begin() == row && inter.end() == col ) {
		  	return inter;
		  }
		
		}
		
		return null;
		
	}
	
   /**
    * Writes the first count cells of allCells and removes them in order, so the caller's vector
    * shrinks by count. Cell coordinates are shifted by +1 row and +2 columns past the labels. On
    * an I/O error it throws; the cells already removed are not restored.
    */
   private static void concate(Vector<mCell> allCells, TreeNode<edu.rendanor.cs.rise.util.Interval> module, int count, String excel) {
	   int length=0; // count character length
	   
	   // Caps count at the remaining cells so get(0) never runs past the end.
	   if(allCells.size() < count) count = allCells.size();
	   System.out.println("save "+count+" cells");
	   try (FileInputStream inputStream = new FileInputStream(new File(excel))) {
		   XSSFWorkbook wb = new XSSFWorkbook(inputStream);
		   Sheet worksheet = wb.getSheetAt(0);   
		   
		   for(int i=0;i<count;i++) {
			   mCell curCell = allCells.get(0);
			   length=length+curCell.getV().length();
			   addStringAt(worksheet, curCell.getRow()+1, curCell.getCol()+2, curCell.getV());
			   allCells.remove(0);
		   }
		   inputStream.close();
		   try (FileOutputStream outputFile = new FileOutputStream(new File(excel))) {
			   wb.write(outputFile);
		   }
		   
	   }catch (IOException e) {
		   throw new UncheckedIOException(e);
	   } 
	   System.out.println("Concate String length "+length);

   } 


   /**
    * Flattens the matrix into mCell entries in row order, and empties the source rows as it goes
    * so the string data is not held twice. After the call the matrix no longer holds its cell
    * contents.
    */
   public static Vector<mCell> convertMatrix(Matrix<String,String> matrix_agent){

	   Vector<mCell> allCells = new Vector<mCell>();
	   int size = matrix_agent.length();
	   for(int i = 0; i<size; i++) {
		   Map<Integer, String> rowContent = matrix_agent.getAllCells().get(i);
		   if(rowContent!=null) {
			   Set<Integer> indices = rowContent.keySet();

			   for(int j: indices) {
				   mCell thisCell = new mCell(i, j, rowContent.get(j));
				   allCells.add(thisCell);    
			   }
			   // Removing by row index i while iterating relies on getAllCells() being keyed by
			   // row; each row is read before it is removed.
			   matrix_agent.getAllCells().remove(i);
		   }
	   }	   
	   System.out.println("total cells "+allCells.size());
	   return allCells;
   }

   public static void concateRow(int row, Matrix<String,String> matrix_agent, String excel) {
	   try (FileInputStream inputStream = new FileInputStream(new File(excel))) {
		   XSSFWorkbook wb = new XSSFWorkbook(inputStream);
		   Sheet worksheet = wb.getSheetAt(0);
		   addRow(worksheet, row, matrix_agent);
		   inputStream.close();
		   try (FileOutputStream outputFile = new FileOutputStream(new File(excel))) {
			   wb.write(outputFile);
		   }

	   }catch (IOException e) {
		   throw new UncheckedIOException(e);
	   } 

   } 

   private static void addRow(Sheet sheet, int i, Matrix<String,String>matrix_agent) {
	   // Load the row's cells into the sheet
	   Map<Integer, String> row = matrix_agent.getAllCells().get(i);
	   if(row!=null) {
		   Set<Integer> indices = row.keySet();

		   for(int j: indices) {
			   addStringAt(sheet, i+1, j+2, row.get(j)); // i+1 and j+2 to skip the rows/columns for DSM labels
		   }
	   }

   } 

   // Create the workbook with labels and write it to the file.
   public static void initSpreadSheet(String excel, Matrix<String,String> matrix_agent){

	   XSSFWorkbook wb = new XSSFWorkbook();
	   Sheet worksheet = wb.createSheet();

	   setLabels(worksheet,  matrix_agent.getLabels());        
	   try (FileOutputStream outputFile = new FileOutputStream(new File(excel))) {
		   wb.write(outputFile);	            
	   } catch (IOException e) {
		   throw new UncheckedIOException(e);
	   } 	            
   }

   /**
    * Row 0 holds column numbers starting at column 2, column 0 holds row numbers and column 1 the
    * label text. Numbering starts at 1 to match the diagonal markers.
    */
   private static void setLabels(Sheet sheet, List<String> labels){
	   // Load labels: Spreadsheet starts from row (0), column(0)
	   // Load DSM labels
	   int count = 1;//Skip 0	
	   for (String label : labels)
	   {
		   String countText = Integer.toString(count);
		   // The label's own leading index text, if present, is stripped so it is not shown twice
		   // next to the row number.
		   label = label.replaceFirst("^" + countText, "").trim();	
		   addValueAt(sheet, 0, count+1, count); // count+1 for skipping one more column				
		   addValueAt(sheet, count, 0, count); // row number in the first column
		   addStringAt(sheet, count, 1, label);// label in the second column
		   count++;    
	   }

	   for (int i=0; i<labels.size(); i++) {
		   // Diagonal cell (i+1, i+2) shows the element's number in parentheses.
		   addStringAt(sheet, i+1, i+2, "("+(i+1)+")");// to be consistent, the column label should also start with 1.
	   }
   }		
   
   private static void addStringAt(Sheet sheet, int row, int column, String string) {
	   if(sheet.getRow(row)==null) createRow(sheet, row);
	   if(sheet.getRow(row).getCell(column) == null) {
		   createCell(sheet, row, column);
	   }
	   
	   sheet.getRow(row).getCell(column).setCellValue(string);
   }

   private static void addValueAt(Sheet sheet, int row, int column, int value) {
	   if(sheet.getRow(row)==null) createRow(sheet, row);
	   
	   if(sheet.getRow(row).getCell(column) == null) {
		   createCell(sheet, row, column);
	   } 
	   sheet.getRow(row).getCell(column).setCellValue(value);
   }

   private static void createRow(Sheet sheet, int row) {

	   sheet.createRow(row);
	   
   }	

   /**
    * Create a new cell in the given row.
    */
   private static Cell createCell(Sheet sheet, int row, int column) {
	   return sheet.getRow(row).createCell(column);
   }
   
	@Override
	public void run() {
		try{
			this.saveXLSX();
		}catch(Exception ex){
			JOptionPane.showMessageDialog(null,"Exception in save to file: "+this.output,"error",JOptionPane.ERROR_MESSAGE);
		}
	}

	public boolean isNotification() {
		return notification;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}
}
