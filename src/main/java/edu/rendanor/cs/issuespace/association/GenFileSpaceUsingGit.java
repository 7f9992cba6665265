/*
 * Builds one FileSpace per changed path by walking every commit the GitParser returns and folding
 * each changed file's data into the entry for its path. An existing entry is found through
 * List.contains and indexOf, which compare with FileSpace.equals against a fresh FileSpace of the
 * same path. The entry is then removed, extended and appended again, so the most recently touched
 * paths sit at the end of fileSpaces.
 */
package edu.rendanor.cs.issuespace.association;

import edu.rendanor.cs.issuespace.dataStructure.ChangedFile;
import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.FileSpace;
import edu.rendanor.cs.issuespace.parser.revisionlog.GitParser;

import java.util.ArrayList;
import java.util.List;

public class GenFileSpaceUsingGit {
	/**
	 * Created only by the constructor and never cleared, so a second execute call adds onto the
	 * entries left by the first.
	 */
	public List<FileSpace> fileSpaces;
	public GenFileSpaceUsingGit()
	{
		fileSpaces = new ArrayList<FileSpace>();
	}
	public void execute(String revisionfile, String proj,
			GitParser gitparser) throws Exception {
		
		// proj must be non-null because it is upper-cased before parsing, and history is read only
		// after process has returned.
		gitparser.process(revisionfile, proj.toUpperCase());
		List<Commit> history = gitparser.history;
		System.err.println("commits size " + history.size());
		// merge every changed file of every commit into its file space
		for(Commit one_commit : history)
			for(ChangedFile cf : one_commit.changed_files)
			{
				FileSpace one_FileSpace = new FileSpace(cf.path);
				if (this.fileSpaces.contains(new FileSpace(cf.path))) {
					int index = this.fileSpaces.indexOf(new FileSpace(cf.path));
					one_FileSpace = this.fileSpaces.remove(index);
				}
				// A commit that lists the same path in two ChangedFile entries adds its keys,
				// commit, author and date once per entry, and both churn values are summed.
				one_FileSpace.issues.addAll(one_commit.keys);
				one_FileSpace.commits.add(one_commit);
				one_FileSpace.authors.add(one_commit.author);
				one_FileSpace.timeRange.add(one_commit.date);
				one_FileSpace.churn+=Long.valueOf(cf.churn);
				this.fileSpaces.add(one_FileSpace);
			}
		System.out.println("FileSpaces.size() "
				+ this.fileSpaces.size());
		
	}
	}
