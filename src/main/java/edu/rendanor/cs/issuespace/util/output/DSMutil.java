/*
 * Filters lists of IssueDsm by size and prints them to standard output in several comma-separated
 * or plain formats, one line per entry.
 */
package edu.rendanor.cs.issuespace.util.output;

import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;

import java.util.ArrayList;
import java.util.List;

public class DSMutil {

	public static List<IssueDsm> selectMorethanN(List<IssueDsm> dsms, int n){
		List<IssueDsm> results = new ArrayList<IssueDsm>();
		for (IssueDsm dsm:dsms){
			// Keeps entries whose size is at least n: with n = 3, sizes 2, 3 and 5 keep the 3 and
			// 5 entries, in input order.
			if (dsm.size >= n)
				results.add(dsm);
		}
		return results;
		
	}
	
	public static void printDsms(List<IssueDsm> dsms) {
		for (IssueDsm dsm:dsms) {
			System.out.println(dsm);
		}
	}
	
	public static void printArchIssue(List<IssueDsm> dsms) {
		System.out.println("IssueID, DSM Size, Unstable API Occurence, Cycle Occurence, Modularity Violation Occurence");
		for (IssueDsm dsm:dsms) {
			System.out.println(dsm.issueID + "," + dsm.size + "," + dsm.api +"," + dsm.cycle + "," + dsm.mv);
		}
	}
	
	public static void print(List<IssueDsm> dsms) {
		for (IssueDsm dsm:dsms) {
			// No header is printed before these rows.
			System.out.println(dsm.size + "," + dsm.depCount);
		}
	}	
	
	public static void printDsmsID(List<IssueDsm> dsms) {
		for (IssueDsm dsm:dsms) {
			System.out.println(dsm.issueID);
		}
	}
}
