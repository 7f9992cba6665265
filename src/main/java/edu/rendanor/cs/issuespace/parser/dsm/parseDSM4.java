/*
 * Reads the size and file names of a DSM file, as parseDSM3 does. The ID is the file name up to
 * its first hyphen, and the first two dot-separated segments are removed from each name, e.g.
 * "a.b.c.D" becomes "c.D". A file with at most one line yields an empty IssueDsm.
 */
package edu.rendanor.cs.issuespace.parser.dsm;

import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class parseDSM4 {
	public static IssueDsm parse(String file) throws Exception {
		String[] names = file.split(Pattern.quote(File.separator));
		
		//011354-Final.dsm
		String ID = names[names.length - 1].split("-")[0];
		String prefix = "";
		List<String> lines = FileUtils.readLines(new File(file));
		if(lines.size()<=1)
			return new IssueDsm();

	
		String line = lines.get(1);
		int size = Integer.valueOf(line);
		IssueDsm dsm = new IssueDsm(size);
		dsm.issueID = ID;
		
		// Names start after the two header lines and the size matrix rows.
		for (int index = 2 + size; index < 2 + size + size; index++) {
			line = lines.get(index);
			System.err.println(line);
			String[] tokens = StringUtils.split(line, ".");
			// Each name needs at least two non-empty dot-separated tokens, or tokens[1] throws
			// ArrayIndexOutOfBoundsException.
			prefix = tokens[0]+"."+tokens[1]+".";
			line = StringUtils.removeStart(line, prefix);
			dsm.files.add(line);
		}
		return dsm;
	}

}
