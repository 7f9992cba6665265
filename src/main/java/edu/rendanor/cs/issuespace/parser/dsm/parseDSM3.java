/*
 * Reads only the size and the file-name section of a DSM file and strips the first dot-separated
 * segment from each name, e.g. "src.a.B" becomes "a.B". The ID is the file name without ".dsm". A
 * file with at most one line gives an empty IssueDsm, and each raw name is echoed to standard
 * error.
 */
package edu.rendanor.cs.issuespace.parser.dsm;

import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class parseDSM3 {
	public static IssueDsm parse(String file) throws Exception {
		String[] names = file.split(Pattern.quote(File.separator));
		String ID = names[names.length - 1].replace(".dsm", "");
		List<String> lines = FileUtils.readLines(new File(file));
		if(lines.size()<=1)
			return new IssueDsm();

	
		String line = lines.get(1);
		int size = Integer.valueOf(line);
		IssueDsm dsm = new IssueDsm(size);
		dsm.issueID = ID;
		
		// Names start after the two header lines and the size matrix rows, at index 2 + size.
		for (int index = 2 + size; index < 2 + size + size; index++) {
			line = lines.get(index);
			System.err.println(line);
			// A name with no dot yields a single token equal to the whole name; that name plus "."
			// is not a prefix, so the name stays unchanged.
			String[] tokens = StringUtils.split(line, ".");
			// Removes the first dot-separated segment and its dot, only at the start.
			line = StringUtils.removeStart(line, tokens[0]+".");
			dsm.files.add(line);
		}
		return dsm;
	}

}
