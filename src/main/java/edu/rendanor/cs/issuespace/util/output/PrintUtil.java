/*
 * Writes issue, file and issue-interaction data to standard output or to text and CSV files.
 * Per-issue methods print keys, commits, files and CSV rows, taking LOC from
 * IssueSpaceUtil.getChurn. File-level methods take a map from path to FileSpace and write
 * frequency and churn tables. Some first reorder it with sortByChurn or sortByCommitFreq into a
 * LinkedHashMap. Matrix methods write an IssueInteract as a size line, a square grid and one key
 * per line. Failures to open or write a file are caught and their stack trace printed, not
 * rethrown.
 */
package edu.rendanor.cs.issuespace.util.output;

import edu.rendanor.cs.issuespace.dataStructure.ChangedFile;
import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.FileSpace;
import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;
import edu.rendanor.cs.issuespace.dataStructure.IssueInteract;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class PrintUtil {
	/**
	 * print issues ID
	 * @param issues
	 */
	public static void printIssueID(List<IssueSpace> issues) {
		for (IssueSpace issue: issues) {
			System.out.println(issue.issueKey);
		}
	}
	
	/**
	 * print issues ID
	 * @param issues
	 * @param filename
	 */
	public static void printIssueID(List<IssueSpace> issues, String filename) {
		PrintWriter writer;
		try {
			// new PrintWriter(String) creates or truncates the file; if it cannot be opened, the
			// catch prints the trace and nothing is written.
			writer = new PrintWriter(filename);
			for (IssueSpace issue: issues) {
				writer.println(issue.issueKey);
			}
			
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * print issues' commits
	 * @param issues
	 */
	public static void printIssueCommit(List<IssueSpace> issues) {
		for (IssueSpace issue: issues) {
			for (Commit m: issue.commits) {
				System.out.println(m.revision);
			}
		}
	}
	
	/**
	 * print issues as CSV lines
	 * @param issues
	 */
	public static void printIssueCSV(List<IssueSpace> issues) {
		// The LOC column is the churn summed over every changed file of every commit, from
		// IssueSpaceUtil.getChurn, and the time column is whatever calcDate returns.
		System.out.println("IssueID, #Commits,#Files,LOC,#TimeRange(in days), #Authors, Message");
		for (IssueSpace issue: issues) {
			// Commas in the message become semicolons so the line keeps its column count.
			System.out.println(issue.issueKey + "," + issue.commits.size() + "," + issue.files.size()  + "," + IssueSpaceUtil.getChurn(issue) + "," + issue.calcDate() + "," + issue.authors.size() + "," + issue.message.replace(",", ";"));
		}
	}
	
	/**
	 * print issues issue id with architecture information
	 * @param issue
	 * @param dsm
	 */
	public static void printIssueCSV(IssueSpace issue, IssueDsm dsm) {
			// Prints one row without a header and puts files before commits, unlike the list
			// version. The four DSM counts are followed by their sum: api 2, cycle 1, mv 0 and
			// improperi 3 give 6. Commas in the message become semicolons so the column count
			// holds.
			System.out.println(issue.issueKey + "," + issue.files.size()  + "," + IssueSpaceUtil.getChurn(issue) + "," + issue.commits.size()+ "," + issue.calcDate() + "," + issue.authors.size() + "," + dsm.size + "," + dsm.api + "," + dsm.cycle + "," + dsm.mv + "," + dsm.improperi + "," + (dsm.api+dsm.cycle+dsm.mv+dsm.improperi) + "," + issue.message.replace(",", ";"));
	}
	
	/**
	 * print issue's timestamp
	 * @param issue
	 */
	public static void printIssueTimeStamp(IssueSpace issue) {
		System.out.println(issue.issueKey+ "   " + issue.timeRange);
	}
	
	/**
	 * print issue's commits
	 * @param issue
	 */
	public static void printIssueCommit(IssueSpace issue) {
			// The commit list is printed through its own string form, not one revision per line.
			System.out.println(issue.issueKey +"   " + issue.commits);
	}
	
	/**
	 * write issue's commits to a file, oldest first, preceded by the parent of the oldest commit
	 * @param issue
	 */
	public static void printIssueCommit2(IssueSpace issue) {
		List<String> lines = new ArrayList<String>(); 
		// Needs at least one commit, since get(size-1) on an empty list throws
		// IndexOutOfBoundsException. The last element comes first with git's ~1 parent suffix, so
		// commits [c3, c2, c1] give the lines c1~1, c1, c2, c3.
		lines.add(issue.commits.get(issue.commits.size()-1).revision +"~1");
		for (int i= issue.commits.size()-1; i>=0; i--){
			lines.add(issue.commits.get(i).revision);
		}
		try {
			// The path is relative to the working directory, commits/<issueKey>-commits.txt; write
			// errors are printed, not rethrown.
			FileUtils.writeLines(new File("commits" + File.separator + issue.issueKey+ "-commits.txt"), lines);
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * print issue's files
	 * @param issue
	 */
	public static void printIssueFiles(IssueSpace issue) {
		System.out.println(issue.issueKey+ "   " + issue.files);
	}
	
	public static void printIssueFiles2(IssueSpace issue) {
		List<String> lines = new ArrayList<String>(); 
		for (String f: issue.files){
			// Keeps only paths with a dot anywhere: src/Foo.java stays and src/util is dropped,
			// while a directory whose name holds a dot also stays.
			if (f.contains("."))
				lines.add(f);
		}
		try {
			// Written to files/<issueKey>-files.txt relative to the working directory.
			FileUtils.writeLines(new File("files" + File.separator + issue.issueKey+ "-files.txt"), lines);
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * write one line per commit: revision, issue id and changed files
	 * @param issues
	 * @param filename
	 */
	public static void printIssueCommitAndFiles(List<IssueSpace> issues, String filename) {
		PrintWriter writer;
		try {
			writer = new PrintWriter(filename);
			// The header has no newline; each commit starts with println, so records end up on
			// separate lines and the file ends without a trailing newline.
			writer.print("Commits, IssueID, FileName");
			for (IssueSpace issue: issues) {
				for (Commit m: issue.commits) {		
					writer.println();
					StringBuilder sb = new StringBuilder();
					sb.append(m.revision + ",");
					sb.append(issue.issueKey + ",");
					
					for (ChangedFile f: m.changed_files) {
						sb.append(f.path + ",");
					}
					// Drops the final comma: revision r1, issue I-1 and files a and b give
					// r1,I-1,a,b, and a commit with no changed files gives r1,I-1.
					String line = sb.substring(0, sb.length()-1);
					writer.print(line);	
				}
			}
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * @param map
	 * @param filename
	 * @param type
	 */
	public static void printFileSpaceMap(Map<String, FileSpace> map, String filename, String type){
		PrintWriter writer;
		try {
			writer = new PrintWriter(filename);
			// Slashes in the key become dots, so src/x/Foo.java is written as src.x.Foo.java.
			writer.println("FileName," + type + " Issues," + type + " Commits," + type + " Churn");
			for (Map.Entry<String, FileSpace> entry: map.entrySet()){
				FileSpace value = entry.getValue();
				writer.println(entry.getKey().replace("/", ".") + "," + value.issues.size() + "," +  value.commits.size() + "," +  value.churn);
			}
			writer.close();
			// The detail name swaps .csv for -details.csv. A name without .csv is left unchanged,
			// so this writer reopens and truncates the summary file just written.
			writer = new PrintWriter(filename.replace(".csv", "-details.csv"));
			writer.println("FileName," + type + " Issues");
			for (Map.Entry<String, FileSpace> entry: map.entrySet()){
				FileSpace value = entry.getValue();
				// Issue ids go in brackets, each followed by a semicolon, as in [A-1;A-2;]; an
				// empty set gives [].
				writer.print(entry.getKey().replace("/", ".") + ",[");
				for (String id: value.issues){
					writer.print(id + ";");
				}
				writer.println("]");
			}
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * prefix is removed from each file path; if kprefix is given, only files
	 * containing it are written, starting from kprefix
	 * @param map
	 * @param bugfile
	 * @param churnfile
	 * @param type
	 * @param prefix
	 * @param kprefix
	 */
	public static void printFileSpaceMap(Map<String, FileSpace> map, String bugfile, String churnfile, String type, String prefix, String kprefix){
		PrintWriter writer = null;
		if (prefix == null)
			prefix = "";
		try {
			// Only a type equal to bug, in any case, adds the issue-frequency column; any other
			// type writes commit frequency alone. Both branches write churn to churnfile.
			if (type.equalsIgnoreCase("bug")) {
				writer = new PrintWriter(bugfile);
				writer.println("FileName," + type + "IssueFreq," + type + "CommitFreq");
				PrintWriter writer2 = new PrintWriter(churnfile);
				writer2.println("FileName," + type + "Churn");
				
				for (Map.Entry<String, FileSpace> entry: map.entrySet()){
					FileSpace value = entry.getValue();
					// replace removes every occurrence of prefix, not only a leading one; a null
					// prefix was turned into an empty one so that nothing is removed.
					String filename = entry.getKey().replace(prefix, "");
					if (kprefix != null){
						// With kprefix set, files not containing it are skipped and the rest are
						// cut to start at its first occurrence. For example, key
						// src/main/java/org/x/Foo.java with prefix src/main/java/ and kprefix org
						// becomes org/x/Foo.java, then org/x/Foo_java, then org.x.Foo_java.
						int index = filename.indexOf(kprefix);
						if (index >= 0){
							filename = filename.substring(index);
							// Dots are replaced before slashes, so the extension dot becomes an
							// underscore and only path separators end up as dots.
							filename = filename.replace(".", "_");
							filename = filename.replace("/", ".");
							writer.println(filename + "," + value.issues.size() + ","  +  value.commits.size());
							writer2.println(filename + "," + value.churn);
						}
					}
					else {
						filename = filename.replace(".", "_");
						filename = filename.replace("/", ".");
						writer.println(filename + "," + value.issues.size() + ","  +  value.commits.size());
						writer2.println(filename + "," + value.churn);	
					}
				}
				
				writer.close();
				writer2.close();
			}
			else {
				writer = new PrintWriter(bugfile);
				writer.println("FileName," + type + "CommitFreq");
				PrintWriter writer2 = new PrintWriter(churnfile);
				writer2.println("FileName," + type + "Churn");
				for (Map.Entry<String, FileSpace> entry: map.entrySet()){
					FileSpace value = entry.getValue();
					// Uses the same path rewriting as the bug branch, but rows carry the commit
					// count only.
					String filename = entry.getKey().replace(prefix, "");
					if (kprefix != null){
						int index = filename.indexOf(kprefix);
						if (index >= 0){
							filename = filename.substring(index);
							filename = filename.replace(".", "_");
							filename = filename.replace("/", ".");
							writer.println(filename + "," + value.commits.size());
							writer2.println(filename + "," + value.churn);
						}
					}
					else {
						filename = filename.replace(".", "_");
						filename = filename.replace("/", ".");
						writer.println(filename + "," + value.commits.size());
						writer2.println(filename + "," + value.churn);
					}
				}
				writer.close();
				writer2.close();
			}
			
		} catch (FileNotFoundException e) {
			// An unopened second file leaves the first one open; close it here.
			if (writer != null)
				writer.close();
			e.printStackTrace();
		}
	}
	
	/**
	 * write files sorted by commit frequency
	 * @param map
	 * @param bugfile
	 * @param type
	 * @param prefix
	 * @param kprefix
	 */
	public static void printCommitList(Map<String, FileSpace> map, String bugfile, String type, String prefix, String kprefix){
		PrintWriter writer;
		if (prefix == null)
			prefix = "";
		try {
			writer = new PrintWriter(bugfile);
			writer.println("FileName," + type + "CommitFreq");
			// Rows follow descending commit count from sortByCommitFreq rather than the input
			// map's order.
			Map<String, FileSpace> result = sortByCommitFreq(map);
			for (Map.Entry<String, FileSpace> entry: result.entrySet()){
				FileSpace value = entry.getValue();
				String filename = entry.getKey().replace(prefix, "");
				if (kprefix != null){
					int index = filename.indexOf(kprefix);
					if (index >= 0){
						filename = filename.substring(index);
						filename = filename.replace(".", "_");
						filename = filename.replace("/", ".");
						writer.println(filename + "," + value.commits.size());
					}
				}
				else {
					filename = filename.replace(".", "_");
					filename = filename.replace("/", ".");
					writer.println(filename + "," + value.commits.size());
				}
			}
			writer.close();
				
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * write files sorted by churn
	 * @param map
	 * @param churnfile
	 * @param type
	 * @param prefix
	 * @param kprefix
	 */
	public static void printChurnList(Map<String, FileSpace> map, String churnfile, String type, String prefix, String kprefix){
		PrintWriter writer2;
		if (prefix == null)
			prefix = "";
		try {
			writer2 = new PrintWriter(churnfile);
			writer2.println("FileName," + type + "Churn");
			// Rows follow descending churn from sortByChurn rather than the input map's order.
			Map<String, FileSpace> result = sortByChurn(map);
			for (Map.Entry<String, FileSpace> entry: result.entrySet()){
				FileSpace value = entry.getValue();
				String filename = entry.getKey().replace(prefix, "");
				if (kprefix != null){
					int index = filename.indexOf(kprefix);
					if (index >= 0){
						filename = filename.substring(index);
						filename = filename.replace(".", "_");
						filename = filename.replace("/", ".");
						writer2.println(filename + "," + value.churn);
					}
				}
				else {
					filename = filename.replace(".", "_");
					filename = filename.replace("/", ".");
					writer2.println(filename + "," + value.churn);	
				}
			}
			writer2.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param map
	 * @return the map sorted by the file churn
	 */
	public static Map<String, FileSpace> sortByChurn(Map<String, FileSpace> map){
		// Copies the entries into a list so they can be sorted; the input map itself is not
		// reordered.
		List<Map.Entry<String, FileSpace>> list = new LinkedList<Map.Entry<String, FileSpace>>( map.entrySet() );
		Collections.sort( list, new Comparator<Map.Entry<String, FileSpace>>()
		{
		    public int compare( Map.Entry<String, FileSpace> o1, Map.Entry<String, FileSpace> o2 )
		    {
		        // Subtracting o1 from o2 puts larger churn first.
		        return (int) (o2.getValue().churn - o1.getValue().churn);
		    }
		} );
		// LinkedHashMap keeps insertion order, so iterating the result follows the sorted order.
		// Collections.sort is stable, so ties keep the input map's iteration order.
		Map<String, FileSpace> result = new LinkedHashMap<String, FileSpace>();
		for (Map.Entry<String, FileSpace> entry : list)
		{
		    result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
	
	/**
	 * 
	 * @param map
	 * @return the map sorted by the file commit frequency
	 */
	public static Map<String, FileSpace> sortByCommitFreq(Map<String, FileSpace> map){
		List<Map.Entry<String, FileSpace>> list = new LinkedList<Map.Entry<String, FileSpace>>( map.entrySet() );
		Collections.sort( list, new Comparator<Map.Entry<String, FileSpace>>()
		{
		    public int compare( Map.Entry<String, FileSpace> o1, Map.Entry<String, FileSpace> o2 )
		    {
		        // Larger commit counts come first: counts 3, 7 and 5 are ordered 7, 5, 3.
		        return o2.getValue().commits.size() - o1.getValue().commits.size();
		    }
		} );
		Map<String, FileSpace> result = new LinkedHashMap<String, FileSpace>();
		for (Map.Entry<String, FileSpace> entry : list)
		{
		    result.put(entry.getKey(), entry.getValue());
		}
		return result;

	}
	
	/**
	 * 
	 * @param map
	 * @param bugfile
	 * @param churnfile
	 * @param type
	 */
	public static void printFileSpaceMap(Map<String, FileSpace> map, String bugfile, String churnfile, String type){
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(bugfile);
			writer.println("FileName," + type + "IssueFreq," + type + "CommitFreq");
			// Unlike the prefix variant, no entry is filtered and keys keep their dots; only
			// slashes become dots.
			PrintWriter writer2 = new PrintWriter(churnfile);
			writer2.println("FileName," + type + "Churn");
			for (Map.Entry<String, FileSpace> entry: map.entrySet()){
				FileSpace value = entry.getValue();
				writer.println(entry.getKey().replace("/", ".") + "," + value.issues.size() + "," +  value.commits.size());
				writer2.println(entry.getKey().replace("/", ".") + "," + value.churn);
			}
			writer.close();
			writer2.close();
			
			// Uses the same .csv to -details.csv naming as the single-file variant, listing each
			// entry's issue ids in brackets.
			writer = new PrintWriter(bugfile.replace(".csv", "-details.csv"));
			writer.println("FileName," + type + " Issues");
			for (Map.Entry<String, FileSpace> entry: map.entrySet()){
				FileSpace value = entry.getValue();
				writer.print(entry.getKey().replace("/", ".") + ",[");
				for (String id: value.issues){
					writer.print(id + ";");
				}
				writer.println("]");
			}
			writer.close();
		} catch (FileNotFoundException e) {
			// An unopened second file leaves the first one open; close it here.
			if (writer != null)
				writer.close();
			e.printStackTrace();
		}
	}
	
	/**
	 * print the map as key,value lines
	 * @param map
	 * @param filename
	 */
	public static void printMap(Map<Integer, Integer> map, String filename){
		PrintWriter writer;
		try {
			writer = new PrintWriter(filename);
			// Lines follow the map's own iteration order; no sorting is done.
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				writer.println(entry.getKey()+","+entry.getValue());
			}
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * print the map as key,value lines
	 * @param map
	 */
	public static void printMap(Map<Integer, Integer> map){
		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
			System.out.println(entry.getKey()+","+entry.getValue());
		}
	}
	
	/**
	 * print empty matrix with headers
	 * @param matrix
	 * @param filename
	 */
	public static void printEmptyStructureMatrix(IssueInteract matrix, String filename) {
		PrintWriter writer;
		try {
			writer = new PrintWriter(filename);
			// The output starts with the size on its own line, then size rows of space-separated
			// values, then one key per line with no newline after the last. With size 2 and keys A
			// and B the lines are 2, 0 0, 0 0, A, B.
			writer.println(matrix.size);
			for (int i = 0; i < matrix.size; i++) {
				for (int j = 0; j < matrix.size; j++) {	
					// Leaves out the separator after the last column, so a row holds exactly size
					// values and no trailing space.
					if (j != matrix.size-1)
						writer.print("0 ");	
					else
						writer.print(0);
				}
				writer.println();
			}
			for (int i = 0; i < matrix.size; i++) {
				// The last key is printed without a line break; keys must hold at least size
				// entries or get throws.
				if (i != matrix.size-1)
					writer.println(matrix.keys.get(i));
				else
					writer.print(matrix.keys.get(i));
			}
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * print the shared file count matrix with headers
	 * @param matrix
	 * @param filename
	 */
	public static void printFileMatrix(IssueInteract matrix, String filename) {
		PrintWriter writer;
		try {
			writer = new PrintWriter(filename);
			writer.println(matrix.size);
			for (int i = 0; i < matrix.size; i++) {
				for (int j = 0; j < matrix.size; j++) {	
					// Takes the value at row i, column j and writes it in the same layout as
					// printEmptyStructureMatrix.
					int n = matrix.SharedFileCountValues[i][j];
					if (j != matrix.size-1)
						writer.print(n + " ");	
					else
						writer.print(n);
				}
				writer.println();
			}
			for (int i = 0; i < matrix.size; i++) {
				if (i != matrix.size-1)
					writer.println(matrix.keys.get(i));
				else
					writer.print(matrix.keys.get(i));
			}
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * print the shared author count matrix with headers
	 * @param matrix
	 * @param filename
	 */
	public static void printAuthorMatrix(IssueInteract matrix, String filename) {
		PrintWriter writer;
		try {
			writer = new PrintWriter(filename);
			writer.println(matrix.size);
			for (int i = 0; i < matrix.size; i++) {
				for (int j = 0; j < matrix.size; j++) {
					// Uses the same layout as printFileMatrix but reads SharedAuthorCountValues.
					int m = matrix.SharedAuthorCountValues[i][j];
					if (j != matrix.size-1)
						writer.print(m + " ");	
					else
						writer.print(m);
				}
				writer.println();
			}
			for (int i = 0; i < matrix.size; i++) {
				if (i != matrix.size-1)
					writer.println(matrix.keys.get(i));
				else
					writer.print(matrix.keys.get(i));
			}
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
