/*
 * Turns a CSV of similar-issue results into a histogram. analyzeDistribution skips the header,
 * reads the integer in the second column of each row, and counts how many rows carry each value.
 * It then hands the map to PrintUtil.printMap for the output file. main runs it for two fixed
 * inputs.
 */
package edu.rendanor.cs.issuespace.util.analyze;

import edu.rendanor.cs.issuespace.util.output.PrintUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class countSimilarIssues {

    public static void main(String[] args) throws Exception{
        String folder = "analyzedResult" + File.separator + "similarSet" + File.separator;
        String type = "security";
        double percentage = 0.8;
        countSimilarIssues p = new countSimilarIssues();
        // Paths are built by concatenation, so type security with percentage 0.8 reads
        // analyzedResult/similarSet/security0.8.csv and writes security0.8-distribution.csv in the
        // same folder, using the platform's separator.
        p.analyzeDistribution(folder + type + percentage + ".csv", folder + type + percentage + "-distribution" + ".csv");
        type = "bug";
        p.analyzeDistribution(folder + type + percentage + ".csv", folder + type + percentage + "-distribution" + ".csv");
    }

    public void analyzeDistribution(String filename, String outfile) throws Exception{
        Map<Integer, Integer> similarMap = new HashMap<Integer, Integer>();
        BufferedReader br = new BufferedReader(new FileReader(filename));
        try {
            // skip the header line
            String line = br.readLine();
            while((line = br.readLine()) != null){
                String[] tmp = line.split(",");
                int key = Integer.valueOf(tmp[1]);
                if(!similarMap.containsKey(key))
                    similarMap.put(key, 0);
                similarMap.put(key, similarMap.get(key) + 1);
            }
        } finally {
            br.close();
        }
        PrintUtil.printMap(similarMap, outfile);
    }
}
