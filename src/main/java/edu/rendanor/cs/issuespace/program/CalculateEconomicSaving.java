/*
 * Builds a cost table for a set of DRSpaces, each read from a .dsm file in a folder, along with a
 * project-wide dsm. First it counts how many DRSpaces list each file name. It then gives each
 * DRSpace a normalized size, where each file adds 1/(number of DRSpaces it is in), and stores a
 * ratio of normalized size to raw size. Next it loads four csv lists (bug frequency, bug churn,
 * change frequency, change churn) into maps keyed by file name, sums them per DRSpace and scales
 * each sum by the ratio. Finally it writes one csv row per DRSpace and a raw, unnormalized total
 * row for the project dsm. The order matters: file frequencies must be complete before any ratio
 * is computed, and the ratios must exist before the bug and change sums are scaled.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.dataStructure.DebtDsm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class CalculateEconomicSaving {

  /**
   * Reads the project dsm, a folder of debt dsms and the bug/change frequency and churn lists,
   * maps them to the file names of each DRSpace and writes the per-DRSpace and project totals as csv.
   * 
   * @param args
   * @throws IOException
   */
  public static void main(String[] args) throws IOException {
    // With fewer than seven arguments, only the usage line is printed and main returns without
    // reading any file.
    if (args.length < 7)
      helper();
    else {
      String projDsm = args[0];
      String foldername = args[1];
      String buglist = args[2];
      String changelist = args[3];
      String bugchurnlist = args[4];
      String changechurnlist = args[5];
      String out = args[6];
      
      
      //1. line num int, 2. line num int, and following #line DRSpace size lines are the file name relative to project
      File folder = new File(foldername);
      // Keyed by the dsm file name, which becomes the first column of that DRSpace's output row.
      Map<String, DebtDsm> dsmNameMapping = new HashMap<String, DebtDsm>();
      
      // File.listFiles returns null when the path is not a readable directory, and the loop would
      // then throw a NullPointerException.
      for (File f : folder.listFiles()) {
        if (f.getName().endsWith(".dsm")) {
          List<String> lines = FileUtils.readLines(f);
          // Line index 1 holds the count N. The N lines after it are skipped, and every line from
          // index N+2 to the end is taken as a file name. For example, with N = 3, the names start
          // at index 5.
          int size = Integer.valueOf(lines.get(1));
          // subList throws IndexOutOfBoundsException if the file has fewer than N+2 lines.
          List<String> filenames = lines.subList(size+2, lines.size());
          DebtDsm debt = new DebtDsm(size);
          debt.files = filenames;
          dsmNameMapping.put(f.getName(), debt);
        }        
      }
      
      //propagate proj dsm
      List<String> projlines = FileUtils.readLines(new File(projDsm));
      int size = Integer.valueOf(projlines.get(1));
      List<String> projfilenames = projlines.subList(size+2, projlines.size());
      DebtDsm proj = new DebtDsm(size);
      proj.files = projfilenames;
      
      //2. based on the file names in DRSpace, figure out how many macro-issue spaces it appears in.
      Map<String, Integer> allFilesFreq = new HashMap<String, Integer> ();
      // Counts, for each file name, how many DRSpace file lists contain it. A name repeated within
      // one dsm adds once per occurrence.
      for (DebtDsm tmp : dsmNameMapping.values()) {
        for (String fname : tmp.files) {
          int freq = allFilesFreq.getOrDefault(fname, 0);
          allFilesFreq.put(fname, freq+1);
        }
      }
      
      //3. use normalized size for each DRSpace
      for (Map.Entry<String, DebtDsm> entry : dsmNameMapping.entrySet()) {
        double normSize = 0;
        DebtDsm debt = entry.getValue();
        for (String fname : debt.files) {
          // This lookup cannot miss, because the previous loop counted every name in every DRSpace
          // list.
          int freq = allFilesFreq.get(fname);
          // A file shared by k DRSpaces is split evenly among them. For example, three files with
          // frequencies 1, 2 and 4 give normSize = 1 + 0.5 + 0.25 = 1.75 and ratio = 1.75/3 ≈
          // 0.583.
          normSize += (1.0/freq);
        }
        debt.normSize = normSize;
        debt.ratio = normSize / debt.size;
        // Putting the same object back under an existing key is not a structural change, so
        // iterating over entrySet does not throw ConcurrentModificationException.
        dsmNameMapping.put(entry.getKey(), debt);
      }
      
      //4. count bugs in each drspace
      //bug freq
      List<String> buglistlines = FileUtils.readLines(new File(buglist));
      Map<String, Integer> bugFreqmap = new HashMap<String, Integer> ();
      // Starts at 1 to skip the header row. Each row is expected to hold a file name, then an
      // integer in the second column. A repeated name keeps the last row's value, and a
      // non-integer value throws NumberFormatException.
      for (int i = 1;i < buglistlines.size();i++) {
        String[] tokens = buglistlines.get(i).split(",");
        String s = tokens[0];
        // When "org.apache." appears after the start of the name, everything before it is dropped
        // so the key can match DRSpace file names. For example, "src/main/java/org.apache.Foo"
        // becomes "org.apache.Foo". An index of 0 or -1 leaves the name unchanged.
        int index = s.indexOf("org.apache.");
        if (index > 0) {
          s = s.substring(index);
        }
        bugFreqmap.put(s, Integer.valueOf(tokens[1]));
      }
      //bug churn
      List<String> bugchurnlistlines = FileUtils.readLines(new File(bugchurnlist));
      // Parsed the same way as the bug list: header skipped, prefix trimmed, last duplicate wins.
      Map<String, Integer> bugChurnqmap = new HashMap<String, Integer> ();
      for (int i = 1;i < bugchurnlistlines.size();i++) {
        String[] tokens = bugchurnlistlines.get(i).split(",");
        String s = tokens[0];
        int index = s.indexOf("org.apache.");
        if (index > 0) {
          s = s.substring(index);
        }
        bugChurnqmap.put(s, Integer.valueOf(tokens[1]));
      }
      
      //change freq
      List<String> changelistlines = FileUtils.readLines(new File(changelist));
      // Parsed the same way as the bug list.
      Map<String, Integer> changeFreqmap = new HashMap<String, Integer> ();
      for (int i = 1;i < changelistlines.size();i++) {
        String[] tokens = changelistlines.get(i).split(",");
        String s = tokens[0];
        int index = s.indexOf("org.apache.");
        if (index > 0) {
          s = s.substring(index);
        }
        changeFreqmap.put(s, Integer.valueOf(tokens[1]));
      }
      //change churn
      List<String> changechurnlistlines = FileUtils.readLines(new File(changechurnlist));
      // Parsed the same way as the bug list.
      Map<String, Integer> changeChurnqmap = new HashMap<String, Integer> ();
      for (int i = 1;i < changechurnlistlines.size();i++) {
        String[] tokens = changechurnlistlines.get(i).split(",");
        String s = tokens[0];
        int index = s.indexOf("org.apache.");
        if (index > 0) {
          s = s.substring(index);
        }
        changeChurnqmap.put(s, Integer.valueOf(tokens[1]));
      }

      
      
      
      //count bug in each debt dsm
      for (Map.Entry<String, DebtDsm> entry : dsmNameMapping.entrySet()) {
        int bugs = 0;
        int bugchurn = 0;
        DebtDsm debt = entry.getValue();
        for (String fname : debt.files) {
          // A file missing from a list contributes 0 rather than failing.
          int tmpfreq = bugFreqmap.getOrDefault(fname, 0);
          int tmpchurn = bugChurnqmap.getOrDefault(fname, 0);
          bugchurn += tmpchurn;
          bugs += tmpfreq;
        }
        debt.bugs = bugs;
        debt.bugchurn = bugchurn;
        // The normalized value is the raw sum times the DRSpace's ratio. For example, 12 bugs with
        // ratio 0.583 gives about 7.0.
        debt.normBugs = debt.ratio * bugs;
        debt.normBugChurn = debt.ratio * bugchurn;
        dsmNameMapping.put(entry.getKey(), debt);
      }
      
      //5. count change in each drspace
      for (Map.Entry<String, DebtDsm> entry : dsmNameMapping.entrySet()) {
        int changes = 0;
        int changechurn = 0;
        DebtDsm debt = entry.getValue();
        for (String fname : debt.files) {
          int tmpfreq = changeFreqmap.getOrDefault(fname, 0);
          int tmpchurn = changeChurnqmap.getOrDefault(fname, 0);
          changechurn += tmpchurn;
          changes += tmpfreq;
        }
        debt.changes = changes;
        debt.changechurn = changechurn;
        debt.normChanges = debt.ratio * changes;
        debt.normChangeChurn = debt.ratio * changechurn;
        dsmNameMapping.put(entry.getKey(), debt);
      }
      
      //6. print the table
      List<String> output = new ArrayList<String>();
      // The 11 header columns match the field order of each row below.
      output.add("DRSpace Leading File,DRSpace Size,Norm Size,Current Defects,Norm Defects,Current Changes,Norm Changes,Tot Bug LOC changed,Norm Tot Bug LOC changed,Tot Change LOC changed,Norm Tot Change LOC changed");
      // HashMap iteration order is unspecified, so the order of DRSpace rows can vary between
      // runs.
      for (Map.Entry<String, DebtDsm> entry : dsmNameMapping.entrySet()) {
        DebtDsm debt = entry.getValue();
        output.add(entry.getKey() + "," + debt.size + "," + debt.normSize + "," + debt.bugs + "," + debt.normBugs + "," + debt.changes + "," + debt.normChanges + "," + debt.bugchurn + "," + debt.normBugChurn + "," + debt.changechurn + "," + debt.normChangeChurn);
      }
      
      //print project level
      int projbugs = 0;
      int projbugchurn = 0;
      // The project totals are raw sums over the project dsm's own file list. No ratio is applied
      // to them.
      for (String fname : proj.files) {
        int tmpfreq = bugFreqmap.getOrDefault(fname, 0);
        int tmpchurn = bugChurnqmap.getOrDefault(fname, 0);
        projbugchurn += tmpchurn;
        projbugs += tmpfreq;
      }
      proj.bugs = projbugs;
      proj.bugchurn = projbugchurn;
      
      int projchanges = 0;
      int projchangechurn = 0;
      for (String fname : proj.files) {
        int tmpfreq = changeFreqmap.getOrDefault(fname, 0);
        int tmpchurn = changeChurnqmap.getOrDefault(fname, 0);
        projchangechurn += tmpchurn;
        projchanges += tmpfreq;
      }
      proj.changes = projchanges;
      proj.changechurn = projchangechurn;
      output.add("");
      output.add("");
      // Empty fields fill the normalized columns, and the trailing comma keeps the row at 11
      // columns, in line with the header.
      output.add("Proj Total," + proj.size + ",," + proj.bugs + ",," + proj.changes + ",," + proj.bugchurn + ",," + proj.changechurn + ",");
      
      
      
      
      // Overwrites the output file, one list element per line.
      FileUtils.writeLines(new File(out), output);
      
    }
  }
  
  
  /**
   * java -jar *.jar proj.dsm debtdsmFolder (1. line should be line num int, 2. line should be line num int, and following #line lines are the file name relative to project) buglist.csv changelist.csv bugchurn.csv changechurn.csv output.csv
   */
  public static void helper(){
    // Prints the usage to standard error, not standard output.
    System.err.println("java -jar *.jar proj.dsm debtdsmFolder buglist.csv changelist.csv bugchurn.csv changechurn.csv output.csv");
  }

}
