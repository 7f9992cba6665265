/*
 * Groups the .dsm files in a fixed folder by the text before the first "-" and the text after it
 * with ".dsm" removed. It then prints two lines to standard output for each group and snapshot: an
 * echo of a dv8-console import-dsm command, and the command itself. Each command points at that
 * group's .dv8-proj file and at the dsm file. The output is meant to be saved as a shell script;
 * nothing is executed here.
 */
package edu.rendanor.cs.issuespace.program;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ImportDsm {
  public static void main(String[] args) throws IOException {
    String foldername = "/Users/analyst/Downloads/cases";
    Set<String> issues = new HashSet<String> ();
    Map<String, List<String>> issuesMap = new HashMap<String, List<String>> ();
    File folder = new File(foldername);
    for (File f : folder.listFiles()) {
      if (f.getName().endsWith(".dsm")) {
        // StringUtils.split drops empty tokens. A .dsm name without a "-" leaves no tokens[1], so
        // the next lines throw.
        String[] tokens = StringUtils.split(f.getName(), "-");
        issues.add(tokens[0]);
        // getOrDefault supplies a new list the first time a prefix is seen, and the put stores it.
        List<String> list = issuesMap.getOrDefault(tokens[0], new ArrayList<String> ());
        list.add(tokens[1].replace(".dsm", ""));
        issuesMap.put(tokens[0], list);
      }
    }
    
    for (String iss : issues) {
      String proj = "/Users/analyst/Documents/IssueSpace-cases/dv8-projects/" + iss + ".dv8-proj";
      for (String snapshot : issuesMap.get(iss)) {
        String name = snapshot;
        String file = "/Users/analyst/Downloads/cases/" + iss + "-" + name + ".dsm";
        System.out.println("echo \"bin/dv8-console minos:import-dsm -depend /Users/analyst/Documents/dv8-runnable/dv8-convert-2017-april20/samples/dep-types.mappings -name " + name + " -project " + proj + " " + file + "\"");
        System.out.println("bin/dv8-console minos:import-dsm -depend /Users/analyst/Documents/dv8-runnable/dv8-convert-2017-april20/samples/dep-types.mappings -name " + name + " -project " + proj + " " + file);
      }
    }
  }

}
