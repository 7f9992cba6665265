/*
 * Reads the file names of a DSM file and prepends a fixed dotted package prefix to each, setting
 * neither an ID nor a matrix; a file with at most one line yields an empty IssueDsm.
 */
package edu.rendanor.cs.issuespace.parser.dsm;

import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class parseDSM5 {
	public static IssueDsm parse(String file) throws Exception {
		String[] names = file.split(Pattern.quote(File.separator));
		List<String> lines = FileUtils.readLines(new File(file));
		if(lines.size()<=1)
			return new IssueDsm();

	
		String line = lines.get(1);
		int size = Integer.valueOf(line);
		IssueDsm dsm = new IssueDsm(size);
		// Names start after the two header lines and the size matrix rows, at index 2 + size.
		for (int index = 2 + size; index < 2 + size + size; index++) {
			line = lines.get(index);  
			dsm.files.add("third_party.WebKit.Source.core."+line);
		}
		return dsm;
	}

}
