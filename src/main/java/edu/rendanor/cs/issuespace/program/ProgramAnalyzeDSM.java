/*
 * Parses every regular file ending in .dsm in the rand-dsm directory into an IssueDsm and passes
 * the whole list to DSMutil.printArchIssue in one call after the scan.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;
import edu.rendanor.cs.issuespace.parser.dsm.parseDSM;
import edu.rendanor.cs.issuespace.util.output.DSMutil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProgramAnalyzeDSM {

    public static void main(String[] args) throws Exception {
        String dsmdir = "rand-dsm"+File.separator;
        List<IssueDsm> dsms = new ArrayList<>();


        File commitfolder = new File(dsmdir );

        File [] listOfFiles = commitfolder.listFiles();
        for (int i = 0; i < listOfFiles.length; i++) {
            // Subdirectories and files with other endings are skipped.
            if (listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith(".dsm")) {
                // The path is rebuilt from the directory string rather than taken from the File,
                // so it stays relative to the working directory.
                String filename = dsmdir + listOfFiles[i].getName();
                IssueDsm dsm = parseDSM.parse(filename);
                dsms.add(dsm);
            }
        }


        DSMutil.printArchIssue(dsms);
    }
}
