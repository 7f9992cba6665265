/*
 * Counts the distinct commit authors in one git log parsed by ChromeGitParser and prints that
 * count. Two static helpers print a square int matrix and a list of file names.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.parser.revisionlog.ChromeGitParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.GitParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProgramCalDevelopers {
    public static void main (String[] args) throws Exception{
        String proj = "chrome";
        String revisionhisotry = "data/revision/test-git.log";
        // The HashSet keeps each author string once, so an author with 40 commits adds only 1 to
        // the printed size.
        Set<String> persons = new HashSet<>();

        GitParser parser = new ChromeGitParser();
        // process must run before getHistory, which returns the commits that this call parsed.
        parser.process(revisionhisotry, proj);
        List<Commit> commits = parser.getHistory();

        for(Commit one_commit: commits){
            persons.add(one_commit.author);


        }
        System.out.println(persons.size());



    }
    /**
     * Prints the top-left size-by-size block, one row per line with a space after each value; a
     * size larger than the array throws ArrayIndexOutOfBoundsException.
     */
    public static void printMatrix(int[][] matrix, int size){
        for(int i=0;i<size;i++){
            for (int j=0; j<size;j++){
                System.out.print(matrix[i][j]+" ");
            }
            System.out.println();
        }
    }
    public static void printFiles(List<String> files){
        for(String f: files){
            System.out.println(f);
        }
    }
}
