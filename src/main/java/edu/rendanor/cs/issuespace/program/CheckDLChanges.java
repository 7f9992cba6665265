/*
 * Scans a fixed text file made of blocks, each starting with a "Generate Strutual DSM" line, and
 * reads a number from every second line after it. It prints each value that moves more than 0.05
 * from the last reported value, along with the line before it, then counts the blocks that have at
 * least one such jump.
 */
package edu.rendanor.cs.issuespace.program;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CheckDLChanges {

  public static void main(String[] args) throws IOException {
    File file = new File("/Users/analyst/Downloads/dl-output.txt");
    List<String> lines = FileUtils.readLines(file);
    int count = 0;
    for (int i = 0;i < lines.size();) {
      boolean start = false;
      if (lines.get(i).startsWith("Generate Strutual DSM")) {
        start = true;
        i+=2;
        boolean print = false;
        Double dl = 0.0;
        while (start || !lines.get(i).startsWith("Generate Strutual DSM")) {  
          if (start) {
            dl = Double.valueOf(lines.get(i));
            start = false;
          }
          else {
            double dlnew = Double.valueOf(lines.get(i));
            // dl is updated only when a jump is printed, so small drifts build up against the same
            // baseline. For example, 0.10, 0.13, 0.16 prints once, at 0.16 (a difference of 0.06).
            if (Math.abs(dlnew - dl) > .05) {
              print = true;
              System.out.println(lines.get(i-1) + " ," + (dlnew - dl));
              dl = dlnew;
            }
          }
          i += 2;
          if (i >= lines.size())
            break;
        }
        if (print)
          count++;        
      }
      else
        i++;
    }
    System.out.println("# of issue DL changed :   " + count);
  }
  
}
