/*
 * Holds size and architecture metrics for reference open source projects, and compares an
 * evaluated project against them in readable text reports. The reference map comes from
 * hardcodeProjectInfo, optionally extended or overridden by a CSV file through loadProjectInfo,
 * and callers pass that map to the matchInfo_MIM and matchInfo_PC overloads. The overloads that
 * take metric values pick the one reference whose file count is nearest and grade each metric by
 * ratio bands at 1.1, 1.5 and 2.0. The size-only overloads bracket the size with the nearest
 * smaller and larger references and just list their values.
 */
package edu.rendanor.cs.rise.DesignSpace.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class refProject {
	
	/**
	 * Key under which loadProjectInfo and hardcodeProjectInfo store the project, so a duplicate
	 * name replaces the earlier entry.
	 */
	private String name;
	/**
	 * File count; every matching method selects reference projects by this value alone.
	 */
	private int size;
	private double pc;
	private int archLevel;
	private int archDepth;
	private double gMil;
	private double sMil;
	/**
	 * Neither constructor nor any loader here sets this; it is only reachable through its setter.
	 */
	private File archIssueDir;
	
	
	/**
	 * Leaves every field at zero or null; loadProjectInfo fills the fields through the setters.
	 */
	public refProject(){
		
	}
	
	/**
	 * Argument order is strict level s, then general level g, matching the column order of the CSV
	 * rows, even though the fields are assigned g first.
	 */
	public refProject(String name, int size, double pc, int l, int d, double s, double g) {
		super();
		this.name = name;
		this.size = size;
		this.pc = pc;
		this.archLevel = l;
		this.archDepth = d;
		this.gMil = g;
		this.sMil = s;
	}
	
	
	/**
	 * Returns the hardcoded projects plus every row of the file, and a file row whose name matches
	 * a hardcoded one replaces it. A missing path, or a path that is a directory, yields only the
	 * hardcoded map.
	 */
	public static Map<String, refProject> loadProjectInfo(String input) {
		Map<String, refProject> rt = new HashMap<String, refProject>();
		// Seeding first is what lets the file rows win on equal names, since put replaces the
		// existing entry.
		rt.putAll(hardcodeProjectInfo());
	
		File f = new File(input);
		if (f.exists() && f.isFile()){
			Scanner fs;
			try {
				// An empty file makes the header nextLine throw NoSuchElementException, which is
				// not caught here.
				fs = new Scanner(new FileInputStream(f));
				// skip the header line
				fs.nextLine();
				while(fs.hasNext()){
					String line = fs.nextLine();
					// Each row needs at least seven comma-separated fields, or the indexing below
					// throws ArrayIndexOutOfBoundsException; non-numeric fields throw
					// NumberFormatException, which also escapes.
					String[] fields = line.split(",");
					//name,files,pc,arch-level,arch-depth,strict-mil,general-mil
					refProject np = new refProject();
					np.setName(fields[0]);
					np.setSize(Integer.parseInt(fields[1]));
					np.setPc(Double.parseDouble(fields[2]));
					np.setArchLevel(Integer.parseInt(fields[3]));
					np.setArchDepth(Integer.parseInt(fields[4]));
					np.setsMil(Double.parseDouble(fields[5]));
					np.setgMil(Double.parseDouble(fields[6]));
					rt.put(np.getName(), np);
				}
				fs.close();
			} catch (FileNotFoundException e) {
				
			}
		}
		
		return rt;
	}

	/**
	 * Builds a fresh map of 21 projects, all with distinct names, each keyed by its name.
	 */
	public static Map<String, refProject> hardcodeProjectInfo() {
		Map<String, refProject> rt = new HashMap<String, refProject>();
		
		//name,files,pc,arch-level,arch-depth,strict-mil,general-mil
		refProject CASSANDRA =  new refProject("cassandra-2.1.0",1302,0.501,9,122,0.236, 0.244);
		rt.put(CASSANDRA.getName(),CASSANDRA);
		refProject HTTPD =  new refProject("httpd-2.4.0",362,0.221,6,26,0.425, 0.639);
		rt.put(HTTPD.getName(),HTTPD);
		refProject HADOOP =  new refProject("hadoop-2.2.0",4708,0.0893,30,50,0.365, 0.4);
		rt.put(HADOOP.getName(),HADOOP);
		refProject JBOSS =  new refProject("jboss-7.2.0",7923,0.0445,24,46,0.268, 0.412);
		rt.put(JBOSS.getName(),JBOSS);
		refProject LINUX =  new refProject("linux-3.16.2",36844,0.1348,23,694,0.437, 0.572);
		rt.put(LINUX.getName(),LINUX);
		refProject CAMEL =  new refProject("camel-2.14.0",11130 ,0.0734,16,46,0.6561, 0.6952);
		rt.put(CAMEL.getName(),CAMEL);
		refProject WICKET =  new refProject("wicket-6.17.0",3100 ,0.1908,21,54,0.4653, 0.5525);
		rt.put(WICKET.getName(),WICKET);
		refProject AVRO =  new refProject("avro-1.7.7",518 ,0.0927,14,14,0.4305, 0.5048);
		rt.put(AVRO.getName(),AVRO);


		refProject HBASE =  new refProject("hbase-0.99.1",2271,0.1736,22,52,0.3683, 0.4082);
		rt.put(HBASE.getName(),HBASE);
		refProject PDFBOX =  new refProject("pdfbox-1.8.7",997,0.3295,10,30,0.207, 0.2888);
		rt.put(PDFBOX.getName(),PDFBOX);
		refProject OPENJPA =  new refProject("openjpa-2.3.0",4481,0.0755,20,52,0.325, 0.5821);
		rt.put(OPENJPA.getName(),OPENJPA);

		refProject DERBY =  new refProject("derby-10.11.1.1",2906,0.2122,19,92,0.1794, 0.2807);
		rt.put(DERBY.getName(),   DERBY);
		refProject GEROMINO =  new refProject("geronimo-3.0.1",3545,0.01834,21,22,0.3706, 0.5);
		rt.put(GEROMINO.getName(), GEROMINO);
		refProject IVY =  new refProject("ivy-2.3.0",604,0.0927,11,40,0.3048, 0.34);
		rt.put(IVY.getName(), IVY);
		refProject LIBVIRT =  new refProject("libvirt-1.2.0",1262,0.0726,14,28,0.3764, 0.5281);
		rt.put(LIBVIRT.getName(),LIBVIRT );
		refProject MAHOUT =  new refProject("mahout-0.9",1262,0.0298,16,10,0.4336, 0.4938);
		rt.put(MAHOUT.getName(), MAHOUT);
		refProject OFBIZ =  new refProject("ofbiz-13.07.01",1163,0.175,23,22,0.4422, 0.4813);
		rt.put(OFBIZ.getName(), OFBIZ);
		refProject PIG =  new refProject("pig-0.13.0",1504,0.3414,10,104,0.4029, 0.5307);
		rt.put(PIG.getName(), PIG);
		refProject TIKA =  new refProject("tika-1.6",511,0.0816,13,12,0.4239, 0.4462);
		rt.put(TIKA.getName(), TIKA);
		refProject ZOOKEEPER =  new refProject("zookeeper-3.5.0",520,0.1836,10,20,0.3859, 0.4736);
		rt.put(ZOOKEEPER.getName(), ZOOKEEPER);
		refProject TOMCAT =  new refProject("tomcat-8.0.0", 2042,0.0604,15,24,0.3287, 0.3882);
		rt.put(TOMCAT.getName(),TOMCAT);

		return rt;
	}
	
	// index 0 is the minimum, index 1 is the maximum.
	private static int[] maxmin(Map<String, refProject> content) {
		// On an empty map the loop never runs, so the result is {Integer.MAX_VALUE, -1}.
		int max = - 1;
		int min = Integer.MAX_VALUE;
		int[] rt = new int[2];
		for (refProject rp : content.values()) {
			if (rp.getSize() < min)
				min =  rp.getSize();
			if (rp.getSize() > max)
				max =  rp.getSize();
		}
		rt[0] = min;
		rt[1] = max;
		return rt;
	}
	
	/**
	 * Picks the reference with the smallest absolute file-count difference; on a tie the first one
	 * met in HashMap iteration order is kept, because the test is strict. An empty map leaves
	 * theProj null and the name lookup throws NullPointerException.
	 */
	public static String matchInfo_MIM(int size, int level, int depth, double s, double g, Map<String, refProject> content){
		String info = "";
		
		refProject theProj = null;
		int diff_min = Integer.MAX_VALUE;
		for (refProject pj : content.values()) {
			int diff = Math.abs(pj.getSize() - size);
			if (diff < diff_min){
				diff_min = diff;
				theProj = pj;
			}
		}
		
		info = "\n" + info + theProj.getName() + " has " + theProj.getSize() + " files\n"
				+ "archLevel is " + theProj.getArchLevel() + "\n"
				+ "archiDepth is " + theProj.getArchDepth() + "\n"
				+ "strict independent level is " + theProj.getsMil() + "\n"
				+ "general independent level is " + theProj.getgMil() + "\n";
		
		// Each label string must match one of the texts checked at the end of decide, or that
		// metric's explanation line is left out. The reference value goes in as vo and the
		// evaluated value as vp.
		info = info + decide(theProj.getName(), "archLevel", theProj.archLevel, level);
		info = info + decide(theProj.getName(), "archDepth", theProj.archDepth, depth);
		info = info + decide(theProj.getName(), "strict module independent level", theProj.sMil, s);
		info = info + decide(theProj.getName(), "general module independent level", theProj.gMil, g);

		return info;
	}
	
	/**
	 * Classifies vp against vo by ratio. A ratio of vp/vo and of vo/vp both at most 1.1 is reported as similar.
	 * Above 1.1 it is higher, with bands ending at 1.5 and 2.0. Lower is judged by the inverse
	 * ratio vo/vp using the same bands. For example, vo=9 and vp=18 give rt=2.00, which is
	 * reported as "obvious higher (2.00 times)". The inverse, 0.5, triggers no lower branch.
	 */
	private static String decide(String name, String string, double vo,
			double vp) {
		// vo for open source project
		// vp for the project to evaluate
		String info = "\n";
		double rt = vp/vo;
		double rtr = vo/vp;
		DecimalFormat df = new DecimalFormat("0.00");
		String rtrs =  df.format(rtr);
		String rts =  df.format(rt);
		// For positive finite values exactly one comparison line is produced, because rt above 1.1
		// forces rtr below 1.1, and the reverse also holds. Example: vo=20 and vp=16 give rt=0.80
		// and rtr=1.25, so only "a bit lower (1.25 times)" fires.
		if (rt <= 1.1 && rtr <= 1.1) {
			info = info + " The " + string
					+ " of this project is similar to the open source project "
					+ name + "\n";
		}
		if (rt <= 1.5 && rt > 1.1) {
			info = info + " the " + string
					+ " of this project is a bit higher (" + rts
					+ " times) than the open source project " + name + "\n";
		}
		if (rt <= 2.0 && rt > 1.5) {
			info = info + " The " + string
					+ " of this project is obvious higher (" + rts
					+ " times) than the open source project " + name + "\n";
		}
		if (rt > 2.0) {
			info = info + " The " + string
					+ " of this project is a lot higher (" + rts
					+ " times) than the open source project " + name + "\n";
		}
		if (rtr <= 1.5 && rtr > 1.1) {
			info = info + " The " + string
					+ " of this project is a bit lower (" + rtrs
					+ " times) than the open source project " + name + "\n";
		}
		if (rtr <= 2.0 && rtr > 1.5) {
			info = info + " The " + string
					+ " of this project is obvious lower (" + rtrs
					+ " times) than the open source project " + name + "\n";
		}
		if (rtr > 2.0) {
			info = info + " The " + string
					+ " of this project is a lot lower (" + rtrs
					+ " times) than the open source project " + name + "\n";
		}
		
		// Labels are matched ignoring case, and each explanation is appended after the comparison
		// line.
		if (string.equalsIgnoreCase("archLevel")){
			info = info + "archLevel reflects how many levels are in the project archDRH module structure. "
					+ "\nThe higher the value, the more complex the module structure\n";
		}
		
		if (string.equalsIgnoreCase("archDepth")){
			info = info + "archDpeth measure how complexity the most complex module of a project. "
					+ "\nThe higher the value, the more complex the module structure.\n";
		}
		
		if (string.equalsIgnoreCase("strict module independent level")){
			info = info + "strict module independent level measure how many files of a project can evolve independently seperately. "
					+ "\nThe higher the value, the better the module structure support independent evolvelment\n";
		}

		if (string.equalsIgnoreCase("general module independent level")){
			info = info + "module independent level measure how many files of a project can evolve independently as a whole. "
					+ "\nThe higher the value, the better the module structure support independent evolvelment\n";
		}
		return info;
		
	
	}


	/**
	 * Reports the reference with the largest size not above the given size and the one with the
	 * smallest size not below it. With the hardcoded data and size 1000, these are pdfbox (997)
	 * and ofbiz (1163).
	 */
	public static String matchInfo_MIM(int size, Map<String, refProject> content) {
		String info = "";
		// Starting from the overall minimum and maximum lets a single pass move lowerSize up and
		// upperSize down. The result therefore does not depend on iteration order.
		int[] rt = maxmin(content);
		int lowerSize = rt[0];
		int upperSize = rt[1];
		
		refProject lowerP = null;
		refProject upperP = null;

		for (refProject pj : content.values()) {
			// Because the test uses >=, a later project of equal size replaces an earlier one. An
			// exact size match satisfies both tests and becomes both lowerP and upperP.
			if (pj.getSize() >= lowerSize && pj.getSize() <= size){
				lowerSize = pj.getSize();
				lowerP = pj;
			}
			if (pj.getSize() <= upperSize && pj.getSize() >= size){
				upperSize = pj.getSize();
				upperP = pj;				
			}
		}		
		info = "\nCompared to Open Source Projects:\n";
		
		
		// A size below every reference leaves lowerP null, and a size above every reference leaves
		// upperP null. An empty map matches nothing, so only the header is returned.
		if (lowerP != null){
			info = info + lowerP.getName() + " has " + lowerP.getSize() + " files\n"
				+ "archLevel is " + lowerP.getArchLevel() + "\n"
				+ "archiDepth is " + lowerP.getArchDepth() + "\n"
				+ "strict independent level is " + lowerP.getsMil() + "\n"
				+ "general independent level is " + lowerP.getgMil() + "\n";
		}
		
		// When one project brackets the size from both sides, this test keeps it from being listed
		// twice.
		if (upperP != null && lowerP != upperP){
			info = info + upperP.getName() + " has " + upperP.getSize() + " files\n"
				+ "archLevel is " + upperP.getArchLevel() + "\n"
				+ "archiDepth is " + upperP.getArchDepth() + "\n"
				+ "strict independent level is " + upperP.getsMil() + "\n"
				+ "general independent level is " + upperP.getgMil() + "\n";
		}
		
		return info;

	}
	
	/**
	 * Uses the same nearest-size choice, tie rule and empty-map NullPointerException as the
	 * five-argument matchInfo_MIM. It then grades only pc, inline rather than through decide, so
	 * it can add the decoupling hint.
	 */
	public static String matchInfo_PC(int size, double pc, Map<String, refProject> content) {
		String info = "";
		
		refProject theProj = null;
		int diff_min = Integer.MAX_VALUE;
		for (refProject pj : content.values()) {
			int diff = Math.abs(pj.getSize() - size);
			if (diff < diff_min){
				diff_min = diff;
				theProj = pj;
			}
		}
		
		info = "\n" + info + theProj.getName() + " has " + theProj.getSize() + " files, pc is " + theProj.getPc() +"\n";
				
		// rtr is reference over evaluated and drives the "lower" messages. rt is the reverse and
		// drives "higher"; "similar" needs both at most 1.1.
		double rtr = theProj.getPc()/pc;
		double rt = pc/theProj.getPc();
		DecimalFormat df = new DecimalFormat("0.00");
		String rtrs =  df.format(rtr);
		String rts =  df.format(rt);
		
		// Example: reference pc 0.1 and evaluated pc 0.25 give rt=2.50 and rtr=0.40. Only the "a
		// lot higher" branch fires, and it appends the decoupling suggestion.
		if (rt <= 1.1 && rtr <= 1.1) {
			info = info
					+ " the pc of this project is similar to the open source project "
					+ theProj.getName() + "\n";
		}
		if (rt <= 1.5 && rt > 1.1) {
			info = info + " the pc of this project is a bit higher (" + rts
					+ " times) than the open source project " + theProj.getName()
					+ "\n";
		}
		if (rt <= 2.0 && rt > 1.5) {
			info = info + " the pc of this project is obvious higher (" + rts
					+ " times) than the open source project " + theProj.getName()
					+ "\n";
		}
		if (rt > 2.0) {
			info = info + " the pc of this project is a lot higher (" + rts
					+ " times) than the open source project " + theProj.getName()
					+ "\n";
			// The decoupling hint is only added past the 2.0 band; the closing text below is
			// appended in every case.
			info = info+ "You could consider decouple the system.\n";
		}
		if (rtr <= 1.5 && rtr > 1.1) {
			info = info + " the pc of this project is a bit lower (" + rtrs
					+ " times) than the open source project " + theProj.getName()
					+ "\n";
		}
		if (rtr <= 2.0 && rtr > 1.5) {
			info = info + " the pc of this project is obvious lower (" + rtrs
					+ " times) than the open source project " + theProj.getName()
					+ "\n";
		}
		if (rtr > 2.0) {
			info = info + " the pc of this project is a lot lower (" + rtrs
					+ " times) than the open source project " + theProj.getName()
					+ "\n";
		}
		info = info+"pc reflects how closely the files of a project are coupled. The higher the value, the closer the files are coupled. \nConsider decouple if the pc value is very high.";
		return info;

	}

	/**
	 * Uses the same bracketing pass as the size-only matchInfo_MIM, but lists only name, file
	 * count and pc for each bracketing project.
	 */
	public static String matchInfo_PC(int size, Map<String, refProject> content) {
		String info = "";
		int[] rt = maxmin(content);
		int lowerSize = rt[0];
		int upperSize = rt[1];
		
		refProject lowerP = null;
		refProject upperP = null;

		for (refProject pj : content.values()) {
			if (pj.getSize() >= lowerSize && pj.getSize() <= size){
				lowerSize = pj.getSize();
				lowerP = pj;
			}
			if (pj.getSize() <= upperSize && pj.getSize() >= size){
				upperSize = pj.getSize();
				upperP = pj;				
			}
		}		
		info = "\nCompared to Open Source Projects:\n";
		
		
		if (lowerP != null){
			info = info + lowerP.getName() + " has " + lowerP.getSize() + " files, pc is "  + lowerP.getPc() +"\n";

		}
		
		// An exact size match fills both sides with one project, so it is printed once.
		if (upperP != null && lowerP != upperP){
			info = info + upperP.getName() + " has " + upperP.getSize() + " files, pc is "  + upperP.getPc() +"\n";
			}
		
		return info;

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public double getPc() {
		return pc;
	}

	public void setPc(double pc) {
		this.pc = pc;
	}

	public int getArchLevel() {
		return archLevel;
	}

	public void setArchLevel(int archLevel) {
		this.archLevel = archLevel;
	}

	public int getArchDepth() {
		return archDepth;
	}

	public void setArchDepth(int archDepth) {
		this.archDepth = archDepth;
	}

	public double getgMil() {
		return gMil;
	}

	public void setgMil(double gMil) {
		this.gMil = gMil;
	}

	public double getsMil() {
		return sMil;
	}

	public void setsMil(double sMil) {
		this.sMil = sMil;
	}


	public File getArchIssueDir() {
		return archIssueDir;
	}

	public void setArchIssueDir(File archIssueDir) {
		this.archIssueDir = archIssueDir;
	}
}
